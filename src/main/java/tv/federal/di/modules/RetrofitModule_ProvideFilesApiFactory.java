/*
 * Supplies ApiService.FilesApi from RetrofitModule and passes in the set of download progress
 * callbacks. Each get() resolves the callback set from its provider, then calls provideFilesApi
 * through proxyProvideFilesApi, which throws NullPointerException if the module returns null.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.HashSet;

import javax.inject.Provider;

import tv.federal.di.services.ApiService;
import tv.federal.di.services.IDownloadProgressCallback;

public final class RetrofitModule_ProvideFilesApiFactory implements Factory<ApiService.FilesApi> {
  private final RetrofitModule module;

  /**
   * Resolved on every get(), so each FilesApi built receives whatever set the provider returns at
   * that moment.
   */
  private final Provider<HashSet<IDownloadProgressCallback>> downloadProgressCallbacksProvider;

  public RetrofitModule_ProvideFilesApiFactory(RetrofitModule module,
      Provider<HashSet<IDownloadProgressCallback>> downloadProgressCallbacksProvider) {
    this.module = module;
    this.downloadProgressCallbacksProvider = downloadProgressCallbacksProvider;
  }

  @Override
  public ApiService.FilesApi get() {
    return provideInstance(module, downloadProgressCallbacksProvider);
  }

  public static RetrofitModule_ProvideFilesApiFactory create(RetrofitModule module,
      Provider<HashSet<IDownloadProgressCallback>> downloadProgressCallbacksProvider) {
    return new RetrofitModule_ProvideFilesApiFactory(module, downloadProgressCallbacksProvider);
  }

  public static ApiService.FilesApi provideInstance(RetrofitModule module,
      Provider<HashSet<IDownloadProgressCallback>> downloadProgressCallbacksProvider) {
    return proxyProvideFilesApi(module, downloadProgressCallbacksProvider.get());
  }

  public static ApiService.FilesApi proxyProvideFilesApi(RetrofitModule instance,
      HashSet<IDownloadProgressCallback> downloadProgressCallbacks) {
    // ApiService.DownloadFileInterceptor stores the set by reference and does not copy it, so
    // later changes to the set are visible to that interceptor.
    return Preconditions.checkNotNull(instance.provideFilesApi(downloadProgressCallbacks), "Cannot return null from a non-@Nullable @Provides method");
  }
}
