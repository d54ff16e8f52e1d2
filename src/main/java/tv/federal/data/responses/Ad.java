/*
 * Parcelable holder for an ad setup: a FullScreen block and an AdsType provider. Each class writes
 * its fields and reads them back in one fixed order. The provider travels as its enum constant
 * name and is turned back into a constant with valueOf.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.federal.data.models.FirstAd;
import tv.federal.domain.entities.AdsType;

public class Ad implements Parcelable {

    private final FullScreen fullScreen;

    private final AdsType provider;

    protected Ad(Parcel in) {
        this.fullScreen = in.readParcelable(FullScreen.class.getClassLoader());
        // valueOf needs the exact constant name written by writeToParcel; a null or unknown string
        // throws.
        this.provider = AdsType.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FullScreen getFullScreen() {
        return fullScreen;
    }

    public AdsType getProvider() {
        return provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.fullScreen, flags);
        // provider must be non-null at this point, since name() is called on it.
        dest.writeString(this.provider.name());
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public static class FullScreen implements Parcelable {

        @SerializedName("first_ad")
        private int firstAd;

        private long time;

        /**
         * Read order mirrors writeToParcel: the int first, then the long.
         */
        protected FullScreen(Parcel in) {
            this.firstAd = in.readInt();
            this.time = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * firstAd is used as an ordinal into FirstAd, so 0 gives the first constant; a value
         * outside the enum's range throws ArrayIndexOutOfBoundsException.
         */
        public FirstAd getFirstAd() {
            return FirstAd.values()[firstAd];
        }

        public long getTime() {
            return time;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.firstAd);
            dest.writeLong(this.time);
        }

        public static final Creator<FullScreen> CREATOR = new Creator<FullScreen>() {
            @Override
            public FullScreen createFromParcel(Parcel in) {
                return new FullScreen(in);
            }

            @Override
            public FullScreen[] newArray(int size) {
                return new FullScreen[size];
            }
        };
    }
}
