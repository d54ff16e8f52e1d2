/*
 * Robolectric tests of the splash screen's update offer, run against one StubServer shared by the
 * whole class. Each test picks a server variant with set("update", ...) and sometimes a failure
 * rule with set("fail", ...), then calls AppHost.launch and drives the update AlertDialog through
 * its buttons. Results are read from the intent the splash starts, the downloaded package in the
 * external cache, the progress or error dialog, or the splash finishing. The server outlives each
 * test, so tearDown clears both keys after every test.
 */
package tv.federal.ui.splash

import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.channels.R
import tv.federal.ui.base.dialogs.ErrorDialog
import tv.federal.ui.main.activities.MainActivity
import java.io.File
import java.util.zip.ZipFile

/** The update the channel list asks for (the stub's stub.update variants of channels/update.json). */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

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
        // Passing null clears a key. Without this, a "fail" rule or update variant set by one test
        // would still apply to the next test's launch.
        server.set("update", null).set("fail", null)
    }

    /**
     * The safe cast gives null while the latest dialog is of another type, so the wait goes on.
     * ProgressDialog extends android.app.AlertDialog, not the appcompat class, so it never
     * matches.
     */
    private fun awaitUpdateDialog(): AlertDialog =
        AppHost.await { ShadowDialog.getLatestDialog() as? AlertDialog }

    /**
     * getButton still returns a button that is hidden, so only VISIBLE counts as offered; GONE or
     * INVISIBLE both read as false.
     */
    private fun AlertDialog.shows(button: Int) = getButton(button).visibility == View.VISIBLE

    @Test
    fun updateDownloadsThePackageWithProgressAndOpensTheInstaller() {
        server.set("update", "skippable")
        val splash = AppHost.launch()
        val dialog = awaitUpdateDialog()
        assertEquals(splash.getString(R.string.activity_splash_update_dialog_text_can_skip),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The positive button starts the package download in the skippable variant.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val installer = AppHost.awaitStartedActivity(splash)
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("tv.federal.channels.files_provider", installer.data!!.authority)
        // Masking with FLAG_GRANT_READ_URI_PERMISSION checks that this one bit is set, whatever
        // other flags the intent carries.
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(splash.externalCacheDir, "new_version.apk")
        // The content URI does not show the cache path, only the file name at its end, so the test
        // checks that suffix and reads the file at 83.
        assertTrue(installer.data.toString().endsWith("/new_version.apk"))
        // Reading the first line of stub-update.txt shows that the saved file is a complete
        // archive holding the stub server's package.
        ZipFile(apk).use { zip ->
            val text = zip.getInputStream(zip.getEntry("stub-update.txt")).bufferedReader().readLine()
            assertEquals("stub update package, version 1.1.25", text)
        }
        val progress = AppHost.await {
            // singleOrNull gives null when zero or several progress dialogs were shown. takeIf
            // makes the wait last until that one dialog is dismissed.
            ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().singleOrNull()?.takeIf { !it.isShowing }
        }
        // 100 means the bar reached its end before the dialog closed.
        assertEquals(100, progress.progress)
    }

    @Test
    fun skipOpensTheMainScreen() {
        server.set("update", "skippable")
        val splash = AppHost.launch()

        awaitUpdateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        assertEquals(MainActivity::class.java.name, AppHost.awaitStartedActivity(splash).component!!.className)
    }

    @Test
    fun aRequiredUpdateOffersUpdateAndExitOnlyAndExitClosesTheApp() {
        server.set("update", "required")
        val splash = AppHost.launch()
        val dialog = awaitUpdateDialog()
        assertEquals(splash.getString(R.string.activity_splash_update_dialog_text_require),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(dialog.shows(AlertDialog.BUTTON_POSITIVE))
        assertFalse(dialog.shows(AlertDialog.BUTTON_NEGATIVE))

        // With the negative button hidden, the neutral button is the exit choice.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()

        // takeIf turns false into null, so the wait lasts until the splash is finishing.
        assertTrue(AppHost.await { splash.isFinishing.takeIf { it } })
        // Null means exiting started neither the installer nor the main screen.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aVersionThatIsNotNewerOpensTheMainScreen() {
        // 1.1.9 is older than the app's 1.1.24 (by number, not by text)
        server.set("update", "older")
        val splash = AppHost.launch()

        val main = AppHost.awaitStartedActivity(splash)

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Robolectric resets its dialog record between tests, so null means no dialog was shown in
        // this launch.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aMissingPackageShowsTheConnectionError() {
        // The update is still offered, but a request under /apk/ is answered with 404.
        server.set("update", "skippable").set("fail", "/apk/=404")
        // The cast gives access to supportFragmentManager, where ErrorDialog is looked up by its
        // tag.
        val splash = AppHost.launch() as FragmentActivity

        awaitUpdateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val error = AppHost.await {
            (splash.supportFragmentManager.findFragmentByTag(ErrorDialog.TAG) as DialogFragment?)?.dialog as AlertDialog?
        }
        assertEquals(splash.getString(R.string.error_server_connection),
            error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
