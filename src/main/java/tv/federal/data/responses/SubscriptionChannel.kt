/*
 * Parcelable wrapper of one icon string, so subscription channels can be passed between screens.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A channel a subscription includes, shown by its icon.
 */
class SubscriptionChannel(val icon: String) : Parcelable {

    /**
     * Throws if the parcel holds a null string, because icon is non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(icon)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SubscriptionChannel> {
        override fun createFromParcel(parcel: Parcel) = SubscriptionChannel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SubscriptionChannel>(size)
    }
}
