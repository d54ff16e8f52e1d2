/*
 * Feeds a ViewPager2 with one player fragment per channel, choosing the fragment class from the
 * channel's runtime type. setChannels replaces the whole list and refreshes every page. getItemId
 * and containsItem both use the channel object's identity hash, which lets FragmentStateAdapter
 * tell which existing fragments still match a channel in the list and which must be recreated.
 */
package tv.federal.ui.player.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.federal.ui.player.fragments.NativePlayerFragment
import tv.federal.ui.player.fragments.ValvoroPlayerFragment
import tv.federal.ui.player.fragments.WebviewPlayerFragment
import tv.federal.ui.player.models.IPlayerChannel
import tv.federal.ui.player.models.NativePlayerChannel
import tv.federal.ui.player.models.ValvoroPlayerChannel
import tv.federal.ui.player.models.WebviewPlayerChannel

class PlayerContainerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    private val channels = mutableListOf<IPlayerChannel>()

    override fun createFragment(position: Int): Fragment {
        // An index outside 0 until channels.size throws from the list access, and any other
        // IPlayerChannel implementation throws IllegalArgumentException.
        return when (val channel = channels[position]) {
            is NativePlayerChannel -> {
                NativePlayerFragment.newInstance(channel)
            }
            is ValvoroPlayerChannel -> {
                ValvoroPlayerFragment.newInstance(channel)
            }
            is WebviewPlayerChannel -> {
                WebviewPlayerFragment.newInstance(channel)
            }
            else -> {
                throw IllegalArgumentException("Unknown channel type")
            }
        }
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    // Each page is keyed by its channel object, so a channel switched to another source gets a
    // new fragment.
    override fun getItemId(position: Int): Long = System.identityHashCode(channels[position]).toLong()

    /**
     * Must agree with getItemId: an id counts as present only while some current channel has that
     * identity hash.
     */
    override fun containsItem(itemId: Long): Boolean = channels.any { System.identityHashCode(it).toLong() == itemId }

    fun setChannels(channels: List<IPlayerChannel>) {
        this.channels.clear()
        this.channels.addAll(channels)
        notifyDataSetChanged()
    }
}
