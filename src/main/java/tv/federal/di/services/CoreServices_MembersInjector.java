/*
 * Sets the mApiService field of a CoreServices instance directly, without checks.
 */
package tv.federal.di.services;

public final class CoreServices_MembersInjector {
  public static void injectMApiService(CoreServices instance, ApiService mApiService) {
    instance.mApiService = mApiService;
  }
}
