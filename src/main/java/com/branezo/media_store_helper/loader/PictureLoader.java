/*
 * Queries the media store's external images table through the androidx loader framework and turns
 * the resulting cursor into model objects. AlbumLoadCallbacks groups the images by bucket into
 * Album objects. PictureLoadCallbacks lists the images of one bucket, or of all buckets, as
 * Picture objects. Both share one column list, sort newest first and hand their result to a
 * callback interface once the loader delivers a cursor.
 */
package com.branezo.media_store_helper.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.branezo.media_store_helper.entry.Album;
import com.branezo.media_store_helper.entry.Picture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link LoaderManager.LoaderCallbacks} for the albums of the media store and the pictures of one
 * album, newest first.
 */
public class PictureLoader {

    /**
     * Both loaders ask for these five columns. Every getColumnIndex call below names one of them,
     * and a column dropped here would make that index -1.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Sorts newest added first; AlbumLoadCallbacks relies on this order to pick each album's
     * cover.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    /**
     * Loads the albums, each with its newest picture as cover and its picture count; the pictures
     * themselves are left to {@link PictureLoadCallbacks}.
     */
    public static class AlbumLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public static final int LOADER_ID = AlbumLoadCallbacks.class.hashCode();
        private final Context context;
        private final AlbumCallback callback;

        public AlbumLoadCallbacks(Context context, AlbumCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // LinkedHashMap keeps buckets in the order their first row appears. Under ORDER, that
            // is the order of each bucket's newest image, so the album with the most recent
            // picture comes first.
            Map<String, Album> albums = new LinkedHashMap<>();
            // A cursor delivered again has been read to its end already.
            if (cursor != null) cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                Album album = albums.get(bucketId);
                // A bucket's first row is its newest image, so its path becomes the cover. For
                // example, rows from buckets A, B, A give album A with count 2 and the first A
                // path as cover, then B with count 1.
                if (album == null) {
                    album = new Album(bucketId, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), 0);
                    albums.put(bucketId, album);
                }
                album.setCount(album.getCount() + 1);
            }
            // A null cursor still reports, with an empty list.
            if (callback != null) callback.onAlbumLoaded(new ArrayList<>(albums.values()));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /** Loads the pictures of one album, or of all albums when the album id is null. */
    public static class PictureLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public static final int LOADER_ID = PictureLoadCallbacks.class.hashCode();
        private final Context context;
        private final String albumId;
        private final PictureCallback callback;

        public PictureLoadCallbacks(Context context, String albumId, PictureCallback callback) {
            this.context = context;
            this.albumId = albumId;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A null id leaves out the selection and loads all images. Otherwise the id is bound
            // to the ? placeholder instead of being written into the SQL text.
            return albumId == null
                    ? new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER)
                    : new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, ORDER);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            ArrayList<Picture> pictures = new ArrayList<>();
            // A cursor delivered again has been read to its end already.
            if (cursor != null) cursor.moveToPosition(-1);
            while (cursor != null && cursor.moveToNext()) {
                // Each row becomes a Picture in cursor order, so the list runs newest first.
                pictures.add(new Picture(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))));
            }
            if (callback != null) callback.onPictureLoaded(pictures);
        }

        /**
         * Results are copied out of the cursor in onLoadFinished and nothing here keeps it, so a
         * reset has nothing to drop.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    public interface AlbumCallback {
        void onAlbumLoaded(ArrayList<Album> albums);
    }

    public interface PictureCallback {
        void onPictureLoaded(ArrayList<Picture> pictures);
    }
}
