package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * What the server knows of the user: the address the request came from and its location. Either
 * may be absent.
 */
class User(val ip: String?, val location: String?) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ip)
        dest.writeString(location)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel) = User(parcel)
        override fun newArray(size: Int) = arrayOfNulls<User>(size)
    }
}
