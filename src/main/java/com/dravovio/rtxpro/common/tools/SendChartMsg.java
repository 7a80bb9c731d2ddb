/*
 * Builds outgoing chat messages (text, emoticon, file, image and voice), passes them to the
 * connection's handler as protocol objects, and records them in the local Chart_Msg table and the
 * Chart_list conversation list. Each send method first fills a Chart_Msg. For multi-party sessions
 * it copies the receiver list from the session's first stored message. It then calls sendMsg,
 * generateMsgGuid and updateChatList before inserting the message row. generateMsgGuid must run
 * before that insert so it reads only earlier messages of the conversation. Text and emoticon
 * messages are stored only after sendMsg succeeds, while file messages are stored first and sent
 * only when their send flag is "1".
 */
package com.dravovio.rtxpro.common.tools;

import android.content.ContentValues;
import android.os.Message;
import android.util.Log;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.send.Protocol0008;
import com.dravovio.rtxpro.common.protocol.send.Protocol0108;
import com.dravovio.rtxpro.common.protocol.send.ProtocolA108;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_list;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SendChartMsg {
	
	private static final String LOGTAG = LogUtil.makeLogTag(SendChartMsg.class);

	/**
	 * Formats the current time as a zero-padded year-month-day hour:minute:second string with a
	 * 24-hour clock, the form stored in AddTime. A new formatter on each call keeps the
	 * non-thread-safe SimpleDateFormat unshared.
	 */
	public static String getStringTime(){
		Date nowTime = new Date();  
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return time.format(nowTime);
	}
	
	/**
	 * Uses the same pattern, applied to the given date instead of now.
	 */
	public static String getStringTime(Date date){
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return time.format(date);
	}
	/**
	 * Builds a text message, sends it, then records it locally. Returns null if not connected, if
	 * nothing could be sent, or on any exception; nothing is stored unless sendMsg reports success.
	 */
	public static Chart_Msg sendTextMsg(RtxApplication app,String to ,String sessionType,String messageContent) {
       
        	try {
    			
    			String time = getStringTime();
    			String guid = UUID.randomUUID().toString();
    			
    			Chart_Msg msg = new Chart_Msg();
    			msg.setSend(app.getUserName());
    			msg.setReceiving(to);
    			msg.setContent(messageContent);
    			msg.setAddTime(time);
    			// Outgoing messages are stored as already read ("1"). Type "0" marks plain text,
    			// which sendMsg sends with msgType "text".
    			msg.setIsRead("1");  
    			msg.setImgSend("1");
    			msg.setType("0");
    			msg.setGuid(guid);
    			msg.setMsgType("1");
    			msg.setFileName("");
    			msg.setFileType("");
    			msg.setFilePath("");
    			msg.setMsgSource(sessionType);
    			msg.setAccess(app.getUserName());
    			// For multi-party sessions, to is a session id rather than a user. The receiver
    			// list is copied from the first stored row of that session, or left empty when the
    			// session has no rows yet.
    			if(sessionType.equals("chatMany")){
    				String Receivers = "";
    				String s ="select * from Chart_Msg where SessionId=? LIMIT  0,1 ";
    				List<Object> list = app.getDataManager().queryData2Object(s, new String[]{to},new Chart_Msg());
    				Chart_Msg   firstMsg = new Chart_Msg();
    				if (list.size() > 0) {
    					firstMsg = (Chart_Msg) list.get(0);
    					Receivers = firstMsg.getReceivings();
    				}
    				msg.setReceivings(Receivers);
    				msg.setSessionId(to);
    			}
    			
    			
    			// sendMsg returns false when disconnected or for chatMany sessions, so chatMany
    			// text messages are never stored here. A non-numeric group id makes it throw, and
    			// the catch below turns that into null.
    			if(sendMsg(app, msg)){
    	    		// The id is taken before this message is inserted, so a conversation with
    	    		// earlier messages reuses their MsgGuid.
    	    		msg.setMsgGuid(generateMsgGuid(app, sessionType, to,app.getUserName(), guid));
    	    		msg.setAccess(app.getUserName());
    	    		
    	    		// The conversation row is written first. Its boolean result is ignored, so a
    	    		// failed list update still leads to the message insert.
    	    		SendChartMsg.updateChatList(msg,app);
    	    		
    	    		//插入到消息表中
    	    		ContentValues values = new ContentValues();
    				values.put("Send", msg.getSend());
    				// Receiving stores the raw to value, which for chatMany is the session id.
    				values.put("Receiving", to);
    				values.put("Receivings", msg.getReceivings());
    				values.put("Content", msg.getContent());
    				values.put("AddTime", msg.getAddTime());
    				values.put("IsRead", msg.getIsRead());
    				values.put("Type", msg.getType());
    				values.put("guid", msg.getGuid());
    				values.put("MsgType", msg.getMsgType());
    				values.put("MsgGuid", msg.getMsgGuid());
    				values.put("MsgSource", msg.getMsgSource());
    				values.put("Access", msg.getAccess());
    				values.put("SessionId", msg.getSessionId());
    				
    				app.getDataManager().insertData("Chart_Msg", values);
    				return msg;
    			}
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    		return null;
	}
	
	/**
	 * 新消息处理聊天列表
	 */
	public static boolean updateChatList(Chart_Msg newMessage,RtxApplication app){
		// Upserts one Chart_list row per conversation of the current user, filled with the latest
		// message and a display name in realName.
		try {
			String   sql="";
			String[] sqlArgs = null;
			String   toUserName;
			String   realName="";
			toUserName=newMessage.getReceiving();
			// For group messages, realName defaults to the group id and is replaced by the name of
			// a matching type-1 group owned by the current user. If several groups match, the last
			// one wins.
			if(newMessage.getMsgSource().equals("chatGroup")){
				sql = "select * from group_list where groupType = '1' and Access = ? ";
				List<Object> ulist = app.getDataManager().queryData2Object(sql, new String[]{app.getUserName()}, new group_list());
				realName=toUserName;
				for (Object row : ulist) {
					group_list group = (group_list) row;
					if (toUserName.equals(group.getGroupid())) {
						realName=group.getName();
					}
				}
				
				sql = "select * from Chart_list where ToUserName=? and Access = ? ";
				sqlArgs = new String[]{toUserName, app.getUserName()};
				
			}else{
				// Looks up the other party: the sender when the message was addressed to the
				// current user, otherwise the receiver.
				List<Object> ulist = app.getDataManager().queryData2Object(
						"select * from sys_user where userName = ? ",
								new String[]{toUserName.equals(app.getUserName()) ? newMessage.getSend() : toUserName}, new sys_user());
				if (ulist.size() > 0) {
					sys_user user = (sys_user) ulist.get(0);
					realName=user.getName();
					
					if(toUserName.equals(app.getUserName())){
						List<Object> list = app.getDataManager().queryData2Object("select * from sys_user where userName = ? ",
								new String[]{newMessage.getSend()}, new sys_user());
						if (list.size() > 0) {
							sys_user suser = (sys_user) list.get(0);
							realName=suser.getName();
						}
					}
					
				}else{
					// For an unknown user, realName stays empty and a Protocol0008 request for
					// that user name is queued on the connection handler with what = 1, the same
					// route sendMsg uses.
					Protocol0008 p0008 = new Protocol0008();
			        p0008.userName = toUserName;
			        Message msg = new Message();
                    msg.what = 1;
                    msg.obj = p0008;
                    app.getConnection().revHandler.sendMessage(msg);
				}
				// The conversation key is whichever party is not the current user. A message from
				// user A to me and one from me to user A are both filed under A. chatMany messages
				// also take this branch, so the ones the current user sends are keyed by their
				// session id.
				if(newMessage.getSend().equals(app.getUserName())){
					toUserName=newMessage.getReceiving();
	    			sql = "select * from Chart_list where ToUserName=? and Access = ? ";
	    			sqlArgs = new String[]{toUserName, app.getUserName()};
	    		}else{
	    			toUserName=newMessage.getSend();
	    			sql = "select * from Chart_list where ToUserName=? and Access = ? ";
	    			sqlArgs = new String[]{toUserName, app.getUserName()};
	    		}
				
				
			}
			
			List<Object> list = app.getDataManager().queryData2Object(sql, sqlArgs, new Chart_list());
			
			ContentValues values = new ContentValues();
			
			// These keys differ in case from the ToUserName used in the queries. SQLite matches
			// column names without regard to case.
			values.put("toUserName", toUserName);
			values.put("realName", realName);
			values.put("gender", "");
			values.put("Content", newMessage.getContent());
			values.put("send", newMessage.getSend());
			values.put("receiving", newMessage.getReceiving());
			values.put("access", newMessage.getAccess());
			values.put("MsgSource", newMessage.getMsgSource());
			
			values.put("type", newMessage.getType());
			values.put("AddTime", newMessage.getAddTime());
			values.put("MsgGuid", newMessage.getMsgGuid());
			values.put("SessionId", newMessage.getSessionId());
			
			// An existing row is overwritten with the latest content, time and MsgGuid; otherwise
			// a new conversation row is inserted.
			if (list.size() > 0) {
				String whereClause = "ToUserName=? and Access=?";
				String[] whereArgs = {toUserName, app.getUserName()};
				app.getDataManager().updateData("Chart_list", values, whereClause, whereArgs);
			} else {
				app.getDataManager().insertData("Chart_list", values);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	} 
	
	/**
	 * 发送消息
	 */
	public static boolean sendMsg(RtxApplication app,Chart_Msg chartMsg){
		// Returns false when disconnected. Otherwise it queues the matching protocol packet and
		// returns true, including when chartMsg is null, in which case nothing is queued.
		if (app.isConn()) {
			if(chartMsg!=null){
				String msgType = "text";
        		// For file messages, fileId holds the MD5 that sendFileMsg set.
        		String fileId = chartMsg.getFileId();
        		String contMsg = chartMsg.getContent();
    			
        		// Type codes map as follows: "1" image, "2" file and "3" sound send the file name
        		// as the body, "4" face sends the content, and any other code is sent as text with
        		// the content.
        		if (chartMsg.getType().equals("1")) {
    				msgType = "image";
    				contMsg = chartMsg.getFileName();
    			} else if (chartMsg.getType().equals("2")) {
    				msgType = "file";
    				contMsg = chartMsg.getFileName();
    			}else if (chartMsg.getType().equals("3")) {
    				msgType = "sound";
    				contMsg = chartMsg.getFileName();
    			}else if (chartMsg.getType().equals("4")) {
    				msgType = "face";
    				contMsg = chartMsg.getContent();
    			}
        		
        		if(chartMsg.getMsgSource().equals("chatGroup")){
        			ProtocolA108 pA108 = new ProtocolA108();
        			pA108.guid = chartMsg.getGuid();
        			// The sender is Access, which every caller sets to the current user name.
        			pA108.userName=chartMsg.getAccess();
        			// For group messages, Receiving must be a numeric group id. Otherwise parseInt
        			// throws NumberFormatException, and this method does not catch it.
        			pA108.groupId = Integer.parseInt(chartMsg.getReceiving());
        			pA108.msgType = msgType;
        			pA108.fileId = fileId;
        			pA108.msg = contMsg;
        			// Every packet in this file is queued with what = 1.
        			Message msg = new Message();
              	    msg.what = 1;
              	    msg.obj = pA108;
              	    app.getConnection().revHandler.sendMessage(msg);
        		}else if(chartMsg.getMsgSource().equals("chatPersonal")){
        			Protocol0108 p0108 =new Protocol0108();
                	p0108.guid = chartMsg.getGuid();
                	p0108.userName = chartMsg.getAccess();
                	p0108.to = chartMsg.getReceiving();
                	p0108.msgType = msgType;
                	p0108.fileId = fileId;
                	p0108.msg = contMsg;
                	Message msg = new Message();
              	    msg.what = 1;
              	    msg.obj = p0108;
              	    app.getConnection().revHandler.sendMessage(msg);
        		}else{
        			// No protocol here carries another kind of session (chatMany): nothing is sent.
        			return false;
        		}
			}
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 发送语音 图片 文件等消息
	 * @param to 接收方
	 * @param filepath 文件路径
	 * @param ImgSend 发送状态
	 * @return 
	 */
	public static Chart_Msg sendFileMsg(RtxApplication app,String to ,String sessionType,String filepath,String ImgSend) {

		try {

			// A missing or empty file (length 0) skips everything and returns null.
			if(new File(filepath).length()>0){
    			// ext keeps the dot, so photo.JPG gives .JPG, which is lower-cased before
    			// comparing. A path with no dot gives an empty extension, which ends up classed as
    			// a file.
    			int k = filepath.lastIndexOf(".");
    			String ext = "";
    			if (k != -1) {
    				ext = filepath.substring(k);
    			} 
    			
    			Chart_Msg newMessage = new Chart_Msg();
    			//图片后缀名
    			String[] imagesType = { ".png", ".gif", ".jpg",".bmp",".jpeg" };
    			
    			String fileType ="images";
    			
    			if(ext.toLowerCase().equals(".amr")){
    				fileType ="sound";
    				newMessage.setContent("发送语音");
        			newMessage.setType("3");
    			}else{
    				// Each mismatch marks the message as a file, and a match overwrites that with
    				// image and stops the loop. For example, .jpg fails against .png and .gif,
    				// then matches .jpg and ends as type "1".
    				for (int i = 0; i < imagesType.length; i++) {
        				if(imagesType[i].equals(ext.toLowerCase())){
        					fileType ="images";
        					newMessage.setContent("发送图片");
        	    			newMessage.setType("1");
        					break;
        				}else{
        					fileType ="files";
        					newMessage.setContent("发送文件");
            				newMessage.setType("2");
        				}
        			}
    			}
    			
				
				// The size is cast to int, and the MD5 becomes the FileId that sendMsg puts in the
				// packet.
				String filesize = String.valueOf((int) new File(filepath).length());
				String md5 = FileUtils.getFileMD5(filepath);
				
				
    			String fileName = "";
    			// fileName is the part after the last '/', and stays empty for a path without '/'.
    			int nk = filepath.lastIndexOf("/");

    			if (nk != -1) {
    				fileName = filepath.substring(nk + 1);
    			}
    			String time = getStringTime();
    			String guid = UUID.randomUUID().toString();
    			
    			newMessage.setSend(app.getUserName());
    			newMessage.setReceiving(to);
    			newMessage.setAddTime(time);
    			newMessage.setIsRead("1");                           //已读
    			newMessage.setGuid(guid);
    			newMessage.setImgSend(ImgSend);
    			newMessage.setMsgType("1");
    			newMessage.setFileId(md5);
    			newMessage.setFilePath(filepath);
    			newMessage.setFileName(fileName);
    			newMessage.setFileType(fileType);
    			newMessage.setFileSize(filesize);
    			newMessage.setMsgSource(sessionType);
    			
    			if(sessionType.equals("chatMany")){
    				String Receivers = "";
    				String s ="select * from Chart_Msg where SessionId=? LIMIT  0,1 ";
    				List<Object> list = app.getDataManager().queryData2Object(s, new String[]{to},new Chart_Msg());
    				Chart_Msg   firstMsg = new Chart_Msg();
    				if (list.size() > 0) {
    					firstMsg = (Chart_Msg) list.get(0);
    					Receivers = firstMsg.getReceivings();
    				}
    				newMessage.setReceivings(Receivers);
    				newMessage.setSessionId(to);
    			}
    			
    			
	    		// Unlike text messages, the id, list update and insert all happen before any send,
	    		// so the message is recorded even if it is never sent.
	    		newMessage.setMsgGuid(SendChartMsg.generateMsgGuid(app, sessionType, to, app.getUserName(), guid));
	    		newMessage.setAccess(app.getUserName());
	    		
	    		SendChartMsg.updateChatList(newMessage,app);
	    		
	    		//插入到消息表中
	    		ContentValues values = new ContentValues();
				values.put("Send", newMessage.getSend());
				values.put("Receiving", to);
				values.put("Receivings", newMessage.getReceivings());
				values.put("Content", newMessage.getContent());
				values.put("AddTime", newMessage.getAddTime());
				values.put("IsRead", newMessage.getIsRead());
				values.put("Type", newMessage.getType());
				values.put("guid", newMessage.getGuid());
				values.put("MsgType", newMessage.getMsgType());
				
				values.put("FilePath", newMessage.getFilePath());
				values.put("FileName", newMessage.getFileName());
				values.put("ImgSend", newMessage.getImgSend());
				values.put("FileType", newMessage.getFileType());
				values.put("FileSize", newMessage.getFileSize());
				values.put("FileId", newMessage.getFileId());
				
				values.put("MsgGuid", newMessage.getMsgGuid());
				values.put("MsgSource", newMessage.getMsgSource());
				values.put("Access", newMessage.getAccess());
				values.put("SessionId", newMessage.getSessionId());
				
				app.getDataManager().insertData("Chart_Msg", values);
    			
    			// Only ImgSend "1" sends now. Other values only store the message, and the result
    			// of sendMsg is not checked.
    			if(ImgSend.equals("1")){
    				sendMsg(app, newMessage);
    			}
    			
    			return newMessage;
			}
		
				
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(LOGTAG, "sendFileMsg异常");
		}

		return null;
	}
	
	/**
	 * 发送地理位置消息 
	 * @param to 接收方
	 * @param filepath 文件路径
	 * @return 
	 */
	public static Chart_Msg sendLocationMsg(RtxApplication app,String to ,String sessionType,String filepath,HashMap<String, String> hashMap) {

		return null;
	}
	
	/**
	 * 生成消息标识
	 */
	public static String generateMsgGuid(RtxApplication app,String sessiontype,String to,String me,String guid){
		// Starts from the new guid and replaces it with the MsgGuid of the newest (highest id)
		// stored message in the same conversation, so a conversation keeps reusing that id. An
		// empty stored value, no earlier message, or a query error leaves guid.
		String MsgGuid=guid;
		
		String where="";
		String[] whereArgs;
		// The ORDER BY and LIMIT clauses are part of the where text, which is appended after
		// "where".
		if (sessiontype.equals("chatGroup")) {
			where = "(Receiving=? and Access=?) and MsgSource='chatGroup' ORDER BY id DESC LIMIT 0,1";  
			whereArgs = new String[]{to, me};
		} else if (sessiontype.equals("chatMany")) {
			where = "(SessionId=? and Access=?) and MsgSource='chatMany' ORDER BY id DESC LIMIT 0,1";
			whereArgs = new String[]{to, me};
		} else {
			where = "((Send=? and Receiving=? and Access=?) OR (Send=? and Receiving=? and Access=?)) and MsgSource='chatPersonal' ORDER BY id DESC LIMIT 0,1"; 
			whereArgs = new String[]{to, me, me, me, to, me};
		}
		
		String sql = "select * from Chart_Msg where "+where;
		try {
			List<Object> list = app.getDataManager().queryData2Object(sql, whereArgs,new Chart_Msg());
			Chart_Msg cmsg = new Chart_Msg();
			if(list.size()>0){
				cmsg = (Chart_Msg) list.get(0);
				MsgGuid=cmsg.getMsgGuid();
				if(org.apache.commons.lang.StringUtils.isEmpty(MsgGuid)){
					MsgGuid=guid;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return MsgGuid;
		
	} 
	
	/**
	 * 发送表情消息
	 * @return Chart_Msg
	 */
	public static Chart_Msg sendFaceMsg(RtxApplication app,String to ,String sessionType,String messageContent) {
	       
    	try {
			// Follows the same flow as sendTextMsg, but Type "4" makes sendMsg send the content as
			// a face message.
			String time = getStringTime();
			String guid = UUID.randomUUID().toString();
			
			Chart_Msg msg = new Chart_Msg();
			msg.setSend(app.getUserName());
			msg.setReceiving(to);
			msg.setContent(messageContent);
			msg.setAddTime(time);
			msg.setIsRead("1");
			msg.setImgSend("1");
			msg.setType("4");
			msg.setGuid(guid);
			msg.setMsgType("1");
			msg.setFileName("");
			msg.setFileType("");
			msg.setFilePath("");
			msg.setMsgSource(sessionType);
			msg.setAccess(app.getUserName());
			
			if(sessionType.equals("chatMany")){
				String Receivers = "";
				String s ="select * from Chart_Msg where SessionId=? LIMIT  0,1 ";
				List<Object> list = app.getDataManager().queryData2Object(s, new String[]{to},new Chart_Msg());
				Chart_Msg   firstMsg = new Chart_Msg();
				if (list.size() > 0) {
					firstMsg = (Chart_Msg) list.get(0);
					Receivers = firstMsg.getReceivings();
				}
				msg.setReceivings(Receivers);
				msg.setSessionId(to);
			}
			
			if(sendMsg(app, msg)){
	    		msg.setMsgGuid(SendChartMsg.generateMsgGuid(app, sessionType, to, app.getUserName(),guid));
	    		msg.setAccess(app.getUserName());
	    		SendChartMsg.updateChatList(msg,app);
	    		
	    		//插入到消息表中
	    		ContentValues values = new ContentValues();
				values.put("Send", msg.getSend());
				values.put("Receiving", to);
				values.put("Receivings", msg.getReceivings());
				values.put("Content", msg.getContent());
				values.put("AddTime", msg.getAddTime());
				values.put("IsRead", msg.getIsRead());
				values.put("Type", msg.getType());
				values.put("guid", msg.getGuid());
				values.put("MsgType", msg.getMsgType());
				values.put("MsgGuid", msg.getMsgGuid());
				values.put("MsgSource", msg.getMsgSource());
				values.put("Access", msg.getAccess());
				values.put("SessionId", msg.getSessionId());
				
				app.getDataManager().insertData("Chart_Msg", values);
				return msg;
			}
			
				
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
