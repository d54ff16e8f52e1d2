/*
 * Delivers push messages to NotificationsService as Firebase would, then follows the notifications
 * shown. The PendingIntent opens the splash screen, which gets the channel list from the stub
 * server and starts the main screen, which starts the player on the pushed channel. The stub runs
 * for the whole class. Each test installs the manifest's content providers again, since
 * Robolectric gives each test a fresh application. Notifications posted earlier in a test stay in
 * the shadow NotificationManager.
 */
package tv.federal.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.domain.entities.IChannel
import tv.federal.ui.main.activities.MainActivity
import tv.federal.ui.player.activities.PlayerContainerActivity
import tv.federal.ui.splash.activities.SplashActivity
import tv.federal.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class NotificationsServiceTest {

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

    /** Hands the service a push message as Firebase's cloud would: a notification, and data. */
    private fun receive(title: String, body: String, data: Map<String, String>): Notification = receiveAll(title, body, data).single()

    private fun receiveAll(title: String, body: String, data: Map<String, String>): List<Notification> {
        val bundle = Bundle().apply {
            // RemoteMessage reads a notification's fields from the gcm.n. keys. The data entries
            // go in as plain keys beside them.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", title)
            putString("gcm.n.body", body)
            data.forEach { (key, value) -> putString(key, value) }
        }
        // A new service instance for each message, created through its lifecycle, with
        // onMessageReceived called directly on it.
        Robolectric.buildService(NotificationsService::class.java).create().get()
            .onMessageReceived(RemoteMessage(bundle))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Every notification posted so far in this test, not only the one for this message.
        return shadowOf(manager).allNotifications
    }

    /** What the notification opens, followed through the splash to the main screen. */
    private fun open(notification: Notification): Pair<Intent, Intent> {
        // This is the Intent wrapped in the PendingIntent. Launching it runs the splash screen,
        // whose request to the stub must finish before it starts the main screen.
        val splashIntent = shadowOf(notification.contentIntent).savedIntent
        val main = AppHost.awaitStartedActivity(AppHost.launch(splashIntent))
        return splashIntent to main
    }

    @Test
    fun aPushShowsItsNotificationWhichOpensTheAppOnItsChannelsPlayer() {
        val notification = receive("Cinema Plus", "The film starts now", mapOf("id" to "3"))

        assertEquals("chas_notification_channel_id", notification.channelId)
        assertEquals("Cinema Plus", shadowOf(notification).contentTitle)
        assertEquals("The film starts now", shadowOf(notification).contentText)
        val (splash, main) = open(notification)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // CLEAR_TASK makes the splash replace any task the app already had open.
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The id arrives in the message data as the string "3" and reaches the main screen as the
        // Int 3.
        assertEquals(3, AppHost.mainScreenExtras(main).second)
        // ... and the main screen opens that channel's player.
        val player = AppHost.awaitStartedActivity(AppHost.launch(main))
        assertEquals(PlayerContainerActivity::class.java.name, player.component!!.className)
        val channels = player.getParcelableArrayListExtra<IChannel>("key_channels")!!
        // The player gets a list and a position in it, and the channel at that position must be
        // the pushed one.
        assertEquals(3, channels[player.getIntExtra("key_selected_channel_position", -1)].id)
    }

    @Test
    fun aPushedChannelOutsideTheCategoryChosenEarlierOpensAmongAllChannels() {
        // Kids was chosen in an earlier launch; Cinema Plus is in Films and sport
        PreferenceUtils.edit().putInt("key_selected_category_id", 3).commit()
        val (_, main) = open(receive("Cinema Plus", "The film starts now", mapOf("id" to "3")))
        val player = AppHost.awaitStartedActivity(AppHost.launch(main))
        val channels = player.getParcelableArrayListExtra<IChannel>("key_channels")!!
        assertEquals(3, channels[player.getIntExtra("key_selected_channel_position", -1)].id)
        // The player gets all six stub channels rather than the remembered category's.
        assertEquals(6, channels.size)
    }

    @Test
    fun twoPushesShowTwoNotificationsEachOpeningItsOwnChannel() {
        receive("Cinema Plus", "The film starts now", mapOf("id" to "3"))
        // a later message comes to a new service, as Firebase creates one for each
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val shown = receiveAll("City 24", "The news starts now", mapOf("id" to "2"))

        // Both notifications stay, each with its own id extra, so the second does not replace the
        // first.
        assertEquals(setOf("3", "2"), shown.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("id") }.toSet())
    }

    @Test
    fun aPushWithoutAChannelOpensTheMainScreen() {
        val (_, main) = open(receive("Federal TV", "New channels are here", emptyMap()))

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // With no id in the data, the channel to open stays -1, the value used when there is none.
        assertEquals(-1, AppHost.mainScreenExtras(main).second)
    }
}
