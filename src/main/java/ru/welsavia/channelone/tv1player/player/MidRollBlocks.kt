package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.ctc_android_adsdk.AdViewer

/**
 * What the mid-roll overlay's skip does off the main thread: the skip is tracked. Nothing
 * happens without a current advert.
 */
internal class MidRollSkipBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.midRollOnSkip(it) }
    }
}

/**
 * What the mid-roll overlay's close does off the main thread: the close is tracked.
 */
internal class MidRollCloseBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.midRollOnClose(it) }
    }
}

/**
 * What a click through to the advertiser's site during a mid-roll does off the main thread:
 * the click is tracked.
 */
internal class MidRollGoToBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.midRollGoTo(it) }
    }
}

/**
 * Loads a mid-roll advert; the player measures how long it takes.
 */
internal class MidRollAdLoadingBlock(private val viewer: AdViewer) : suspend () -> Unit {
    override suspend fun invoke() {
        prepareMidRollAd(viewer)
    }
}
