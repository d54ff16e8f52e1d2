package tv.federal.ui.program.models

/**
 * One row of the program guide list; the adapter picks the row's layout by its viewType.
 */
interface IProgramItem {
    val viewType: ViewType

    enum class ViewType {
        TELECAST,
        CHANNEL,
        CHANNEL_BIG,
        PROGRESS,
        PLACEHOLDER
    }
}
