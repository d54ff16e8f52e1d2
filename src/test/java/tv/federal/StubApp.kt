/*
 * channels fills a CoreServices from the app's component, so the request goes through the same API
 * service the app uses. launchMain and laidOut prepare a MainActivity and its grid for tests that
 * read them.
 */
package tv.federal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import tv.federal.data.responses.Channels
import tv.federal.di.services.CoreServices
import tv.federal.ui.main.activities.MainActivity
import tv.federal.utils.ParamsEncoder
import tv.federal.utils.Utils

/**
 * Test helpers: the stub server's channel list, asked for as the splash screen asks for it; the
 * main screen started with it; a list laid out.
 */
object StubApp {

    fun channels(): Channels {
        val core = CoreServices()
        BaseApplication.getAppComponent().inject(core)
        // Install time and watch time go as 0. The launch number and device id are the app's
        // stored ones.
        return core.apiService.api.getChannels(
            "https://api.streamhub.example/v1/android/light",
            ParamsEncoder.encodeChannelsParams(0, Utils.getAppLaunchNumber(), Utils.getDeviceId(), 0)
        ).blockingFirst()
    }


    fun launchMain(channels: Channels, channelIdToOpen: Int = -1): MainActivity {
        val intent = MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), channels, channelIdToOpen)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the work posted during setup, so the screen's content is in place on return.
        ShadowLooper.idleMainLooper()
        return activity
    }

    fun laidOut(list: RecyclerView): RecyclerView {
        // A RecyclerView makes view holders only once measured and laid out, here at exactly 1080
        // by 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }
}
