/*
 * Checks the SDK services that work beside playback, one per test, against one StubServer for the
 * class. EpgProvider reports the programme on air through a listener. AdFoxProvider fetches and
 * stores an id. VLightUtils decodes a Base64 token and asks for the current URL with and without
 * the lock key. CappingUtils reads the forced cap. Suspend calls run through runBlocking, and
 * results are checked both by their return values and by the stub's request log.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import android.os.Bundle
import android.util.Base64
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.EpgApiListener
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.InternalEpgListener
import ru.welsavia.channelone.tv1player.epg.model.EpgInitialData
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.util.CappingUtils
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.VLightUtils
import stubserver.StubServer

/**
 * The SDK's services beside playback, each against the stub's ValvoroArea as the player fragment
 * drives them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkServicesTest {

    /**
     * Base of every URL the tests pass to the services.
     */
    private val host = "https://player.streamhub.example"

    companion object {
        // One server for the class: a restart may move it to another address, which the JVM's
        // name cache would not follow.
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

    @Test
    fun epgProviderReportsTheProgrammeOnAirNow() {
        // Filled by newProgramStarted from whatever thread the provider reports on, so poll can
        // wait across threads.
        val started = LinkedBlockingQueue<Program>()
        val provider = EpgProvider(
            EpgInitialData("$host/api/epg/cinema-plus", 60_000L, 200L),
            object : InternalEpgListener {
                override fun newProgramStarted(program: Program) {
                    started.add(program)
                }

                override fun onTvisUrlChanged() {}
            },
            object : EpgApiListener {
                override fun onEpgApiRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException) {}
                override fun onEpgApiParseResponseError(url: String, exception: Exception) {}
            }
        )
        // Takes the first programme reported, or null after 20 seconds. The provider is released
        // so it stops working after the test.
        val program = started.poll(20, TimeUnit.SECONDS)
        provider.releaseEpgProvider()
        val titles = listOf("Morning film", "Nature documentary", "Comedy hour", "Evening news", "Night cinema")
        // The index of the current 10-minute slot. For example, epochSecond 1200 gives slot 2, so
        // titles[2] "Comedy hour" or the previous slot's titles[1].
        val slot = Instant.now().epochSecond / 600
        // The programme changes every 10 minutes; either side of a change is right.
        assertTrue(program!!.title, program.title in setOf(titles[(slot % 5).toInt()], titles[((slot - 1) % 5).toInt()]))
        // The provider's current programme is the one it reported.
        assertEquals(program, provider.currentProgram)
    }

    @Test
    fun adFoxLpdidIsFetchedAsJsonAndStored() {
        val context = RuntimeEnvironment.getApplication()
        runBlocking {
            // Asks with t=xml and a {{rand}} mustache in the URL.
            AdFoxProvider.updateLpdid(context, "$host/api/adfox/getid?t=xml&r={{rand}}", RetrofitSimpleClient.getClient())
        }
        // The stub answers only t=json, so a stored id means the request was rewritten.
        assertTrue(AdFoxProvider.getLpdid(context)!!.startsWith("lpdid-"))
        // single requires exactly one request to this path; only this test calls it on the shared
        // stub.
        val request = server.requests().single { it.path() == "/api/adfox/getid" }
        // t was rewritten to json, and the rand mustache was replaced by a value rather than left
        // as a name.
        assertTrue(request.query(), request.query().startsWith("t=json&r=") && !request.query().contains("rand"))
    }

    @Test
    fun vLightGivesTheReserveUrlUnlessLocked() {
        // The token holds two URLs, and vlbeat carries an {{application_id}} mustache. It is
        // passed Base64-encoded without line breaks under access_token.
        val token = """{"result":{"vlbeat":"$host/api/vlight/beat?ch=sport-arena&app={{application_id}}","vlunbeat":"$host/api/vlight/unbeat"}}"""
        val arguments = Bundle().apply {
            putString("access_token", Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP))
        }
        val config = VLightUtils.getAndDecodeToken(arguments, ApiMustacheResolver())!!
        // The mustache is filled (or dropped) before the request.
        assertTrue(config.vlbeat!!, !config.vlbeat!!.contains("{{"))

        val open = runBlocking { VLightUtils.getActualUrl(config) }
        assertEquals("https://live.valvoro.example/hls/sport-arena/playlist.m3u8", open.url)
        assertTrue(open.needToSwitch)

        // With the lock key set, no URL comes back, but needToSwitch is still true.
        server.set("valvoro.vlight.lock", "1")
        val locked = try {
            runBlocking { VLightUtils.getActualUrl(config) }
        } finally {
            // Cleared in finally, so a failed call cannot leave the lock set for later tests.
            server.set("valvoro.vlight.lock", null)
        }
        assertNull(locked.url)
        assertTrue(locked.needToSwitch)
    }

    @Test
    fun forcedCappingIsReadFromTheCappingUrl() {
        // The stub's capping answer gives 100 kbps.
        val config = runBlocking { CappingUtils.fetchForceCapping("$host/api/capping") }
        assertEquals(100, config!!.forcedCappingMaxBitrateKbps)
        // A path the stub does not serve gives null rather than an exception.
        val missing = runBlocking { CappingUtils.fetchForceCapping("$host/api/no-such-capping") }
        assertNull(missing)
    }
}
