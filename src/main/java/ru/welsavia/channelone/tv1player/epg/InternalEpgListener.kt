/*
 * Internal EPG callbacks: a new Program started, or the TVIS URL changed.
 */
package ru.welsavia.channelone.tv1player.epg

import ru.welsavia.channelone.tv1player.epg.model.Program

interface InternalEpgListener {
    fun newProgramStarted(program: Program)

    fun onTvisUrlChanged()
}
