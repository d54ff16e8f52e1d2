/*
 * Supplies a Yandex in-roll ad queue and a view for it through the AdContentProvider interface.
 * getData builds a request configuration from pageId, params and an optional categoryId, loads an
 * instream ad and wraps its inroll queue together with the params. getMeta reads metadata from the
 * same view that adView returns. Both start their work in GlobalScope on the main dispatcher and
 * hand back a Deferred for the caller to await. The companion create returns null instead of
 * throwing when construction fails.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdBreakQueue
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.inroll.Inroll
import com.yandex.mobile.ads.instream.inroll.InrollQueueProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.view.YandexInstreamView
import ru.valvoro.extensions.loadAd
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class YandexInstreamContentProvider(val pageId: String, val categoryId: String?, val params: Map<String, String>, val context: Context) : AdContentProvider<YandexInstreamView> {

    /**
     * data is null when no ad came back or loading threw; params are carried along in every case.
     */
    data class DataWrapper(val data: InstreamAdBreakQueue<Inroll>?, val params: Map<String, String>)

    /**
     * Built on the first adView or getMeta call and reused afterwards, so every caller shares one
     * view instance.
     */
    private val view: YandexInstreamView by lazy {
        YandexInstreamView(context)
    }

    override fun adView(): YandexInstreamView {
        return view
    }

    override suspend fun getData(): Deferred<DataWrapper> {
        // GlobalScope means the load is not cancelled together with the coroutine that called
        // getData.
        return GlobalScope.async(Dispatchers.Main) {
            val instreamAdLoader = InstreamAdLoader(context)

            val configBuilder = InstreamAdRequestConfiguration.Builder(pageId)
                .setParameters(params)

            // The category is added only when one was given; a null categoryId leaves the builder
            // unchanged.
            categoryId?.let {
                configBuilder.setCategoryId(it)
            }

            val configuration = configBuilder.build()
            try {
                val instreamAd = instreamAdLoader.loadAd(context, configuration)

                // A null ad and any Exception both end in DataWrapper(null, params), so awaiting
                // callers get a value rather than an error.
                instreamAd?.let { ad ->
                    val inrollQueueProvider = InrollQueueProvider(context, ad)
                    DataWrapper(inrollQueueProvider.queue, params)
                } ?: kotlin.run {
                    DataWrapper(null, params)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                DataWrapper(null, params)
            }
        }
    }

    override suspend fun getMeta(): Deferred<AdMeta> {
        return GlobalScope.async(Dispatchers.Main) {
            // Awaiting this may create the view on the main thread if adView was never called.
            adView().getMeta()
        }
    }

    companion object {
        fun create(pageId: String, categoryId: String?, params: Map<String, String>, context: Context): YandexInstreamContentProvider? {
            return try {
                YandexInstreamContentProvider(pageId, categoryId, params, context)
            } catch (e: Exception) {
                null
            }
        }
    }
}
