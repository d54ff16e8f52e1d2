package ru.welsavia.channelone.tv1player.entities

/**
 * Quality the user picks; High, Middle and Low are the 1st, 2nd and 3rd best allowed video tracks,
 * Auto leaves the choice to the adaptive track selection.
 */
enum class Quality {
    Auto,
    High,
    Middle,
    Low;

    companion object {
        /**
         * The order in which the quality dialog lists them.
         */
        @JvmStatic
        val list: List<Quality> = listOf(Auto, High, Middle, Low)
    }
}
