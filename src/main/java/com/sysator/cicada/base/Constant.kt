package com.sysator.cicada.base

import android.os.Environment

object Constant {
    /** Pictures and snapshots the user saves or shares. */
    val SAVE_PATH_DIR: String = Environment.getExternalStorageDirectory().absolutePath + "/Cicada"
    val TEMP_SAVE_PATH_DIR_UPLOAD = "$SAVE_PATH_DIR/temp/upload"
    val TEMP_SAVE_PATH_DIR_CROP = "$SAVE_PATH_DIR/temp/crop"
    val TEMP_SAVE_PATH_DIR_CAMERA = "$SAVE_PATH_DIR/temp/camera"
}
