// Stand-in for Alibaba Cloud push (com.alibaba.sdk.android.push, not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

/** Reads the String extras "title", "summary" and "extraMap" (a JSON object) in onCreate. */
public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title"), summary = getIntent().getStringExtra("summary");
        onSysNoticeOpened(title == null ? "" : title, summary == null ? "" : summary,
                MessageReceiver.toMap(getIntent().getStringExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, java.util.Map<String, String> extMap);
}
