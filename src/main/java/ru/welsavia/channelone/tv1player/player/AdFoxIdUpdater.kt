/*
 * Asks AdFoxProvider to refresh its identifier using the fragment's context, its configured id URL
 * and the shared Retrofit client.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider

internal suspend fun updateAdFoxId(fragment: ValvoroTVPlayerFragment) {
    // Does nothing when the fragment has no context.
    val context = fragment.context ?: return

    AdFoxProvider.updateLpdid(
        context,
        fragment.playerConfiguration.adfoxGetIdUrl,
        RetrofitSimpleClient.getClient()
    )
}
