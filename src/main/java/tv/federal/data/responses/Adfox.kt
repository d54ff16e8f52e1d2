/*
 * Parcelable wrapper around a list of items, each pairing a channel ID with a URL; Gson reads the
 * ID from the JSON key "id". The outer class writes its list with writeTypedList and reads it back
 * through DataItem.CREATOR, so every item's fields go in a fixed order: int, then string.
 * Equality, hashing and toString for both classes are built only from their fields.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Adfox(
    val items: List<DataItem>
) : Parcelable {

    /**
     * The non-null assertion means a parcel whose list slot was written as null throws here rather
     * than producing an empty Adfox.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(DataItem.CREATOR)!!
    )

    class DataItem(@SerializedName("id") val channelID: Int, val url: String) : Parcelable {

        // Reads in the same order that writeToParcel writes, channelID then url; a null url makes
        // the assertion throw.
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true

            if (other !is DataItem)
                return false

            if (channelID != other.channelID)
                return false

            if (url != other.url)
                return false

            return true
        }

        override fun hashCode(): Int {
            // Example: channelID 5 starts the result at 5, and the result then becomes 31*5 plus
            // the url's hash.
            var result = channelID
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "DataItem(channelID=$channelID, url=$url)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(channelID)
            dest.writeString(url)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<DataItem> {
            override fun createFromParcel(parcel: Parcel) = DataItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DataItem>(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is Adfox)
            return false

        if (items != other.items)
            return false

        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        return "Adfox(items=$items)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(items)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Adfox> {
        override fun createFromParcel(parcel: Parcel) = Adfox(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Adfox>(size)
    }
}
