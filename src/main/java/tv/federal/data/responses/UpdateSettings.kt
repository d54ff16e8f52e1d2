package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * The "update" block of the settings: whether a new version ("x.y.z") is out, whether the user may
 * skip it, and where its APK is.
 */
class UpdateSettings(
    val needUpdate: Boolean,
    val newAppVersion: String?,
    val canSkip: Boolean,
    val linkApp: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (needUpdate) 1 else 0)
            writeString(newAppVersion)
            writeInt(if (canSkip) 1 else 0)
            writeString(linkApp)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UpdateSettings> {
        override fun createFromParcel(parcel: Parcel) = UpdateSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UpdateSettings>(size)
    }
}
