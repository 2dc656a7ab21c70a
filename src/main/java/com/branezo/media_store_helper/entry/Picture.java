/*
 * An immutable Parcelable record of one media store image: its row id, file path and MIME type, as
 * PictureLoader reads them.
 */
package com.branezo.media_store_helper.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the media store.
 */
public class Picture implements Parcelable {
    private final int id;
    private final String path;
    private final String mimeType;

    public Picture(int id, String path, String mimeType) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, string. createFromParcel reads the same sequence, and its
        // arguments are evaluated left to right in constructor order.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(mimeType);
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
