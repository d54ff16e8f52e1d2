/*
 * Programmes are compared field by field, so isEmptyProgram is true for any programme whose fields
 * all match EMPTY, not only the shared instance.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

/**
 * A programme of the channel's EPG; the period is in epoch seconds.
 */
data class Program(
    val epgId: String,
    val title: String,
    val period: Period,
    val programIdContractor: String,
    val seasonIdContractor: String,
    val categories: List<Category>,
    val episodes: List<Episode>,
    val advertsAllowed: Boolean
) {
    data class Period(
        val startTime: Long,
        val endTime: Long
    )

    data class Category(
        @SerializedName("category_id_in_contractor_epg") val categoryIdInContractorEpg: String = ""
    )

    data class Episode(
        @SerializedName("num") val num: String = ""
    )

    fun isAdvertsAllowed(): Boolean = advertsAllowed

    fun isEmptyProgram(): Boolean = this == EMPTY

    /**
     * Keeps only the title and period when handing the programme to the host app.
     */
    fun toClientProgram() = ClientProgram(title, period.startTime, period.endTime)

    companion object {
        // A programme that EpgMapper maps with no title, ids or lists, and with start and end at
        // 0, equals this one, because empty lists compare equal.
        private val EMPTY = Program("", "", Period(0L, 0L), "", "", emptyList(), emptyList(), true)

        /**
         * Stands for "no programme now": it allows adverts.
         */
        @JvmStatic
        fun emptyProgram() = EMPTY
    }
}
