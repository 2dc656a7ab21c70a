// Stand-in for ShadowLayout's R class (com.lihang, not served by Maven Central): only the members the app calls.
package com.lihang;

public final class R {
    public static final class id {
        public static final int icon = com.sysator.cicada.R.id.icon;
        public static final int time = com.sysator.cicada.R.id.time;
    }
}
