/*
 * Runs a RestrictionsResolver against one StubServer for the class, with a fake player that
 * records each switch into a queue. observe builds a repository for the cinema-plus restrictions
 * URL whose error callbacks ignore failures, then starts the resolver with the given country.
 * nextEvent takes the switches off the queue in the order they happened. Each test sets the stub's
 * restriction keys before observing, and tearDown stops the resolver and clears those keys.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.player.RestrictionsListener
import ru.welsavia.channelone.tv1player.player.RestrictionsResolver
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository
import stubserver.StubServer

/**
 * RestrictionsResolver polling the stub's restrictions API and switching a player between the
 * stream and the replacement, as ValvoroTVPlayer starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestrictionsTest {

    companion object {
        /**
         * One stub for all tests in the class, started before the first and closed after the last.
         */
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
     * Written only by the fake player below, as "restriction" or "main", and read by nextEvent.
     */
    private val events = LinkedBlockingQueue<String>()

    /**
     * Always reports STARTED. It reports the content type its own switches last set, so the
     * resolver sees the effect of each switch it made.
     */
    private val player = object : RestrictionsListener {
        var contentType = VideoPlayer.ContentType.MAIN
        override fun getPlayerState() = VideoPlayer.State.STARTED
        override fun getPlayerContentType() = contentType
        override fun startRestriction() {
            contentType = VideoPlayer.ContentType.RESTRICTION
            events.add("restriction")
        }

        override fun startMainVideo() {
            contentType = VideoPlayer.ContentType.MAIN
            events.add("main")
        }
    }

    /**
     * Kept so tearDown can stop the polling before the next test.
     */
    private var resolver: RestrictionsResolver? = null

    @After
    fun tearDown() {
        // Stopped first, so no poll reaches the stub after its keys are cleared.
        resolver?.stopObserveRestrictions()
        // All four keys any test here sets.
        listOf("valvoro.restriction", "valvoro.restriction.broadcasting", "valvoro.restriction.allowed",
            "valvoro.restriction.forbidden").forEach { server.set(it, null) }
    }

    private fun observe(country: String) {
        val repository = RestrictionsRepository.createInstance(
            RetrofitSimpleClient.getClient(),
            listOf("https://player.streamhub.example/api/restrictions/cinema-plus"),
            object : SecondaryApiErrorListener {
                override fun onRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException) {}
                override fun onParseResponseError(url: String, exception: Exception) {}
            }
        )
        // The geo zone is fixed as "msk"; only the country varies between tests.
        resolver = RestrictionsResolver(player, 100L, repository, GeoInfo(country, "msk")).also {
            it.startObserveRestrictions()
        }
    }

    /**
     * The resolver hands its switches to the main thread; this runs it while waiting.
     */
    private fun nextEvent(seconds: Long): String? {
        // The deadline is real time: 10 seconds gives up to about 200 rounds of a 50 ms poll.
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (System.currentTimeMillis() < end) {
            // Runs the switches the resolver posted to the main looper, so their events reach the
            // queue.
            shadowOf(Looper.getMainLooper()).idle()
            events.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
        // Null means no switch within the time, which allowedCountryKeepsTheStream relies on.
        return null
    }

    @Test
    fun restrictedPeriodSwitchesToReplacementAndBack() {
        server.set("valvoro.restriction", "now")
        observe("RU")
        // The queue keeps order, so the replacement must come first and the main stream second.
        assertEquals("restriction", nextEvent(10))
        server.set("valvoro.restriction", "none")
        assertEquals("main", nextEvent(10))
    }

    @Test
    fun countryOutsideTheAllowedListGetsTheReplacement() {
        server.set("valvoro.restriction", "now")
        server.set("valvoro.restriction.broadcasting", "true")
        // Broadcasting is on, but RU is not in the allowed list, so the resolver switches.
        server.set("valvoro.restriction.allowed", "DE,FR")
        observe("RU")
        assertEquals("restriction", nextEvent(10))
    }

    @Test
    fun forbiddenCountryGetsTheReplacementEvenWhenAllowed() {
        server.set("valvoro.restriction", "now")
        server.set("valvoro.restriction.broadcasting", "true")
        server.set("valvoro.restriction.allowed", "RU")
        // RU is both allowed and forbidden; being forbidden wins.
        server.set("valvoro.restriction.forbidden", "RU")
        observe("RU")
        assertEquals("restriction", nextEvent(10))
    }

    @Test
    fun allowedCountryKeepsTheStream() {
        server.set("valvoro.restriction", "now")
        server.set("valvoro.restriction.broadcasting", "true")
        server.set("valvoro.restriction.allowed", "RU")
        observe("RU")
        // Two seconds with no event shows the resolver never switched away from the main stream.
        assertNull(nextEvent(2))
    }
}
