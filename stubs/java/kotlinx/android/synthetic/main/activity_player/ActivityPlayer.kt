// Stand-in for the Kotlin Android Extensions synthetic view properties of layout activity_player (made by a compiler plugin Maven lacks).
package kotlinx.android.synthetic.main.activity_player

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import tv.federal.channels.R

val Activity.vp_channels: ViewPager2
    get() = findViewById<ViewPager2>(R.id.vp_channels)!!
