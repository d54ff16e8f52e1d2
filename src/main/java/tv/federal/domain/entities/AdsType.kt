/*
 * Selects which interstitial ad provider the player uses: AdMob or Yandex.
 */
package tv.federal.domain.entities

enum class AdsType {
    admob,
    yandex
}
