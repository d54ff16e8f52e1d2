package tv.federal.di.modules;

import java.util.HashSet;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import tv.federal.di.services.IDownloadProgressCallback;

/**
 * One set of download listeners for the whole app: the files client reports to it and presenters
 * add themselves to it.
 */
@Module
public class ListenersModule {

    @Provides
    @Singleton
    public HashSet<IDownloadProgressCallback> provideFileDownloadListener() {
        return new HashSet<>();
    }
}
