/*
 * Static helpers that decide when an update applies and when its dialog may show. They compare the
 * installed version code with a remote one, rate-limit the dialog through a timestamp stored in
 * the "update" preferences, and locate and validate the downloaded APK.
 */
package com.sysator.cicada.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.sysator.cicada.CicadaApp;
import com.sysator.cicada.base.provider.CommonConfigProvider;

import java.io.File;
import java.util.Calendar;

public class UpdateTimeUtils {

    /**
     * 当前版本比远程版本低一些
     */
    public static boolean shouldShowUpdate(int remoteVersionCode) {
        return getVersionCode() < remoteVersionCode;
    }

    /**
     * Returns 0 if the package lookup fails, which makes any positive remote code count as newer.
     */
    public static int getVersionCode() {
        Context context = CicadaApp.getMyApplicationContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true once the current time has passed dialog_time, then pushes dialog_time forward
     * in 7-day steps until it lies in the future. On first use (stored -1), it returns true and
     * stores next week's midnight.
     */
    static boolean shouldShowDialog() {
        Context context = CicadaApp.getMyApplicationContext();
        final SharedPreferences preferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        long dialogTime = preferences.getLong("dialog_time", -1);
        Calendar calendar = Calendar.getInstance();
        if (dialogTime < 0) {
            // 当天 00:00:00
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            // With dialog_time T and now at T+10 days, T+7 is not past now, so T+14 is stored and
            // the call returns true.
            calendar.setTimeInMillis(dialogTime);
        }
        boolean shouldShow = System.currentTimeMillis() > dialogTime;
        if (shouldShow) {
            // 7 天后
            do {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            } while (calendar.getTimeInMillis() <= System.currentTimeMillis());
            preferences.edit().putLong("dialog_time", calendar.getTimeInMillis()).apply();
        }
        return shouldShow;
    }

    public static String getFilePath(int versionCode) {
        String directory = CicadaApp.getMyApplicationContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        // The path depends only on the version code, so each version has a single APK file under
        // the app's Downloads files directory.
        return directory + "/temp/" + "fachan-" + versionCode + ".apk";
    }

    public static boolean installEnable(int versionCode) {
        // The stored info must read "<versionCode>__<length>", e.g. "42__1048576". Install is
        // enabled only when the code matches, is newer than the installed one, and the file on
        // disk has exactly that length. A partial download is therefore rejected, and a missing
        // file has length 0.
        String info = CommonConfigProvider.get().getUpdateInfo();
        String[] models = info.split("__");
        File file = new File(getFilePath(versionCode));
        return models.length == 2
                && TextUtils.equals(models[0], Integer.toString(versionCode))
                && UpdateTimeUtils.shouldShowUpdate(versionCode)
                && TextUtils.equals(models[1], Long.toString(file.length()));
    }
}
