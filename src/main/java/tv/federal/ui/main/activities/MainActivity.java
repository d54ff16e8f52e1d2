/*
 * Hosts the channel grid and the program guide in one container, passes each user action to
 * MainPresenter and carries out what the presenter asks for. Those requests are to swap fragments,
 * show the rating and feedback dialogs, open the store and compose a feedback email. The channel
 * list and a channel id come from the starting intent, and Moxy hands both to the presenter it
 * creates through providePresenter.
 */
package tv.federal.ui.main.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.channels.R;
import tv.federal.data.responses.Channels;
import tv.federal.ui.base.activities.BaseActivity;
import tv.federal.ui.channels.fragments.ChannelsFragment;
import tv.federal.ui.main.presenters.MainPresenter;
import tv.federal.ui.main.views.MainView;
import tv.federal.ui.program.fragments.ProgramFragment;
import tv.federal.utils.ratingbar.RatingBar;

/**
 * The main screen: the channel grid or the program guide, switched by the bottom navigation.
 */
public class MainActivity extends BaseActivity implements MainView {

    /**
     * Extra keys: getStartIntent writes them and providePresenter reads them, so both must use the
     * same keys.
     */
    private static final String KEY_CHANNELS = "key_channels";
    private static final String KEY_CHANNEL_ID_TO_OPEN = "key_channel_id_to_open";

    @InjectPresenter
    MainPresenter presenter;

    /**
     * channelIdToOpen is a channel to play at once (from a push), or any id no channel has.
     */
    public static Intent getStartIntent(Context context, Channels channels, int channelIdToOpen) {
        return new Intent(context, MainActivity.class)
                .putExtra(KEY_CHANNELS, channels)
                .putExtra(KEY_CHANNEL_ID_TO_OPEN, channelIdToOpen);
    }

    @ProvidePresenter
    MainPresenter providePresenter() {
        // Moxy calls this when it has no stored presenter for the activity; a missing id becomes
        // -1.
        return new MainPresenter(
                getIntent().getParcelableExtra(KEY_CHANNELS),
                getIntent().getIntExtra(KEY_CHANNEL_ID_TO_OPEN, -1)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bnvMain = findViewById(R.id.bnv_main);
        // Every tab other than the program tab counts as the channels tab.
        bnvMain.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_program) {
                presenter.provideProgramTabClick();
            } else {
                presenter.provideChannelsTabClick();
            }
            // Returning true marks the tapped item as selected.
            return true;
        });
        // The tab on screen stays as it is when tapped again.
        bnvMain.setOnItemReselectedListener(item -> {
        });
    }

    @Override
    public void onShowChannelsFragment(Channels channels, int channelIdToOpen) {
        // replace removes the previous fragment, so each tab switch builds the grid or the guide
        // afresh.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_main_container,
                        ChannelsFragment.newInstance(channels, channelIdToOpen), ChannelsFragment.TAG)
                .commit();
    }

    @Override
    public void onShowProgramFragment(Channels channels) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_main_container, ProgramFragment.newInstance(channels),
                        ProgramFragment.TAG)
                .commit();
    }

    @Override
    public void onShowFeedbackDialog() {
        // Only Send calls the presenter; Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_main_feedback_title)
                .setMessage(R.string.activity_main_feedback_text)
                .setPositiveButton(R.string.activity_main_feedback_send_btn,
                        (dialog, which) -> presenter.provideSendFeedbackClick())
                .setNegativeButton(R.string.activity_main_feedback_cancel_btn, null)
                .show();
    }

    @Override
    public void onShowRatingDialog() {
        // Inflated without a parent because the dialog hosts the view through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_rating, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.activity_main_rating_title)
                .setView(view)
                .setNegativeButton(R.string.activity_main_rating_later_btn, null)
                .setNeutralButton(R.string.activity_main_rating_dont_show_btn,
                        (d, which) -> presenter.provideRatingDontShowClick())
                .create();
        ((RatingBar) view.findViewById(R.id.rb_rating)).setRatingBarListener(rating -> {
            // Choosing a rating closes the dialog itself, then the presenter decides between the
            // store and the feedback dialog.
            dialog.dismiss();
            presenter.provideRatingSelected(rating);
        });
        dialog.show();
    }

    @Override
    public void onOpenAppStore() {
        // The market: URI opens the Play Store app. When no app handles it, startActivity throws
        // and the store's web page opens in a browser instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onSendFeedback(String subject, String userIP, String userLocation) {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps. The body string takes
        // the user's IP and location as its two format arguments, and either may be null.
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.activity_main_feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.activity_main_feedback_body, userIP, userLocation));
        // The chooser carries the feedback title and lets the user pick a mail app each time.
        startActivity(Intent.createChooser(email, getString(R.string.activity_main_feedback_title)));
    }
}
