/*
 * prepareCacheUrl replaces any current MediaPlayer and render view, then prepares the new player
 * asynchronously. Play, pause and seek calls made before preparation finishes are held in
 * playWhenReady and pendingSeekMs, and onPrepared applies them. The video surface arrives later
 * from the render view's callbacks, and setSurface hands it to whichever player is current. While
 * the video plays, a ticker posted on this view reports the current and total time in seconds
 * every TICK_MS.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import ru.valvoro.ctc_android_adsdk.cache.CachedMediaDataSource
import ru.valvoro.ctc_android_adsdk.cache.VideoPreLoadingService

/**
 * Plays one ad video with a MediaPlayer that reads through the shared video cache. It reports the
 * player's state and, while playing, the play time to its delegate and to every point handler.
 */
class PlayerLayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each handler gets every reported time, in seconds; releasePlayer empties the list.
     */
    val pointsHandlers: MutableList<PointHandler> = mutableListOf()

    private var delegate: PlayerLayerViewDelegate? = null
    private var mediaPlayer: MediaPlayer? = null
    private var renderView: View? = null
    private var surface: Surface? = null
    /**
     * Set only by onPrepared for the current player and cleared by stopPlayer. play, pause, seek
     * and reportTime act on the player only while this flag is set.
     */
    private var prepared = false
    /**
     * Survives stopPlayer, so a play() call carries over to the next video that is prepared.
     */
    private var playWhenReady = false
    /**
     * Milliseconds to seek to once the player is prepared; 0 means no pending seek.
     */
    private var pendingSeekMs = 0

    /**
     * Requires prepared, so it stays false until onPrepared has run for the current player.
     */
    val isPlaying: Boolean
        get() = prepared && mediaPlayer?.isPlaying == true

    private val ticker = object : Runnable {
        override fun run() {
            reportTime()
            // The chain reposts itself only while playing, so it ends on its own after completion;
            // pause and errors also remove it.
            if (isPlaying) postDelayed(this, TICK_MS)
        }
    }

    fun setListener(delegate: PlayerLayerViewDelegate?) {
        this.delegate = delegate
    }

    /**
     * Starts loading the video at url; bytes already in the cache are not fetched again. play()
     * may be called before loading ends: playback then starts once the video is ready.
     */
    fun prepareCacheUrl(url: String, isSoftwareRender: Boolean, preLoadingService: VideoPreLoadingService) {
        // Releases any previous player and resets prepared and the pending seek before the new
        // player is made.
        stopPlayer()
        attachRenderView(isSoftwareRender)
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener { onPrepared(it) }
        player.setOnCompletionListener {
            // A last report at completion, so the final position is delivered even if the ticker's
            // next tick has not come yet.
            reportTime()
            delegate?.playerIsPlaying(this, false)
            delegate?.playerStateDidChanged(this, PlayerState.PlayedToTheEnd)
        }
        player.setOnErrorListener { _, _, _ ->
            removeCallbacks(ticker)
            delegate?.playerStateDidChanged(this, PlayerState.Error)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START ->
                    delegate?.playerStateDidChanged(this, PlayerState.Buffering)
                MediaPlayer.MEDIA_INFO_BUFFERING_END ->
                    delegate?.playerStateDidChanged(this, PlayerState.BufferFinished)
            }
            // Returning false leaves the info unhandled.
            false
        }
        // Applies a surface if one is already there; otherwise the render view's callback delivers
        // it later through setSurface.
        surface?.let { player.setSurface(it) }
        delegate?.playerStateDidChanged(this, PlayerState.Preparing)
        try {
            player.setDataSource(CachedMediaDataSource(context, preLoadingService, Uri.parse(url)))
            player.prepareAsync()
        } catch (e: Exception) {
            // A failure here leaves the player unprepared, so play() only records playWhenReady.
            delegate?.playerStateDidChanged(this, PlayerState.Error)
        }
    }

    fun play() {
        // Recorded before the checks, so a call made during preparation is carried out later by
        // onPrepared.
        playWhenReady = true
        val player = mediaPlayer ?: return
        if (prepared && !player.isPlaying) {
            player.start()
            delegate?.playerIsPlaying(this, true)
            // Any pending tick is removed before posting, so at most one ticker chain runs.
            removeCallbacks(ticker)
            post(ticker)
        }
    }

    fun pause() {
        // Cleared even before preparation ends, so onPrepared will not start playback.
        playWhenReady = false
        val player = mediaPlayer ?: return
        if (prepared && player.isPlaying) {
            player.pause()
            removeCallbacks(ticker)
            delegate?.playerIsPlaying(this, false)
        }
    }

    /** Seconds from the start of the video. */
    fun seek(position: Double) {
        // For example, 2.5 seconds becomes 2500 ms.
        val ms = (position * 1000).toInt()
        // Before preparation the value waits for onPrepared, and a later seek made before then
        // replaces it.
        if (prepared) mediaPlayer?.seekTo(ms) else pendingSeekMs = ms
    }

    /**
     * Frees the player; the point handlers go with it.
     */
    fun releasePlayer() {
        stopPlayer()
        // Unlike stopPlayer, which prepareCacheUrl also calls, this also drops the point handlers.
        pointsHandlers.clear()
    }

    private fun stopPlayer() {
        removeCallbacks(ticker)
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        pendingSeekMs = 0
    }

    private fun onPrepared(player: MediaPlayer) {
        // Ignores a prepared callback from a player that has since been replaced.
        if (player !== mediaPlayer) return
        prepared = true
        // Applies a seek requested before preparation; a pending value of 0 needs no seek, since
        // playback starts there.
        if (pendingSeekMs > 0) player.seekTo(pendingSeekMs)
        delegate?.playerStateDidChanged(this, PlayerState.ReadyToPlay)
        // Starts playback and the ticker if play() was called during preparation.
        if (playWhenReady) play()
    }

    private fun reportTime() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        // Converts milliseconds to seconds: 1500 becomes 1.5.
        val current = player.currentPosition / 1000.0
        val total = player.duration / 1000.0
        delegate?.playerPlayTimeDidChange(this, current, total)
        // Iterates over a copy, so a handler may add or remove handlers while it is being called.
        pointsHandlers.toList().forEach { it.onTime(current) }
    }

    /**
     * Software rendering draws through a TextureView, otherwise the video goes to a SurfaceView.
     */
    private fun attachRenderView(isSoftwareRender: Boolean) {
        // The old surface belonged to the old view, so it is dropped along with that view.
        renderView?.let { removeView(it) }
        surface = null
        val view = if (isSoftwareRender) {
            TextureView(context).apply {
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                        // Each texture that becomes available is wrapped in a new Surface for the
                        // current player.
                        setSurface(Surface(texture))
                    }

                    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

                    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                        setSurface(null)
                        // Returning true lets the TextureView release the texture itself.
                        return true
                    }

                    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
                }
            }
        } else {
            SurfaceView(context).apply {
                holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) = setSurface(holder.surface)
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                    override fun surfaceDestroyed(holder: SurfaceHolder) = setSurface(null)
                })
            }
        }
        renderView = view
        // Index 0 keeps the video beneath any other children of this layout.
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun setSurface(value: Surface?) {
        surface = value
        // A null surface detaches the player's video output once the view's surface is gone.
        mediaPlayer?.setSurface(value)
    }

    companion object {
        /**
         * Four time reports per second while the video plays.
         */
        private const val TICK_MS = 250L
    }
}
