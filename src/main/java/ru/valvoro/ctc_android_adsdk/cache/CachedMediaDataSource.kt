/*
 * Adapts an ExoPlayer CacheDataSource to MediaDataSource's random-access reads. The source is
 * opened at the requested offset and reopened whenever a read does not continue where the last one
 * ended; each public method is synchronized, so reads, size and close do not interleave.
 */
package ru.valvoro.ctc_android_adsdk.cache

import android.content.Context
import android.media.MediaDataSource
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Gives MediaPlayer the bytes of uri through VideoCache: cached ranges are read from disk, the
 * rest is fetched and written to the cache as it is read.
 */
internal class CachedMediaDataSource(
    context: Context,
    preLoadingService: VideoPreLoadingService,
    private val uri: Uri
) : MediaDataSource() {

    private val source: CacheDataSource = CacheDataSource.Factory()
        .setCache(VideoCache.getCache(context))
        .setUpstreamDataSourceFactory(preLoadingService.defaultDataSourceFactory)
        .createDataSource()
    private var isOpen = false
    /**
     * Offset the open source reads next; a read at any other offset reopens the source there.
     */
    private var position = 0L
    /**
     * Total length once an open reports one, else LENGTH_UNSET.
     */
    private var length = C.LENGTH_UNSET.toLong()

    @Synchronized
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (size == 0) return 0
        // Past a known end this returns -1, the end-of-stream value, without reopening the source.
        if (length != C.LENGTH_UNSET.toLong() && position >= length) return -1
        if (!isOpen || position != this.position) openAt(position)
        val read = source.read(buffer, offset, size)
        if (read == C.RESULT_END_OF_INPUT) return -1
        this.position += read
        return read
    }

    /** -1 while the server has not told the length. */
    @Synchronized
    override fun getSize(): Long {
        if (!isOpen) openAt(0)
        return length
    }

    @Synchronized
    override fun close() {
        if (isOpen) source.close()
        isOpen = false
    }

    private fun openAt(position: Long) {
        if (isOpen) source.close()
        val opened = source.open(DataSpec.Builder().setUri(uri).setPosition(position).build())
        isOpen = true
        this.position = position
        // The open returns the bytes left from position, so the total adds position back: opened
        // at 1000 with 4000 left gives length 5000.
        if (opened != C.LENGTH_UNSET.toLong()) length = position + opened
    }
}
