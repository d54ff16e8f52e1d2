/*
 * Turns the holder's deferred VAST ads into prepared views, one per usable linear creative, using
 * the holder's video, MRAID and VPAID prepare methods. Ads that resolve to null are skipped.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.extensions.mapToSingleCreativeList
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

internal class VASTHolderViewPrepareAdLambda(private val holder: VASTHolderView) : suspend (CoroutineScope) -> HashMap<AdView, Ad.InLine> {
    override suspend fun invoke(scope: CoroutineScope): HashMap<AdView, Ad.InLine> {
        // Keyed by prepared view, so several creatives of one ad all map back to that same ad; the
        // map keeps the order in which the views were prepared.
        val preparedViews = LinkedHashMap<AdView, Ad.InLine>()
        // Ads are awaited one after another, so a slow ad holds back preparation of every ad after
        // it.
        holder.vastAds.forEach { deferredAd ->
            deferredAd.await()?.let { ad ->
                val creatives =
                    if (holder.settings?.isMultiVastProcessing() == true) {
                        // In multi-VAST mode, every creative with MRAID, VPAID or video is kept.
                        // Otherwise mapToSingleCreativeList decides which creatives remain.
                        ad.creatives.filter { it.hasMRAID || it.hasVPAID || it.hasVideo }
                    } else ad.creatives.mapToSingleCreativeList()

                // MRAID and VPAID creatives are not played on TV players
                val isTvPlayer = holder.settings?.isTvPlayer == true
                creatives.forEach {
                    // Non-linear creatives are dropped without an error event.
                    if (it is Creative.Linear) {
                        when {
                            // Video is checked first, so a creative flagged as both video and
                            // MRAID becomes a video view.
                            it.hasVideo -> {
                                val model = holder.makeVastVideoModel(ad, it)
                                val instance = holder.prepareVideoView(model)
                                preparedViews[instance] = ad
                            }
                            it.hasMRAID && !isTvPlayer -> {
                                val vastUrl = it.vastUrl
                                // first() throws if mediaFiles is empty.
                                val htmlUrl = it.mediaFiles.first().url
                                val instance = holder.prepareMraid(vastUrl, htmlUrl)
                                preparedViews[instance] = ad
                            }
                            it.hasVPAID && !isTvPlayer -> {
                                val model = holder.makeVpaidModel(ad, it)
                                val instance = holder.prepareVPaidView(model)
                                preparedViews[instance] = ad
                            }
                            else -> {
                                // Reached for MRAID or VPAID creatives on a TV player, and for
                                // linear creatives with none of the three flags. One error is sent
                                // per creative.
                                holder.multicast { adViewListener ->
                                    adViewListener.onAdError(holder)
                                }
                            }
                        }
                    }
                }
            }
        }
        return preparedViews
    }
}
