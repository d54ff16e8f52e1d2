/*
 * Implements AppComponent by wiring module factories into providers. Each provider is wrapped with
 * DoubleCheck, so every binding is created at most once per component and then shared. Builder
 * requires a ContextModule and creates default RetrofitModule, ListenersModule and ApiModule.
 * initialize then builds the providers in dependency order, and the inject methods fill fields of
 * CoreServices and SplashPresenter from them. The same HashSet of download callbacks is handed to
 * both the FilesApi factory and SplashPresenter.
 */
package tv.federal.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.HashSet;

import javax.inject.Provider;

import tv.federal.di.modules.ApiModule;
import tv.federal.di.modules.ApiModule_ProvideApiServiceFactory;
import tv.federal.di.modules.ContextModule;
import tv.federal.di.modules.ContextModule_ProvideContextFactory;
import tv.federal.di.modules.ListenersModule;
import tv.federal.di.modules.ListenersModule_ProvideFileDownloadListenerFactory;
import tv.federal.di.modules.RetrofitModule;
import tv.federal.di.modules.RetrofitModule_ProvideApiFactory;
import tv.federal.di.modules.RetrofitModule_ProvideFilesApiFactory;
import tv.federal.di.modules.RetrofitModule_ProvideMediascopeApiFactory;
import tv.federal.di.services.ApiService;
import tv.federal.di.services.CoreServices;
import tv.federal.di.services.CoreServices_MembersInjector;
import tv.federal.di.services.IDownloadProgressCallback;
import tv.federal.ui.splash.presenters.SplashPresenter;
import tv.federal.ui.splash.presenters.SplashPresenter_MembersInjector;

public final class DaggerAppComponent implements AppComponent {
    private Provider<ApiService.Api> provideApiProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private Provider<Context> provideContextProvider;

    private Provider<HashSet<IDownloadProgressCallback>> provideFileDownloadListenerProvider;

    private Provider<ApiService.FilesApi> provideFilesApiProvider;

    private Provider<ApiService.MediascopeApi> provideMediascopeApiProvider;

    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: the listener provider must exist before the FilesApi provider that takes it,
     * and the three API providers before ApiService, or null providers would be passed in.
     * DoubleCheck providers are lazy, so no module method runs here; each runs on its first get().
     */
    private void initialize(final Builder builder) {
        this.provideContextProvider = DoubleCheck.provider(ContextModule_ProvideContextFactory.create(builder.contextModule));
        this.provideApiProvider = DoubleCheck.provider(RetrofitModule_ProvideApiFactory.create(builder.retrofitModule));
        this.provideMediascopeApiProvider = DoubleCheck.provider(RetrofitModule_ProvideMediascopeApiFactory.create(builder.retrofitModule));
        this.provideFileDownloadListenerProvider = DoubleCheck.provider(ListenersModule_ProvideFileDownloadListenerFactory.create(builder.listenersModule));
        this.provideFilesApiProvider = DoubleCheck.provider(RetrofitModule_ProvideFilesApiFactory.create(builder.retrofitModule, this.provideFileDownloadListenerProvider));
        this.provideApiServiceProvider = DoubleCheck.provider(ApiModule_ProvideApiServiceFactory.create(builder.apiModule, this.provideApiProvider, this.provideMediascopeApiProvider, this.provideFilesApiProvider));
    }

    /**
     * Gives CoreServices the shared ApiService; the first call here triggers creation of that
     * ApiService.
     */
    private CoreServices injectCoreServices(CoreServices instance) {
        CoreServices_MembersInjector.injectMApiService(instance, provideApiServiceProvider.get());
        return instance;
    }

    /**
     * Hands SplashPresenter the single HashSet of download-progress callbacks, the same instance
     * given to the FilesApi factory.
     */
    private SplashPresenter injectSplashPresenter(SplashPresenter instance) {
        SplashPresenter_MembersInjector.injectDownloadProgressCallbacks(instance, provideFileDownloadListenerProvider.get());
        return instance;
    }

    /**
     * Returns the Context bound by ContextModule; BaseApplication.createDeviceID reads it this
     * way.
     */
    @Override
    public Context getContext() {
        return provideContextProvider.get();
    }

    @Override
    public void inject(CoreServices coreServices) {
        injectCoreServices(coreServices);
    }

    @Override
    public void inject(SplashPresenter splashPresenter) {
        injectSplashPresenter(splashPresenter);
    }

    public static final class Builder {
        private ApiModule apiModule;

        private ContextModule contextModule;

        private ListenersModule listenersModule;

        private RetrofitModule retrofitModule;

        private Builder() {
        }

        /**
         * ContextModule is the only module without a default, so building without it throws
         * IllegalStateException. The other three modules are made with their no-argument
         * constructors when unset, and this builder has no setters for them.
         */
        public AppComponent build() {
            if (contextModule == null) {
                throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
            }
            if (retrofitModule == null) {
                this.retrofitModule = new RetrofitModule();
            }
            if (listenersModule == null) {
                this.listenersModule = new ListenersModule();
            }
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            return new DaggerAppComponent(this);
        }

        /**
         * checkNotNull rejects a null module here, so a null context fails at this call rather
         * than later in build.
         */
        public Builder contextModule(ContextModule contextModule) {
            this.contextModule = Preconditions.checkNotNull(contextModule);
            return this;
        }
    }
}
