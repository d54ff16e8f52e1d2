/*
 * Turns the Yandex instream loader's callback API into a suspend call: it registers a listener,
 * starts the load, and resumes the coroutine with the loaded ad or with an Exception carrying the
 * failure message.
 */
package ru.valvoro.extensions

import android.content.Context

import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun InstreamAdLoader.loadAd(
    context: Context, configuration: InstreamAdRequestConfiguration
) = suspendCoroutine<InstreamAd> { cont ->
    try {
        setInstreamAdLoadListener(object : InstreamAdLoadListener {
            override fun onInstreamAdLoaded(instreamAd: InstreamAd) {
                cont.resume(instreamAd)
            }

            override fun onInstreamAdFailedToLoad(message: String) {
                cont.resumeWithException(Exception(message))
            }
        })
        // A synchronous throw here is rethrown as a plain Exception with the same message.
        loadInstreamAd(context, configuration)
    } catch (e: Exception) {
        cont.resumeWithException(Exception(e.message ?: ""))
    }
}
