/*
 * Holds the fields of one message event as Gson maps them from JSON, with plain getters and
 * setters over private fields plus several public id fields that callers read and write directly.
 * Annotated fields take snake_case keys such as project_id or approve_id. Unannotated ones such as
 * EventType, TaskID or ToUser are matched by their exact field names, capital letters included.
 * Nothing here validates or links fields; toString concatenates most of them into one line.
 */
package com.sysator.cicada.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Has no declared constructor, so Gson and callers use the implicit no-arg one, which runs field
 * initializers such as AppSource = -1.
 */
public class MsgEventBean {
    // 案件id
    @SerializedName("project_id")
    private String CaseID;
    @SerializedName("project_category")
    private String CaseType;
    /**
     * Reads either the key source or Source from JSON, but Gson writes it back only as source; a
     * missing key leaves the int at 0.
     */
    @SerializedName(value = "source",alternate = "Source")
    private int Source;
    /**
     * There is no SerializedName here or on the next fields, so the JSON key must match the field
     * name exactly, e.g. EventType, not eventType or event_type.
     */
    private int EventType;
    private String TaskID;
    private String InvitOrgID;
    private String CalendarEventId;
    private String InviteID;
    private String MessageID;
    private String StageID;

    // 审批单id
    @SerializedName("approve_id")
    private String approvalId;

    /**
     * Starts at -1 rather than 0, so a JSON payload without an AppSource key leaves -1, which can
     * be told apart from an explicit 0.
     */
    private int AppSource = -1;

    private String ToUser;

    /**
     * These public fields have no accessors except announcementId, so code reads and sets them
     * directly; each is filled from the snake_case key in its annotation.
     */
    @SerializedName("invoice_id")
    public String invoiceId;
    @SerializedName("manage_id")
    public String manageId;
    @SerializedName("finance_id")
    public String financeId;
    @SerializedName("contract_id")
    public String contractId;
    @SerializedName("expend_id")
    public String expendId;
    @SerializedName("customer_id")
    public String customerId;
    @SerializedName("announcement_id")
    public String announcementId;
    @SerializedName("customer_type")
    public String customerType;
    /**
     * This is a primitive boolean, so an absent is_edited key deserializes as false.
     */
    @SerializedName("is_edited")
    public boolean isEdited;
    @SerializedName("stamp_id")
    public String stampId;


    @SerializedName("project_number")
    private String CaseCode;

    // 手机号
    private String Phone;
    // 项目范围
    @SerializedName("project_scope")
    private String projectScope;
    // 父案件id
    @SerializedName("pro_parent_id")
    private String parentId;

    /**
     * releaseId and caseSourceId carry no annotation, so Gson maps the keys releaseId and
     * caseSourceId verbatim; neither appears in toString.
     */
    private String releaseId;

    private String caseSourceId;

    public String getCaseSourceId() {
        return caseSourceId;
    }

    public void setCaseSourceId(String caseSourceId) {
        this.caseSourceId = caseSourceId;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getInviteID() {
        return InviteID;
    }

    public void setInviteID(String inviteID) {
        InviteID = inviteID;
    }

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    /**
     * This is a second name pair for the same MessageID field: getMessageId/setMessageId and
     * getMessageID/setMessageID read and write one value, so a change through either is seen by
     * both.
     */
    public String getMessageId() {
        return MessageID;
    }

    public void setMessageId(String messageId) {
        MessageID = messageId;
    }

    public String getCalendarEventId() {
        return CalendarEventId;
    }

    public int getEventType() {
        return EventType;
    }

    public void setEventType(int eventType) {
        EventType = eventType;
    }

    public void setCalendarEventId(String calendarEventId) {
        CalendarEventId = calendarEventId;
    }

    public String getToUser() {
        return ToUser;
    }

    public void setToUser(String toUser) {
        ToUser = toUser;
    }

    public String getInvitOrgID() {
        return InvitOrgID;
    }

    public void setInvitOrgID(String invitOrgID) {
        InvitOrgID = invitOrgID;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getAppSource() {
        return AppSource;
    }

    public void setAppSource(int appSource) {
        AppSource = appSource;
    }

    public String getStageID() {
        return StageID;
    }

    public void setStageID(String stageID) {
        StageID = stageID;
    }

    public String getCaseCode() {
        return CaseCode;
    }

    public void setCaseCode(String caseCode) {
        CaseCode = caseCode;
    }

    public String getCaseID() {
        return CaseID;
    }

    public void setCaseID(String caseID) {
        CaseID = caseID;
    }

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        CaseType = caseType;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int source) {
        Source = source;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getProjectScope() {
        return projectScope;
    }

    public void setProjectScope(String projectScope) {
        this.projectScope = projectScope;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    /**
     * Declared after the accessors but mapped like the others, from the JSON key type; an absent
     * key leaves 0.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints CaseType and the int and boolean fields without quotes and wraps the other strings in
     * single quotes; a null field prints as null.
     */
    @Override
    public String toString() {
        return "MsgEventBean{" +
                "EventType=" + EventType +
                ", CaseID='" + CaseID + '\'' +
                ", CaseType=" + CaseType +
                ", Source=" + Source +
                ", TaskID='" + TaskID + '\'' +
                ", AppSource=" + AppSource +
                ", ToUser='" + ToUser + '\'' +
                ", InvitOrgID='" + InvitOrgID + '\'' +
                ", CalendarEventId='" + CalendarEventId + '\'' +
                ", projectScope='" + projectScope + '\'' +
                ", parentId='" + parentId + '\'' +
                ", InviteID='" + InviteID + '\'' +
                ", approvalId='" + approvalId + '\'' +
                ", type=" + type +
                ", CaseCode='" + CaseCode + '\'' +
                ", MessageID='" + MessageID + '\'' +
                ", stampId='" + stampId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", manageId='" + manageId + '\'' +
                ", financeId='" + financeId + '\'' +
                ", contractId='" + contractId + '\'' +
                ", expendId='" + expendId + '\'' +
                ", announcementId='" + announcementId + '\'' +
                ", customerId='" + customerId + '\'' +
                ", customerType='" + customerType + '\'' +
                ", isEdited=" + isEdited +
                ", Phone='" + Phone + '\'' +
                ", StageID='" + StageID + '\'' +
                '}';
    }
}
