/*
 * Converts the restrictions API result into RestrictionData while normalizing nulls: string lists
 * lose their null entries, and a missing list becomes empty. A missing broadcastingAllowed means
 * false, and timestamps are scaled by 1000 with NOT_VALID_TIME_STAMP standing for an absent value.
 * A null model inside the list maps to an empty Restriction instead of being skipped, so the
 * output keeps the input's length.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.entries.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

internal object RestrictionDataMapper {
    /**
     * The elvis operator comes after times(1000), so the -1 sentinel is never scaled, e.g. a null
     * beginTs gives -1 while 5 gives 5000.
     */
    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData =
        RestrictionData(
            restrictionsList = mapRestrictions(restrictionApiResult),
            currentTimestamp = restrictionApiResult?.currentTs?.times(1000)
                ?: NOT_VALID_TIME_STAMP
        )

    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        return if (restrictionApiModel == null) {
            Restriction.createEmptyRestriction()
        } else {
            Restriction(
                beginTimestamp = restrictionApiModel.beginTs?.times(1000)
                    ?: NOT_VALID_TIME_STAMP,
                endTimestamp = restrictionApiModel.endTs?.times(1000)
                    ?: NOT_VALID_TIME_STAMP,
                listOfAllowedCountries = normalizeStringList(restrictionApiModel.allowedCountries),
                geoZonesOfAllowedCountries = normalizeStringList(restrictionApiModel.allowedGeo),
                listOfForbiddenCountries = normalizeStringList(restrictionApiModel.forbiddenCountries),
                geoZonesOfForbiddenCountries = normalizeStringList(restrictionApiModel.forbiddenGeo),
                broadcastingAllowed = restrictionApiModel.broadcastingAllowed ?: false
            )
        }
    }

    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): List<Restriction> {
        val restrictionsList = ArrayList<Restriction>()

        if (restrictionApiResult?.restrictionApiModels != null) {
            restrictionApiResult.restrictionApiModels
                .forEach { restrictionsList.add(mapRestriction(it)) }
        }

        return restrictionsList
    }

    private fun normalizeStringList(list: List<String?>?): List<String> {
        return if (list == null) {
            mutableListOf()
        } else {
            val normalizedList = mutableListOf<String>()
            list.forEach {
                if (it != null) {
                    normalizedList.add(it)
                }
            }
            normalizedList
        }
    }
}
