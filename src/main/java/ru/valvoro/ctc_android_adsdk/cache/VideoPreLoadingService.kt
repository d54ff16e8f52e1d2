/*
 * Downloads a video into the shared VideoCache ahead of playback. The init block builds an
 * upstream data source factory with an app-name user agent and a bandwidth meter, and wraps it in
 * a CacheDataSource over VideoCache's single SimpleCache. preCacheVideo turns a URL into a
 * DataSpec and runs a CacheWriter that logs progress. dispose cancels the most recently started
 * writer. CacheWriter.cache blocks the calling thread until the download ends or fails.
 */
package ru.valvoro.ctc_android_adsdk.cache

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.Util
import tv.federal.channels.R

class VideoPreLoadingService(private var context: Context) {

    val defaultDataSourceFactory: DefaultDataSourceFactory

    private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    /**
     * Holds only the latest writer, so dispose cannot cancel downloads started earlier.
     */
    private var cacheWriter: CacheWriter? = null
    private var cacheDataSource: CacheDataSource

    init {
        defaultDataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.getString(R.string.app_name)),
            bandwidthMeter
        )

        cacheDataSource = CacheDataSource
            .Factory()
            .setCache(VideoCache.getCache(context))
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .createDataSource()
    }

    private fun cacheVideo(
        dataSpec: DataSpec,
        progressListener: CacheWriter.ProgressListener
    ) {
        kotlin.runCatching {
            // The field is set before cache() runs so that a dispose call from another thread can
            // cancel the running download; that failure is printed and swallowed like any other.
            cacheWriter = CacheWriter(cacheDataSource, dataSpec, null, progressListener)
            cacheWriter!!.cache()
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun dispose() {
        cacheWriter?.cancel()
    }

    fun preCacheVideo(videoUrl: String) {
        // A blank URL returns at once without touching the cache.
        if (videoUrl.isBlank()) return
        val uri = Uri.parse(videoUrl)
        val dataSpec = DataSpec(uri)

        cacheVideo(dataSpec) { requestLength: Long, cachedBytes: Long, newBytesCached: Long ->
            val downloadPercentage: Double = cachedBytes * 100.0 / requestLength
            Log.i("VideoPreLoadingService", "downloadPercentage $downloadPercentage videoUri: $uri")
        }
    }
}
