/*
 * Player page model for a channel played from a configuration url.
 */
package tv.federal.ui.player.models

class ValvoroPlayerChannel(
    override val id: Int,
    val channelName: String,
    val channelLogo: String,
    val configUrl: String,
    val hasMoreSource: Boolean
): IPlayerChannel
