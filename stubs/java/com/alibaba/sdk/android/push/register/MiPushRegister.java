// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** Vendor channel: nothing to register without the vendor's service. */
public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
