/*
 * Describes a template by id, name, update time and a raw JSON array of custom information, and
 * compares templates by id only. A nested ShareInfo type holds sharing details and compares all
 * three of its fields.
 */
package com.sysator.cicada.bean;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The id accepts either the key id or str_id when read and is written back as id. information
 * stays an untouched Gson JsonArray, so its structure is left to whoever reads it.
 */
public class ProjectTemplateBean {
    /**
     * Public string constant -1 for callers to compare against id; this class never assigns or
     * checks it.
     */
    public static final String NO_TEMPLATE_ID = "-1";
    /**
     * 模板id
     */
    @SerializedName(value = "id", alternate = "str_id")
    private String id;
    /**
     * 模板name
     */
    private String name;
    /**
     * 自定义信息
     */
    private JsonArray information;
    /**
     * 模板修改时间
     */
    @SerializedName("update_date")
    private String updateDate;

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public JsonArray getInformation() {
        return information;
    }

    public void setInformation(JsonArray information) {
        this.information = information;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * This is a static nested class, so it can be created without an outer template; no field of
     * the outer class refers to it.
     */
    public static class ShareInfo {
        @SerializedName("copy_status")
        public int copyStatus;

        @SerializedName("share_org_name")
        public String shareOrgName;

        @SerializedName("share_template_record_id")
        public String shareTemplateRecordId;

        public int getCopyStatus() {
            return copyStatus;
        }

        public void setCopyStatus(int copyStatus) {
            this.copyStatus = copyStatus;
        }

        public String getShareOrgName() {
            return shareOrgName;
        }

        public void setShareOrgName(String shareOrgName) {
            this.shareOrgName = shareOrgName;
        }

        public String getShareTemplateRecordId() {
            return shareTemplateRecordId;
        }

        public void setShareTemplateRecordId(String shareTemplateRecordId) {
            this.shareTemplateRecordId = shareTemplateRecordId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ShareInfo shareInfo = (ShareInfo) o;
            // copyStatus is compared as an int and the two strings through Objects.equals, which
            // treats two nulls as equal; hashCode hashes the same three fields, keeping the two
            // methods in step.
            return copyStatus == shareInfo.copyStatus && Objects.equals(shareOrgName, shareInfo.shareOrgName) && Objects.equals(shareTemplateRecordId, shareInfo.shareTemplateRecordId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(copyStatus, shareOrgName, shareTemplateRecordId);
        }
    }

    /**
     * Only id matters, so two templates with the same id but different names or information are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectTemplateBean that = (ProjectTemplateBean) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

}
