package ru.valvoro.ctc_android_adsdk.yandex

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.yandex.mobile.ads.instream.InstreamAdPlayer
import com.yandex.mobile.ads.video.playback.model.VideoAd

/**
 * Plays the ad videos of a Yandex ad break in the given player view, reading them through the
 * disk cache (MediaSourceCreator).
 */
class SampleInstreamAdPlayer(private val playerView: StyledPlayerView?) : InstreamAdPlayer {

    /** The ad video last prepared, until the player is released. */
    var currentAd: VideoAd? = null
        private set

    private val player: ExoPlayer? by lazy {
        playerView?.let { view ->
            ExoPlayer.Builder(view.context).build().also { view.player = it }
        }
    }

    fun prepareAd(videoAd: VideoAd) {
        currentAd = videoAd
        val player = player ?: return
        val source = MediaSourceCreator(playerView!!.context).createMediaSource(videoAd.mediaFile.url)
        player.setMediaSource(source)
        player.prepare()
    }

    fun playAd(videoAd: VideoAd) {
        if (videoAd !== currentAd) prepareAd(videoAd)
        player?.play()
    }

    /** Milliseconds; 0 for an ad that is not the current one or whose length is not known yet. */
    fun getAdDuration(videoAd: VideoAd): Long {
        if (videoAd !== currentAd) return 0
        val duration = player?.duration ?: return 0
        return if (duration == C.TIME_UNSET) 0 else duration
    }

    fun release() {
        currentAd = null
        playerView?.player = null
        player?.release()
    }
}
