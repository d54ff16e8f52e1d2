/*
 * Top-level channel payload holding settings, channels, categories and the user, made Parcelable
 * by writing each part in a fixed order with no type headers. Nested objects are written by
 * calling their own writeToParcel directly and are read back through their CREATOR, so the reader
 * and the writer must agree on the concrete class of every part.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

class Channels(val settings: Settings, val channels: List<Channel>, val categories: List<CategoryResponse>, val user: User) : Parcelable {

    constructor(parcel: Parcel) : this(
        Settings.CREATOR.createFromParcel(parcel),
        parcel.run {
            // Each list is a length prefix followed by that many entries; for example, two
            // channels write 2, then each channel's fields back to back.
            val listLength = readInt()
            val list = mutableListOf<Channel>()
            for (i in 0 until listLength) {
                list.add(Channel.CREATOR.createFromParcel(this))
            }
            list
        },
        parcel.run {
            val listLength = readInt()
            val list = mutableListOf<CategoryResponse>()
            for (i in 0 until listLength) {
                list.add(CategoryResponse.CREATOR.createFromParcel(this))
            }
            list
        },
        User.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            settings.writeToParcel(this, flags)
            writeInt(channels.size)
            for (channel in channels) {
                channel.writeToParcel(this, flags)
            }
            writeInt(categories.size)
            for (category in categories) {
                category.writeToParcel(this, flags)
            }
            user.writeToParcel(this, flags)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Channels> {
        override fun createFromParcel(parcel: Parcel) = Channels(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Channels>(size)
    }
}
