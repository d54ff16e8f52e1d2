package tv.federal.ui.program.models

import java.text.SimpleDateFormat
import java.util.Date

import tv.federal.data.responses.ProgramItemResponse

/**
 * A telecast row. The start time is parsed with the presenter's date format; a response without
 * start or end fails here, and the presenter skips that row.
 */
class ProgramItemModel(
    response: ProgramItemResponse,
    dateFormat: SimpleDateFormat,
    var showProgress: Boolean,
    val isBroadcastNow: Boolean,
    var progress: Float
) : IProgramItem {

    val startDate: String = response.start!!
    val endDate: String = response.end!!
    val time: Date = dateFormat.parse(startDate)!!
    val title: String = response.title.orEmpty()
    val desc: String = response.description.orEmpty()
    var showDesc: Boolean = false

    override val viewType: IProgramItem.ViewType
        get() = IProgramItem.ViewType.TELECAST
}
