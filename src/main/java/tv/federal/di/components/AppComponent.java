/*
 * Dagger generates the component from the four modules. getContext exposes the context binding,
 * and the inject methods fill the @Inject fields of CoreServices and SplashPresenter.
 */
package tv.federal.di.components;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Component;

import tv.federal.di.modules.ApiModule;
import tv.federal.di.modules.ContextModule;
import tv.federal.di.modules.ListenersModule;
import tv.federal.di.modules.RetrofitModule;
import tv.federal.di.services.CoreServices;
import tv.federal.ui.splash.presenters.SplashPresenter;

/**
 * The application's object graph; DaggerAppComponent builds it once per process.
 */
@Singleton
@Component(modules = {ContextModule.class, RetrofitModule.class, ListenersModule.class, ApiModule.class})
public interface AppComponent {
    Context getContext();

    // Fills the fields of an object that already exists; Dagger does not create it here.
    void inject(CoreServices coreServices);

    void inject(SplashPresenter splashPresenter);
}
