/*
 * Provides two LoaderManager callback classes that query the MediaStore Files table on external
 * storage. DocumentLoadCallbacks selects files by one or two caller-given mime types, newest
 * modification first, turns each row into a Document and hands the list to a DocumentCallback.
 * DocumentSetLoadCallbacks queries seven office and PDF mime types. Below Android Q it builds a
 * grouped count query; from Q on, its loader counts rows per storage bucket in the background and
 * returns a merged cursor with an "All" row first. The query, the background step and the parsing
 * all branch on beforeAndroidTen, so they must be changed together.
 */
package com.branezo.media_store_helper.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.branezo.media_store_helper.entry.Album;
import com.branezo.media_store_helper.entry.Document;
import com.branezo.media_store_helper.entry.DocumentSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link androidx.loader.app.LoaderManager.LoaderCallbacks} for getting documents and document sets from the media store.
 */
public class DocumentLoader {

    /**
     * Loads single documents for a fixed mime-type array: the LoaderManager calls onCreateLoader,
     * then onLoadFinished with the cursor, and onLoaderReset when it discards the loader.
     */
    public static class DocumentLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * A unique LOADER_ID
         */
        public static final int LOADER_ID = DocumentLoadCallbacks.class.hashCode();
        /**
         * The context to use by LoaderManager.
         */
        private Context context;
        /**
         * The mime type of the document need to load.
         */
        private String[] mimeType;
        /**
         * Callback to notify load result.
         */
        private DocumentCallback callback;

        /**
         * The selection built later has one placeholder, or two when the array has exactly two
         * entries, so the array length must match that count.
         */
        public DocumentLoadCallbacks(Context context, String[] mimeType, DocumentCallback callback) {
            this.context = context;
            this.mimeType = mimeType;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            final String[] projection = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE};

            String selection = "mime_type=? ";
            String[] selectionArgs;
            // Example: {"application/pdf", "application/msword"} gives "mime_type=? or mime_type=?
            // " with both strings bound in order; any other length keeps one placeholder, which
            // fits only a one-entry array.
            if (this.mimeType.length == 2) {
                selection += "or mime_type=? ";
            }
            selectionArgs = this.mimeType;

            // Newest modification first, and the resulting list keeps that order.
            String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

            // Queries the whole external Files table, not just the images or video tables.
            return new CursorLoader(
                    context,
                    MediaStore.Files.getContentUri("external"),
                    projection,
                    selection,
                    selectionArgs,
                    orderBy);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A missing or empty result still reaches the callback, as an empty list, so callers
            // never get null from here.
            if (cursor == null || cursor.getCount() == 0) {
                if (callback != null) {
                    callback.onDocumentLoaded(new ArrayList<Document>());
                }
                return;
            }

            ArrayList<Document> documents = new ArrayList<>();
            // The cursor is moved before the first row, so moveToNext visits every row in query
            // order.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on each row, so projection order doesn't
                // matter, but every column read here must be in the projection above.
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String dispayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                long lastModifyTime = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                documents.add(new Document(id, data, dispayName, lastModifyTime, size, mimeType));
            }
            // The callback is optional; when it is null the loaded list is dropped.
            if (callback != null) {
                callback.onDocumentLoaded(documents);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Cancels any background load still running when the LoaderManager resets this loader.
            loader.cancelLoad();
        }
    }

    /**
     * Loads per-category document counts; the shape of the query, the cursor built in
     * loadInBackground and the reading in onLoadFinished all differ before and from Android Q.
     */
    public static class DocumentSetLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Comes from the identity hash of the class object, so the value can differ from one
         * process run to the next.
         */
        public static final int LOADER_ID = DocumentSetLoadCallbacks.class.hashCode();
        /**
         * The context to use by LoaderManager.
         */
        private Context context;
        /**
         * Callback to notify load result.
         */
        private DocumentSetCallback callback;

        public DocumentSetLoadCallbacks(Context context, DocumentSetCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            String selection;

            // Inside this branch beforeAndroidTen() is true, so the inner conditionals always add
            // the seventh placeholder and the GROUP BY text, never the "mime_type= ?" part. The
            // CASE maps each OpenXML type onto the older type of its family, so a .docx row
            // (wordprocessingml) is grouped under application/msword, and every other matching row
            // falls under application/pdf.
            if (beforeAndroidTen()) {
                selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or "
                        + (beforeAndroidTen() ? "" : "mime_type= ?")
                        + (beforeAndroidTen() ? "mime_type=?"
                        + ") GROUP BY ( CASE mime_type " +
                        "WHEN 'application/msword' THEN 'application/msword' " +
                        "WHEN 'application/vnd.openxmlformats-officedocument.wordprocessingml.document' THEN 'application/msword' " +
                        "WHEN 'application/vnd.ms-excel' THEN 'application/vnd.ms-excel' " +
                        "WHEN 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet' THEN 'application/vnd.ms-excel' " +
                        "WHEN 'application/mspowerpoint' THEN 'application/mspowerpoint' " +
                        "WHEN 'application/vnd.openxmlformats-officedocument.presentationml.presentation' THEN 'application/mspowerpoint' " +
                        "ELSE 'application/pdf' " +
                        "END" : "");
            } else {
                // From Q on, only the plain seven-type filter is used, and grouping happens in
                // loadInBackground instead.
                selection = SELECTION_29;
            }

            // Argument order must follow the placeholders: seven mime types before Q, or the three
            // seven entries of SELECTION_ARGS for the seven ? in SELECTION_29.
            String[] selectionArgs = beforeAndroidTen() ? new String[]{
                    DocumentLoader.MIME_TYPE_DOC,//Microsoft Word (.doc, .dot)
                    DocumentLoader.MIME_TYPE_DOCX,//Microsoft Word (OpenXML)(.docx,.dotx)
                    DocumentLoader.MIME_TYPE_XLS,//Microsoft Excel (.xls, .xlt)
                    DocumentLoader.MIME_TYPE_XLSX,//Microsoft Excel (OpenXML)(.xlsx,.xltx)
                    DocumentLoader.MIME_TYPE_PPT,//Microsoft PowerPoint (.ppt, .pot, .pps)
                    DocumentLoader.MIME_TYPE_PPTX,//Microsoft PowerPoint (OpenXML)(.pptx,.potx,.ppsx)
                    DocumentLoader.MIME_TYPE_PDF
            } : SELECTION_ARGS;

            // Before Q the projection is the mime type plus COUNT(*), so each grouped row carries
            // a category and its file count; from Q on it is PROJECTION_29 with the bucket
            // columns. No sort order is given.
            CursorLoader loader = new CursorLoader(context,
                    MediaStore.Files.getContentUri("external"),
                    beforeAndroidTen() ? new String[]{MediaStore.Files.FileColumns.MIME_TYPE, "COUNT(*)"} : PROJECTION_29,
                    selection,
                    selectionArgs,
                    null) {
                @Override
                public Cursor loadInBackground() {
                    // Runs on the loader's worker thread: the base query runs first, and its rows
                    // are post-processed below.
                    Cursor cursor = super.loadInBackground();
                    MatrixCursor allAlbum = new MatrixCursor(COLUMNS);
                    // Before Q the grouped cursor goes back unchanged.
                    if (beforeAndroidTen()) {
                        return cursor;
                    }
                    // count the entries of each bucket
                    Map<Long, Long> countMap = new HashMap<>();
                    // The first pass counts rows per BUCKET_ID. For example, three matching rows
                    // in bucket 42 and one in bucket 7 give {42=3, 7=1}.
                    if (null != cursor) {
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                            Long aCount = countMap.get(id);
                            if (null == aCount) {
                                aCount = 1L;
                            } else {
                                aCount++;
                            }
                            countMap.put(id, aCount);
                        }
                    }

                    MatrixCursor albums = new MatrixCursor(COLUMNS);
                    Uri thumnailUri = null;
                    int allPics = 0;
                    // The second pass starts again at the first row, because the counting pass
                    // left the cursor past the end. The first row's URI becomes the cover of the
                    // All row.
                    if (cursor != null && cursor.moveToFirst()) {
                        thumnailUri = getFileUri(cursor);
                        //加载相册列表
                        Set<Long> buckets = new HashSet<>();
                        do {
                            Long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                            // Only the first row seen for each bucket adds a row, so each bucket
                            // appears once, with that row's id, mime type and URI as its cover.
                            if (!buckets.contains(bucketId)) {
                                String id = Long.toString(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                                bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                                String dispalyName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                                Uri uri = getFileUri(cursor);
                                // Not null here, because the first pass counted every bucket of
                                // this same cursor.
                                Long count = countMap.get(bucketId);
                                albums.addRow(new String[]{
                                        id,
                                        Long.toString(bucketId),
                                        dispalyName,
                                        mimeType,
                                        uri.toString(),
                                        String.valueOf(count)});
                                buckets.add(bucketId);
                                // allPics adds up the per-bucket counts, so with the example above
                                // it ends at 4, the total number of matching files.
                                allPics += count;
                            }
                        } while (cursor.moveToNext());
                    }
                    // The All row uses ALBUM_ID_ALL as both id and bucket id, has no mime type,
                    // and has a null URI when the query returned no rows; the values follow the
                    // order of COLUMNS.
                    allAlbum.addRow(new String[]{DocumentLoader.ALBUM_ID_ALL, ALBUM_ID_ALL, ALBUM_NAME_ALL, null, thumnailUri == null ? null : thumnailUri.toString(), String.valueOf(allPics)});
                    if (null != cursor) {
                        // The source cursor is closed here because only the matrix cursors are
                        // returned.
                        cursor.close();
                    }
                    // The All row always comes first in the merged result, even when no bucket
                    // rows follow it.
                    return new MergeCursor(new Cursor[]{allAlbum, albums});
                }
            };

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty or missing result gives the callback an empty list.
            if (cursor == null || cursor.getCount() == 0) {
                if (callback != null) {
                    callback.onDocumentSetLoaded(new ArrayList<DocumentSet>());
                }
                return;
            }
            // A cursor delivered again has been read to its end already.
            cursor.moveToPosition(-1);

            // From Q on, each merged row is read by the names of the MatrixCursor columns,
            // including COLUMN_URI and COLUMN_COUNT.
            if (!beforeAndroidTen()) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    String cover = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
                    int count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));

                    // A null cover, as on the All row when nothing matched, is parsed as an empty
                    // string; getPath keeps only the path part of the content URI.
                    new Album(id, album, Uri.parse(cover == null ? "" : cover).getPath(), count);
                }
            }

            // Reads by position: column 0 is the mime type and column 1 the count, as in the pre-Q
            // projection. The loop goes on from wherever the previous loop left the cursor.
            ArrayList<DocumentSet> documents = new ArrayList<>();
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                int count = cursor.getInt(1);
                documents.add(new DocumentSet(mimeType, count));
            }

            if (callback != null) {
                callback.onDocumentSetLoaded(documents);
            }
        }

        /**
         * No cursor data is kept here, so reset has nothing to release.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    //Microsoft Word (OpenXML)(.docx,.dotx)
    public static final String MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    //Microsoft Excel (OpenXML)(.xlsx,.xltx)
    public static final String MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";


    //pdf文件 才是以pdf为后缀的文档
    public static final String MIME_TYPE_PDF = "application/pdf";


    //Microsoft PowerPoint (.ppt, .pot, .pps)
    public static final String MIME_TYPE_PPT = "application/mspowerpoint";
    //Microsoft PowerPoint (OpenXML)(.pptx,.potx,.ppsx)
    public static final String MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    //Microsoft Excel (.xls, .xlt)
    public static final String MIME_TYPE_XLS = "application/vnd.ms-excel";
    //Microsoft Word (.doc, .dot)
    public static final String MIME_TYPE_DOC = "application/msword";

    /**
     * Name of the All row; ALBUM_ID_ALL, next, is the string "-1".
     */
    public static final String ALBUM_NAME_ALL = "All";
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    /**
     * Column names of the MatrixCursor rows built in loadInBackground; COLUMN_URI and COLUMN_COUNT
     * are public so readers of that cursor can look them up.
     */
    public static final String COLUMN_COUNT = "count";
    private static final String COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name";
    public static final String COLUMN_URI = "uri";
    private static final String COLUMN_BUCKET_ID = "bucket_id";
    /**
     * The order must match the String arrays passed to addRow: id, bucket id, bucket name, mime
     * type, URI, count.
     */
    private static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            COLUMN_BUCKET_ID,
            COLUMN_BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            COLUMN_URI,
            COLUMN_COUNT};
    /**
     * The Q+ projection must include _ID, BUCKET_ID, BUCKET_DISPLAY_NAME and MIME_TYPE, since
     * loadInBackground and getFileUri read them.
     */
    private static final String[] PROJECTION_29 = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE};
    /**
     * One type per placeholder in SELECTION_29. The placeholders are OR'd equalities, so their
     * order changes nothing, but there must be exactly seven.
     */
    private static final String[] SELECTION_ARGS = {
            DocumentLoader.MIME_TYPE_DOC,//Microsoft Word (.doc, .dot)
            DocumentLoader.MIME_TYPE_DOCX,//Microsoft Word (OpenXML)(.docx,.dotx)
            DocumentLoader.MIME_TYPE_XLS,//Microsoft Excel (.xls, .xlt)
            DocumentLoader.MIME_TYPE_XLSX,//Microsoft Excel (OpenXML)(.xlsx,.xltx)
            DocumentLoader.MIME_TYPE_PPT,//Microsoft PowerPoint (.ppt, .pot, .pps)
            DocumentLoader.MIME_TYPE_PPTX,//Microsoft PowerPoint (OpenXML)(.pptx,.potx,.ppsx)
            DocumentLoader.MIME_TYPE_PDF
    };

    /**
     * Seven placeholders; SIZE>0 leaves out zero-length files.
     */
    private static final String SELECTION_29 = "(" +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MIME_TYPE + "=?" +
            ") AND " + MediaStore.Files.FileColumns.SIZE + ">0";

    /**
     * Picks rows of one media type whose mime type is image/gif and whose size is positive; the
     * two arguments come in that order.
     */
    private static final String SELECTION_FOR_SINGLE_MEDIA_GIF_TYPE_29 =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND " + MediaStore.Files.FileColumns.SIZE + ">0"
            + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
    /**
     * Example: mediaType 1 gives {"1", "image/gif"}, matching the two placeholders above.
     */
    private static String[] getSelectionArgsForSingleMediaGifType(int mediaType) {
        return new String[]{String.valueOf(mediaType), "image/gif"};
    }

    /**
     * Builds a content URI from the row's _ID. Image mime types use the Images table, video ones
     * the Video table, and anything else, including a null mime type, the external Files table;
     * for example, id 15 with application/pdf gives the Files URI with /15 appended.
     */
    private static Uri getFileUri(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        Uri contentUri;
        if (mimeType != null && mimeType.startsWith("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType != null && mimeType.startsWith("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Q is API level 29; every before-Q or from-Q branch in this file goes through this check.
     */
    static boolean beforeAndroidTen() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * onLoadFinished always passes a non-null list, which is empty when nothing matched.
     */
    public interface DocumentCallback {
        void onDocumentLoaded(ArrayList<Document> documents);
    }

    /**
     * Given a non-null list, which is empty when the cursor is missing or has no rows.
     */
    public interface DocumentSetCallback {
        void onDocumentSetLoaded(ArrayList<DocumentSet> documentSets);
    }
}
