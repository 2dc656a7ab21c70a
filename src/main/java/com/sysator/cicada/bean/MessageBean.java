/*
 * Holds one message record as plain fields: who sent and receives it, its display text and receive
 * time, read and expand status codes, raw event data, and for each of web PC, H5, Android and iOS
 * a display flag with its own event type code. Setters store arguments unchanged and getters
 * return them, with no validation and no field depending on another. toString renders every field
 * on one line for logging.
 */
package com.sysator.cicada.bean;

public class MessageBean {
    /**
     * ID
     */
    private String ID;
    /**
     * 收件人ID
     */
    private String ToUserID;
    /**
     * 发件人ID
     */
    private String FromUserID;
    /**
     * 发件人姓名
     */
    private String FromUserName;
    /**
     * 发件人头像
     */
    private String FromUserHeadImage;
    /**
     * 发件人组织ID
     */
    private String FromOrgID;
    /**
     * 发件人组织名
     */
    private String FromOrgName;
    /**
     * Icon
     */
    private String Icon;
    /**
     * 标题
     */
    private String Title;
    /**
     * 内容
     */
    private String Body;
    /**
     * 接收时间
     */
    private String CreateTime;
    /**
     * 是否已读
     */
    private int ReadStatus;
    /**
     * 是否展开
     */
    private int ExpandStatus;
    /**
     * 消息事件数据
     */
    private String MsgEventData;
    /**
     * 是否显示WebPc
     */
    private boolean IsWebPc;
    /**
     * 是否显示H5
     */
    private boolean IsH5;
    /**
     * 是否显示Android
     */
    private boolean IsAndroid;
    /**
     * 是否显示IOS
     */
    private boolean IsIos;
    /**
     * WebPc消息事件类型
     */
    private int WebPcMsgEventType;
    /**
     * H5消息事件类型
     */
    private int H5MsgEventType;
    /**
     * Android消息事件类型
     */
    private int AndroidMsgEventType;
    /**
     * IOS消息事件类型
     */
    private int IosMsgEventType;

    /**
     * Stores the identifier as a String, so IDs compare as text; an unset ID reads null.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    public void setToUserID(String ToUserID) {
        this.ToUserID = ToUserID;
    }

    public String getToUserID() {
        return ToUserID;
    }

    public void setFromUserID(String FromUserID) {
        this.FromUserID = FromUserID;
    }

    public String getFromUserID() {
        return FromUserID;
    }

    public void setFromUserName(String FromUserName) {
        this.FromUserName = FromUserName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    /**
     * Stored as given, with no check that the value is a valid image path or address.
     */
    public void setFromUserHeadImage(String FromUserHeadImage) {
        this.FromUserHeadImage = FromUserHeadImage;
    }

    public String getFromUserHeadImage() {
        return FromUserHeadImage;
    }

    public void setFromOrgID(String FromOrgID) {
        this.FromOrgID = FromOrgID;
    }

    public String getFromOrgID() {
        return FromOrgID;
    }

    public void setFromOrgName(String FromOrgName) {
        this.FromOrgName = FromOrgName;
    }

    public String getFromOrgName() {
        return FromOrgName;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getIcon() {
        return Icon;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return Title;
    }

    public void setBody(String Body) {
        this.Body = Body;
    }

    public String getBody() {
        return Body;
    }

    /**
     * The time stays a String as received; nothing here parses or checks its format, so ordering
     * by text matches time order only when every value uses the same fixed-width layout.
     */
    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    /**
     * Any int is stored; the class defines no named values, and a field never set reads 0.
     */
    public void setReadStatus(int ReadStatus) {
        this.ReadStatus = ReadStatus;
    }

    public int getReadStatus() {
        return ReadStatus;
    }

    /**
     * Like the read status, a plain int that defaults to 0, with no named values defined here.
     */
    public void setExpandStatus(int ExpandStatus) {
        this.ExpandStatus = ExpandStatus;
    }

    public int getExpandStatus() {
        return ExpandStatus;
    }

    /**
     * Kept as one raw string; any structure inside it has to be decoded by the code that acts on
     * the event type.
     */
    public void setMsgEventData(String MsgEventData) {
        this.MsgEventData = MsgEventData;
    }

    public String getMsgEventData() {
        return MsgEventData;
    }

    /**
     * Each platform pairs a display flag with a separate event type code, and the two are set
     * independently, so turning a flag on does not set a type; an unset type stays 0.
     */
    public void setIsWebPc(boolean IsWebPc) {
        this.IsWebPc = IsWebPc;
    }

    /**
     * Because the getter is named getIsWebPc, JavaBeans-style introspection derives the property
     * name isWebPc, not webPc; the other three platform flags follow the same pattern.
     */
    public boolean getIsWebPc() {
        return IsWebPc;
    }

    public void setIsH5(boolean IsH5) {
        this.IsH5 = IsH5;
    }

    public boolean getIsH5() {
        return IsH5;
    }

    public void setIsAndroid(boolean IsAndroid) {
        this.IsAndroid = IsAndroid;
    }

    public boolean getIsAndroid() {
        return IsAndroid;
    }

    public void setIsIos(boolean IsIos) {
        this.IsIos = IsIos;
    }

    public boolean getIsIos() {
        return IsIos;
    }

    public void setWebPcMsgEventType(int WebPcMsgEventType) {
        this.WebPcMsgEventType = WebPcMsgEventType;
    }

    public int getWebPcMsgEventType() {
        return WebPcMsgEventType;
    }

    public void setH5MsgEventType(int H5MsgEventType) {
        this.H5MsgEventType = H5MsgEventType;
    }

    public int getH5MsgEventType() {
        return H5MsgEventType;
    }

    public void setAndroidMsgEventType(int AndroidMsgEventType) {
        this.AndroidMsgEventType = AndroidMsgEventType;
    }

    public int getAndroidMsgEventType() {
        return AndroidMsgEventType;
    }

    public void setIosMsgEventType(int IosMsgEventType) {
        this.IosMsgEventType = IosMsgEventType;
    }

    public int getIosMsgEventType() {
        return IosMsgEventType;
    }

    /**
     * String fields are wrapped in single quotes while the six int and four boolean fields print
     * bare, so Title abc and ReadStatus 1 appear as Title='abc' and ReadStatus=1, and a null
     * string prints as 'null'. Body and MsgEventData are printed in full, so long content makes
     * long log lines.
     */
    @Override
    public String toString() {
        return "MessageBean{" +
                "ID='" + ID + '\'' +
                ", ToUserID='" + ToUserID + '\'' +
                ", FromUserID='" + FromUserID + '\'' +
                ", FromUserName='" + FromUserName + '\'' +
                ", FromUserHeadImage='" + FromUserHeadImage + '\'' +
                ", FromOrgID='" + FromOrgID + '\'' +
                ", FromOrgName='" + FromOrgName + '\'' +
                ", Icon='" + Icon + '\'' +
                ", Title='" + Title + '\'' +
                ", Body='" + Body + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", ReadStatus=" + ReadStatus +
                ", ExpandStatus=" + ExpandStatus +
                ", MsgEventData='" + MsgEventData + '\'' +
                ", IsWebPc=" + IsWebPc +
                ", IsH5=" + IsH5 +
                ", IsAndroid=" + IsAndroid +
                ", IsIos=" + IsIos +
                ", WebPcMsgEventType=" + WebPcMsgEventType +
                ", H5MsgEventType=" + H5MsgEventType +
                ", AndroidMsgEventType=" + AndroidMsgEventType +
                ", IosMsgEventType=" + IosMsgEventType +
                '}';
    }
}
