/*
 * Checks that a programme cell grows taller when its title cannot fit on one line. heightWithTitle
 * parses a telecast from JSON with Gson, binds it to a new cell, and measures the cell at an exact
 * width of 1080 px with an unconstrained height, so the measured height follows the number of
 * lines the title takes.
 */
package tv.federal.ui.program

import android.view.View.MeasureSpec
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import tv.federal.data.responses.ProgramItemResponse
import tv.federal.ui.program.cells.ProgramItemCell
import tv.federal.ui.program.models.ProgramItemModel

@RunWith(RobolectricTestRunner::class)
// real text measuring, so a StaticLayout breaks its lines
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramItemCellTest {

    private fun heightWithTitle(title: String): Int {
        // The title is spliced into the JSON as it stands, so it must hold no quote or backslash.
        val response = Gson().fromJson("""{"title": "$title", "description": "",
            "start": "2026-12-18T10:00:00+0300", "end": "2026-12-18T11:00:00+0300"}""", ProgramItemResponse::class.java)
        val cell = ProgramItemCell(RuntimeEnvironment.getApplication())
        cell.bind(ProgramItemModel(response, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault()), false, false, -1f))
        cell.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return cell.measuredHeight
    }

    @Test
    fun aTitleWiderThanItsColumnWrapsInsideIt() {
        // Forty repeats of the short title run far past 1080 px, so the cell must end up taller.
        assertTrue(heightWithTitle("Evening news ".repeat(40)) > heightWithTitle("Evening news"))
    }
}
