package ru.welsavia.channelone.tv1player.p2p.teleport

import android.app.Application
import android.net.Uri
import com.dorsaren.sdk.OriginServer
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
    private val segment = ByteArray(3000) { it.toByte() }
    private val origin = OriginServer(mapOf("/live/ch2/seg7.ts" to ("video/mp2t" to segment)))
    private lateinit var segmentUrl: String
    private val sdk = TeleportSDK.init(RuntimeEnvironment.getApplication())

    @After
    fun stopOrigin() {
        sdk.setEventsListener(null)
        origin.stop()
    }

    private fun playSegment() {
        if (!::segmentUrl.isInitialized) {
            segmentUrl = sdk.getChangedManifestUrl(Uri.parse(origin.url("/live/ch2/seg7.ts"))).toString()
        }
        OkHttpClient().newCall(Request.Builder().url(segmentUrl).build()).execute().close()
    }

    private fun stats(type: StatType): PeerToPeerStats {
        val result = LinkedBlockingQueue<PeerToPeerStats>()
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

        assertEquals(SegmentStat(origin.url("/live/ch2/seg7.ts"), Source.CDN, PeeringMode.OFF), loaded.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun playerStatsShowCdnTrafficAndNoPeerTraffic() {
        val fullBefore = stats(StatType.FULL)
        playSegment()
        playSegment()

        val sinceCheckpoint = stats(StatType.FROM_LAST_CHECKPOINT)
        assertEquals(2L * segment.size, sinceCheckpoint.cdn.size)
        assertEquals(2, sinceCheckpoint.cdn.count)
        assertEquals(0L, sinceCheckpoint.pdn.size + sinceCheckpoint.upload.size)
        assertEquals(null, sinceCheckpoint.errorMessage)

        val full = stats(StatType.FULL)
        assertEquals(2L * segment.size, full.cdn.size - fullBefore.cdn.size)
        assertEquals(0L, full.pdn.size + full.upload.size)
        assertEquals(0, stats(StatType.FROM_LAST_CHECKPOINT).cdn.count)
    }
}
