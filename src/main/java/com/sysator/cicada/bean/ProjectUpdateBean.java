/*
 * Holds a project update as Gson maps it from JSON and lets Android pass it between components as
 * a Parcelable. Only id and the update_info bean travel through the Parcel. projectScope and
 * customerInformationsBean are not written, so they are null on a copy rebuilt from a Parcel.
 */
package com.sysator.cicada.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sysator.cicada.lawcase.create.project.CustomerInformationsBean;
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean;

public class ProjectUpdateBean implements Parcelable {
    /**
     * project_id
     */
    @SerializedName("project_id")
    private String id;

    /**
     * 项目范围
     */
    @SerializedName("project_scope")
    private String projectScope;

    @SerializedName("update_info")
    private ProjectDetailBean caseCreateTempBean;

    /**
     * No annotation, so Gson maps the key customerInformationsBean.
     */
    private CustomerInformationsBean customerInformationsBean;

    public String getProjectScope() {
        return projectScope;
    }

    public void setProjectScope(String projectScope) {
        this.projectScope = projectScope;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ProjectDetailBean getCaseCreateTempBean() {
        return caseCreateTempBean;
    }

    public void setCaseCreateTempBean(ProjectDetailBean caseCreateTempBean) {
        this.caseCreateTempBean = caseCreateTempBean;
    }

    public CustomerInformationsBean getCustomerInformationsBean() {
        return customerInformationsBean;
    }

    public void setCustomerInformationsBean(CustomerInformationsBean customerInformationsBean) {
        this.customerInformationsBean = customerInformationsBean;
    }

    public ProjectUpdateBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, then the nested bean; the Parcel constructor must read them back in this same
        // order, or the values land in the wrong fields.
        dest.writeString(this.id);
        dest.writeParcelable(this.caseCreateTempBean, flags);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ProjectUpdateBean(Parcel in) {
        this.id = in.readString();
        this.caseCreateTempBean = in.readParcelable(ProjectCreateTempBean.class.getClassLoader());
    }

    /**
     * Android calls this required static Creator to rebuild instances from a Parcel or to make
     * arrays of them.
     */
    public static final Parcelable.Creator<ProjectUpdateBean> CREATOR = new Parcelable.Creator<ProjectUpdateBean>() {
        @Override
        public ProjectUpdateBean createFromParcel(Parcel source) {
            return new ProjectUpdateBean(source);
        }

        @Override
        public ProjectUpdateBean[] newArray(int size) {
            return new ProjectUpdateBean[size];
        }
    };
}
