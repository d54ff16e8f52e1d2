package ru.valvoro.ctc_android_adsdk.cache

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * One SimpleCache per process, because a cache directory can be held by only one SimpleCache at a
 * time. It has a folder of its own, since SimpleCache deletes the files it does not know.
 */
object VideoCache {

    private var simpleCache: SimpleCache? = null


    fun getCache(context: Context): SimpleCache {
        if (simpleCache == null) {
            val exoDatabaseProvider: ExoDatabaseProvider = ExoDatabaseProvider(context)
            // The eviction cap is 1024 * 1024 * 10 = 10,485,760 bytes (10 MiB).
            val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(1024 * 1024 * 10L)
            simpleCache = SimpleCache(
                File(context.cacheDir, "vast-video-cache"),
                leastRecentlyUsedCacheEvictor,
                exoDatabaseProvider
            )
        }
        return simpleCache!!
    }
}
