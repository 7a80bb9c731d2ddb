/*
 * Handles an incoming group chat message much as a personal one is handled, but first checks the
 * group's receive setting. When getGroupMsgState returns "MsgNeverPro" for the group id, nothing
 * is stored or broadcast. Otherwise, in order: a duplicate check on msgId, one Chart_Msg row
 * insert, a chat-list update through SendChartMsg, and a "ProtocolA109" broadcast. The group id
 * serves both as the GUID's sender argument and as the Receiving value.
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
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA109;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.SendChartMsg;

import java.util.List;

/**
 * @描述：群组协议到达通知
 */
@SuppressLint("DefaultLocale")
public class BusinessA109 extends Business {

    private static final String LOGTAG = LogUtil.makeLogTag(BusinessA109.class);

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {
        RtxApplication rtxApplication = (RtxApplication) context.getApplicationContext();
        ProtocolA109 pA109 = (ProtocolA109) protocol;

        if (!rtxApplication.getGroupMsgState(pA109.groupId + "").equals("MsgNeverPro")) {// 先判断是否允许接收群聊消息
            String source = "chatGroup";
            String sendName = String.valueOf(pA109.groupId);
            String msgTofield = rtxApplication.getUserName();
            // The group id, not the sending user, is passed as sendName, together with the
            // "chatGroup" source, the current user and msgId.
            String msgguid = SendChartMsg.generateMsgGuid(rtxApplication, source, sendName, msgTofield, pA109.msgId);

            Chart_Msg newMessage = new Chart_Msg();
            // 屏蔽掉广播来的重复消息，使消息独立
            String sql = "select * from Chart_Msg where guid='"
                    + String.valueOf(pA109.msgId).replace("'", "''") + "'";
            try {
                List<Object> newlist = rtxApplication.getDataManager().queryData2Object(sql,
                        null, new Chart_Msg());
                // Since guid is later set to msgId, a hit means this message was stored already,
                // and returning skips storage and broadcast. A failing query is only printed, and
                // the message is treated as new.
                if (newlist.size() > 0) {
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // An empty msgList skips storage but still broadcasts an empty Chart_Msg.
            if (pA109.msgList.size() > 0) {
                ContentValues m = new ContentValues();
                m.put("Send", pA109.sendUserName);
                // Receiving holds the group id as text, while Send keeps the user who wrote the
                // message.
                m.put("Receiving", String.valueOf(pA109.groupId));
                m.put("Receivings", "");
                // Only the first message entry is read; any others are ignored.
                ProtocolA109.Msg msg = pA109.msgList.get(0);
                // 文本类型
                if (msg.msgType.equals("text")) {
                    m.put("Type", "0");
                    m.put("Content", msg.msgContent);

                    newMessage.setType("0");
                    newMessage.setContent(msg.msgContent);
                    // 文字表情
                } else if (msg.msgType.equals("face")) {
                    m.put("Type", "4");
                    // Control characters 0x02 and 0x03 become '<' and '>', so \002abc\003 is
                    // stored as <abc>.
                    String content = msg.msgContent.replace('\002', '<').replace('\003', '>');
                    m.put("Content", content);

                    newMessage.setType("4");
                    newMessage.setContent(content);
                } else {
                    // 文件类型
                    m.put("ImgSend", "0");
                    // Outside text and face, the message is handled as a file, and msgContent is
                    // stored as its file name.
                    m.put("fileId", msg.fileId);
                    m.put("FileName", msg.msgContent);

                    newMessage.setImgSend("0");
                    newMessage.setFileId(msg.fileId);
                    newMessage.setFileName(msg.msgContent);

                    // The extension starts at the last dot: "scan.v2.PNG" gives ".PNG", which
                    // lowercases to ".png" and counts as images, while a name without a dot leaves
                    // "" and ends as "files".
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
                        // fileType starts as "images" but is overwritten with "files" on each
                        // miss, so it stays "images" only when break follows a match.
                        if (imagesType[l].equals(fileExtension.toLowerCase())) {
                            fileType = "images";
                            break;
                        } else {
                            fileType = "files";
                        }
                    }
                    // The file type is set only on the object; the stored row gets no such column.
                    newMessage.setFileType(fileType);
                    // 类型分类
                    if (msg.msgType.equals("image")) {
                        // 图片
                        m.put("Type", "1");
                        m.put("Content", "发送图片");

                        newMessage.setType("1");
                        newMessage.setContent("发送图片");
                    } else if (msg.msgType.equals("file")) {
                        m.put("Type", "2");
                        m.put("Content", "发送文件");

                        newMessage.setType("2");
                        newMessage.setContent("发送文件");
                    } else if (msg.msgType.equals("sound")) {
                        // 语音类型
                        m.put("Type", "3");
                        m.put("Content", "发送语音");

                        newMessage.setType("3");
                        newMessage.setContent("发送语音");
                    }
                }
                // 转化接受时间
                String time = SendChartMsg.getStringTime(pA109.sendTime);
                // The stored time is the packet's send time as formatted by SendChartMsg.
                m.put("AddTime", time);
                m.put("IsRead", "0");
                m.put("guid", pA109.msgId);
                m.put("MsgType", "0");
                m.put("MsgGuid", msgguid);
                m.put("MsgSource", "chatGroup");
                m.put("Access", rtxApplication.getUserName());
                m.put("SessionId", "");
                // The insert happens before updateChatList, so the chat list is refreshed only
                // after the row exists.
                rtxApplication.getDataManager().insertData("Chart_Msg", m);


                newMessage.setMsgGuid(msgguid);
                newMessage.setSend(pA109.sendUserName);
                newMessage.setReceiving(String.valueOf(pA109.groupId));
                newMessage.setAddTime(time);
                newMessage.setIsRead("0");
                newMessage.setGuid(pA109.msgId);
                newMessage.setMsgType("0");
                newMessage.setMsgSource("chatGroup");
                newMessage.setAccess(rtxApplication.getUserName());

                // 跟新聊天窗
                SendChartMsg.updateChatList(newMessage, rtxApplication);
            }
            // 广播给出去
            Intent intent = new Intent("ProtocolA109");
            // Restricting the intent to this app's package keeps the message inside the app.
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("Chart_Msg", newMessage);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

}
