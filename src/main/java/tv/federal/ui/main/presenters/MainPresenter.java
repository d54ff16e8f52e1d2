package tv.federal.ui.main.presenters;

import android.content.SharedPreferences;

import moxy.InjectViewState;

import tv.federal.channels.R;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Rating;
import tv.federal.data.responses.User;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.main.views.MainView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

/**
 * The main screen: the channel grid and the program guide tabs, and the rating dialog that the
 * server's ratingWindow times by the app's launch count.
 */
@InjectViewState
public class MainPresenter extends BasePresenter<MainView> {

    // What the user last did with the rating dialog, and at which launch
    private static final String KEY_RATING_STATE = "key_rating_state";
    private static final String KEY_RATING_LAUNCH = "key_rating_launch";
    private static final String RATING_CLOSED = "closed";
    private static final String RATING_DONT_SHOW = "dont_show";
    private static final String RATING_RATED = "rated";

    private final Channels channels;
    private final int channelIdToOpen;
    private int selectedRating;

    public MainPresenter(Channels channels, int channelIdToOpen) {
        this.channels = channels;
        this.channelIdToOpen = channelIdToOpen;
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        getViewState().onShowChannelsFragment(channels, channelIdToOpen);

        if (isRatingDialogDue()) {
            // Until the user answers, a shown dialog counts as closed at this launch.
            PreferenceUtils.edit()
                    .putString(KEY_RATING_STATE, RATING_CLOSED)
                    .putInt(KEY_RATING_LAUNCH, Utils.getAppLaunchNumber())
                    .apply();
            getViewState().onShowRatingDialog();
        }
    }

    /**
     * First shown at launch first_show; after a close, again first_show_after_close launches
     * later; after "don't ask", again show_after_dontshow launches later; never after a rating.
     */
    private boolean isRatingDialogDue() {
        Rating rating = channels.getSettings().getRating();
        SharedPreferences pref = PreferenceUtils.getPref();
        int launch = Utils.getAppLaunchNumber();
        int answeredAt = pref.getInt(KEY_RATING_LAUNCH, 0);
        String state = pref.getString(KEY_RATING_STATE, "");
        switch (state) {
            case RATING_RATED:
                return false;
            case RATING_CLOSED:
                return launch >= answeredAt + rating.getShowAfterClose();
            case RATING_DONT_SHOW:
                return launch >= answeredAt + rating.getShowAfterNoAsk();
            default:
                return launch >= rating.getFirstShow();
        }
    }

    public void provideChannelsTabClick() {
        // A channel from a push is opened only with the first grid.
        getViewState().onShowChannelsFragment(channels, -1);
    }

    public void provideProgramTabClick() {
        getViewState().onShowProgramFragment(channels);
    }

    public void provideRatingDontShowClick() {
        PreferenceUtils.edit()
                .putString(KEY_RATING_STATE, RATING_DONT_SHOW)
                .putInt(KEY_RATING_LAUNCH, Utils.getAppLaunchNumber())
                .apply();
    }

    /**
     * A rating of min_rating or more leads to the store, a lower one to the feedback dialog.
     */
    public void provideRatingSelected(int rating) {
        PreferenceUtils.edit().putString(KEY_RATING_STATE, RATING_RATED).apply();
        if (rating >= channels.getSettings().getRating().getRatingForStore()) {
            getViewState().onOpenAppStore();
        } else {
            selectedRating = rating;
            getViewState().onShowFeedbackDialog();
        }
    }

    public void provideSendFeedbackClick() {
        User user = channels.getUser();
        getViewState().onSendFeedback(
                Utils.getString(R.string.activity_main_feedback_subject, selectedRating),
                user.getIp(),
                user.getLocation());
    }
}
