/*
 * Must be handed to the component builder by hand, since Dagger cannot create a module whose
 * constructor takes arguments; provideContext returns that same context.
 */
package tv.federal.di.modules;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the application context to the graph.
 */
@Module
public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return context;
    }
}
