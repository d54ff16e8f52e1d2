package ru.welsavia.channelone.tv1player.epg

import ru.welsavia.channelone.tv1player.epg.model.ClientProgram

/**
 * Told by the player fragment when the EPG's current programme changes.
 */
fun interface EpgListener {
    fun newProgramStarted(program: ClientProgram)
}
