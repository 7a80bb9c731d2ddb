/*
 * Holds one row of the chat list, matching the Chart_list table's columns, plus msgCount, which
 * has no column. It parcels the int ID and then the string fields in one fixed order that CREATOR
 * mirrors through the setters. msgCount is left out of the parcel, so a copy made on the receiving
 * side always starts at 0. toString prints every field for logging.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息列表
 *
 */
public class Chart_list implements Parcelable {
    private int ID;
    private String ToUserName = null;
    private String RealName = null;
    private String Gender = null;
    private String Content = null;
    private String Send = null;
    private String Receiving = null;
    private String Access = null; //登录名(多点)
    private String MsgSource = null; // 消息来源类型  personal=个人 group=讨论组 discuss=会议
    private String Type = null;
    private String AddTime = null;
    private String MsgGuid = null; // 最后一条消息GUID
    private String SessionId = null;   // 聊天消息 会话id
    /**
     * This field is public and is set directly. It is not written by writeToParcel and has no
     * table column, so its value lives only in this object.
     */
    public int msgCount = 0;

    /**
     * Reads the parcel in the order writeToParcel writes it: ID, then the 12 strings.
     */
    public static final Parcelable.Creator<Chart_list> CREATOR = new Creator<Chart_list>() {
        @Override
        public Chart_list[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable array unmarshalling
            // expects.
            return new Chart_list[size];
        }

        @Override
        public Chart_list createFromParcel(Parcel source) {
            // The new instance has msgCount 0 and all strings null until the setters below fill
            // them from the stream.
            Chart_list list = new Chart_list();
            list.setID(source.readInt());
            list.setToUserName(source.readString());
            list.setRealName(source.readString());
            list.setGender(source.readString());
            list.setContent(source.readString());
            list.setSend(source.readString());
            list.setReceiving(source.readString());
            list.setAccess(source.readString());
            list.setMsgSource(source.readString());
            list.setType(source.readString());
            list.setAddTime(source.readString());
            list.setMsgGuid(source.readString());
            list.setSessionId(source.readString());
            return list;
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the contents. Only an int and strings
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID is written first with writeInt. createFromParcel reads it with readInt before any
        // string, which keeps the later positions aligned.
        dest.writeInt(ID);
        dest.writeString(ToUserName);
        dest.writeString(RealName);
        dest.writeString(Gender);
        dest.writeString(Content);
        dest.writeString(Send);
        dest.writeString(Receiving);
        dest.writeString(Access);
        dest.writeString(MsgSource);
        dest.writeString(Type);
        dest.writeString(AddTime);
        dest.writeString(MsgGuid);
        // SessionId is the last value in the stream. msgCount is deliberately absent, so nothing
        // after this is read back.
        dest.writeString(SessionId);

    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getSend() {
        return Send;
    }

    public void setSend(String send) {
        Send = send;
    }

    public String getReceiving() {
        return Receiving;
    }

    public void setReceiving(String receiving) {
        Receiving = receiving;
    }

    public String getAccess() {
        return Access;
    }

    public void setAccess(String access) {
        Access = access;
    }

    public String getMsgSource() {
        return MsgSource;
    }

    public void setMsgSource(String msgSource) {
        MsgSource = msgSource;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getMsgGuid() {
        return MsgGuid;
    }

    public void setMsgGuid(String msgGuid) {
        MsgGuid = msgGuid;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }


    @Override
    public String toString() {
        // Includes msgCount, so its output can show a count that a parceled copy of the same
        // object would not carry.
        return "Chart_list [ID=" + ID + ", ToUserName=" + ToUserName
                + ", RealName=" + RealName + ", Gender=" + Gender
                + ", Content=" + Content + ", Send=" + Send + ", Receiving="
                + Receiving + ", Access=" + Access + ", MsgSource="
                + MsgSource + ", Type=" + Type + ", AddTime=" + AddTime
                + ", MsgGuid=" + MsgGuid + ", SessionId=" + SessionId
                + ", msgCount=" + msgCount + "]";
    }

}
