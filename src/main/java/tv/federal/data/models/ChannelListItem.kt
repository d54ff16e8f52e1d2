package tv.federal.data.models

/**
 * A row of the channel grid: a channel or an ad banner. itemType's ordinal is the adapter's view
 * type; spanSize is how many grid columns the row takes.
 */
interface ChannelListItem {
    val itemType: Type
    val spanSize: Int

    enum class Type {
        channel,
        ad_banner
    }
}
