/*
 * Wraps one instream inroll ad break in a FrameLayout ad view whose suspend methods hold the
 * caller until the break reports progress. prepare() reads the data wrapper, turns its params into
 * JSON, polls one inroll, registers break callbacks, attaches a player to the inflated player view
 * and waits on the prepared channel. play() then starts the inroll in the ad container and waits
 * on the played channel. Break callbacks run as main-thread coroutines, record the current ad's
 * media URL and MIME type, and report to the listeners from VastSettings. prepare() must come
 * before play(), and release() cancels every pending callback coroutine.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.FrameLayout

import com.yandex.mobile.ads.instream.InstreamAdBreakEventListener
import com.yandex.mobile.ads.instream.inroll.Inroll
import com.yandex.mobile.ads.video.playback.VideoAdPlaybackListener
import com.yandex.mobile.ads.video.playback.model.VideoAd

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.json.JSONObject

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdData
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexInstreamContentProvider
import ru.valvoro.ctc_android_adsdk.yandex.SampleInstreamAdPlayer
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta

import tv.federal.channels.R

import java.util.concurrent.CancellationException

class YandexInstreamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, AdViewListener, CoroutineScope {

    /**
     * Query parameters from the data wrapper; its string form is what getVastURL returns and what
     * createAdData passes as vastUrl.
     */
    private var params = JSONObject()
    /**
     * Set only by the prepared callback when the player has a current ad; while null, the creative
     * getters return empty lists.
     */
    private var contentUrl: String? = null
    private var contentMimetype: String? = null
    private var instreamAdPlayer: SampleInstreamAdPlayer? = null
    private var inroll: Inroll? = null
    private val job = SupervisorJob()
    /**
     * Callbacks touch views and channels on the main thread; SupervisorJob stops one failing
     * callback coroutine from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job
    override var multicast = MulticastDelegate<AdViewListener>()
    /**
     * Rendezvous channels: prepare() and play() suspend here until a break callback sends true. An
     * error cancels them, so a waiting receive throws instead, and fresh ones serve the next break.
     */
    private var prepared = Channel<Boolean>()
    private var played = Channel<Boolean>()

    private var settings: VastSettings? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_yandex_instream_v, this, true)
        isFocusable = false
    }

    override fun beginCaching() {

    }

    override suspend fun getAdDuration(): Int {
        // Duration is read from the player for its current ad and truncated to Int; it is 0 before
        // prepare or when no ad is loaded.
        val currentAd = instreamAdPlayer?.currentAd
        return if (currentAd != null) {
            instreamAdPlayer?.getAdDuration(currentAd)?.toInt() ?: 0
        } else {
            0
        }
    }

    override suspend fun getAllViews() = listOf<AdView>(this)

    override suspend fun getCreativeMimetype(): List<String> {
        return listOfNotNull(contentMimetype)
    }

    override suspend fun getCreativeURL(): List<String> {
        return listOfNotNull(contentUrl)
    }

    suspend fun getMeta(): AdMeta {
        return VastAdMeta(false)
    }

    override suspend fun getVastURL(): List<String> {
        return listOf(params.toString())
    }

    override suspend fun play() {
        // Returns at once when prepare found no inroll; otherwise it waits until the completed
        // callback sends on played.
        inroll?.play(findViewById(R.id.instream_ad_view)) ?: return
        played.receive()
    }

    override fun release() {
        instreamAdPlayer?.release()
        // Break callbacks still pending, or waiting on a channel nobody reads, end with the view
        job.cancel()
    }

    override suspend fun prepare(data: Any?, adSettings: AdSettings?) {

        settings = adSettings as? VastSettings

        // A null wrapper gives empty params and the early return below; a non-null value of
        // another type throws ClassCastException here.
        val wrapper = data as YandexInstreamContentProvider.DataWrapper?

        params = try {
            // Each map entry becomes a JSON string field; if building the object throws, params
            // falls back to an empty object.
            JSONObject(wrapper?.params ?: emptyMap<String, String>())
        } catch (e: Exception) {
            JSONObject()
        }

        // Takes one inroll from the wrapper's queue; with none, prepare returns without waiting
        // and keeps any earlier player and creative values.
        inroll = wrapper?.data?.poll() ?: return

        inroll?.setListener(object : InstreamAdBreakEventListener {
            override fun onInstreamAdBreakError(message: String) {
                launch {
                    // The listener hears of the failure before the channel cancellation wakes a
                    // waiting caller with an exception.
                    settings?.vastProcessingListener?.gotErrorWhileUnwrap(createAdData(), Exception(message))
                    prepared.cancel(CancellationException(message))
                    played.cancel(CancellationException(message))
                    prepared = Channel()
                    played = Channel()
                }
            }

            override fun onInstreamAdBreakPrepared() {
                launch {
                    val currentAd = instreamAdPlayer?.currentAd
                    // With no current ad, prepare is still released, but an empty AdData is
                    // reported and the creative fields keep their earlier values.
                    if (currentAd == null) {
                        settings?.vastProcessingListener?.endProcessingAd(AdData())
                        // Sending on a rendezvous channel suspends this coroutine until a receive
                        // takes the value.
                        prepared.send(true)
                        return@launch
                    }
                    contentUrl = currentAd.mediaFile.url
                    // For example, a URL ending in .mp4 gives extension mp4 and type video/mp4.
                    contentMimetype = getMimeType(contentUrl)
                    settings?.vastProcessingListener?.endProcessingAd(createAdData())
                    prepared.send(true)
                }
            }

            override fun onInstreamAdBreakStarted() {
                launch {
                    settings?.vastProcessingListener?.startPlayingAd(createAdData())
                }
            }

            override fun onInstreamAdBreakCompleted() {
                launch {
                    settings?.vastProcessingListener?.endPlayingAd(createAdData())
                    // Releases the play() call waiting on played.
                    played.send(true)
                }
            }
        })

        // Playback listener is built but not registered anywhere
        object : VideoAdPlaybackListener {
            override fun onAdPrepared(currentAd: VideoAd) {

            }

            override fun onAdStarted(currentAd: VideoAd) {

            }

            override fun onAdStopped(currentAd: VideoAd) {

            }

            override fun onAdResumed(currentAd: VideoAd) {

            }

            override fun onAdPaused(currentAd: VideoAd) {

            }

            override fun onAdCompleted(currentAd: VideoAd) {

            }

            override fun onAdError(currentAd: VideoAd) {

            }

            override fun onAdSkipped(currentAd: VideoAd) {
                settings?.vastTrackingListener?.onSkip()
            }

            override fun onVolumeChanged(currentAd: VideoAd, value: Float) {

            }

            override fun onImpression(currentAd: VideoAd) {

            }

            override fun onAdClicked(currentAd: VideoAd) {
                settings?.vastTrackingListener?.goTo()
            }

        }

        // The player must exist before inroll.prepare, since the prepared callback reads its
        // current ad.
        instreamAdPlayer = SampleInstreamAdPlayer(findViewById(R.id.exo_player_view))

        inroll?.prepare(instreamAdPlayer!!)

        // Suspend until the ad break reports it is prepared (or fails)
        prepared.receive()
    }

    private fun getMimeType(url: String?): String? {
        // The extension comes from the URL text alone; the MIME lookup returns null for extensions
        // it does not know.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
    }

    /**
     * Built fresh on each callback, so listeners get params and creative fields as they stand when
     * that callback runs.
     */
    private fun createAdData(): AdData {
        return AdData(
            vastUrl = params.toString(),
            contentUrl = contentUrl,
            contentType = contentMimetype
        )
    }
}
