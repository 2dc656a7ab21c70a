/*
 * Launches the system package installer for a downloaded APK and reads DownloadManager state. Both
 * install methods build an ACTION_VIEW intent with the APK MIME type and grant read access to the
 * target Uri. They start it from the application context only when some activity resolves it. The
 * download-id variant falls back to resolving the stored file path through getRealFilePath and
 * retrying with a Uri from UtilKt.getUriForFile. getDownloadStatus separately reads a download's
 * status column.
 */
package com.sysator.cicada.update;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sysator.cicada.tools.calculator.UtilKt;
import com.sysator.cicada.utils.LogUtils;

import java.io.File;

public class APKInstaller {

    /**
     * 安装apk
     *
     * @param context Context
     * @param path    安装包文件路径
     */
    public static void install(Context context, String path) {
        if (context == null) return;
        Context myContext = context.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from the application context rather than from an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = UtilKt.getUriForFile(context, new File(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer runs in another app, so it can read the content Uri only through this
        // grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when nothing handles the intent; in that case the failure is only logged.
        if (intent.resolveActivity(myContext.getPackageManager()) != null) {
            myContext.startActivity(intent);
        } else {
            LogUtils.e("UpdateBroadcastReceiver", "intent is invalid");
        }
    }

    /**
     * 安装apk
     *
     * @param context    Context
     * @param downloadId 下载id
     */
    public static void install(Context context, long downloadId) {
        if (context == null) return;
        Context myContext = context.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";
        DownloadManager downloadManager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = null;
        if (downloadManager != null) {
            // Gives the Uri DownloadManager assigned to the finished download, or null when there
            // is no successfully downloaded file for that id.
            downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //8.0的授权方式：添加Intent.FLAG_GRANT_READ_URI_PERMISSION Flag同时指定content://格式（DownloadManager都已经帮我们生成好了）
        intent.setDataAndType(downloadUri, type);
        if (intent.resolveActivity(myContext.getPackageManager()) != null) {
            myContext.startActivity(intent);
        } else if (downloadUri != null) {
            String path = getRealFilePath(myContext, downloadUri);
            if (path != null) {
                intent.setDataAndType(UtilKt.getUriForFile(myContext, new File(path)), type);
            }
            if (intent.resolveActivity(myContext.getPackageManager()) != null) {
                myContext.startActivity(intent);
            } else {
                LogUtils.e("UpdateBroadcastReceiver", "second intent is invalid");
            }
        } else {
            LogUtils.e("UpdateBroadcastReceiver", "intent is invalid");
        }
    }

    /**
     * Maps a Uri to a filesystem path. File and scheme-less Uris give their path directly, and
     * content Uris are queried for the MediaStore data column. Any other scheme, a missing column
     * or an empty cursor returns null.
     */
    private static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns the DownloadManager STATUS_* value for the download, or -1 when the context is null,
     * the service or cursor is unavailable, or no row matches the id.
     */
    public static int getDownloadStatus(final Context context, long downloadId) {
        if (context == null) return -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            c = downloadManager.query(query);
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // Closing in finally means the early return inside the try still releases the
                // cursor.
                c.close();
            }
        }
        return -1;
    }
}
