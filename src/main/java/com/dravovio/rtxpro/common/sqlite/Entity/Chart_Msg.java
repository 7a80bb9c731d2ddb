/*
 * Holds one chat message that matches the Chart_Msg table's columns, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the int ID followed by 21 strings in a
 * fixed order, and CREATOR reads them back in that same order through the setters. The two lists
 * must therefore change together: adding a field to only one shifts every later value into the
 * wrong field. Null strings survive the round trip, because Parcel writes a null string and reads
 * it back as null.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天关系详细表
 *
 */
public class Chart_Msg implements Parcelable {
    /**
     * Corresponds to the AUTOINCREMENT ID column and stays 0 unless set.
     */
    private int ID;
    private String Send = null; //发送者 guid
    private String Receiving = null; // 接受者
    private String Receivings = null; // 多人接受者 cmd=hsips 时
    private String Content = null; // 内容
    private String AddTime = null;// 发布时间
    private String IsRead = null; // 是否是读消息
    /**
     * Type and guid are public, so callers can change them directly without the setters, and both
     * routes change the same field.
     */
    public String Type = null; // 消息来源 1 在线 0 离线
    public String guid = null; //  消息ID  GUID
    private String MsgType = null; // 消息类型 普通文本消息 1,图片消息 2 声音消息 3   （客户端 9 为解析失败 不支持类型）
    private String FilePath = null; // 文件路径  如果没有FileId  则判断本地路径是否存在
    private String FileName = null; // 文件名称
    private String ImgSend = null; // 如果是图片消息 是否为发送者 本地没有文件则ImgSend 为 9
    private String FileType = null; // 文件类型 用于判断分享ICO
    private String MsgGuid = null; // 系统消息GUID 用于系统消息撤回
    private String FileSize = null; // 文件大小
    private String FileId = null; //上传文件ID
    private String Longitude = null; // 经纬度
    private String Latitude = null;
    private String MsgSource = null; // 消息来源类型  personal=个人 group=讨论组 discuss=会议
    private String Access = null;   // 附属登陆名 用于多点登陆
    private String SessionId = null;   // 聊天消息 会话id

    public static final Parcelable.Creator<Chart_Msg> CREATOR = new Creator<Chart_Msg>() {
        @Override
        public Chart_Msg[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, as Parcelable
            // unmarshalling of arrays requires.
            return new Chart_Msg[size];
        }

        @Override
        public Chart_Msg createFromParcel(Parcel source) {
            // The new instance starts with every string null. Each setter then takes the next
            // value from the stream, so the reads below must follow the write order exactly.
            Chart_Msg message = new Chart_Msg();
            // ID was written with writeInt before any string, so it must be read with readInt
            // first or every later string would be misread.
            message.setID(source.readInt());
            message.setSend(source.readString());
            message.setReceiving(source.readString());
            // Receivings is read between Receiving and Content, matching its place in
            // writeToParcel.
            message.setReceivings(source.readString());
            message.setContent(source.readString());
            message.setAddTime(source.readString());
            message.setIsRead(source.readString());
            message.setType(source.readString());
            message.setGuid(source.readString());
            message.setMsgType(source.readString());
            message.setFilePath(source.readString());
            message.setFileName(source.readString());
            message.setImgSend(source.readString());
            message.setFileType(source.readString());
            message.setMsgGuid(source.readString());
            message.setFileSize(source.readString());
            message.setFileId(source.readString());
            message.setLongitude(source.readString());
            message.setLatitude(source.readString());
            message.setMsgSource(source.readString());
            message.setAccess(source.readString());
            message.setSessionId(source.readString());
            return message;
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the contents hold no file descriptors. Every field written here is an
        // int or a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the wire format. Any field added must go into
        // createFromParcel at the same position.
        dest.writeInt(ID);
        dest.writeString(Send);
        dest.writeString(Receiving);
        dest.writeString(Receivings);
        dest.writeString(Content);
        dest.writeString(AddTime);
        dest.writeString(IsRead);
        dest.writeString(Type);
        dest.writeString(guid);
        dest.writeString(MsgType);
        dest.writeString(FilePath);
        dest.writeString(FileName);
        dest.writeString(ImgSend);
        dest.writeString(FileType);
        dest.writeString(MsgGuid);
        dest.writeString(FileSize);
        dest.writeString(FileId);
        dest.writeString(Longitude);
        dest.writeString(Latitude);
        dest.writeString(MsgSource);
        dest.writeString(Access);
        // SessionId is written last and read last. A new field placed after it needs only matching
        // additions at the end of both methods.
        dest.writeString(SessionId);
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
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

    public String getReceivings() {
        return Receivings;
    }

    public void setReceivings(String receivings) {
        Receivings = receivings;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        // this is needed because the parameter has the same name as the public field.
        this.guid = guid;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getImgSend() {
        return ImgSend;
    }

    public void setImgSend(String imgSend) {
        ImgSend = imgSend;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getMsgGuid() {
        return MsgGuid;
    }

    public void setMsgGuid(String msgGuid) {
        MsgGuid = msgGuid;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getMsgSource() {
        return MsgSource;
    }

    public void setMsgSource(String msgSource) {
        MsgSource = msgSource;
    }

    public String getAccess() {
        return Access;
    }

    public void setAccess(String access) {
        Access = access;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

}
