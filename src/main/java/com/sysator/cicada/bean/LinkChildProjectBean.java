/*
 * Groups a flag string, a main project id, a ProjectBean held as cancel_info, and child project
 * details kept as a list of string maps.
 */
package com.sysator.cicada.bean;

import java.util.HashMap;
import java.util.List;

public class LinkChildProjectBean {
    private String flag;
    private String main_project_id;
    private ProjectBean cancel_info;
    /**
     * Each child entry is a HashMap from string keys to string values, so this class fixes no key
     * names, and a key that is absent reads as null.
     */
    private List<HashMap<String, String>> child_project_info;


    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMain_project_id() {
        return main_project_id;
    }

    public void setMain_project_id(String main_project_id) {
        this.main_project_id = main_project_id;
    }

    public ProjectBean getCancel_info() {
        return cancel_info;
    }

    public void setCancel_info(ProjectBean cancel_info) {
        this.cancel_info = cancel_info;
    }

    public List<HashMap<String, String>> getChild_project_info() {
        return child_project_info;
    }

    public void setChild_project_info(List<HashMap<String, String>> child_project_info) {
        this.child_project_info = child_project_info;
    }
}
