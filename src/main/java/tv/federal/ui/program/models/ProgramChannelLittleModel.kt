package tv.federal.ui.program.models

import tv.federal.domain.entities.IChannel

/**
 * A channel logo in the guide's channel strip; isSelected marks the channel whose schedule is
 * shown.
 */
class ProgramChannelLittleModel(channel: IChannel) : IProgramItem {
    val id: Int = channel.id
    val categoryID: Int = channel.categoryID
    val name: String = channel.name
    val logo: String = channel.logo
    var isSelected: Boolean = false

    override val viewType: IProgramItem.ViewType
        get() = IProgramItem.ViewType.CHANNEL
}
