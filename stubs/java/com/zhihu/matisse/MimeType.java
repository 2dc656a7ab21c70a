// Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members the app calls.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
