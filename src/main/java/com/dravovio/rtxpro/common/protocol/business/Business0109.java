/*
 * Handles an incoming personal chat message. A message whose msgId already sits in Chart_Msg's
 * guid column is dropped. Otherwise the first entry of the packet becomes one Chart_Msg row and a
 * matching Chart_Msg object; the row is inserted, the object goes to SendChartMsg.updateChatList,
 * and it is then broadcast under "Protocol0109". The row and the object are filled side by side
 * from the same values, so a change to one must be made to the other.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.SendChartMsg;

import java.util.List;

/**
 * @描述：个人协议到达通知
 */
@SuppressLint("DefaultLocale")
public class Business0109 extends Business {

    private static final String LOGTAG = LogUtil.makeLogTag(Business0109.class);

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {

        RtxApplication application = (RtxApplication) context.getApplicationContext();
        Protocol0109 p0109 = (Protocol0109) protocol;


        String source = "chatPersonal";
        String sendName = p0109.sendUserName;
        String msgTofield = application.getUserName();
        // SendChartMsg derives this GUID from the "chatPersonal" source, the sender, the logged-in
        // user and msgId; it is stored in MsgGuid, apart from guid.
        String msgguid = SendChartMsg.generateMsgGuid(application, source, sendName, msgTofield, p0109.msgId);

        // It is created before the duplicate check so the final broadcast always has an object,
        // even when the packet holds no messages.
        Chart_Msg newMessage = new Chart_Msg();
        //屏蔽掉广播来的重复消息，使消息独立
        String sql = "select * from Chart_Msg where guid='"
                + String.valueOf(p0109.msgId).replace("'", "''") + "'";
        try {
            List<Object> newlist = application.getDataManager().queryData2Object(sql, null,
                    new Chart_Msg());
            // Because guid is set to msgId on insert, a match means this message was stored
            // before; returning skips the insert, the chat-list update and the broadcast. A failed
            // query is only printed, and handling goes on as for a new message.
            if (newlist.size() > 0) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // With an empty msgList nothing is stored, yet the broadcast below still runs with a blank
        // Chart_Msg.
        if (p0109.msgList.size() > 0) {
            ContentValues m = new ContentValues();
            m.put("Send", p0109.sendUserName);
            m.put("Receiving", p0109.receiveUserName.toLowerCase());
            m.put("Receivings", "");
            // Only the first entry is used; any further entries in msgList are ignored.
            Protocol0109.Msg msg = p0109.msgList.get(0);
            // 文本类型
            if (msg.msgType.equals("text")) {

                m.put("Type", "0");
                m.put("Content", msg.msgContent);
                
                newMessage.setType("0");
                newMessage.setContent(msg.msgContent);
                // 文字表情
            } else if (msg.msgType.equals("face")) {

                m.put("Type", "4");
                // Control characters 0x02 and 0x03 are swapped for '<' and '>', so \002x\003 is
                // stored as <x>.
                String content = msg.msgContent.replace('\002', '<').replace('\003', '>');
                m.put("Content", content);


                newMessage.setType("4");
                newMessage.setContent(content);

                // 文件类型
            } else {
                // Every type other than text and face is handled as a file transfer, with
                // msgContent holding the file name.
                m.put("ImgSend", "0");
                m.put("fileId", msg.fileId);
                m.put("FileName", msg.msgContent);

                newMessage.setImgSend("0");
                newMessage.setFileId(msg.fileId);
                newMessage.setFileName(msg.msgContent);

                // The extension is taken from the last dot, so "a.tar.gz" gives ".gz", and a name
                // with no dot gives "", which ends up as "files".
                int k = msg.msgContent.lastIndexOf(".");
                String fileExtension = "";
                if (k != -1) {

                    fileExtension = msg.msgContent.substring(k);
                }


                // 文件扩展判断
                String[] imagesType = {".png", ".gif", ".jpg", ".bmp", ".jpeg"};

                // 文件类型
                String fileType = "images";
                // 判断文件类型 是images还是files
                for (int l = 0; l < imagesType.length; l++) {
                    // The comparison is case-insensitive through toLowerCase: "Photo.JPG" matches
                    // ".jpg" and stays "images", while "notes.pdf" misses every entry and ends as
                    // "files".
                    if (imagesType[l].equals(fileExtension.toLowerCase())) {

                        fileType = "images";
                        break;
                    } else {
                        fileType = "files";
                    }
                }

                newMessage.setFileType(fileType);


                // 类型分类
                // 图片
                if (msg.msgType.equals("image")) {

                    m.put("Type", "1");
                    m.put("Content", "发送图片");

                    newMessage.setType("1");
                    newMessage.setContent("发送图片");

                    // 文件
                } else if (msg.msgType.equals("file")) {

                    m.put("Type", "2");
                    m.put("Content", "发送文件");

                    newMessage.setType("2");
                    newMessage.setContent("发送文件");

                    // 语音类型
                } else if (msg.msgType.equals("sound")) {

                    m.put("Type", "3");
                    m.put("Content", "发送语音");

                    newMessage.setType("3");
                    newMessage.setContent("发送语音");

                }
            }

            // 转化接受时间
            String time = SendChartMsg.getStringTime(p0109.sendTime);
            // AddTime holds the packet's send time as formatted by SendChartMsg, not the moment of
            // arrival.
            m.put("AddTime", time);

            m.put("IsRead", "0");
            m.put("guid", p0109.msgId);
            m.put("MsgType", "0");
            m.put("MsgGuid", msgguid);
            m.put("MsgSource", "chatPersonal");
            m.put("Access", application.getUserName());
            m.put("SessionId", "");
            application.getDataManager().insertData("Chart_Msg", m);


            newMessage.setMsgGuid(msgguid);
            newMessage.setSend(p0109.sendUserName);
            newMessage.setReceiving(p0109.receiveUserName.toLowerCase());
            newMessage.setAddTime(time);
            newMessage.setIsRead("0");
            newMessage.setGuid(p0109.msgId);
            newMessage.setMsgType("0");
            newMessage.setMsgSource("chatPersonal");
            newMessage.setAccess(application.getUserName());


            // 跟新聊天窗
            SendChartMsg.updateChatList(newMessage, application);

        }

        // 广播给出去
        Intent intent = new Intent("Protocol0109");
        // Limiting the intent to this app's package keeps the message from reaching other apps.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("Chart_Msg", newMessage);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);

    }

}
