package ru.welsavia.channelone.tv1player.api.model

/**
 * One advert to show: a VAST URL, or a Yandex instream block.
 */
sealed class AdObject {
    data class Modern(val adServerUrl: String) : AdObject()

    data class YandexInstream(
        val yandexAdsNetworkPageId: String,
        val yandexAdsNetworkCategory: String,
        val yandexAdsNetworkParams: HashMap<String, String>
    ) : AdObject()
}
