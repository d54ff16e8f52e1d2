/*
 * A callback that passes the stored timestamp to the fragment's player listener as a timeline
 * change.
 */
package ru.welsavia.channelone.tv1player.player

internal class MetadataTimelineUpdate(
    private val fragment: ValvoroTVPlayerFragment,
    private val timestamp: Long
) : () -> Unit {

    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onTimelineChanged(timestamp)
    }
}
