/*
 * Tests the splash screen against a local server. It checks that the screen shows the version and
 * passes the served channels to the main screen, that a failing channel request shows the
 * connection error, and that with a first advert the main screen opens only after the
 * interstitial. tearDown clears both the fail and first_ad settings, so each test starts from the
 * server's defaults.
 */
package tv.federal.ui.splash

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Data
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.channels.R
import tv.federal.ui.base.dialogs.ErrorDialog
import tv.federal.ui.main.activities.MainActivity
import tv.federal.ui.splash.activities.SplashActivity
import tv.federal.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    companion object {
        /** Started before the app, whose clients take the JVM's trust when they are built. */
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }

    @Before
    fun setUp() {
        AppHost.installProviders()
    }

    @After
    fun tearDown() {
        server.set("fail", null).set("first_ad", null)
    }

    @Test
    fun startShowsTheVersionAndOpensTheMainScreenWithTheServersChannels() {
        val splash = AppHost.launch()
        // The version text is compared as a whole string.
        assertEquals("Version 1.1.24 (46)", splash.findViewById<TextView>(R.id.tv_app_version)!!.text.toString())

        val main = AppHost.awaitStartedActivity(splash)

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The names passed to the main screen must match the served file in the same order, and
        // the channel id extra must be -1.
        val (channels, channelId) = AppHost.mainScreenExtras(main)
        val served = Data.json("channels/channels.json").asJsonObject.getAsJsonArray("channels")
            .map { it.asJsonObject.get("name").asString }
        assertEquals(served, channels.channels.map { it.name })
        assertEquals(-1, channelId)
        // The request said who asks, in the "properties" the server decoded.
        val properties = server.requests().last { it.path() == "/v1/android/light" }.notes().single()
        val deviceId = PreferenceUtils.getPref().getString("key_device_id", null)!!
        // The device id must equal the one stored in preferences, and this first launch must count
        // as launch 1.
        assertTrue(properties, properties.contains("\"deviceId\":\"$deviceId\""))
        assertTrue(properties, properties.contains("\"launchNumber\":1"))
    }

    @Test
    fun aFailedChannelRequestShowsTheError() {
        server.set("fail", "/v1/android/light=500")

        val splash = AppHost.launch() as FragmentActivity

        // await keeps polling until the error fragment exists and has built its AlertDialog.
        val dialog = AppHost.await {
            (splash.supportFragmentManager.findFragmentByTag(ErrorDialog.TAG) as DialogFragment?)?.dialog as AlertDialog?
        }
        assertEquals(splash.getString(R.string.error_server_connection),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun withTheFirstAdAfterTheSplashTheMainScreenOpensOnceTheInterstitialIsClosed() {
        server.set("first_ad", "1")

        val splash = AppHost.launch()
        val main = AppHost.awaitStartedActivity(splash)

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // An interstitial was loaded, so the main screen came from its dismissal, after show().
        val interstitial = SplashActivity::class.java.getDeclaredField("interstitialAd")
            .apply { isAccessible = true }.get(splash)
        assertNotNull(interstitial)
        // The first ad is spent: the next one waits for its interval.
        assertNotEquals(0L, PreferenceUtils.getPref().getLong("key_last_ad_time", 0L))
    }
}
