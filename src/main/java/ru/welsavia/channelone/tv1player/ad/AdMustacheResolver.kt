/*
 * Substitutes mustache placeholders in ad URLs or in a parameter map. The values are ids, the SDK
 * version, a caller-supplied random number and, when an EPG program is current, contractor ids
 * taken from it. initAdMustaches builds that value map afresh on every call and appends the
 * session map. prepareUrl URL-encodes the values and expands random mustaches. prepareParamsList
 * writes raw values back into the given map and expands random mustaches from it. Both finally
 * strip unknown mustaches.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getAdvId
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getEid3
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getLpdid
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.replaceRandomMustachesFromParams
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.replaceUniRandomMustaches
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getSdkVersion
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getSessionId
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getUserId
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.ADFOX_EID3
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_CATEGORY_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_EPISODE_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_PROJECT_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_SEASON_ID
import ru.welsavia.channelone.tv1player.url.Mustache.INSTANT_RAND_U32INT
import ru.welsavia.channelone.tv1player.url.Mustache.LPD_ID
import ru.welsavia.channelone.tv1player.url.Mustache.SDK_VERSION
import ru.welsavia.channelone.tv1player.url.Mustache.SESSION_ID
import ru.welsavia.channelone.tv1player.url.Mustache.UID
import ru.welsavia.channelone.tv1player.url.Mustache.UNKNOWN_MUSTACHE

class AdMustacheResolver(
    private val epgProvider: EpgProvider?,
    private val currentSessionMustaches: Map<String, String>
) {

    /**
     * Entries are keyed by Mustache, then converted to mustacheKey strings. Because plus lets the
     * right side win, a session entry with the same key overrides the computed value.
     */
    private fun initAdMustaches(randomUInt: String): Map<String, String> {
        return hashMapOf<Mustache, String>().apply {
            this[INSTANT_RAND_U32INT] = randomUInt
            this[ADFOX_EID3] = getEid3()
            // Null ids become empty strings, so the placeholder is erased instead of being left in
            // place.
            this[Mustache.ADV_ID] = getAdvId() ?: ""
            this[LPD_ID] = getLpdid() ?: ""
            this[SESSION_ID] = getSessionId()
            this[UID] = getUserId()
            this[SDK_VERSION] = getSdkVersion()
            // With no provider or no current program, the contractor keys are absent and are not
            // substituted by this map.
            epgProvider?.currentProgram?.let { program ->
                val contractorProjectId = program.programIdContractor
                val contractorSeasonId = program.seasonIdContractor
                // Several categories or episodes are joined with colons; for example, episode
                // numbers 3 and 4 give "3:4", and an empty list gives "".
                val categoryIdContractorInEpg = program.categories.map { it.categoryIdInContractorEpg }.joinToString(":")
                val episodeNum = program.episodes.map { it.num }.joinToString(":")

                this[CONTRACTOR_PROJECT_ID] = contractorProjectId
                this[CONTRACTOR_SEASON_ID] = contractorSeasonId
                this[CONTRACTOR_CATEGORY_ID] = categoryIdContractorInEpg
                this[CONTRACTOR_EPISODE_ID] = episodeNum
            }
        }.mapKeys { (mustache) ->
            mustache.mustacheKey
        }.plus(currentSessionMustaches)
    }

    private fun removeUnknownOrNoDataMustaches(url: String): String {
        return url.replace(Regex(UNKNOWN_MUSTACHE.mustacheKey), "")
    }

    fun getParamsFromAdEngine(randomUInt: String) =
        initAdMustaches(randomUInt).mapKeysTo(HashMap<String, String>()) { (key, _) -> key }.plus(currentSessionMustaches)

    /**
     * Mutates the map passed in and returns that same map. In each value, every mustache is
     * replaced case-insensitively with its raw, unencoded value.
     */
    fun prepareParamsList(params: HashMap<String, String>, randomUInt: String): HashMap<String, String> {

        initAdMustaches(randomUInt).forEach {

            val originVar = it.key
            val replaceVar = it.value

            for (param in params) {
                params[param.key] = param.value.replace(oldValue = originVar, newValue = replaceVar, ignoreCase = true)
            }
        }

        // Random mustaches are filled after the fixed ones.
        replaceRandomMustachesFromParams(params)

        // Unknown-mustache removal comes last, so it only sees placeholders that no earlier pass
        // replaced.
        params.forEach { (key, value) ->
            val actualValue = removeUnknownOrNoDataMustaches(value)
            params[key] = actualValue
        }
        return params
    }

    fun prepareUrl(url: String, randomUInt: String): String {

        var actualUrl = url

        initAdMustaches(randomUInt).forEach {

            val originVar = it.key
            //original url encoding!
            val replaceVar = Uri.encode(it.value)

            actualUrl = actualUrl.replace(oldValue = originVar, newValue = replaceVar, ignoreCase = true)
        }

        // Random mustaches are expanded before the unknown-mustache regex runs, so the regex
        // cannot delete them first.
        return removeUnknownOrNoDataMustaches(replaceUniRandomMustaches(actualUrl))
    }
}
