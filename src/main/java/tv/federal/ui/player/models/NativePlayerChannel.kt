/*
 * Player page model for a natively played channel, carrying its source, stats and whether other
 * sources exist.
 */
package tv.federal.ui.player.models

import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel

class NativePlayerChannel(
    val channel: IChannel,
    val nativeSource: NativeSource,
    val stats: Stats,
    val hasMoreSource: Boolean
) : IPlayerChannel {
    override val id: Int = channel.id
}
