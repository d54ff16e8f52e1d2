/*
 * Runs the SDK under Robolectric against a StubServer started around each test. The first test
 * follows a master playlist, a variant and a segment through the local proxy. The second makes the
 * engine fail a segment so the proxy has to fetch it itself, then checks the bytes and the CDN
 * count.
 */
package com.dorsaren.sdk

import android.app.Application
import android.net.Uri
import com.dorsaren.sdk.model.JsRequest
import com.dorsaren.sdk.model.StatType
import com.dorsaren.sdk.model.Stats
import com.dorsaren.sdk.proxy.TeleportProxy
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeleportSDKTest {
    /**
     * Its host is the one the origin-request filter below looks for.
     */
    private val live = "https://live.valvoro.example/hls/cinema-plus"

    /**
     * Blocking fetch of a whole body: use closes the response, and body!! assumes one is present.
     */
    private fun get(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun valvoroChannelIsPlayedThroughTheLocalProxy() {
        StubServer.start().use { server ->
            val sdk = TeleportSDK.init(RuntimeEnvironment.getApplication())
            val changed = sdk.getChangedManifestUrl(Uri.parse("$live/playlist.m3u8"))
            assertEquals("localhost", changed.host)

            // The first .m3u8 line of the rewritten master is the variant, which already points at
            // the proxy.
            val variantUrl = String(get(changed.toString())).lines().first { it.endsWith(".m3u8") }
            val segmentUrl = String(get(variantUrl)).lines().last { it.endsWith(".ts") }
            assertTrue(segmentUrl, segmentUrl.startsWith("http://localhost:${changed.port}/"))
            val segment = get(segmentUrl)

            val file = segmentUrl.substringAfterLast('/')
            // Each origin file was requested once and in this order. This check runs before the
            // direct fetch on the next line, which would add another origin request.
            assertEquals(listOf("$live/playlist.m3u8", "$live/hi.m3u8", "$live/$file"), server.requests().filter { it.host() == "live.valvoro.example" }.map { it.url() })
            assertArrayEquals(get("$live/$file"), segment)
        }
    }

    @Test
    fun segmentTheEngineFailsOnIsDownloadedDirectlyAndCountedAsCdn() {
        StubServer.start().use {
            // the engine may answer on its own thread or at once, before the loader waits
            for (answerAtOnce in listOf(false, true)) {
                // A new engine, aggregator and proxy on each pass keep the counts of the two
                // passes apart.
                val failingEngine = object : Engine() {
                    override fun getSegment(jsRequest: JsRequest, timeoutSeconds: Float) {
                        val fail = Runnable { jsRequest.callback.onSegmentLoadError(IOException("no source")) }
                        if (answerAtOnce) fail.run() else Thread(fail).start()
                    }
                }
                val aggregator = StatsAggregator(failingEngine)
                val proxy = TeleportProxy("localhost", failingEngine, aggregator)
                try {
                    val segment = get(proxy.startServing().toProxyUrl("$live/7.ts"))

                    assertArrayEquals(get("$live/7.ts"), segment)
                    var full: Stats? = null
                    aggregator.getStats(StatType.FULL) { full = it }
                    assertEquals(segment.size.toLong(), full!!.cdn.size)
                    assertEquals(1, full!!.cdn.count)
                } finally {
                    // Stopped in finally so a failed pass does not leave the server running into
                    // the next one.
                    proxy.stop()
                }
            }
        }
    }
}
