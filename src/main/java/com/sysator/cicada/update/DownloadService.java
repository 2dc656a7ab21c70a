/*
 * Downloads an update APK in a started service and hands it to APKInstaller. onStartCommand stores
 * the VersionBean from the intent and queues handleRequest on a single-thread executor, so
 * downloads run one at a time off the main thread. handleRequest streams the file to app storage
 * while showNotification and local broadcasts report progress. Failures go through sendError,
 * which deletes the partial file, broadcasts ACTION_ERROR and sets shouldRetry. The connectivity
 * receiver registered in onCreate then re-queues the download using the same version field once
 * the network is valid again.
 */
package com.sysator.cicada.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sysator.cicada.CicadaApp;
import com.sysator.cicada.R;
import com.sysator.cicada.base.provider.CommonConfigProvider;
import com.sysator.cicada.bean.VersionBean;
import com.sysator.cicada.personal.view.AboutActivity;
import com.sysator.cicada.utils.LogUtils;
import com.sysator.cicada.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    /**
     * Sent after each chunk with long extras "current" and "total" plus the target "path";
     * ACTION_ERROR carries no extras, and ACTION_SUCCESS carries the VersionBean under "version".
     */
    public static final String ACTION_PROGRESS = "com.sysator.cicada.contract.action.Progress";
    public static final String ACTION_ERROR = "com.sysator.cicada.contract.action.Error";
    public static final String ACTION_SUCCESS = "com.sysator.cicada.contract.action.Success";
    private VersionBean version;
    /**
     * Set by sendError and cleared by the connectivity receiver, so each failure permits one
     * automatic retry on a later valid-network broadcast.
     */
    private boolean shouldRetry;
    private BroadcastReceiver receiver;
    private NotificationChannel notificationChannel;
    private static final String NOTIFICATION_CHANNEL_ID = "com.sysator.fachan";
    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "fachan";
    /**
     * With one worker thread, a retry queued while a download is running waits for that download
     * to finish.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectivityReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no download and returns the default start result.
        if (intent == null) return super.onStartCommand(null, flags, startId);
        version = intent.getParcelableExtra("version");
        if (version == null) {
            // Without a "version" extra, an empty VersionBean is used, so the task still runs with
            // whatever defaults that bean holds.
            version = new VersionBean();
        }
        executorService.execute(this::handleRequest);
        // START_STICKY asks the system to recreate the service after it is killed; such restarts
        // can deliver the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // 50000 is the notification id shared with showNotification and the success path, so
            // this removes the download notification.
            notificationManager.cancel(50000);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Once the executor is shut down it accepts no new tasks; a download already running is
        // not stopped by this call.
        executorService.shutdown();
    }

    private void handleRequest() {
        // The file name embeds the version code, so code 12 gives "fachan-12.apk" in a "temp"
        // folder under the app's external Pictures directory.
        String fileName = "fachan-" + version.getVersionCode() + ".apk";
        File file = new File(CicadaApp.getMyApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/temp/" + fileName);
        // createFile removes any earlier copy so the download always starts from an empty file.
        createFile(file);
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(version.getUpdateUrl()).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            // Any status other than 200 goes to the error branch without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 20];
                    int read;
                    // getContentLength returns -1 when the server sends no length, and also for
                    // lengths above Integer.MAX_VALUE.
                    long count = 0, total = conn.getContentLength();
                    while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, read);
                        output.flush();
                        count += read;
                        // Progress is reported after every chunk of up to 20 KB, both in the
                        // notification and as a local broadcast; the long counts are cast to int
                        // for the notification.
                        showNotification((int) count, (int) total, ACTION_PROGRESS);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PROGRESS)
                                .putExtra("current", count).putExtra("total", total)
                                .putExtra("path", file.getAbsolutePath()));
                    }
                    // With an unknown length, the bytes received become the expected total, so the
                    // size check below only compares the file with what was written.
                    if (total < 0) total = count;
                    // A download is complete when the file size equals the declared length; for
                    // example, a declared 5000000 bytes against a 4980000-byte file goes to the
                    // error branch.
                    if (file.length() == total) {
                        // Stores the finished download as "versionCode__size", for example
                        // "12__5000000", under the "update_info" key.
                        CommonConfigProvider.get().update("update_info", version.getVersionCode() + "__" + total);
                        APKInstaller.install(getApplicationContext(), file.getPath());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SUCCESS).putExtra("version", version));
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(50000);
                        }
                    } else {
                        showNotification(0, 0, ACTION_ERROR);
                        sendError(file);
                    }
                    // stopSelf runs for both a complete and a size-mismatched download; the
                    // failure paths below do not stop the service, so the connectivity receiver
                    // stays registered for a retry.
                    stopSelf();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e("下载", "文件写入失败");
                    showNotification(0, 0, ACTION_ERROR);
                    sendError(file);
                } finally {
                    // Both streams are closed whichever way the copy ended, with close errors only
                    // printed.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendError(file);
                showNotification(0, 0, ACTION_ERROR);
                LogUtils.e("下载", "网络连接异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            showNotification(0, 0, ACTION_ERROR);
            LogUtils.e("下载", "URL异常" + version.getUpdateUrl());
            sendError(file);
        }
    }

    /**
     * Prepares an empty target file by deleting a stale one, creating missing parent directories,
     * then creating the file; an IOException is reported through sendError.
     */
    private void createFile(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            sendError(file);
        }
    }

    /**
     * Shared failure path: it arms the retry flag, removes the partial APK so no incomplete file
     * stays at the path, and tells local listeners the download failed.
     */
    private void sendError(File file) {
        shouldRetry = true;
        file.delete();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ERROR));
    }

    /**
     * Posts or replaces notification 50000 with either a progress bar or a failure title. On
     * Android O and later, notifications need a channel, so the low-importance channel is created
     * once on first use.
     */
    private void showNotification(int current, int total, String action) {
        NotificationManager notificationManager = null;
        NotificationCompat.Builder builder;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断安卓的版本是否大于等于O
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setVibrate(new long[]{0});
        } else {
            builder = new NotificationCompat.Builder(this);
            builder.setVibrate(new long[]{0});
        }
        Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        // Only ACTION_ERROR switches the ticker and title to the failure text; any other action
        // shows the downloading text.
        boolean isError = TextUtils.equals(action, ACTION_ERROR);
        Notification notification = builder
                .setWhen(System.currentTimeMillis())
                .setTicker(isError ? "下载失败" : "正在下载...")
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 1, new Intent(getApplicationContext(), AboutActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(isError ? "下载失败" : "正在下载...")
                .setLargeIcon(largeIcon)
                .setProgress(total, current, false)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();
        // FLAG_NO_CLEAR keeps the user from clearing the notification while the service keeps
        // updating it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (notificationManager != null) {
            // Posting under the same id every time replaces the previous notification instead of
            // stacking new ones.
            notificationManager.notify(50000, notification);
        }
    }

    /**
     * Listens for connectivity changes for the life of the service. A retry is queued only when a
     * failure has armed shouldRetry and NetworkUtils reports a usable network. The flag is cleared
     * first, so repeated broadcasts queue at most one retry per failure.
     */
    private void registerConnectivityReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (NetworkUtils.isNetworkValid() && shouldRetry) {
                        shouldRetry = false;
                        executorService.execute(DownloadService.this::handleRequest);
                    }
                }
            }
        };
        // This registration is undone in onDestroy, after which no retries are queued.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
