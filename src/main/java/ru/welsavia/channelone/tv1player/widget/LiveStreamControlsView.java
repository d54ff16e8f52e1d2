/*
 * A concrete control panel for live streams. It binds a progress spinner, play and pause buttons,
 * quality and subtitle buttons, a control panel and a program title from the inflated layout.
 * Button clicks go to the inherited actions listener. Each state method first calls the base
 * version, then sets child visibilities for that state. hide() uses INVISIBLE so the layout keeps
 * its space. The two visibility flags are consulted only by certain states, and enable/disable
 * push the enabled flag to each child.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class LiveStreamControlsView extends BaseVideoControlsView {

    private ProgressBar progressBar;
    private ImageButton playButton, pauseButton, qualityButton;
    private Button subtitlesButton;
    private View controlPanel;
    private View programTitlePanel;
    private TextView programTitle;

    /**
     * When true, hide() leaves the panel, the toolbar and the visible flag unchanged.
     */
    private boolean notHideControls = false;
    /**
     * Read only by showSeekState and showLoading. False keeps the spinner GONE in those states.
     */
    private boolean progressBarIsVisible = true;
    /**
     * Read in initialize(), so it must be set before inflation finishes to hide the title from the
     * start. showLoading and showEmptyState hide the title regardless of this flag.
     */
    private boolean programTitleIsVisible = true;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setProgramTitleIsVisible(boolean programTitleIsVisible) {
        this.programTitleIsVisible = programTitleIsVisible;
    }

    public void setProgressBarVisibility(boolean visible) {
        progressBarIsVisible = visible;
    }

    @Override
    protected void initialize() {
        super.initialize();
        progressBar = findViewById(R.id.progress_bar);
        playButton = findViewById(R.id.play_button);
        pauseButton = findViewById(R.id.pause_button);
        controlPanel = findViewById(R.id.seek_bar_panel);
        programTitlePanel = findViewById(R.id.program_title_panel);
        qualityButton = findViewById(R.id.qualityButton);
        subtitlesButton = findViewById(R.id.subtitlesButton);
        programTitle = findViewById(R.id.program_title);

        if (!programTitleIsVisible) programTitlePanel.setVisibility(View.GONE);

        // The lambdas read actionsListener at click time, so later setActionsListener or release()
        // calls take effect without rewiring.
        playButton.setOnClickListener(v -> actionsListener.onPlayClick());

        pauseButton.setOnClickListener(v -> actionsListener.onPauseClick());

        qualityButton.setOnClickListener(v -> actionsListener.onQualityClick());

        subtitlesButton.setOnClickListener(v -> actionsListener.onSubtitlesClick());

        // Starts with every control GONE. Through the base class this also marks the panel visible
        // and shows the toolbar.
        showEmptyState();
    }

    @Override
    public void setSubtitle(Subtitle subtitle) {
        super.setSubtitle(subtitle);
        // A null or invalid subtitle leaves the button with an empty label.
        if (subtitle != null && subtitle.isValid()) {
            subtitlesButton.setText(subtitle.getLabel());
        } else {
            subtitlesButton.setText("");
        }
    }

    @Override
    public void hasSubtitles(boolean hasSubtitles) {
        subtitlesButton.setVisibility(hasSubtitles ? VISIBLE : GONE);
    }

    public void setProgramTitle(String title) {
        programTitle.setText(title);
    }

    @Override
    public void showSeekState() {
        // Only the spinner and the two buttons change. The control panel and title keep whatever
        // the previous state set.
        super.showSeekState();
        if (progressBarIsVisible)
            progressBar.setVisibility(VISIBLE);
        else
            progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(VISIBLE);
        if (programTitleIsVisible) programTitlePanel.setVisibility(VISIBLE);
        // In TV mode, focus moves to the only visible playback button so key input lands on it.
        if (isTvPlayer) playButton.requestFocus();
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        controlPanel.setVisibility(VISIBLE);
        if (programTitleIsVisible) programTitlePanel.setVisibility(VISIBLE);
        if (isTvPlayer) pauseButton.requestFocus();
    }

    @Override
    public void showEmptyState() {
        // Clears the subtitle label but leaves the visibility of the quality and subtitle buttons
        // untouched.
        super.showEmptyState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(GONE);
        programTitlePanel.setVisibility(GONE);
        subtitlesButton.setText("");
    }

    /**
     * Overrides the base hide(). INVISIBLE rather than GONE keeps each child's space, so the
     * layout does not shift when a state method shows the children again.
     */
    public void hide() {

        if (!notHideControls) {
            super.hide();
            Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(INVISIBLE);
            controlPanel.setVisibility(INVISIBLE);
            if (programTitleIsVisible) programTitlePanel.setVisibility(INVISIBLE);
        }
    }


    /**
     * Unlike the show*State methods, the base showLoading is empty, so the visible flag and the
     * toolbar are not changed. The control panel keeps its space while the title is removed.
     */
    public void showLoading() {
        super.showLoading();
        if (progressBarIsVisible)
            progressBar.setVisibility(VISIBLE);
        else
            progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        controlPanel.setVisibility(INVISIBLE);
        programTitlePanel.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Only the spinner is hidden. The other views stay as showLoading left them until the next
        // state call.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void disable() {
        // setEnabled on this ViewGroup does not pass down to its children, so each child is
        // disabled explicitly.
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        qualityButton.setEnabled(false);
        subtitlesButton.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        qualityButton.setEnabled(true);
        subtitlesButton.setEnabled(true);
        controlPanel.setEnabled(true);
    }
}
