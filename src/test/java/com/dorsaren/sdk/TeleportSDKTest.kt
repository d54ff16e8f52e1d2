package com.dorsaren.sdk

import android.app.Application
import android.net.Uri
import com.dorsaren.sdk.model.StatType
import com.dorsaren.sdk.model.Stats
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeleportSDKTest {
    private val segment = ByteArray(188 * 40) { (it % 251).toByte() }
    private val origin = OriginServer(
        mapOf(
            "/live/ch1/index.m3u8" to ("application/vnd.apple.mpegurl" to
                "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nseg1.ts\n".toByteArray()),
            "/live/ch1/seg1.ts" to ("video/mp2t" to segment)
        )
    )
    private val client = OkHttpClient()

    @After
    fun stopOrigin() = origin.stop()

    private fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    private fun TeleportSDK.fullStats(): Stats {
        val result = LinkedBlockingQueue<Stats>()
        getStats(StatType.FULL) { result.put(it) }
        return result.poll(5, TimeUnit.SECONDS)!!
    }

    @Test
    fun manifestAndSegmentArePlayedThroughTheLocalProxy() {
        val sdk = TeleportSDK.init(RuntimeEnvironment.getApplication())
        val changed = sdk.getChangedManifestUrl(Uri.parse(origin.url("/live/ch1/index.m3u8?s=abc")))
        assertEquals("localhost", changed.host)
        assertNotEquals(origin.listeningPort, changed.port)

        val segmentUrl = String(get(changed.toString())).lines().single { it.endsWith("seg1.ts") }
        assertTrue(segmentUrl, segmentUrl.startsWith("http://localhost:${changed.port}/"))
        assertArrayEquals(segment, get(segmentUrl))
        assertEquals(listOf("/live/ch1/index.m3u8", "/live/ch1/seg1.ts"), origin.requests)
    }

    @Test
    fun segmentTheEngineFailsOnIsDownloadedDirectlyAndCountedAsCdn() {
        val sdk = TeleportSDK.init(RuntimeEnvironment.getApplication())
        val segmentUrl = sdk.getChangedManifestUrl(Uri.parse(origin.url("/live/ch1/seg1.ts"))).toString()
        origin.failNext("/live/ch1/seg1.ts", 1)
        val before = sdk.fullStats()

        assertArrayEquals(segment, get(segmentUrl))

        val after = sdk.fullStats()
        assertEquals(listOf("/live/ch1/seg1.ts", "/live/ch1/seg1.ts"), origin.requests)
        assertEquals(segment.size.toLong(), after.cdn.size - before.cdn.size)
        assertEquals(1, after.cdn.count - before.cdn.count)
    }
}
