/*
 * Sets up push for the app. init creates the notification channel on API 26 and above, registers
 * the device with the cloud push service, then registers the vendor push channels. After that,
 * addAlias binds the signed-in user's id as an alias. cleanAllAlias removes each alias the service
 * lists and clears shown notifications. Results of the asynchronous SDK calls are only logged.
 */
package com.sysator.cicada.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.sysator.cicada.CicadaApp;
import com.sysator.cicada.R;
import com.sysator.cicada.base.provider.SessionProvider;
import com.sysator.cicada.utils.LogUtils;

public class AliPush {

    private static final String TAG = "AliPush";

    public static void init(Context context) {
        initNotificationChannel(context);
        initCloudChannel(context);
        registerThirdPush(context);
    }

    /**
     * android 8.0通知渠道
     */
    private static void initNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so on older versions this step does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;//设置优先级
            NotificationChannel mChannel = new NotificationChannel("1",  "案件、日程动态", importance);
            mChannel.setDescription("通知提醒案件和日程的动态，禁止后将无法接受通知");
            mChannel.enableLights(true);
            mChannel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            // getSystemService can return null, so the channel is created only when the manager is
            // available.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Registers the Xiaomi and Huawei vendor channels. The Huawei call takes the application
     * context from CicadaApp rather than the context passed in.
     */
    private static void registerThirdPush(Context context){
        //注册小米厂商推送appid和appkey
        MiPushRegister.register(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        //注册华为厂商推送
        HuaWeiRegister.register(CicadaApp.getMyApplicationContext());
    }

    /**
     * 初始化阿里云
     */
    private static void initCloudChannel(Context applicationContext) {

        // Registration is asynchronous and its outcome is only logged. init does not wait for it
        // before registering the vendor channels.
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e(TAG, "阿里云初始化 onSuccess");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.e(TAG, "阿里云初始化 onFailed  " + errorCode + "  " + errorMessage);
            }
        });
    }


    /**
     * 添加别名
     */
    public static void addAlias() {
        // No alias is added when the session has no user id.
        final String userId = SessionProvider.Companion.get().getUserId();
        if (TextUtils.isEmpty(userId)){
            return;
        }
        PushServiceFactory.getCloudPushService().addAlias(userId, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e(TAG, "阿里云添加别名 onSuccess  " + response + "  alias->" + userId);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        LogUtils.e(TAG, "阿里云添加别名 onFailed  " + errorCode);
                    }
                });
    }


    /**
     * 移除所有别名
     */
    public static void cleanAllAlias() {

        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.listAliases(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG, "阿里云拉取别名列表 onSuccess -->" + s);

                // The alias list comes back as one comma-separated string. Empty pieces are
                // skipped, so "a,,b" removes a and b.
                String[] split = s.split(",");
                for (final String alia : split) {
                    if (!TextUtils.isEmpty(alia)) {
                        // Each removal is its own asynchronous call, so a failure is logged and
                        // does not stop the others.
                        cloudPushService.removeAlias(alia, new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.e(TAG, "阿里云移除别名成功-->" + alia);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                LogUtils.e(TAG, "阿里云移除别名失败-->" + s + "-->" + s1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtils.e(TAG, "阿里云拉取别名列表 onFailed -->" + s + "   " + s1);
            }
        });
        // Called right after the alias list is requested, not from its callback, so notifications
        // are cleared even when listing fails.
        cloudPushService.clearNotifications();
    }

}
