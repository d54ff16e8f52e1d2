package ru.valvoro.interfaces.adstate

/**
 * An ad that was found; isInteractive tells whether it takes the viewer's clicks.
 */
data class VastAdMeta(val isInteractive: Boolean) : AdMeta
