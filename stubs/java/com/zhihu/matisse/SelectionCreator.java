// Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members the app calls.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> mimeTypes;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /** The system picker shows only the chosen types anyway. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public void forResult(int requestCode) {
        List<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) types.add(type.type);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        activity.startActivityForResult(intent, requestCode);
    }
}
