/*
 * Models a file move reply: a status string plus, under the JSON key data, a list of
 * RepeatFileBean entries that each pair an old FileBean with a new one.
 */
package com.sysator.cicada.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FileMoveStatusBean {
    private String status;
    /**
     * SerializedName binds the JSON key data to this field, so renaming the field leaves the wire
     * format unchanged.
     */
    @SerializedName("data")
    private ArrayList<RepeatFileBean> repeatFileBeen;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<RepeatFileBean> getRepeatFileBeen() {
        return repeatFileBeen;
    }

    public void setRepeatFileBeen(ArrayList<RepeatFileBean> repeatFileBeen) {
        this.repeatFileBeen = repeatFileBeen;
    }

    public static class RepeatFileBean {

        /**
         * new is a Java keyword and cannot be a field name, so both keys are bound through
         * SerializedName to oldFile and newFile.
         */
        @SerializedName("old")
        private FileBean oldFile;
        @SerializedName("new")
        private FileBean newFile;

        public FileBean getOldFile() {
            return oldFile;
        }

        public void setOldFile(FileBean oldFile) {
            this.oldFile = oldFile;
        }

        public FileBean getNewFile() {
            return newFile;
        }

        public void setNewFile(FileBean newFile) {
            this.newFile = newFile;
        }
    }
}
