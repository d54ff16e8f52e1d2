package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import android.util.Log

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

object NetworkManager {

    private val DNS: Dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // A fresh single-thread executor per lookup, shut down in finally, lets the wait below
            // be capped at 10000 ms.
            val executor = Executors.newSingleThreadExecutor()
            val addressFuture = executor.submit(Callable {
                InetAddress.getAllByName(hostname).toList()
            })
            // Any failure, including a timeout, returns an empty address list instead of throwing;
            // on timeout the pending lookup is also cancelled with interruption.
            return try {
                addressFuture[10000, TimeUnit.MILLISECONDS]
            } catch (e: UnknownHostException) {
                emptyList()
            } catch (e: TimeoutException) {
                if (!addressFuture.isCancelled || !addressFuture.isDone) {
                    addressFuture.cancel(true)
                }
                emptyList()
            } catch (e: Exception) {
                emptyList()
            } finally {
                executor.shutdown()
            }
        }
    }

    internal val client = OkHttpClient.Builder()
        .dns(DNS)
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .build()

    private fun String.toHttpsScheme(): String =
        replaceFirst(Regex("^http://"), "https://")

    fun getData(urlStr: String, forceHttps: Boolean, userAgent: String): Deferred<String> =
        GlobalScope.async(Dispatchers.IO) {
            val url = if (forceHttps) urlStr.toHttpsScheme() else urlStr

            // A missing body yields an empty string; errors thrown by execute are rethrown when
            // the Deferred is awaited.
            client.newCall(
                Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent)
                    .build()
            ).execute().body?.string() ?: ""
        }

    /**
     * Fire-and-forget: the response is closed unread, and failures are only logged.
     */
    fun touch(uri: Uri, forceHttps: Boolean, userAgent: String) {
        if (Uri.EMPTY == uri)
            return

        GlobalScope.launch {
            val url = if (forceHttps) uri.toString().toHttpsScheme() else uri.toString()
            try {
                client.newCall(
                    Request.Builder()
                        .url(url)
                        .header("User-Agent", userAgent)
                        .build()
                ).execute().close()
            } catch (e: Exception) {
                Log.e("REQUEST_EXCEPTION", "Request error for uri: $uri\n${e.message}")
            }
        }
    }
}
