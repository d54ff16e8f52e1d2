/*
 * Bundles restrictions service addresses, a replacement address and a refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {
    /**
     * True if either the single URL or the URL list is non-empty; the replacement URL is not
     * checked.
     */
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()
}
