/*
 * Checks, with the stub server as origin, that the Teleport SDK reports a segment fetched through
 * its rewritten URL to a PeerToPeerEventsListener wrapped in TeleportEventsImpl, and counts it in
 * its statistics as CDN traffic only. The fields start the stub first, so that the direct fetch
 * measuring the segment's size and TeleportSDK.init both find it. Each test instance does this
 * afresh.
 */
package ru.welsavia.channelone.tv1player.p2p.teleport

import android.app.Application
import android.net.Uri
import com.dorsaren.sdk.TeleportSDK
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerEventsListener
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerStats
import ru.welsavia.channelone.tv1player.p2p.PeeringMode
import ru.welsavia.channelone.tv1player.p2p.SegmentStat
import ru.welsavia.channelone.tv1player.p2p.Source
import ru.welsavia.channelone.tv1player.p2p.StatType
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeleportPlayerTest {
    private val origin = StubServer.start()
    private val segmentUrl = "https://live.valvoro.example/hls/sport-arena/7.ts"
    private val client = OkHttpClient()
    /**
     * Measured straight from the stub, bypassing the SDK, so the statistics can be checked against
     * the real byte count.
     */
    private val segmentSize = client.newCall(Request.Builder().url(segmentUrl).build()).execute().use { it.body!!.bytes().size }
    private val sdk = TeleportSDK.init(RuntimeEnvironment.getApplication())
    private val proxiedSegmentUrl = sdk.getChangedManifestUrl(Uri.parse(segmentUrl)).toString()

    @After
    fun stopOrigin() {
        sdk.setEventsListener(null)
        origin.close()
    }

    private fun playSegment() = client.newCall(Request.Builder().url(proxiedSegmentUrl).build()).execute().close()

    private fun stats(type: StatType): PeerToPeerStats {
        val result = LinkedBlockingQueue<PeerToPeerStats>()
        // The SDK answers through a callback. The queue hands the result to the test thread, and a
        // poll that times out returns null, which !! turns into a failure.
        sdk.getPeerToPeerStats(type) { result.put(it) }
        return result.poll(5, TimeUnit.SECONDS)!!
    }

    @Test
    fun engineEventsReachThePlayersListener() {
        val loaded = LinkedBlockingQueue<SegmentStat>()
        sdk.setEventsListener(TeleportEventsImpl(object : PeerToPeerEventsListener {
            override fun onPeerConnected(userId: String) {}
            override fun onPeerDisconnected(userId: String) {}
            override fun onPeeringModeChanged(peeringMode: PeeringMode) {}
            override fun onServerConnected(peerId: String) {}
            override fun onSegmentLoaded(segmentStat: SegmentStat) = loaded.put(segmentStat)
            override fun onSegmentUploaded(segmentStat: SegmentStat) {}
            override fun onError(error: Throwable) {}
        }))

        playSegment()

        // Expected: the segment's own URL, not the proxied one, loaded from the CDN with peering
        // off. A null from a timed-out poll fails the comparison.
        assertEquals(SegmentStat(segmentUrl, Source.CDN, PeeringMode.OFF), loaded.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun playerStatsShowCdnTrafficAndNoPeerTraffic() {
        val fullBefore = stats(StatType.FULL)
        playSegment()
        playSegment()

        // With a segment of S bytes, the two plays give 2S bytes over 2 requests. The test expects
        // each checkpoint read to start a new interval, so the last read counts 0.
        val sinceCheckpoint = stats(StatType.FROM_LAST_CHECKPOINT)
        assertEquals(2L * segmentSize, sinceCheckpoint.cdn.size)
        assertEquals(2, sinceCheckpoint.cdn.count)
        assertEquals(0L, sinceCheckpoint.pdn.size + sinceCheckpoint.upload.size)
        assertEquals(null, sinceCheckpoint.errorMessage)

        val full = stats(StatType.FULL)
        // The full totals may hold earlier traffic, so only their growth since fullBefore is
        // compared.
        assertEquals(2L * segmentSize, full.cdn.size - fullBefore.cdn.size)
        assertEquals(0L, full.pdn.size + full.upload.size)
        assertEquals(0, stats(StatType.FROM_LAST_CHECKPOINT).cdn.count)
    }
}
