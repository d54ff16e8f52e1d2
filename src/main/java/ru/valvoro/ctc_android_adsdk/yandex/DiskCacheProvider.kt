package ru.valvoro.ctc_android_adsdk.yandex

import android.content.Context

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

/**
 * Provides a singleton instance of [Cache] for disk cache.
 */
object DiskCacheProvider {

    /**
     * Only one SimpleCache may use a given directory at a time, so a single instance is created
     * lazily and reused.
     */
    private var cache: Cache? = null
    private val diskCachePathProvider = DiskCachePathProvider()

    /**
     * Creates a new instance each time, so the easy way is to use getCache() instead.
     *
     * @param context Any context.
     * @return New instance of [Cache] for disk cache.
     */
    private fun createCache(context: Context): Cache {
        val videoCache = diskCachePathProvider.getDiskCacheDirectory(context, "video-cache")
        // 40 × 1024 × 1024 = 41,943,040 bytes (40 MiB). Least recently used spans are evicted
        // above this size.
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(40L * 1024 * 1024)
        val exoDatabaseProvider = ExoDatabaseProvider(context)
        return SimpleCache(videoCache, leastRecentlyUsedCacheEvictor, exoDatabaseProvider)
    }

    /**
     * Returns a singleton instance of [Cache] for disk cache.
     *
     * @param context Any context.
     * @return Get singleton instance of [Cache] for disk cache.
     */
    fun getCache(context: Context): Cache {
        // The application context is used so that the long-lived cache never holds a reference to
        // an Activity.
        val appContext = context.applicationContext
        return cache ?: createCache(appContext).also {
            cache = it
        }
    }
}
