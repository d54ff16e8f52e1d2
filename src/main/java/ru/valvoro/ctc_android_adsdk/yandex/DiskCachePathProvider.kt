package ru.valvoro.ctc_android_adsdk.yandex

import android.content.Context
import java.io.File

/**
 * Gives each disk cache a directory of its own, apart from VideoCache's.
 */
class DiskCachePathProvider {
    fun getDiskCacheDirectory(context: Context, name: String): File =
        context.getDir(name, Context.MODE_PRIVATE)
}
