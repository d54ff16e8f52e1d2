package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry

/**
 * The EPG API answer: the channel's programmes, with ad positions, TVIS servers and tracking for
 * the whole channel; a programme may give its own.
 */
class EpgResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("programmes") val programmes: List<EpgProgramme>? = null,
    @SerializedName("ad_positions") val adPositions: List<AdPositionEntry>? = null,
    @SerializedName("tvis") val tvisEntries: List<TvisEntry>? = null,
    @SerializedName("tracking") val tracking: Tracking? = null
)

/**
 * One programme; start and end in epoch seconds.
 */
class EpgProgramme(
    @SerializedName("title") val title: String? = null,
    @SerializedName("start") val start: Long = 0L,
    @SerializedName("end") val end: Long = 0L,
    @SerializedName("program_id_contractor") val programIdContractor: String? = null,
    @SerializedName("season_id_contractor") val seasonIdContractor: String? = null,
    @SerializedName("categories") val categories: List<Program.Category>? = null,
    @SerializedName("episodes") val episodes: List<Program.Episode>? = null,
    @SerializedName("adverts_allowed") val advertsAllowed: Boolean = true,
    @SerializedName("ad_positions") val adPositions: List<AdPositionEntry>? = null,
    @SerializedName("tvis") val tvisEntries: List<TvisEntry>? = null,
    @SerializedName("tracking") val tracking: Tracking? = null
)
