/*
 * Holds one task's data and orders tasks by their sort number, falling back to the title when the
 * numbers are equal. Field names such as task_status and end_date stay in snake_case, and the
 * getters and setters carry those names.
 */
package com.sysator.cicada.bean;

import java.util.List;

public class TaskBean implements Comparable<TaskBean>{
    private long id;
    private int task_status; //任务状态
    private String title;
    private String end_date;
    private int sort;//排序
    private String assigned;
    /**
     * Holds the MemberBean list as given; the setter stores the passed reference.
     */
    private List<MemberBean> assigned_info;
    private String checkitem_numbers;
    /**
     * isAct and expired are primitives, so they read false until set; the accessors for isAct are
     * isAct and setAct.
     */
    private boolean isAct;

    private boolean expired; //是否逾期


    /**
     * Sorts ascending by sort, then by title. For example, sort 2 against 5 gives -3, so the first
     * task comes first; with equal sort values the titles decide, so "Alpha" comes before "Beta".
     */
    @Override
    public int compareTo(TaskBean o) {
        int ret = sort - o.getSort();
        if(ret != 0){
            return ret;
        }else{
            return title.compareTo(o.title);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public List<MemberBean> getAssigned_info() {
        return assigned_info;
    }

    public void setAssigned_info(List<MemberBean> assigned_info) {
        this.assigned_info = assigned_info;
    }

    public String getCheckitem_numbers() {
        return checkitem_numbers;
    }

    public void setCheckitem_numbers(String checkitem_numbers) {
        this.checkitem_numbers = checkitem_numbers;
    }

    public boolean isAct() {
        return isAct;
    }

    public void setAct(boolean act) {
        isAct = act;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
