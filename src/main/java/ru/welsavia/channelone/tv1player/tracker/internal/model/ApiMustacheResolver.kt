/*
 * Fills placeholder keys in API URL templates with device and app values held in one map, then
 * strips whatever the unknown-mustache pattern matches. The map starts with the application ID
 * under two keys and with the OS name and version. setConfigCheckSum and setCustomCdnDomain add
 * entries later, so only URLs built after those calls get them.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.APPLICATION_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONFIG_CHECKSUM_SHA256
import ru.welsavia.channelone.tv1player.url.Mustache.CUSTOM_CDN_DOMAIN
import ru.welsavia.channelone.tv1player.url.Mustache.OS_NAME_AND_VERSION
import ru.welsavia.channelone.tv1player.url.Mustache.STREAMING_SERVICE_APP_ID

/**
 * ApiMustacheResolver is a class that resolves device-dependent mustaches for API URLs.
 * It initializes a map of device-dependent mustaches and provides functions to create valid URLs and set specific values for mustaches.
 */
internal class ApiMustacheResolver {

    /**
     * EnumMap keeps its keys in Mustache declaration order, which is the order createValidUrl
     * replaces them in.
     */
    private val deviceDependentlyMustaches: MutableMap<Mustache, String> = initDeviceDependentlyMustaches()

    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> {
        return EnumMap<Mustache, String>(Mustache::class.java).apply {
            put(APPLICATION_ID, MustacheUtils.getApplicationID())
            put(STREAMING_SERVICE_APP_ID, MustacheUtils.getApplicationID())
            put(OS_NAME_AND_VERSION, MustacheUtils.getOsNameAndVersion())
        }
    }

    private fun removeUnknownOrNoDataMustaches(url: String): String {
        // The key text is used as a regular expression, and every match is deleted from the URL.
        return Regex(Mustache.UNKNOWN_MUSTACHE.mustacheKey).replace(url, "")
    }

    @Synchronized
    fun createValidUrl(urlWithMustaches: String): String {
        var url = urlWithMustaches

        deviceDependentlyMustaches.entries.forEach { (mustache, value) ->
            val valForReplacement = Uri.encode(value)
            // Replaces every occurrence, ignoring case, with the percent-encoded value.
            url = url.replace(mustache.mustacheKey, valForReplacement, true)
        }

        return removeUnknownOrNoDataMustaches(url)
    }

    fun setConfigCheckSum(checksum: String) {
        deviceDependentlyMustaches[CONFIG_CHECKSUM_SHA256] = checksum
    }

    fun setCustomCdnDomain(customCdnDomain: String) {
        deviceDependentlyMustaches[CUSTOM_CDN_DOMAIN] = customCdnDomain
    }
}
