/*
 * Starts cast discovery on the fragment with its current cafSender.
 */
package ru.welsavia.channelone.tv1player.player

internal suspend fun startCafDiscovery(fragment: ValvoroTVPlayerFragment) {
    fragment.startCastDiscovery(fragment.cafSender)
}
