/*
 * Supplies ApiService.MediascopeApi. get() goes through provideInstance and
 * proxyProvideMediascopeApi to RetrofitModule.provideMediascopeApi, which builds a fresh Retrofit
 * client on the module's shared OkHttpClient each time; a null result throws NullPointerException
 * with the message below.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.federal.di.services.ApiService;

public final class RetrofitModule_ProvideMediascopeApiFactory implements Factory<ApiService.MediascopeApi> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideMediascopeApiFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public ApiService.MediascopeApi get() {
    return provideInstance(module);
  }

  public static RetrofitModule_ProvideMediascopeApiFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideMediascopeApiFactory(module);
  }

  public static ApiService.MediascopeApi provideInstance(RetrofitModule module) {
    return proxyProvideMediascopeApi(module);
  }

  public static ApiService.MediascopeApi proxyProvideMediascopeApi(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideMediascopeApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
