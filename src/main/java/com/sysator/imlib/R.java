package com.sysator.imlib;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131624143;
        private string() {}
    }

}
