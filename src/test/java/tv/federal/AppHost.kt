package tv.federal

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import tv.federal.data.responses.Channels

/**
 * The host's part that Robolectric leaves out, for the app's tests: Android creates the manifest's
 * content providers when the process starts (Firebase starts from its FirebaseInitProvider),
 * Robolectric only when one is asked for. And waiting, with the main looper running, for what the
 * app's background work (requests to the stub server) hands back.
 */
object AppHost {

    fun installProviders() {
        val context = RuntimeEnvironment.getApplication()
        val providers: Array<ProviderInfo> = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (provider in providers) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<android.content.ContentProvider>
            Robolectric.buildContentProvider(type).create(provider)
        }
    }

    /** Starts the app as Android does: the manifest's launcher activity, or [intent] (a notification's). */
    fun launch(intent: Intent? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(start.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, start).setup().get()
    }

    /** The channel list and the channel id to open that a main screen intent carries. */
    fun mainScreenExtras(intent: Intent): Pair<Channels, Int> {
        val extras = intent.extras!!
        val values = extras.keySet().map { extras.get(it) }
        return values.filterIsInstance<Channels>().single() to values.filterIsInstance<Int>().single()
    }

    /** Runs the main looper until [done] holds; fails after [limit]. */
    fun <T> await(limit: Duration = Duration.ofSeconds(30), done: () -> T?): T {
        val end = System.nanoTime() + limit.toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing came within $limit")
    }

    /** The next activity [activity] starts, once it does. */
    fun awaitStartedActivity(activity: Activity): Intent = await { shadowOf(activity).nextStartedActivity }
}
