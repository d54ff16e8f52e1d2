package tv.federal.ui.player.models

/**
 * A page of the player pager: one channel with the source it plays.
 */
interface IPlayerChannel {
    val id: Int
}
