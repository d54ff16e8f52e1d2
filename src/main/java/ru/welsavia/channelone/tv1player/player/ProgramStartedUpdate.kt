/*
 * A callback that shows the new program's title on the live stream panel and gives the EPG
 * listener its client-side form.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.epg.model.Program

internal class ProgramStartedUpdate(
    private val fragment: ValvoroTVPlayerFragment,
    private val program: Program
) : () -> Unit {

    override fun invoke() {
        fragment.liveStreamVideoPanel.setProgramTitle(program.title)
        fragment.epgListener.newProgramStarted(program.toClientProgram())
    }
}
