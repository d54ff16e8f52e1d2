package tv.federal.ui.program.models

import androidx.annotation.StringRes

import tv.federal.utils.Utils

/**
 * The row shown instead of the guide when the category has no channels.
 */
class ProgramPlaceholder(@StringRes textRes: Int) : IProgramItem {
    val text: String = Utils.getString(textRes)

    override val viewType: IProgramItem.ViewType
        get() = IProgramItem.ViewType.PLACEHOLDER
}
