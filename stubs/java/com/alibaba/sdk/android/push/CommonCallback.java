// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
