package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

/**
 * Builder for ValvoroTVPlayerFragment.
 * Use this class for setup parameters of ValvoroTVPlayerFragment
 */
class PlayerFragmentBuilder {

    /**
     * Each setter writes one value under a fixed key; calling a setter twice keeps the last value.
     */
    protected Bundle bundle = new Bundle();

    /**
     * Create new instance of ValvoroTVPlayerFragment
     *
     * @return instance of ValvoroTVPlayerFragment
     */
    public ValvoroTVPlayerFragment getResult() {
        // The fragment is created from this builder's current Bundle.
        return ValvoroTVPlayerFragment.createNewInstance(bundle);
    }

    /**
     * Use for configuration player as a TV player
     *
     * @param value player configuration
     */
    public void setIsTvPlayer(boolean value) {
        bundle.putBoolean("arg_is_tv", value);
    }

    /**
     * Set background color of the player
     *
     * @param color color of the background
     */
    public void setBackgroundColor(int color) {
        bundle.putInt("arg_background_color", color);
    }

    /**
     * Override cdn domain
     */
    public void setCdnDomain(String value) {
        bundle.putString("cdn_domain", value);
    }

    /**
     * Use for closing parent activity when user press a negative button
     */
    public void setCloseFragmentWhenExitPressed(boolean value) {
        // The key names an activity, while the method name speaks of the fragment.
        bundle.putBoolean("arg_close_activity_when_negative", value);
    }

    /**
     * Use for enable or disable playing in background
     */
    public void isPlayingInBackground(boolean isPlayingInBackground) {
        bundle.putBoolean("is_playing_in_background", isPlayingInBackground);
    }

    /**
     * Use for enable or disable visible progress bar
     */
    public void isProgressBarVisible(boolean isVisible) {
        bundle.putBoolean("is_progress_bar_visible", isVisible);
    }

    /**
     * Установка видимости логотипа Витрины
     */

    public void isValvoroLogoVisible(boolean isVisible) {
        bundle.putBoolean("is_logo_visible", isVisible);
    }

    public void isProgramTitleVisible(boolean isVisible) {
        bundle.putBoolean("is_program_title_visible", isVisible);
    }

    /**
     * Drops all values set so far; setters called afterwards fill an empty Bundle.
     */
    public void newBuilder() {
        bundle = new Bundle();
    }
}
