/*
 * Carries one document row of the media store (id, path, display name, modification time in
 * seconds, size and MIME type) as an immutable Parcelable, so it can travel in a Bundle or an
 * Intent.
 */
package com.branezo.media_store_helper.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document file of the media store; modifiedDate is in seconds.
 */
public class Document implements Parcelable {
    private final String id;
    private final String path;
    private final String displayName;
    private final long modifiedDate;
    private final long size;
    private final String mimeType;

    public Document(String id, String path, String displayName, long modifiedDate, long size, String mimeType) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.modifiedDate = modifiedDate;
        this.size = size;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the parcel layout. createFromParcel reads the fields back in
        // exactly this order, so adding or moving a field means changing both places.
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(modifiedDate);
        dest.writeLong(size);
        dest.writeString(mimeType);
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order and the
            // constructor's parameter order.
            return new Document(in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString());
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
