/*
 * Supplies ApiService.Api by calling RetrofitModule.provideApi through provideInstance and
 * proxyProvideApi on each get(). Nothing is cached, so each call builds a new Gson and Retrofit
 * client, and a null result throws NullPointerException.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.federal.di.services.ApiService;

public final class RetrofitModule_ProvideApiFactory implements Factory<ApiService.Api> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideApiFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public ApiService.Api get() {
    return provideInstance(module);
  }

  public static RetrofitModule_ProvideApiFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideApiFactory(module);
  }

  public static ApiService.Api provideInstance(RetrofitModule module) {
    return proxyProvideApi(module);
  }

  public static ApiService.Api proxyProvideApi(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
