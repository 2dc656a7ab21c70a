/*
 * Holds one boolean that Gson reads and writes under the JSON key isendtime; when unset it is
 * false.
 */
package com.sysator.cicada.bean;

import com.google.gson.annotations.SerializedName;

public class ModifyIsShowEndTime {
     @SerializedName("isendtime")
     private boolean isShowEndTime;

    public boolean isShowEndTime() {
        return isShowEndTime;
    }

    public void setShowEndTime(boolean showEndTime) {
        isShowEndTime = showEndTime;
    }
}
