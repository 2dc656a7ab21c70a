// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dispatch by intent action; extras are Strings unless noted:
 * - ACTION_MESSAGE: "messageId", "title", "content", "traceInfo" -> onMessage;
 * - ACTION_NOTIFICATION: "title", "summary", "extraMap" (a JSON object) -> onNotification;
 * - ACTION_NOTIFICATION_OPENED: "title", "summary", "extraMap", int "notificationOpenType"
 *   (4 -> onNotificationClickedWithNoAction, else onNotificationOpened);
 * - ACTION_NOTIFICATION_REMOVED: "messageId" -> onNotificationRemoved.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.push2.action.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        String title = intent.getStringExtra("title"), summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        switch (action) {
            case ACTION_MESSAGE:
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title,
                        intent.getStringExtra("content"), intent.getStringExtra("traceInfo")));
                break;
            case ACTION_NOTIFICATION:
                onNotification(context, title, summary, toMap(extra));
                break;
            case ACTION_NOTIFICATION_OPENED:
                if (intent.getIntExtra("notificationOpenType", 0) == 4)
                    onNotificationClickedWithNoAction(context, title, summary, extra);
                else onNotificationOpened(context, title, summary, extra);
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
        }
    }

    /** A JSON object string as a String map; empty for null or bad JSON. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) return map;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);
}
