package tv.federal.ui.program.models

/**
 * The loading row shown while a day's schedule is requested.
 */
class ProgramProgress : IProgramItem {
    override val viewType: IProgramItem.ViewType
        get() = IProgramItem.ViewType.PROGRESS
}
