package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A channel played by a web page.
 */
class WebviewSource(val url: String) : IChannelSource, Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    /**
     * The page plays its own ads, so the app adds none.
     */
    override fun hasAd() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WebviewSource> {
        override fun createFromParcel(parcel: Parcel) = WebviewSource(parcel)
        override fun newArray(size: Int) = arrayOfNulls<WebviewSource>(size)
    }
}
