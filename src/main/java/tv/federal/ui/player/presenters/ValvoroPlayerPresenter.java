/*
 * Presents one channel's player screen. providePlayerInit pushes the scale, logo, next-source
 * button state and favourite flag to the view, and starts a poll that turns the channel's
 * programme into a ProgramModel every 30 seconds. The poll's subscription is kept in one field:
 * pausing disposes it and resuming replaces it.
 */
package tv.federal.ui.player.presenters;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import moxy.InjectViewState;

import tv.federal.ui.base.presenters.BasePlayerPresenter;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.views.ValvoroPlayerView;
import tv.federal.utils.PreferenceUtils;

@InjectViewState
public class ValvoroPlayerPresenter extends BasePlayerPresenter<ValvoroPlayerView> {

    /**
     * Subscription of the programme poll; null until the first start.
     */
    private Disposable updateProgramTask;
    private final String channelLogoUrl;
    private final boolean hasMoreSources;

    public ValvoroPlayerPresenter(int channelID, @NonNull String channelName, @NonNull String channelLogoUrl, boolean hasMoreSources) {
        super(channelID, channelName);

        this.channelLogoUrl = channelLogoUrl;
        this.hasMoreSources = hasMoreSources;
    }

    /**
     * Does nothing when no poll exists or it is already disposed.
     */
    private void releaseUpdateProgramTask() {
        if (updateProgramTask != null && !updateProgramTask.isDisposed()) {
            updateProgramTask.dispose();
            updateProgramTask = null;
        }
    }

    private void runProgramUpdateTask(int channelID) {
        if (channelID > 0) {
            // Ticks at once and then every 30 seconds; retryWhen resubscribes the whole chain 3
            // seconds after an error, which restarts the interval with an immediate request.
            updateProgramTask = Observable
                    .interval(0, 30, TimeUnit.SECONDS)
                    .flatMap(aLong -> mCoreServices.getApiService().getApi().getProgram(channelID))
                    .retryWhen(observable -> observable.delay(3, TimeUnit.SECONDS))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            program -> {
                                // Duration is the length, and next-programme start is the time
                                // left from which ProgramModel derives the percentage.
                                final ProgramModel model = new ProgramModel(program.getCurrent(), program.getNext(), program.getDuration(), program.getNextProgramStart());
                                getViewState().setProgram(model);
                            },
                            throwable -> {
                                // Only non-network errors are recorded.
                                if (!isNetworkException(throwable)) {
                                    FirebaseCrashlytics.getInstance().recordException(throwable);
                                }
                            }
                    );
        }
    }

    public void providePlayerInit() {
        // Releasing first keeps a repeated init from leaving an older poll running beside the new
        // one.
        releaseUpdateProgramTask();
        runProgramUpdateTask(channelID);

        getViewState().onSetScale(getScale(channelID));
        getViewState().onSetChannelLogo(channelLogoUrl);
        getViewState().setNextSourceBtnVisibility(hasMoreSources);

        // Favourites are a set of ID strings, so the ID is compared as decimal text; a missing key
        // yields the empty default, which means not favourite.
        final Set<String> favorites = PreferenceUtils.getPref().getStringSet("key_favorite_channel_ids", new HashSet<>());
        getViewState().setFavorite(favorites.contains(String.valueOf(channelID)));
    }

    @Override
    public void provideScreenPaused() {
        super.provideScreenPaused();
        getViewState().pausePlayer();
        releaseUpdateProgramTask();
    }

    @Override
    public void provideScreenResumed() {
        super.provideScreenResumed();
        releaseUpdateProgramTask();
        runProgramUpdateTask(channelID);
        getViewState().resumePlayer();
    }
}
