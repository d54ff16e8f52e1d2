package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A channel played by the Valvoro player SDK from its remote config URL.
 */
class ValvoroSource(val config: String) : IChannelSource, Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    /**
     * The SDK shows its own ads, so the app adds none.
     */
    override fun hasAd() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(config)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ValvoroSource> {
        override fun createFromParcel(parcel: Parcel) = ValvoroSource(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ValvoroSource>(size)
    }
}
