/*
 * Wraps the channel's programme list, as EpgMapper.map builds it.
 */
package ru.welsavia.channelone.tv1player.epg.model

class Epg(
    val programs: List<Program>
)
