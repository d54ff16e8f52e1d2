/*
 * Parcelable container for two nested Parcelables, Gpm and Adfox. Gpm holds a server string and a
 * list of Data entries. Each layer writes its fields and reads them back in the same order, and
 * nested objects are rebuilt through their own CREATOR. Any change to a field list must be made in
 * both the Parcel constructor and writeToParcel of the same class, or every later value is read
 * from the wrong place.
 */
package tv.federal.data.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Stats implements Parcelable {

    private final Gpm gpm;

    private final Adfox adfox;

    /**
     * gpm is read before adfox to match writeToParcel. readParcelable returns null where
     * writeParcelable wrote a null, so either field can be null after restore.
     */
    protected Stats(Parcel in) {
        this.gpm = in.readParcelable(Gpm.class.getClassLoader());
        this.adfox = in.readParcelable(Adfox.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Adfox getAdfox() {
        return adfox;
    }

    public Gpm getGpm() {
        return gpm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.gpm, flags);
        dest.writeParcelable(this.adfox, flags);
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    /**
     * Pairs a server string with Data entries. The list is written with writeTypedList and rebuilt
     * with createTypedArrayList through Data.CREATOR, which yields null when a null list was
     * written.
     */
    public static class Gpm implements Parcelable {

        private String server;

        private List<Data> data;

        protected Gpm(Parcel in) {
            this.server = in.readString();
            this.data = in.createTypedArrayList(Data.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<Data> getData() {
            return data;
        }

        public String getServer() {
            return server;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.server);
            dest.writeTypedList(data);
        }

        /**
         * One Data entry holds five ints followed by two strings.
         */
        public static class Data implements Parcelable {

            private int id;
            private int catid;
            private int vcid;
            private int vcver;
            private int dvtp;

            private String accountName;
            private String tmsecName;

            /**
             * The five ints must stay ahead of the two strings in both this constructor and
             * writeToParcel; reading a string where an int was written would shift every later
             * value.
             */
            protected Data(Parcel in) {
                this.id = in.readInt();
                this.catid = in.readInt();
                this.vcid = in.readInt();
                this.vcver = in.readInt();
                this.dvtp = in.readInt();
                this.accountName = in.readString();
                this.tmsecName = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getAccountName() {
                return accountName;
            }

            public int getCatid() {
                return catid;
            }

            public int getDvtp() {
                return dvtp;
            }

            public int getId() {
                return id;
            }

            public String getTmsecName() {
                return tmsecName;
            }

            public int getVcid() {
                return vcid;
            }

            public int getVcver() {
                return vcver;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeInt(this.catid);
                dest.writeInt(this.vcid);
                dest.writeInt(this.vcver);
                dest.writeInt(this.dvtp);
                dest.writeString(this.accountName);
                dest.writeString(this.tmsecName);
            }

            /**
             * Used by Gpm's createTypedArrayList to build each list element from the parcel.
             */
            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };
        }

        /**
         * Found by readParcelable when Stats restores its gpm field.
         */
        public static final Creator<Gpm> CREATOR = new Creator<Gpm>() {
            @Override
            public Gpm createFromParcel(Parcel in) {
                return new Gpm(in);
            }

            @Override
            public Gpm[] newArray(int size) {
                return new Gpm[size];
            }
        };
    }

}
