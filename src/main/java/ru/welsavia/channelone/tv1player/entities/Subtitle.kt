package ru.welsavia.channelone.tv1player.entities

/**
 * A text track of the stream: its label and where the player finds it among the track groups.
 */
data class Subtitle(
    val label: String,
    val groupIndex: Int,
    val trackIndex: Int
) {
    fun isValid(): Boolean = label.isNotEmpty() && groupIndex >= 0 && trackIndex >= 0
}
