/*
 * Carries four integer settings that Gson fills from the keys min_rating, first_show,
 * first_show_after_close and show_after_dontshow, and passes them between components as a
 * Parcelable. The four ints are written and read in one fixed order. A new field must go at the
 * same position in both the Parcel constructor and writeToParcel, or later values are read into
 * the wrong fields.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Rating implements Parcelable {

    /**
     * Only the annotation links this field to its JSON key, because the field name differs from
     * the key.
     */
    @SerializedName("min_rating")
    private int ratingForStore;

    @SerializedName("first_show")
    private int firstShow;

    @SerializedName("first_show_after_close")
    private int showAfterClose;

    @SerializedName("show_after_dontshow")
    private int showAfterNoAsk;

    protected Rating(Parcel in) {
        this.ratingForStore = in.readInt();
        this.firstShow = in.readInt();
        this.showAfterClose = in.readInt();
        this.showAfterNoAsk = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public int getRatingForStore() {
        return ratingForStore;
    }

    public int getShowAfterClose() {
        return showAfterClose;
    }

    public int getShowAfterNoAsk() {
        return showAfterNoAsk;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ratingForStore);
        dest.writeInt(this.firstShow);
        dest.writeInt(this.showAfterClose);
        dest.writeInt(this.showAfterNoAsk);
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
