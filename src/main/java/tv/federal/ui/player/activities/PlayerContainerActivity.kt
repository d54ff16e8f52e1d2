/*
 * Full-screen player that pages through channels in a horizontal ViewPager2, driven by a Moxy
 * presenter built from intent extras. The channels, starting position, stats and ad provider
 * arrive through startPlayer. onCreate preloads interstitials for that provider and routes the
 * pager and back button to the presenter. The presenter answers through setChannels, showAd,
 * finishPlayer and closePlayer. Dismissing an ad, or having none loaded, is reported back through
 * provideAdShown.
 */
package tv.federal.ui.player.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import kotlinx.android.synthetic.main.activity_player.vp_channels
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import tv.federal.channels.R
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.AdsType
import tv.federal.domain.entities.IChannel
import tv.federal.ui.base.activities.BaseActivity
import tv.federal.ui.player.adapters.PlayerContainerAdapter
import tv.federal.ui.player.models.IPlayerChannel
import tv.federal.ui.player.presenters.PlayerContainerPresenter
import tv.federal.ui.player.views.PlayerContainerView

class PlayerContainerActivity : BaseActivity(), PlayerContainerView {

    companion object {
        private const val KEY_CHANNELS = "key_channels"
        private const val KEY_SELECTED_CHANNEL_POSITION = "key_selected_channel_position"
        private const val KEY_STATS = "key_stats"
        private const val KEY_ADS_PROVIDER = "key_ads_provider"

        /**
         * Channels and stats must be present, because providePresenter reads them with !!. The
         * enum is stored as Serializable and read back in onCreate.
         */
        @JvmStatic
        fun startPlayer(context: Context, channels: ArrayList<IChannel>, selectedChannelPosition: Int, stats: Stats, adsType: AdsType) {
            val intent = Intent(context, PlayerContainerActivity::class.java)
                .putParcelableArrayListExtra(KEY_CHANNELS, channels)
                .putExtra(KEY_SELECTED_CHANNEL_POSITION, selectedChannelPosition)
                .putExtra(KEY_STATS, stats)
                .putExtra(KEY_ADS_PROVIDER, adsType)
            context.startActivity(intent)
        }
    }

    @InjectPresenter
    lateinit var presenter: PlayerContainerPresenter

    private var channelsAdapter: PlayerContainerAdapter? = null

    /**
     * Regular AdMob slot; after each dismissal a new ad is loaded into it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Separate AdMob ad that showAd prefers when the player is about to finish; nothing reloads it
     * after it is dismissed.
     */
    private var interstitialAdBeforeFinishPlayer: InterstitialAd? = null
    /**
     * Stays null when the extra is missing or of another type; then nothing is loaded and showAd
     * reports to the presenter at once.
     */
    private var adsType: AdsType? = null

    /**
     * Only success is handled; after a failed load the slot stays null and showAd falls back to
     * provideAdShown.
     */
    private fun loadAdmobAd(adUnitId: String, adLoadedCallback: (InterstitialAd) -> Unit) {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                adLoadedCallback(interstitialAd)
            }
        })
    }

    /**
     * Attaching admobContentCallback here makes each dismissal of this ad trigger a reload into
     * the same slot.
     */
    private val admobLoadedCallback: (InterstitialAd) -> Unit = {
        interstitialAd = it
        it.fullScreenContentCallback = admobContentCallback
    }

    /**
     * Tells the presenter first, then requests a fresh ad so one can be ready for the next showAd.
     */
    private val admobContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            presenter.provideAdShown()
            loadAdmobAd(getString(R.string.admob_interstitial_id), admobLoadedCallback)
        }
    }

    private fun loadBeforeFinishPlayerAd(adsType: AdsType) {
        when (adsType) {
            AdsType.admob -> {
                loadAdmobAd(getString(R.string.admob_interstitial_id_before_player_finish)) {
                    interstitialAdBeforeFinishPlayer = it
                    it.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            presenter.provideAdShown()
                        }
                    }
                }
            }
            // Yandex has no before-finish ad, so showAd uses the regular Yandex ad in that case.
            AdsType.yandex -> {}
        }
    }


    /**
     * Created in onCreate; until then the ?. calls in loadYandexAd silently do nothing.
     */
    private var yandexInterstitialAdLoader: InterstitialAdLoader? = null
    var yandexInterstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd? = null
    private val yandexAdLoadListener = object : InterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd) {
            yandexInterstitialAd = interstitialAd
            yandexInterstitialAd?.setAdEventListener(YandexAdEventListener())
        }

        // A failed load leaves yandexInterstitialAd null, so showAd reports to the presenter
        // immediately.
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        }
    }

    internal fun loadYandexAd() {
        val adRequestConfiguration = AdRequestConfiguration.Builder(
            getString(R.string.yandex_interstitial_id)
        ).build()
        yandexInterstitialAdLoader?.setAdLoadListener(yandexAdLoadListener)
        yandexInterstitialAdLoader?.loadAd(adRequestConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // Must run before the provider switch below, otherwise loadYandexAd would find no loader.
        yandexInterstitialAdLoader = InterstitialAdLoader(this)
        adsType = intent.getSerializableExtra(KEY_ADS_PROVIDER) as? AdsType
        adsType?.let {
            loadBeforeFinishPlayerAd(it)
            when (it) {
                AdsType.admob -> loadAdmobAd(getString(R.string.admob_interstitial_id), admobLoadedCallback)
                AdsType.yandex -> loadYandexAd()
            }
        }
        channelsAdapter = PlayerContainerAdapter(this)
        vp_channels.adapter = channelsAdapter
        vp_channels.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The enabled callback takes over back presses so the presenter decides whether to show an
        // ad before finishing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.provideBackPressClick()
            }
        })
    }

    /**
     * Detaching the Yandex listener stops dismissal events from calling presenter or reload on a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        interstitialAd = null
        yandexInterstitialAdLoader = null
        yandexInterstitialAd?.setAdEventListener(null)
        yandexInterstitialAd = null
    }

    /**
     * Moxy builds the presenter through this method; the channel position defaults to 0 when
     * absent.
     */
    @ProvidePresenter
    fun providePresenter() = PlayerContainerPresenter(
        intent.getParcelableArrayListExtra(KEY_CHANNELS)!!,
        intent.getIntExtra(KEY_SELECTED_CHANNEL_POSITION, 0),
        intent.getParcelableExtra<Stats>(KEY_STATS)!!
    )

    override fun setChannels(channels: List<IPlayerChannel>, selectedChannelPosition: Int) {
        channelsAdapter?.setChannels(channels)
        // Unregistering first keeps the programmatic setCurrentItem jump from reaching the
        // presenter as a page selection.
        vp_channels.unregisterOnPageChangeCallback(channelChangedListener)
        vp_channels.setCurrentItem(selectedChannelPosition, false)
        // Re-registering is posted to the view's queue, so page events produced by this update are
        // not delivered.
        vp_channels.post {
            vp_channels.registerOnPageChangeCallback(channelChangedListener)
        }
    }

    override fun finishPlayer() {
        finish()
    }

    override fun closePlayer() {
        finish()
    }

    /**
     * Shows the loaded interstitial (on back, AdMob's before-finish one first). Without one, the
     * presenter is told at once, so a pending back still closes the player.
     */
    override fun showAd(isPlayerPendingToFinish: Boolean) {
        // Example: on a pending finish with both AdMob ads loaded, the before-finish ad is shown;
        // if it is null, interstitialAd is used; otherwise only interstitialAd is considered.
        val admobAd = if (isPlayerPendingToFinish) interstitialAdBeforeFinishPlayer ?: interstitialAd else interstitialAd
        when {
            adsType == AdsType.admob && admobAd != null -> admobAd.show(this)
            // The ?. is needed because a mutable property cannot be smart-cast after the null
            // check.
            adsType == AdsType.yandex && yandexInterstitialAd != null -> yandexInterstitialAd?.show(this)
            else -> presenter.provideAdShown()
        }
    }

    override fun onNextClick(byUser: Boolean) {
        presenter.provideNextClick(byUser)
    }

    override fun onResume() {
        super.onResume()
        val decorView = window.decorView
        // Sticky immersive mode with the navigation bar hidden is reapplied on every resume.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * A single instance is kept so the unregister and register calls in setChannels act on the
     * same callback.
     */
    private val channelChangedListener = ChannelChangedListener()

    private inner class ChannelChangedListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            presenter.provideSelectedChannelChanged(position)
        }
    }

    /**
     * A new instance is attached to each loaded Yandex ad.
     */
    private inner class YandexAdEventListener : InterstitialAdEventListener {
        /**
         * Called when ad is dismissed.
         */
        override fun onAdDismissed() {
            // Clean resources after Ad dismissal
            yandexInterstitialAd?.setAdEventListener(null)
            // The ad is cleared before the reload so showAd cannot show an ad that was already
            // dismissed while the new one loads.
            yandexInterstitialAd = null
            presenter.provideAdShown()
            loadYandexAd()
        }

        override fun onAdShown() {
        }

        override fun onAdFailedToShow(adError: AdError) {}

        override fun onAdImpression(impressionData: ImpressionData?) {}

        override fun onAdClicked() {}

    }
}
