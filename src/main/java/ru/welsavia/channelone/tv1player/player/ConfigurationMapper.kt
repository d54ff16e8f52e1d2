/*
 * Copies optional settings from a fragment argument Bundle into a PlayerConfiguration. Each of the
 * three functions does nothing when the Bundle is null, so the configuration keeps its earlier
 * values. When the Bundle is present but a key is missing, the default passed in the call is used,
 * for example true for logo visibility and Color.BLACK for the background.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import android.os.Bundle
import ru.welsavia.channelone.tv1player.R

object ConfigurationMapper {

    fun initOptionalPlayerBehaviour(arguments: Bundle?, playerConfiguration: PlayerConfiguration) {
        arguments?.let {
            playerConfiguration.run {
                closeActivityWhenNegative = it.getBoolean(
                    "arg_close_activity_when_negative",
                    true
                )
                clientSelectedTimezone = it.getString("arg_timezone", null)
                backgroundColor = it.getInt("arg_background_color", Color.BLACK)
                customCdnDomain = it.getString("cdn_domain", null)
                logoVisible = it.getBoolean("is_logo_visible", true)
                isProgressBarVisible = it.getBoolean("is_progress_bar_visible", true)
                playAfterInit = it.getBoolean("is_play_after_init", true)
                isPlayingInBackground = it.getBoolean("is_playing_in_background", false)
                // A missing key gives Int.MAX_VALUE as the initial bitrate.
                initialBitrate = it.getInt("initial_bitrate", Int.MAX_VALUE)
                programTitleVisible = it.getBoolean("is_program_title_visible", true)
            }
        }
    }

    fun initPlayerControls(bundle: Bundle?, playerConfiguration: PlayerConfiguration) {
        bundle?.let {
            // Without the key, the library's layout_live_stream_controls layout is used.
            playerConfiguration.resLiveStreamControls =
                it.getInt("arg_res_live_stream_controls", R.layout.layout_live_stream_controls)
        }
    }

    fun initDeviceType(arguments: Bundle?, playerConfiguration: PlayerConfiguration) {
        arguments?.let {
            val isTv = it.getBoolean("arg_is_tv", false)
            // With a Bundle that lacks arg_is_tv, isTv(false) is still called, so any earlier true
            // setting is overwritten.
            playerConfiguration.isTv(isTv)
        }
    }
}
