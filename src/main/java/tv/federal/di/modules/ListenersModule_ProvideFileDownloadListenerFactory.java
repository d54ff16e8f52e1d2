/*
 * Supplies the set of IDownloadProgressCallback listeners from ListenersModule. get(),
 * provideInstance and proxyProvideFileDownloadListener form one chain that ends in
 * provideFileDownloadListener, and checkNotNull rejects a null result from it.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.HashSet;

import tv.federal.di.services.IDownloadProgressCallback;

public final class ListenersModule_ProvideFileDownloadListenerFactory implements Factory<HashSet<IDownloadProgressCallback>> {
  private final ListenersModule module;

  public ListenersModule_ProvideFileDownloadListenerFactory(ListenersModule module) {
    this.module = module;
  }

  @Override
  public HashSet<IDownloadProgressCallback> get() {
    return provideInstance(module);
  }

  public static ListenersModule_ProvideFileDownloadListenerFactory create(
      ListenersModule module) {
    return new ListenersModule_ProvideFileDownloadListenerFactory(module);
  }

  public static HashSet<IDownloadProgressCallback> provideInstance(ListenersModule module) {
    return proxyProvideFileDownloadListener(module);
  }

  public static HashSet<IDownloadProgressCallback> proxyProvideFileDownloadListener(
      ListenersModule instance) {
    // This factory keeps no copy of the set and calls provideFileDownloadListener on every get(),
    // so whether callers share one set depends on that module method.
    return Preconditions.checkNotNull(instance.provideFileDownloadListener(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
