/*
 * Draws a mixed program list in a RecyclerView, with telecast rows, two sizes of channel rows, a
 * loading spinner and a text placeholder. Each item's viewType ordinal chooses the holder built in
 * onCreateViewHolder, and onBindViewHolder casts the item at that position to the model that
 * holder expects. Callers replace the whole list through update or refresh one row through
 * updateItem. Click callbacks get only the adapter position, and the caller reads the item back
 * with getItem.
 */
package tv.federal.ui.program.adapters

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import tv.federal.channels.R
import tv.federal.ui.base.adapters.BaseAdapter
import tv.federal.ui.program.cells.ProgramItemCell
import tv.federal.ui.program.models.IProgramItem
import tv.federal.ui.program.models.IProgramItem.ViewType
import tv.federal.ui.program.models.ProgramChannelBigModel
import tv.federal.ui.program.models.ProgramChannelLittleModel
import tv.federal.ui.program.models.ProgramItemModel
import tv.federal.ui.program.models.ProgramPlaceholder

class ProgramTelecastRVAdapter(
    private val onChannelClick: (position: Int) -> Unit,
    private val onProgramItemClick: (position: Int) -> Unit,
    private val onBroadcastItemClick: (position: Int) -> Unit
) : BaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same item references passed to update, so an item obtained through getItem and
     * changed in place is what updateItem shows on the next bind.
     */
    private val programItems: MutableList<IProgramItem> = mutableListOf()

    fun getItem(position: Int): IProgramItem {
        return programItems[position]
    }

    override fun getItemCount(): Int = programItems.size

    override fun getItemViewType(position: Int): Int {
        // The ordinal is turned back into an enum by ViewType.values() in onCreateViewHolder. For
        // example, a CHANNEL item returns its ordinal and gets a ChannelLittleViewHolder.
        return programItems[position].viewType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the item's class matches its viewType, because the holder was created
        // from that type; a mismatch throws ClassCastException. ProgressViewHolder has no branch
        // because its view shows no item data.
        when (holder) {
            is ProgramItemViewHolder -> {
                holder.bind(programItems[position] as ProgramItemModel)
            }
            is ChannelBigViewHolder -> {
                holder.bind(programItems[position] as ProgramChannelBigModel)
            }
            is ChannelLittleViewHolder -> {
                holder.bind(programItems[position] as ProgramChannelLittleModel)
            }
            is PlaceholderViewHolder -> {
                holder.bind(programItems[position] as ProgramPlaceholder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val currentViewType = ViewType.values()[viewType]
        return when (currentViewType) {
            // Only TELECAST rows use a view built in code; the others inflate XML with
            // attachToRoot false, so RecyclerView attaches them itself.
            ViewType.TELECAST -> ProgramItemViewHolder(ProgramItemCell(parent.context))
            ViewType.CHANNEL -> ChannelLittleViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_channel_item, parent, false)
            )
            ViewType.CHANNEL_BIG -> ChannelBigViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_telecast_channel_item, parent, false)
            )
            ViewType.PROGRESS -> ProgressViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.rv_program_progress_item, parent, false)
            )
            ViewType.PLACEHOLDER -> PlaceholderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_program_placeholder_item, parent, false)
            )
        }
    }


    fun update(programItems: List<IProgramItem>) {
        this.programItems.run {
            // Clearing and refilling keeps the same list object, and notifyDataSetChanged then
            // rebinds every visible row without item animations.
            clear()
            addAll(programItems)
        }
        notifyDataSetChanged()
    }

    fun updateItem(position: Int) {
        // Only triggers a rebind of that position, so the caller changes the item beforehand.
        notifyItemChanged(position)
    }

    inner class ProgramItemViewHolder(private val cell: ProgramItemCell) : RecyclerView.ViewHolder(cell) {
        fun bind(programItem: ProgramItemModel) {
            cell.bind(programItem)
            // The listener is set again on every bind. adapterPosition is read at click time, so
            // it follows later moves, and it is NO_POSITION (-1) if the row was removed first.
            cell.setOnClickListener { onProgramItemClick.invoke(adapterPosition) }
        }
    }

    inner class ChannelLittleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivLogo: ImageView = view.findViewById(R.id.iv_logo)

        init {
            // Set once in init, because the callback needs only adapterPosition and nothing from
            // the bound model.
            ivLogo.setOnClickListener { onChannelClick.invoke(adapterPosition) }
        }

        fun bind(channelModel: ProgramChannelLittleModel) {
            ivLogo.contentDescription = channelModel.name
            ivLogo.isSelected = channelModel.isSelected

            // Glide cancels any earlier request on this recycled ImageView before loading, so a
            // fast scroll does not leave an earlier channel's logo in place.
            Glide.with(ivLogo)
                .load(channelModel.logo)
                .into(ivLogo)
        }
    }

    inner class ChannelBigViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivChannelLogo: ImageView = view.findViewById(R.id.iv_channel_logo)
        private val tvChannelName: TextView = view.findViewById(R.id.tv_channel_name)
        private val tvBroadcast: TextView = view.findViewById(R.id.tv_broadcast)

        fun bind(channelModel: ProgramChannelBigModel) {
            Glide.with(ivChannelLogo)
                .load(channelModel.logo)
                .into(ivChannelLogo)

            tvChannelName.text = channelModel.name

            // Only the broadcast label gets a listener in this row; the logo and name are not
            // clickable here.
            tvBroadcast.setOnClickListener {
                onBroadcastItemClick.invoke(adapterPosition)
            }
        }
    }

    inner class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Tinting happens once per holder because nothing here depends on a bound item.
            view.findViewById<ProgressBar>(R.id.pb_loading)
                .indeterminateDrawable
                .setColorFilter(
                    ContextCompat.getColor(view.context, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
        }
    }

    inner class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvPlaceholder: TextView = view.findViewById(R.id.tv_placeholder)

        init {
            // Italic is applied once at creation and survives rebinds, since bind only swaps the
            // text.
            tvPlaceholder.setTypeface(null, Typeface.ITALIC)
        }

        fun bind(programPlaceholder: ProgramPlaceholder) {
            tvPlaceholder.text = programPlaceholder.text
        }
    }

}
