// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** No push host here: register succeeds with a per-process device id, aliases are kept in memory. */
public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> aliases = new LinkedHashSet<>();
    private Context context;

    public void register(Context context, CommonCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        callback.onSuccess(deviceId);
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        callback.onSuccess(alias);
    }

    public void listAliases(CommonCallback callback) {
        String list;
        synchronized (this) {
            list = TextUtils.join(",", aliases);
        }
        callback.onSuccess(list);
    }

    public synchronized void removeAlias(String alias, CommonCallback callback) {
        aliases.remove(alias);
        callback.onSuccess(alias);
    }

    public void clearNotifications() {
        if (context != null)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** The host's side: hands a notification (extras as a JSON object) to the app's MessageReceivers, as the channel does. */
    public void deliverNotification(String title, String summary, String extraMapJson) throws Exception {
        for (ActivityInfo r : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers)
            if (MessageReceiver.class.isAssignableFrom(Class.forName(r.name)))
                context.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION).setClassName(context, r.name)
                        .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extraMapJson));
    }
}
