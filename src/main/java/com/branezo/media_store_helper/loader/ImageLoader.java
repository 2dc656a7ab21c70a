/*
 * Loads JPEG and PNG images from the MediaStore images table, plus GIF when filterGif is false,
 * newest added first, and groups them into albums by bucket id. onLoadFinished skips rows whose
 * path is empty or missing on disk and asks the media scanner to rescan those paths. It adds a
 * Picture for each remaining row to its bucket's Album, then sets each album's count and delivers
 * the list to an AlbumCallback. Albums with an empty name are left out, and one album matched by a
 * fixed name is moved to the front.
 */
package com.branezo.media_store_helper.loader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.branezo.media_store_helper.entry.Album;
import com.branezo.media_store_helper.entry.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link LoaderManager.LoaderCallbacks} for getting albums and pictures inside them.
 */
public class ImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;
    private AlbumCallback callback;
    /**
     * Nothing in this class sets it to false, so only JPEG and PNG are queried.
     */
    private boolean filterGif = true;

    public ImageLoader(Context context, AlbumCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Sorted by DATE_ADDED descending; onLoadFinished relies on this to make each bucket's
        // first picture its cover.
        return new CursorLoader(context, getScanUri(), getProjection(), getSelection(), getSelectionArgs(), MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    private Uri getScanUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private String[] getProjection() {
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN};
    }

    private String getSelection() {
        String selection;
        // The placeholder count must equal the length of getSelectionArgs for the same filterGif
        // value: two when GIFs are filtered out, three otherwise.
        if (filterGif) {
            selection =
                    MediaStore.Images.Media.MIME_TYPE + "=? " +
                            "or " +
                            MediaStore.Images.Media.MIME_TYPE + "=?";
        } else {
            selection =
                    MediaStore.Images.Media.MIME_TYPE + "=? " +
                            "or " +
                            MediaStore.Images.Media.MIME_TYPE + "=? " +
                            "or " +
                            MediaStore.Images.Media.MIME_TYPE + "=?";
        }
        return selection;
    }

    private String[] getSelectionArgs() {
        if (filterGif) {
            return new String[]{
                    "image/jpeg",
                    "image/png",};
        } else {
            return new String[]{
                    "image/jpeg",
                    "image/png",
                    "image/gif",};
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor albumCursor) {
        if (albumCursor == null || albumCursor.getCount() == 0) {
            if (callback != null) {
                callback.onAlbumLoaded(new ArrayList<Album>(0));
            }
            return;
        }
        // use a map<albumId,Album> to reduce find nearest time
        //使用一个map<albumId,Album>减少查找时间
        final Map<Integer, Album> albumNodeMap = new HashMap<>();
        final ArrayList<Album> albumArrayList = new ArrayList<>();

        // Rewinds a cursor that was already read, for example when the same result is delivered
        // again.
        if (!albumCursor.isBeforeFirst()) {
            albumCursor.moveToPosition(-1);
        }

        while (albumCursor.moveToNext()) {
            String imagePath = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File image = new File(imagePath == null ? "" : imagePath);
            // A null path becomes an empty File so that Uri.fromFile still gets a value. The scan
            // request asks the platform to update its record for that path, and the row is left
            // out of every album.
            if (TextUtils.isEmpty(imagePath) || !image.exists()) {
                // 更新扫描的malformed image,不纳入显示层
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
                continue;
            }

            int id = albumCursor.getInt(albumCursor.getColumnIndex(MediaStore.Images.Media._ID));
            String pictureMimeType = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            // Read as int and boxed, so it can key the album map.
            Integer albumId = albumCursor.getInt(albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String albumName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            Picture picture = new Picture(id, imagePath, pictureMimeType);

            // Only the first picture met in each bucket, the newest by the sort order, becomes the
            // cover, through the three-argument Album constructor.
            if (!albumNodeMap.containsKey(albumId)) {
                // cursor is in date desc order,so the first picture is the latest ones,so use it as the cover of the album
                Album albumItem = new Album();
                albumItem.setCover(imagePath);
                albumItem.setName(albumName);
                albumItem.setId(albumId.toString());
                albumNodeMap.put(albumId, new Album(albumId.toString(), albumName, imagePath));
            }
            // Pictures keep cursor order within each album, newest first.
            albumNodeMap.get(albumId).getPictures().add(picture);
        }

        Album specialItem = null;
        // HashMap iteration order is unspecified, so apart from the special album, album order in
        // the result is not stable.
        for (Map.Entry<Integer, Album> albumEntry : albumNodeMap.entrySet()) {
            try {
                Album albumItem = albumEntry.getValue();
                // The count is the number of kept pictures, after missing files were skipped.
                albumItem.setCount(albumItem.getPictures().size());
                // Albums with a null or empty name are left out of the result.
                if (!TextUtils.isEmpty(albumItem.getName())) {
                    // move this special album to the top of the list
                    if (albumItem.getName().equals("\u6cd5\u8749")) {
                        specialItem = albumItem;
                    } else {
                        albumArrayList.add(albumItem);
                    }
                }
            } catch (Exception e) {
                // An exception for one album is printed and that album is skipped; the rest still
                // load.
                e.printStackTrace();
            }
        }
        // The album matched by that fixed name goes to index 0, and all others follow it.
        if (specialItem != null) {
            albumArrayList.remove(specialItem);
            albumArrayList.add(0, specialItem);
        }

        if (callback != null) {
            callback.onAlbumLoaded(albumArrayList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Stops loading when the LoaderManager resets this loader.
        loader.stopLoading();
    }

    /**
     * Always given a non-null list, which is empty when nothing matched.
     */
    public interface AlbumCallback {
        void onAlbumLoaded(ArrayList<Album> albums);
    }
}
