/*
 * Holds one to-do item as Gson fills it from JSON, with @SerializedName mapping the server's
 * lowercase or snake_case keys onto camelCase fields. It also formats the item's times for
 * display. getTodoTime builds a start-to-end range string through TimeUtils and leaves out the
 * clock part when the item is expired. overdueDay counts whole days since endTime. Both methods
 * read only startTime, endTime and expired, so those must be set before either is called.
 */
package com.sysator.cicada.bean;

import com.google.gson.annotations.SerializedName;
import com.sysator.cicada.utils.TimeUtils;

import java.util.Date;

import org.joda.time.DateTime;

public class TodoBean {
    private String title;
    private String name;
    @SerializedName("isallday")
    private boolean isAllDay;
    @SerializedName("starttime")
    private String startTime;
    @SerializedName("endtime")
    private String endTime;
    @SerializedName("exipred")
    private boolean expired;
    @SerializedName("modifytime")
    private String modifyTime;
    private String id;
    @SerializedName("caseid")
    private String caseId;
    @SerializedName("stageid")
    private String stageId;
    @SerializedName("sort_time")
    private String sortTime;
    @SerializedName("task_level")
    private int taskLevel = 1;
    private String source;
    @SerializedName("calendar_id")
    private String calendarId;
    @SerializedName("is_full_duration")
    private boolean isFullDuration;
    @SerializedName("project_scope")
    private String projectScope;
    @SerializedName("status")
    private int completeStatus;

    public int getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(int taskLevel) {
        this.taskLevel = taskLevel;
    }

    public boolean isFromTask() {
        // The null check comes first, so an item with no source counts as not from a case.
        return source != null && source.equals("case");
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isallday() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getSortTime() {
        return sortTime;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public boolean is_full_duration() {
        return isFullDuration;
    }

    public void setFullDuration(boolean fullDuration) {
        isFullDuration = fullDuration;
    }

    public String getProjectScope() {
        return projectScope;
    }

    /**
     * Sits among the methods but is still a field Gson fills from project_sn.
     */
    @SerializedName("project_sn")
    private String projectSn;

    public String getProjectSn() {
        return projectSn;
    }

    public void setProjectSn(String projectSn) {
        this.projectSn = projectSn;
    }

    public void setProjectScope(String projectScope) {
        this.projectScope = projectScope;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public String getTodoTime() {
        // Example: with start and end set and not expired, the result is "startDate
        // startClock-endDate endClock" in TimeUtils' formats. If expired, it is
        // "startDate-endDate". With only endTime, it is just the end part with no dash.
        StringBuilder sb = new StringBuilder();
        if (startTime != null) {
            sb.append(TimeUtils.INSTANCE.getFormattedDate(startTime));
            if (!isExpired()) {
                sb.append(" ");
                sb.append(TimeUtils.INSTANCE.getFormattedTime(startTime));
            }
        }
        // The dash goes in only when a start part precedes it and an end part follows, so a lone
        // start or lone end never gets a stray separator.
        if (sb.length() > 0 && (endTime != null && endTime.length() > 0)) {
            sb.append("-");
        }
        if ((endTime != null && !endTime.isEmpty())) {
            sb.append(TimeUtils.INSTANCE.getFormattedDate(endTime));
            if (!isExpired()) {
                sb.append(" ");
                sb.append(TimeUtils.INSTANCE.getFormattedTime(endTime));
            }
        }
        return sb.toString();
    }

    public String overdueDay() {
        if (endTime != null && !endTime.isEmpty()) {
            // endTime must be in a format Joda's DateTime.parse accepts, or the parse throws
            // IllegalArgumentException.
            Date date = new Date();
            long endLong = DateTime.parse(endTime).getMillis();
            // Integer division truncates, so 36 hours past the end gives 1 day and 23 hours gives
            // 0. A future end gives a negative count, and both fall through to the empty string.
            long between = (date.getTime() - endLong) / 1000 / 60 / 60 / 24;
            if (between > 0) {
                return between + "天";
            }
        }
        return "";
    }
}
