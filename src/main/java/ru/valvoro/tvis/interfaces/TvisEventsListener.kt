package ru.valvoro.tvis.interfaces

/**
 * What the interactive adverts do, for the player's statistics.
 */
interface TvisEventsListener {
    fun interactiveStart()
    fun interactiveEnd()
    fun interactiveRequest()
    fun interactiveExpanded()
    fun interactiveError(error: Throwable)
}
