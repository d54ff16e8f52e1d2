/*
 * Lays one child out in an 800x600 TvisContainerView that shows a 1600x900 video, with the area at
 * 0.5, 0.5, 0.25, 0.25. Resize mode 0 places the area inside the letterboxed video frame. Resize
 * mode 3 places it in the whole view.
 */
package ru.valvoro.tvis.views

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TvisContainerViewTest {

    private fun layOut(resizeMode: Int): View {
        val container = TvisContainerView(RuntimeEnvironment.getApplication())
        val child = View(container.context)
        container.addView(child)
        container.setVideoResolution(1600, 900, resizeMode)
        // From the results these are left, top, width and height as fractions: 0.5 x 800 = 400 and
        // 0.25 x 600 = 150.
        container.setPositions(0.5f, 0.5f, 0.25f, 0.25f)
        container.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 800, 600)
        return child
    }

    @Test
    fun theAreaIsPlacedInTheLetterboxedVideoFrame() {
        // A 16:9 video fitted into 800x600 is 800x450, starting 75 px down.
        val child = layOut(0)
        assertEquals(400, child.left)
        assertEquals(75 + 225, child.top)
        assertEquals(200, child.width)
        // 0.25 x 450 = 112.5, truncated to 112.
        assertEquals(112, child.height)
    }

    @Test
    fun withFillTheAreaIsPlacedInTheWholeView() {
        val child = layOut(3)
        assertEquals(400, child.left)
        // With fill there are no bands: 0.5 x 600 = 300.
        assertEquals(300, child.top)
        assertEquals(200, child.width)
        assertEquals(150, child.height)
    }
}
