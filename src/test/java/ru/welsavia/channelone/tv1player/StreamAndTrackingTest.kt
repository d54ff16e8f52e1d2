/*
 * Follows the fragment's path from remote config to a playable source without any view. It fetches
 * RemoteConfig through Retrofit, fills a PlayerConfiguration and maps it to the streams API data
 * source. It then loads and maps the stream info, and builds the live player data source from
 * those results. The second test builds a ValvoroStatisticTracker and a HeartbeatTracker from a
 * config's tracking section, advances the main looper's clock, and waits for the tracker's
 * requests in the log. One stub serves the whole class, so log lookups filter by path.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.welsavia.channelone.tv1player.api.RemoteConfigApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.LiveStreamInfoResolver
import ru.welsavia.channelone.tv1player.player.LiveStreamLoader
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.player.PlayerDataSourceMapper
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.await
import stubserver.StubServer

/**
 * The player fragment's path from the stub's remote config to the stream it plays, and the
 * tracker the config sets up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreamAndTrackingTest {

    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startStub() {
            server = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopStub() {
            server.close()
        }
    }

    /**
     * Ignores both kinds of failure; a failure shows up instead as a missing or wrong value in the
     * asserts.
     */
    private val errors = object : SecondaryApiErrorListener {
        override fun onRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException) {}
        override fun onParseResponseError(url: String, exception: Exception) {}
    }

    /**
     * Blocks until the response arrives; !! fails the test here if the body is null.
     */
    private fun remoteConfig(channel: String): RemoteConfig = runBlocking {
        RetrofitSimpleClient.getClient().create(RemoteConfigApi::class.java)
            .getRemoteConfig("https://player.streamhub.example/config/$channel.json").await()!!
    }

    @Test
    fun remoteConfigLeadsToTheChannelsStream() {
        val configuration = PlayerConfiguration().apply { populateWithRemoteConfig(remoteConfig("cinema-plus")) }
        val apiDataSource = LiveStreamApiDataSourceMapper.mapFromPlayerConfig(configuration)
        // The country and zone come back from the stub's streams API answer.
        val info = runBlocking { LiveStreamLoader(apiDataSource, ApiMustacheResolver(), null).load() }

        assertEquals("RU", info.countryCode)
        assertEquals("msk", info.geoZone)
        // single also asserts that exactly one source was mapped.
        val sources = LiveStreamLoader.mapSources(info, configuration.initialBitrate)
        assertEquals(VideoType.HLS, sources.single().videoType)
        val url = sources.single().videoUrl
        // The complete URL carries an s= query added to the raw playlist URL, while raw has no
        // query.
        assertTrue(url.complete, url.complete.startsWith("https://live.valvoro.example/hls/cinema-plus/playlist.m3u8?s="))
        assertEquals("https://live.valvoro.example/hls/cinema-plus/playlist.m3u8", url.raw)
        // The streams API URL's mustaches were filled or dropped before the request.
        val streamsRequest = server.requests().last { it.path() == "/api/streams/cinema-plus" }
        assertFalse(streamsRequest.query(), streamsRequest.query().contains("{{"))

        // nextSource takes the only queued source, so the queue is empty right after.
        val resolver = LiveStreamInfoResolver(info, sources)
        val playerDataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
            resolver, resolver.nextSource()!!, null, configuration, true,
            GeoInfo(info.countryCode, info.geoZone),
            OrbitDependentlyDataSource(apiDataSource.adInjectionsApiUrl, apiDataSource.restrictionsApiUrl),
            errors, true
        )
        assertTrue(resolver.isUrlsQueueEmpty())
        assertTrue(playerDataSource.isValidRestrictionApiConfigData())
        // The replacement URL comes from the config's restrictions section.
        assertEquals("https://live.valvoro.example/hls/replacement/playlist.m3u8",
            playerDataSource.restrictionsApiInfo.restrictionsReplacementUrl)
        // Mustache parameters are keyed with their braces.
        assertEquals("cinema-plus", playerDataSource.mustacheParams["{{valvoro_slug}}"])
    }

    @Test
    fun trackerSendsEventsAndHeartbeatsWithMustachesFilled() {
        val tracking = remoteConfig("sport-arena").tracking
        val tracker = ValvoroStatisticTracker(
            TrackingConfigMapper.mapConfigToInfo(tracking), ApiMustacheResolver(), RetrofitSimpleClient.getOkHttpClient()
        )
        // These values come back in the heartbeat query as bitrate=120 and format=hls.
        tracker.setBitrate(120)
        tracker.setStreamFormat("hls")
        // Expected to produce exactly one init_complete request.
        tracker.playerInitComplete()
        val heartbeats = HeartbeatTracker(tracker)
        heartbeats.startHeartbeat()
        // Runs the heartbeat work already posted, before the clock moves on.
        shadowOf(Looper.getMainLooper()).idle()
        // The config's period is 30 s: the clock moves on and the second heartbeat follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Stopped, so no heartbeat beyond the two checked is expected.
        heartbeats.stopHeartbeats()

        val sent = waitForRequests("/track/heartbeat", 2)
        val query = sent.first().query()
        assertTrue(query, query.contains("ch=sport-arena") && query.contains("bitrate=120") && query.contains("format=hls"))
        // sid must be digits, and uid either empty or made of hex digits and dashes.
        assertTrue(query, Regex("sid=\\d+").containsMatchIn(query) && Regex("uid=&|uid=[0-9a-f-]+").containsMatchIn(query))
        // No mustache is left, either raw or URL-encoded.
        assertFalse(query, query.contains("{{") || query.contains("%7B%7B"))
        assertEquals(1, waitForRequests("/track/init_complete", 1).size)
    }

    /**
     * Polls the log every 50 ms for up to 10 seconds for requests with exactly this path. It
     * returns as soon as the count is reached or time runs out, then asserts an exact match. For
     * example, with count 2, three matching requests found in one poll fail the test.
     */
    private fun waitForRequests(path: String, count: Int): List<StubServer.Logged> {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            val found = server.requests().filter { it.path() == path }
            if (found.size >= count || System.currentTimeMillis() > end) return found.also { assertEquals(count, it.size) }
            Thread.sleep(50)
        }
    }
}
