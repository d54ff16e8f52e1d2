/*
 * Builds an ExoPlayer media source for a stream URL that reads through the shared disk cache from
 * DiskCacheProvider, and fetches from the network with a package-named user agent when the cache
 * has no data.
 */
package ru.valvoro.ctc_android_adsdk.yandex

import android.content.Context

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util

class MediaSourceCreator(private val context: Context) {

    fun createMediaSource(streamUrl: String): MediaSource {
        val cache = DiskCacheProvider.getCache(context)
        val mediaItem = MediaItem.fromUri(streamUrl)
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.packageName)
        )

        // Reads are served from the cache when the data is there; otherwise they come from
        // dataSourceFactory and are stored in the cache.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(dataSourceFactory)

        return DefaultMediaSourceFactory(cacheDataSourceFactory).createMediaSource(mediaItem)
    }
}
