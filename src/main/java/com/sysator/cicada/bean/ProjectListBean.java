/*
 * Carries one case row from a list response: Gson fills the private fields from lowercase keys
 * like casenumber, casename or lawfirmname, and the rest of the class is plain accessors over
 * them. Identity rests on the numeric id alone, so equals and hashCode make hash-based collections
 * treat rows that share an id as one, even when their other fields differ. An all-argument
 * constructor builds the same state directly, and toString dumps every field.
 */
package com.sysator.cicada.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Fields without an annotation, namely id, process, parties, participants and status, use their
 * own names as JSON keys. The numeric fields process, caseType and status are primitives and read
 * 0 when the key is absent, while id is a boxed Long that stays null.
 */
public class ProjectListBean {

    /**
     * id
     */
    private Long id;
    /**
     * 案件编号
     */
    @SerializedName("casenumber")
    private String caseCode;

    /**
     * 原案件编号
     */
    @SerializedName("oldcasenumber")
    private String oldcasenumber;

    /**
     * 案件名称
     */
    @SerializedName("casename")
    private String caseName;

    /**
     * 案件详情
     */
    @SerializedName("detail")
    private String caseMessage;
    /**
     * 事务所id
     */
    @SerializedName("lawfirmid")
    private String lawfirmId;
    /**
     * 事务所名称
     */
    @SerializedName("lawfirmname")
    private String lawfirmName;

    /**
     * 紧急程度
     */
    @SerializedName("urgentlevel")
    private String urgentLevel;
    /**
     * 流程阶段
     */
    private int process;
    /**
     * 流程名称
     */
    @SerializedName("processname")
    private String processName;
    /**
     * 最新进展
     */
    @SerializedName("newestprocess")
    private String newestProcess;
    /**
     * 案件状态
     */
    @SerializedName("casetype")
    private int caseType;
    /**
     * 联系人
     */
    @SerializedName("contactpeople")
    private String contactPeople;
    /**
     * 电话
     */
    @SerializedName("contacttelephone")
    private String caseContactPhone;
    /**
     * 创建时间
     */
    @SerializedName("createdate")
    private String createTime;
    /**
     * 最新时间
     */
    @SerializedName("latelyupdatedate")
    private String modifiedTime;

    /**
     * 当事人
     */
    private String parties;

    /**
     * 案件成员
     */
    private String participants;

    /**
     * 创建者Id
     */
    @SerializedName("createuserid")
    private String createUserId;

    /**
     * 归档状态
     */
    @SerializedName("isarchive")
    private String isArchive;

    /**
     * 归档时间
     */
    @SerializedName("archivedate")
    private String archivedate;

    /**
     * Maps the updatedate key and is kept apart from modifiedTime, which comes from
     * latelyupdatedate; the two are never copied into each other here.
     */
    @SerializedName("updatedate")
    private String updateDate;

    /**
     * 管理员类型
     */
    @SerializedName("addusertype")
    private String adduserType;

    /**
     * 阶段模板id
     */
    @SerializedName("stagetemplateid")
    private String stageTemplateId;

    /**
     * 阶段模板名称
     */
    @SerializedName("stagetemplatename")
    private String stageTemplateName;

    /**
     * Unannotated int read from the key status; no code in this class interprets its values.
     */
    private int status;

    /**
     * No-arg constructor that Gson uses when deserializing; all fields keep their Java defaults
     * until the JSON values are written in.
     */
    public ProjectListBean() {
    }

    /**
     * Assigns its 26 arguments one-to-one to the fields in declaration order. Since most are
     * Strings, swapping two adjacent arguments such as caseName and caseMessage still compiles and
     * stores the values in the wrong fields.
     */
    public ProjectListBean(Long id, String caseCode, String oldcasenumber, String caseName, String caseMessage, String lawfirmId, String lawfirmName, String urgentLevel, int process, String processName, String newestProcess, int caseType, String contactPeople, String caseContactPhone, String createTime, String modifiedTime, String parties, String participants, String createUserId, String isArchive, String archivedate, String updateDate, String adduserType, String stageTemplateId, String stageTemplateName, int status) {
        this.id = id;
        this.caseCode = caseCode;
        this.oldcasenumber = oldcasenumber;
        this.caseName = caseName;
        this.caseMessage = caseMessage;
        this.lawfirmId = lawfirmId;
        this.lawfirmName = lawfirmName;
        this.urgentLevel = urgentLevel;
        this.process = process;
        this.processName = processName;
        this.newestProcess = newestProcess;
        // caseType here is an int, unlike the String CaseType in MsgEventBean, so values cannot
        // pass between the two without conversion.
        this.caseType = caseType;
        this.contactPeople = contactPeople;
        this.caseContactPhone = caseContactPhone;
        this.createTime = createTime;
        this.modifiedTime = modifiedTime;
        this.parties = parties;
        this.participants = participants;
        this.createUserId = createUserId;
        // isArchive is stored as the raw string from isarchive; no conversion to boolean happens
        // here.
        this.isArchive = isArchive;
        this.archivedate = archivedate;
        this.updateDate = updateDate;
        this.adduserType = adduserType;
        this.stageTemplateId = stageTemplateId;
        this.stageTemplateName = stageTemplateName;
        this.status = status;
    }

    /**
     * Returns the boxed id, which is null for a bean built by the no-arg constructor until setId
     * or Gson assigns it.
     */
    public Long getId() {
        return id;
    }

    /**
     * Changing id changes equals and hashCode, so a bean must not be re-keyed while it sits in a
     * HashSet or as a HashMap key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public String getOldcasenumber() {
        return oldcasenumber;
    }

    public void setOldcasenumber(String oldcasenumber) {
        this.oldcasenumber = oldcasenumber;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getCaseMessage() {
        return caseMessage;
    }

    public void setCaseMessage(String caseMessage) {
        this.caseMessage = caseMessage;
    }

    public String getLawfirmId() {
        return lawfirmId;
    }

    public void setLawfirmId(String lawfirmId) {
        this.lawfirmId = lawfirmId;
    }

    public String getLawfirmName() {
        return lawfirmName;
    }

    public void setLawfirmName(String lawfirmName) {
        this.lawfirmName = lawfirmName;
    }

    public String getUrgentLevel() {
        return urgentLevel;
    }

    public void setUrgentLevel(String urgentLevel) {
        this.urgentLevel = urgentLevel;
    }

    /**
     * process is a plain int from the process key, kept separate from processName; nothing here
     * keeps the two in step.
     */
    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getNewestProcess() {
        return newestProcess;
    }

    public void setNewestProcess(String newestProcess) {
        this.newestProcess = newestProcess;
    }

    public int getCaseType() {
        return caseType;
    }

    public void setCaseType(int caseType) {
        this.caseType = caseType;
    }

    public String getContactPeople() {
        return contactPeople;
    }

    public void setContactPeople(String contactPeople) {
        this.contactPeople = contactPeople;
    }

    public String getCaseContactPhone() {
        return caseContactPhone;
    }

    public void setCaseContactPhone(String caseContactPhone) {
        this.caseContactPhone = caseContactPhone;
    }

    /**
     * createTime and modifiedTime are kept as unparsed strings; no date parsing or comparison
     * happens in this class.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getParties() {
        return parties;
    }

    public void setParties(String parties) {
        this.parties = parties;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getIsArchive() {
        return isArchive;
    }

    public void setIsArchive(String isArchive) {
        this.isArchive = isArchive;
    }

    public String getArchivedate() {
        return archivedate;
    }

    public void setArchivedate(String archivedate) {
        this.archivedate = archivedate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getAdduserType() {
        return adduserType;
    }

    public void setAdduserType(String adduserType) {
        this.adduserType = adduserType;
    }

    public String getStageTemplateId() {
        return stageTemplateId;
    }

    public void setStageTemplateId(String stageTemplateId) {
        this.stageTemplateId = stageTemplateId;
    }

    public String getStageTemplateName() {
        return stageTemplateName;
    }

    public void setStageTemplateName(String stageTemplateName) {
        this.stageTemplateName = stageTemplateName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Equality ignores every field but id and requires the exact same runtime class, so a subclass
     * instance never equals a ProjectListBean.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference returns true without touching id.
        if (this == o) return true;
        // Comparing with getClass rather than instanceof keeps equals symmetric between this class
        // and any subclass.
        if (o == null || getClass() != o.getClass()) return false;

        ProjectListBean that = (ProjectListBean) o;

        // Two null ids compare equal; otherwise Long.equals compares values. For example, ids 42L
        // and 42L are equal even in different Long objects, while 42L against null is false.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0 and a set id uses Long.hashCode, so equal beans
        // always share a hash.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Strings appear in single quotes and numbers bare, with null printed literally; the field
        // order follows the declarations.
        return "ProjectListBean{" +
                "id=" + id +
                ", caseCode='" + caseCode + '\'' +
                ", oldcasenumber='" + oldcasenumber + '\'' +
                ", caseName='" + caseName + '\'' +
                ", caseMessage='" + caseMessage + '\'' +
                ", lawfirmId='" + lawfirmId + '\'' +
                ", lawfirmName='" + lawfirmName + '\'' +
                ", urgentLevel='" + urgentLevel + '\'' +
                ", process=" + process +
                ", processName='" + processName + '\'' +
                ", newestProcess='" + newestProcess + '\'' +
                ", caseType=" + caseType +
                ", contactPeople='" + contactPeople + '\'' +
                ", caseContactPhone='" + caseContactPhone + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifiedTime='" + modifiedTime + '\'' +
                ", parties='" + parties + '\'' +
                ", participants='" + participants + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", isArchive='" + isArchive + '\'' +
                ", archivedate='" + archivedate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", adduserType='" + adduserType + '\'' +
                ", stageTemplateId='" + stageTemplateId + '\'' +
                ", stageTemplateName='" + stageTemplateName + '\'' +
                ", status=" + status +
                '}';
    }
}
