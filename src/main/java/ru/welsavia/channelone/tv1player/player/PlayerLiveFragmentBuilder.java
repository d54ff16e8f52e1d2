package ru.welsavia.channelone.tv1player.player;

/**
 * Builder for ValvoroTVPlayerFragment with live stream parameters.
 * Use this class for setup parameters of ValvoroTVPlayerFragment
 */
public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * Your custom controls for player.
     *
     * @param layoutResId Your layout with custom controls
     */
    public void addCustomControlsResource(Integer layoutResId) {

        if (null != bundle) {
            // layoutResId is unboxed here, so a null value throws NullPointerException.
            bundle.putInt("arg_res_live_stream_controls", layoutResId);
        }

    }

    /**
     * Set access token.
     *
     * @param accessToken access token
     */
    public void setVlight(String accessToken) {
        if (null != bundle) {
            // The token is stored exactly as given, null included.
            bundle.putString("access_token", accessToken);
        }
    }

    /**
     * Start play content after init player
     */
    public void playAfterInit(boolean playAfterInit) {
        if (null != bundle) {
            bundle.putBoolean("is_play_after_init", playAfterInit);
        }
    }

    /**
     * Override initial bitrate
     */
    public void setInitialBitrate(int bitrate) {
        if (null != bundle) {
            // The value is stored as given; no range check is made here.
            bundle.putInt("initial_bitrate", bitrate);
        }
    }

    public void setTimezone(String timezone) {
        if (null != bundle) {
            bundle.putString("arg_timezone", timezone);
        }
    }

    /**
     * Set true if you want to use software ad rendering.
     */
    public void isSoftwareAdRender(Boolean isSoftwareAdRender) {
        if (null != bundle) {
            // Unboxing throws NullPointerException when isSoftwareAdRender is null.
            bundle.putBoolean("is_software_ad_render", isSoftwareAdRender);
        }
    }

    public void buildWithRemoteConfig(String url) {
        // Unlike the other setters, this one has no null check on bundle.
        bundle.putString("arg_remote_config_url", url);
    }

}
