/*
 * Lists what the controls panel must do: show the play, pause, stop, seek, loading and empty
 * states, mute and buffer info, subtitles, next and previous buttons, and its own visibility. The
 * two constants are no-op listeners a caller can install instead of null.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player's controls panel, driven by VideoPanelPresenter; it reports the user's actions
 * through Actions.
 */
public interface VideoPanel {

    /**
     * Every method is empty, so setActionsListener can be given this and user actions are then
     * dropped without null checks.
     */
    Actions emptyActionsListener = new Actions() {
        @Override
        public void onContinueInteractionWithPanel() {
        }

        @Override
        public void onStartInteractionWithPanel() {
        }

        @Override
        public void onStopInteractionWithPanel(boolean click) {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onSubtitlesClick() {
        }
    };

    /**
     * The toolbar counterpart of emptyActionsListener: show and hide do nothing.
     */
    ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    };

    void setSubtitle(Subtitle subtitle);

    void hasSubtitles(boolean hasSubtitles);

    void showStopState();

    void showLoading();

    void showSeekState();

    void showPauseState();

    void showPlayState();

    void showEmptyState();

    void setToolbarControl(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener);

    void setActionsListener(Actions actions);

    void disable();

    void enable();

    void showMuteState(boolean isMute);

    void setBufferInfo(int buffer);

    void showNextButton();

    void hideLoading();

    void hideNextButton();

    void showPreviousButton();

    void hidePreviousButton();

    void release();

    void show();

    void gone();

    void hide();

    boolean isVisible();

    void isTvPlayer(boolean isTvPlayer);

    /**
     * Each button callback here has a matching call in ValvoroTVPlayerListener; subtitles arrive
     * there as onSubtitlesButtonClick.
     */
    interface Actions {
        void onContinueInteractionWithPanel();

        void onStartInteractionWithPanel();

        void onStopInteractionWithPanel(boolean click);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onQualityClick();

        void onSubtitlesClick();
    }
}
