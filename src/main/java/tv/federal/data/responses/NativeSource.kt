/*
 * Channel source holding optional SQ and HQ stream strings, an optional default stream type and
 * two flags, and it always reports that it has ads. In its Parcel form, booleans are stored as
 * ints, and the nullable enum is stored as a presence flag followed by the enum's name.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

class NativeSource(
    val streamSQ: String?,
    val streamHQ: String?,
    private val defaultStream: StreamType?,
    val startAsValvoro: Boolean,
    val sendStats: Boolean
) : IChannelSource, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.run {
            // A presence flag of 0 means null; otherwise the enum name is read and matched with
            // valueOf, which throws on an unknown name.
            val defaultStreamExists = readInt() != 0
            if (defaultStreamExists) StreamType.valueOf(readString()!!) else null
        },
        startAsValvoro = parcel.readInt() != 0,
        sendStats = parcel.readInt() != 0
    )

    override fun hasAd() = true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(streamSQ)
            writeString(streamHQ)
            if (defaultStream == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(defaultStream.name)
            }
            writeInt(if (startAsValvoro) 1 else 0)
            writeInt(if (sendStats) 1 else 0)
        }
    }

    override fun describeContents() = 0

    enum class StreamType {
        SQ,
        HQ
    }

    companion object CREATOR : Parcelable.Creator<NativeSource> {
        override fun createFromParcel(parcel: Parcel) = NativeSource(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NativeSource>(size)
    }
}
