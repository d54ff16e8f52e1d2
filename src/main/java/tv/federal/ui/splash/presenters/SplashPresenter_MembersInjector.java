/*
 * Writes the injected download-callback set into the presenter's package-private field, which the
 * presenter's constructor uses right after injection.
 */
package tv.federal.ui.splash.presenters;

import java.util.HashSet;

import tv.federal.di.services.IDownloadProgressCallback;

public final class SplashPresenter_MembersInjector {
    public static void injectDownloadProgressCallbacks(
            SplashPresenter instance,
            HashSet<IDownloadProgressCallback> downloadProgressCallbacks) {
        instance.downloadProgressCallbacks = downloadProgressCallbacks;
    }
}
