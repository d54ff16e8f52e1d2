/*
 * Turns EPG API models into player models. mapProgram builds one Program along with its own ad
 * positions, tracking and TVIS list. map wraps programmes that were already built together with
 * the channel-wide lists from the response, and it ignores the response's programmes, so callers
 * map those first.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import ru.welsavia.channelone.tv1player.entities.EpgProgramData
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgData
import ru.welsavia.channelone.tv1player.epg.model.EpgProgramme
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Program

internal object EpgMapper {

    fun mapProgram(programme: EpgProgramme, epgId: String?): EpgProgramData {
        // Null strings and lists become empty ones; with every field absent and start and end at
        // 0, the result equals Program.emptyProgram().
        val program = Program(
            epgId = epgId.orEmpty(),
            title = programme.title.orEmpty(),
            period = Program.Period(programme.start, programme.end),
            programIdContractor = programme.programIdContractor.orEmpty(),
            seasonIdContractor = programme.seasonIdContractor.orEmpty(),
            categories = programme.categories.orEmpty(),
            episodes = programme.episodes.orEmpty(),
            advertsAllowed = programme.advertsAllowed
        )
        return EpgProgramData(program, programme.adPositions, programme.tracking, programme.tvisEntries)
    }

    fun map(epgResponse: EpgResponse, programs: List<Program>): EpgData =
        EpgData(Epg(programs), epgResponse.adPositions, epgResponse.tvisEntries, epgResponse.tracking)
}
