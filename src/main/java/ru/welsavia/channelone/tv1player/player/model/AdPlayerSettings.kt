package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour

/**
 * How the player shows adverts: when the next one caches, what a click on one opens, whether
 * mid-rolls can be skipped, and what a mid-roll slot does with an advert longer than its time.
 */
data class AdPlayerSettings(
    val adQuartile: AdQuartile,
    val onURLClick: (String) -> Unit,
    val isMidrollSkippable: Boolean,
    val isUseMultiVast: Boolean,
    val midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour
)
