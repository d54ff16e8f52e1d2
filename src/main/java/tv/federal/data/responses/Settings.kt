/*
 * Settings payload bundling ad, stats, rating, subscriptions and update settings, with the Gson
 * keys "stat", "ratingWindow" and "update" for three of them. In the Parcel, the first three are
 * written with writeParcelable, which adds a class name that is read back through Settings's class
 * loader. Subscriptions and update settings are written bare and read back through their own
 * CREATOR.
 */
package tv.federal.data.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Settings(val ad: Ad, @SerializedName("stat") val stats: Stats, @SerializedName("ratingWindow") val rating: Rating, private val subscriptions: List<Subscription>, @SerializedName("update") val updateSettings: UpdateSettings) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Settings::class.java.classLoader)!!,
        parcel.readParcelable(Settings::class.java.classLoader)!!,
        parcel.readParcelable(Settings::class.java.classLoader)!!,
        parcel.run {
            // Subscriptions are stored as a length prefix followed by each entry; zero
            // subscriptions write just 0 and read back as an empty list.
            val listLength = readInt()
            val list = mutableListOf<Subscription>()
            for (i in 0 until listLength) {
                list.add(Subscription.CREATOR.createFromParcel(parcel))
            }
            list
        },
        UpdateSettings.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeParcelable(ad, flags)
            writeParcelable(stats, flags)
            writeParcelable(rating, flags)
            writeInt(subscriptions.size)
            for (subscription in subscriptions) {
                subscription.writeToParcel(this, flags)
            }
            updateSettings.writeToParcel(this, flags)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel) = Settings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Settings>(size)
    }
}
