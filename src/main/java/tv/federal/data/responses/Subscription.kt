/*
 * Subscription offer with a product ID (Gson key "product_id"), a title, a description, an integer
 * cost and an optional channel list, all private. Its Parcel form is three strings, then the cost,
 * then a presence flag for the channel list.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Subscription(@SerializedName("product_id") private val productID: String, private val title: String, private val desc: String, private val cost: Int, private val channels: List<SubscriptionChannel>?) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.run {
            // A flag of 0 restores null, not an empty list; a flag of 1 is followed by a length
            // and that many SubscriptionChannel entries.
            val contains = readInt() != 0
            if (contains) {
                val listLength = readInt()
                val list = mutableListOf<SubscriptionChannel>()
                for (i in 0 until listLength) {
                    list.add(SubscriptionChannel.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(productID)
            writeString(title)
            writeString(desc)
            writeInt(cost)
            // Example: null writes only 0, while an empty list writes 1 and then 0, so null and
            // empty stay distinct after a round trip.
            if (channels == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(channels.size)
                for (channel in channels) {
                    channel.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel) = Subscription(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Subscription>(size)
    }
}
