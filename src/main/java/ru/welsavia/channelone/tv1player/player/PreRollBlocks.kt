package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.ctc_android_adsdk.AdViewer

/**
 * What the pre-roll overlay's skip does off the main thread: the skip is tracked. Nothing
 * happens without a current advert.
 */
internal class PreRollSkipBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.trackPreRollSkip(it) }
    }
}

/**
 * What the pre-roll overlay's close does off the main thread: the close is tracked.
 */
internal class PreRollCloseBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.trackPreRollCloseSkip(it) }
    }
}

/**
 * What a click through to the advertiser's site during a pre-roll does off the main thread:
 * the click is tracked.
 */
internal class PreRollGoToBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.preRollGoTo(it) }
    }
}

/**
 * Loads a pre-roll advert; the player measures how long it takes.
 */
internal class PreRollAdLoadingBlock(private val viewer: AdViewer) : suspend () -> Unit {
    override suspend fun invoke() {
        preparePreRollAd(viewer)
    }
}
