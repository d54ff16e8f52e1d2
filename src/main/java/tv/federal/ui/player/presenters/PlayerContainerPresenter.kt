/*
 * Builds the player pager's pages from a list of channels and decides source switching and
 * interstitial ads for the selected channel. The chosen source index for each channel is kept in
 * preferences. showChannels turns every channel into a page model for that source, and
 * provideNextClick changes the index and rebuilds all pages. The view reports page changes by
 * position, and pageChannels maps that position back to a channel and to selectedChannelIndex. A
 * back press that shows an ad sets playerPendingToFinish, and provideAdShown then finishes the
 * player.
 */
package tv.federal.ui.player.presenters

import moxy.InjectViewState

import tv.federal.data.responses.IChannelSource
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.data.responses.ValvoroSource
import tv.federal.data.responses.WebviewSource
import tv.federal.domain.entities.IChannel
import tv.federal.domain.entities.ISubscriptionChannel
import tv.federal.ui.base.presenters.BasePresenter
import tv.federal.ui.player.models.IPlayerChannel
import tv.federal.ui.player.models.NativePlayerChannel
import tv.federal.ui.player.models.ValvoroPlayerChannel
import tv.federal.ui.player.models.WebviewPlayerChannel
import tv.federal.ui.player.views.PlayerContainerView
import tv.federal.utils.AdUtils
import tv.federal.utils.PreferenceUtils

@InjectViewState
class PlayerContainerPresenter(
    private val channels: List<IChannel>,
    private var selectedChannelIndex: Int,
    private val stats: Stats
): BasePresenter<PlayerContainerView>() {

    /**
     * Set only by a back press that shows an ad. Ads shown on a page change leave it false, so the
     * player stays open after them.
     */
    private var playerPendingToFinish = false

    /**
     * The channel of each page, in page order.
     */
    private var pageChannels: List<IChannel> = emptyList()

    /**
     * The key is built from the channel name, so channels with equal names share one index. A key
     * that was never set gives 0.
     */
    private fun getChannelSourceIndex(channel: IChannel): Int {
        return PreferenceUtils.getPref().getInt("key_source_index_${channel.name}", 0)
    }

    private fun saveChannelSourceIndex(channel: IChannel, sourceIndex: Int) {
        PreferenceUtils.edit().putInt("key_source_index_${channel.name}", sourceIndex).apply()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        showChannels()
    }

    /**
     * Maps every channel to a player page for its saved source and hands them to the view.
     */
    private fun showChannels() {
        val selectedChannel = channels[selectedChannelIndex]
        if (selectedChannel.sources.isEmpty()) return
        val pages = channels.map { channel ->
            var playerChannel: IPlayerChannel? = null
            if (channel.sources.isNotEmpty()) {
                var sourceIndex = getChannelSourceIndex(channel)
                // An out-of-range index is reset and saved. With 3 sources and a stored 5, the
                // first source is used and 0 is stored.
                if (sourceIndex >= channel.sources.size) {
                    saveChannelSourceIndex(channel, 0)
                    sourceIndex = 0
                }
                val source = channel.sources[sourceIndex]
                playerChannel = when(source) {
                    is NativeSource -> NativePlayerChannel(channel, source, stats, channel.sources.size > 1)
                    is ValvoroSource -> ValvoroPlayerChannel(
                        channel.id,
                        channel.name,
                        channel.logo,
                        source.config,
                        channel.sources.size > 1
                    )
                    is WebviewSource -> {
                        WebviewPlayerChannel(
                            channel.id,
                            channel.name,
                            source.url
                        )
                    }
                    else -> null
                }
            }
            // Channels with no sources or an unhandled source type map to null and get no page;
            // pageChannels keeps each page's own channel.
            playerChannel?.let { channel to it }
        }.filterNotNull()
        pageChannels = pages.map { it.first }
        val playerChannels = pages.map { it.second }
        // Pages skip some channels, so the selected page is found by id. With channels A (no
        // sources), B and C, and C selected, the pages are B and C and C opens at position 1. If
        // the selected channel got no page, setChannels is not called.
        val selectedPlayerChannel = playerChannels.firstOrNull {
            it.id == selectedChannel.id
        }
        selectedPlayerChannel?.let {
            viewState.setChannels(
                playerChannels,
                playerChannels.indexOf(selectedPlayerChannel)
            )
        }
    }

    fun provideAdShown() {
        if (playerPendingToFinish) {
            viewState.finishPlayer()
        }
    }

    /**
     * Moves the current channel to its next source and shows it. The user's button goes round to
     * the first source again; a switch after a failed source stops at the last one.
     */
    fun provideNextClick(byUser: Boolean) {
        val channel = channels[selectedChannelIndex]
        // With 3 sources and index 2, nextIndex is 3. A user click then stores 0, while an
        // automatic switch returns without rebuilding.
        val nextIndex = getChannelSourceIndex(channel) + 1
        if (nextIndex < channel.sources.size) {
            saveChannelSourceIndex(channel, nextIndex)
        } else if (byUser) {
            saveChannelSourceIndex(channel, 0)
        } else {
            return
        }
        // Every page is rebuilt, not only the current one.
        showChannels()
    }

    fun provideBackPressClick() {
        val channel = channels[selectedChannelIndex]
        val sourceIndex = getChannelSourceIndex(channel)
        // A channel without sources has an empty player and closes at once.
        if (channel !is ISubscriptionChannel
            && channel.sources.getOrNull(sourceIndex)?.hasAd() == true
            && AdUtils.needShowInterstitial()) {
            AdUtils.releaseAdSettings()
            // The flag makes provideAdShown finish the player after the ad instead of closing it
            // here.
            playerPendingToFinish = true
            viewState.showAd(true)
        } else {
            viewState.closePlayer()
        }
    }

    fun provideSelectedChannelChanged(position: Int) {
        // position is a page index. It differs from the index in channels whenever an earlier
        // channel has no page, and indexOf picks the first equal channel.
        val channel = pageChannels[position]
        selectedChannelIndex = channels.indexOf(channel)
        val sourceIndex = getChannelSourceIndex(channel)
        // Subscription channels never get an interstitial. showAd(false) leaves the player open
        // after the ad.
        if (channel !is ISubscriptionChannel
            && channel.sources[sourceIndex].hasAd()
            && AdUtils.needShowInterstitial()) {
            AdUtils.releaseAdSettings()
            viewState.showAd(false)
        }
    }

}
