/*
 * Channel record that Gson fills from JSON, with the category ID under the key "category", and
 * that Android can pass through a Parcel. It reports itself to list code as a channel item that
 * spans one column. Its sources are written as a count followed by each source through
 * writeParcelable, and they are read back the same way.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import tv.federal.data.models.ChannelListItem
import tv.federal.domain.entities.IChannel

class Channel(
    override val id: Int,
    override val name: String,
    override val logo: String,
    override val sources: List<IChannelSource>,
    @SerializedName("category") override val categoryID: Int
) : IChannel, Parcelable {

    override val itemType: ChannelListItem.Type
        get() = ChannelListItem.Type.channel

    override val spanSize: Int
        get() = 1

    /**
     * Two channels are equal when their id, name, logo and sources match; categoryID plays no part
     * in equality or hashing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        other as Channel

        if (id != other.id)
            return false

        if (name != other.name)
            return false

        if (logo != other.logo)
            return false

        if (sources != other.sources)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + logo.hashCode()
        result = 31 * result + sources.hashCode()
        return result
    }

    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        name = parcel.readString()!!,
        logo = parcel.readString()!!,
        sources = parcel.run {
            // Reads the count that writeToParcel wrote, then that many sources, each resolved with
            // Channel's class loader; a null entry throws.
            val listSize = readInt()
            val list = mutableListOf<IChannelSource>()
            for (i in 0 until listSize) {
                val channelSource = readParcelable<IChannelSource>(Channel::class.java.classLoader)
                list.add(channelSource!!)
            }
            list
        },
        categoryID = parcel.readInt()
    )

    /**
     * The field order here must match the Parcel constructor exactly: id, name, logo, source
     * count, the sources, then categoryID.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeString(name)
            writeString(logo)
            writeInt(sources.size)
            for (source in sources) {
                writeParcelable(source, flags)
            }
            writeInt(categoryID)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel) = Channel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Channel>(size)
    }
}
