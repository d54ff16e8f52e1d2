/*
 * Supplies an ApiService to dependency injection by combining three client interfaces. get()
 * forwards to provideInstance, which resolves the Api, MediascopeApi and FilesApi providers in
 * that order and hands the results to proxyProvideApiService. That method calls
 * ApiModule.provideApiService and rejects a null result. Nothing is cached here, so each get()
 * asks the module for a new result.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.federal.di.services.ApiService;

public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;

  /**
   * The providers are resolved only inside provideInstance, once per get() call, and never at
   * construction.
   */
  private final Provider<ApiService.Api> apiProvider;

  private final Provider<ApiService.MediascopeApi> mediascopeApiProvider;

  private final Provider<ApiService.FilesApi> filesApiProvider;

  public ApiModule_ProvideApiServiceFactory(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider,
      Provider<ApiService.FilesApi> filesApiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.mediascopeApiProvider = mediascopeApiProvider;
    this.filesApiProvider = filesApiProvider;
  }

  @Override
  public ApiService get() {
    return provideInstance(module, apiProvider, mediascopeApiProvider, filesApiProvider);
  }

  public static ApiModule_ProvideApiServiceFactory create(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider,
      Provider<ApiService.FilesApi> filesApiProvider) {
    return new ApiModule_ProvideApiServiceFactory(
        module, apiProvider, mediascopeApiProvider, filesApiProvider);
  }

  public static ApiService provideInstance(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider,
      Provider<ApiService.FilesApi> filesApiProvider) {
    // Each provider's get() runs before the module method is called, so a failure in any one of
    // them stops the ApiService from being built.
    return proxyProvideApiService(module, apiProvider.get(), mediascopeApiProvider.get(), filesApiProvider.get());
  }

  public static ApiService proxyProvideApiService(ApiModule instance,
      ApiService.Api api, ApiService.MediascopeApi mediascopeApi, ApiService.FilesApi filesApi) {
    // checkNotNull throws NullPointerException with this message when provideApiService returns
    // null.
    return Preconditions.checkNotNull(instance.provideApiService(api, mediascopeApi,filesApi ), "Cannot return null from a non-@Nullable @Provides method");
  }
}
