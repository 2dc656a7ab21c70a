// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
