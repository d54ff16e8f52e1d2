package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.ctc_android_adsdk.AdViewer

/**
 * What the pause-roll overlay's skip does off the main thread: the skip is tracked. Nothing
 * happens without a current advert.
 */
internal class PauseRollSkipBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.pauseRollOnSkip(it) }
    }
}

/**
 * What the pause-roll overlay's close does off the main thread: the close is tracked.
 */
internal class PauseRollCloseBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.pauseRollOnClose(it) }
    }
}

/**
 * What a click through to the advertiser's site during a pause-roll does off the main thread:
 * the click is tracked.
 */
internal class PauseRollGoToBlock(
    private val player: ModernValvoroTVPlayer,
    private val viewer: AdViewer?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewer?.let { player.pauseRollGoTo(it) }
    }
}

/**
 * Loads a pause-roll advert; the player measures how long it takes.
 */
internal class PauseRollAdLoadingBlock(private val viewer: AdViewer) : suspend () -> Unit {
    override suspend fun invoke() {
        preparePauseRollAd(viewer)
    }
}
