package ru.welsavia.channelone.tv1player.player

import android.view.ViewGroup
import ru.valvoro.ctc_android_adsdk.adSettings.AdCallbacks

/**
 * Gives the ad SDK the player's ad container, where each advert's view plays.
 */
internal class AdSettingsCallbacks(private val player: ModernValvoroTVPlayer) : AdCallbacks {
    override fun getAdContainer(): ViewGroup = player.adContainerViewGroup
}
