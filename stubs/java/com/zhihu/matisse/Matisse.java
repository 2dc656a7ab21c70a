// Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members the app calls.
package com.zhihu.matisse;

import android.app.Activity;

/** Opens the system picker (ACTION_GET_CONTENT) instead of Matisse's own gallery. */
public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(java.util.Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }
}
