package tv.federal.ui.program.models

/**
 * The header above a channel's telecasts, with the button that starts the channel.
 */
class ProgramChannelBigModel(channel: ProgramChannelLittleModel) : IProgramItem {
    val id: Int = channel.id
    val name: String = channel.name
    val logo: String = channel.logo

    override val viewType: IProgramItem.ViewType
        get() = IProgramItem.ViewType.CHANNEL_BIG
}
