/*
 * Player page model for a channel whose stream opens in a WebView.
 */
package tv.federal.ui.player.models

class WebviewPlayerChannel(
    override val id: Int,
    val channelName: String,
    val url: String,
) : IPlayerChannel
