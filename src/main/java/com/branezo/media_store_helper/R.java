package com.branezo.media_store_helper;

/**
 * The resources this module uses, taken from the app's R (the app build merges them).
 */
public final class R {
    public static final class layout {
        public static final int fragment_album_and_picture = com.sysator.cicada.R.layout.fragment_album_and_picture;
        public static final int item_album = com.sysator.cicada.R.layout.item_album;
        public static final int item_picture = com.sysator.cicada.R.layout.item_picture;
    }

    public static final class drawable {
        public static final int icon_place_holder_error = com.sysator.cicada.R.drawable.icon_place_holder_error;
        public static final int icon_place_holder_loading = com.sysator.cicada.R.drawable.icon_place_holder_loading;
    }

    public static final class id {
        public static final int img_cover = com.sysator.cicada.R.id.img_cover;
        public static final int txt_name = com.sysator.cicada.R.id.txt_name;
        public static final int imgThumb = com.sysator.cicada.R.id.imgThumb;
        public static final int txtIndex = com.sysator.cicada.R.id.txtIndex;
    }
}
