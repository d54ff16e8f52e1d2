/*
 * Lets the player fragment start playback from a data source and then follow its visibility,
 * background and picture-in-picture changes.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker

/**
 * How the player fragment starts the player and follows its own lifecycle.
 */
interface ValvoroTvPlayerLifecycleBehaviour {
    /**
     * The statistics tracker and the EPG provider are nullable, so a start without either of them
     * is part of the contract.
     */
    fun start(
        playerDataSource: PlayerDataSource,
        isPlayerHidden: Boolean,
        valvoroStatisticTracker: ValvoroStatisticTracker?,
        epgProvider: EpgProvider?
    )

    fun showMainVideo(playbackState: Boolean, needCreateNewInstance: Boolean)

    fun hidePlayer(playingInBackground: Boolean)

    fun resumeFromBackground(playingInBackground: Boolean)

    fun setHiddenState(isHidden: Boolean)

    fun setIsInPictureOnPicture(isInPIPMode: Boolean)
}
