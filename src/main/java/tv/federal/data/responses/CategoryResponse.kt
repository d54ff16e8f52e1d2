/*
 * Lets a category travel in Intents and Bundles by writing its id and then its name to a Parcel.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A server category; channels point at it by id.
 */
class CategoryResponse(val id: Int, val name: String) : Parcelable {

    /**
     * Reads in the order writeToParcel writes, id first; a null name makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CategoryResponse> {
        override fun createFromParcel(parcel: Parcel) = CategoryResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CategoryResponse>(size)
    }
}
