package ru.valvoro.tvis.brackets

import android.content.Context
import android.net.Uri
import ru.valvoro.tvis.utils.TrackingUtils

/**
 * Fills the bracket macros of interactive-advert URLs: device values read once, the time and a
 * cache-buster on every call, and the stream's frame time as the play head. Brackets it has no
 * value for are removed.
 */
class AdBracketsResolver(context: Context) {

    private val deviceBrackets: Map<String, String> = mapOf(
        "[USER_OS_NAME]" to "Android",
        "[USER_OS_VER_MAJOR]" to TrackingUtils.getOsVersionMajor(),
        "[USER_OS_VER_MINOR]" to TrackingUtils.getOsVersionMinor(),
        "[DEVICE_VENDOR]" to TrackingUtils.getDeviceVendor(),
        "[DEVICE_MODEL]" to TrackingUtils.getDeviceModel(),
        "[IFA]" to TrackingUtils.getUserId(context),
        "[IFATYPE]" to TrackingUtils.getIfaType(),
        "[PAGEURL]" to TrackingUtils.getPageUrl(),
        "[APPBUNDLE]" to TrackingUtils.getApplicationID(context)
    )

    @Volatile
    private var playHead: String? = null

    fun setFrameTimestamp(frameTimestamp: Long) {
        playHead = TrackingUtils.getPlayHead(frameTimestamp)
    }

    @Synchronized
    fun prepareUrl(url: String): String {
        val values = deviceBrackets + mapOf(
            "[TIMESTAMP]" to TrackingUtils.getTimestamp(),
            "[CACHEBUSTING]" to TrackingUtils.getCacheBusting()
        ) + listOfNotNull(playHead?.let { "[MEDIAPLAYHEAD]" to it })
        var result = url
        values.forEach { (key, value) -> result = result.replace(key, Uri.encode(value), true) }
        return result.replace(Regex("\\[[A-Z_]+]"), "")
    }
}
