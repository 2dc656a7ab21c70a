/*
 * Holds one document category: a mime type, a count of matching files, and an optional list of
 * Document entries, and carries all three through an Android Parcel. Equality and hash code depend
 * on the mime type alone, so two sets with the same mime type but different counts or lists are
 * equal and collapse to one entry in a hash set or map. The parcel constructor reads the fields in
 * the order writeToParcel writes them: mime type, then count, then the typed list.
 */
package com.branezo.media_store_helper.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class is a container of document set.
 */
public class DocumentSet implements Parcelable, Comparable<String> {

    /**
     * the mime type of documents inside
     */
    private String mimeType;

    /**
     * numbers of the documents with same mime type
     */
    private int count;

    /**
     * the documents
     */
    private ArrayList<Document> documents;

    /**
     * Leaves documents null; it is filled only by setDocuments or by the parcel constructor.
     */
    public DocumentSet(String mimeType, int count) {
        this.mimeType = mimeType;
        this.count = count;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    @Override
    public int compareTo(String o) {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentSet that = (DocumentSet) o;

        // A null mime type equals only another null mime type; count and documents play no part.
        return mimeType != null ? mimeType.equals(that.mimeType) : that.mimeType == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: both use only the mime type, with 0 standing for a null one.
        return mimeType != null ? mimeType.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DocumentSet{" +
                "mimeType='" + mimeType + '\'' +
                ", count=" + count +
                ", documents=" + documents +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mimeType);
        dest.writeInt(this.count);
        // writeTypedList accepts a null list, and createTypedArrayList then gives null back, so a
        // set without documents comes back with null documents.
        dest.writeTypedList(this.documents);
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping any two would misread the parcel.
     */
    protected DocumentSet(Parcel in) {
        this.mimeType = in.readString();
        this.count = in.readInt();
        this.documents = in.createTypedArrayList(Document.CREATOR);
    }

    /**
     * Lets the platform rebuild DocumentSet objects and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<DocumentSet> CREATOR = new Parcelable.Creator<DocumentSet>() {
        @Override
        public DocumentSet createFromParcel(Parcel source) {
            return new DocumentSet(source);
        }

        @Override
        public DocumentSet[] newArray(int size) {
            return new DocumentSet[size];
        }
    };
}
