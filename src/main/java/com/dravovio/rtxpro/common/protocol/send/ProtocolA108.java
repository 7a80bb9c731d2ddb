/*
 * Builds the outgoing body for command 0xA108 in a fixed order. The parts are the guid converted
 * by ByteHelper.uuid2Bytes, a two-byte length with the UTF-8 user name, the four-byte group id, a
 * seconds timestamp, a one-byte flag of 1, and a one-element JSON array of msgType, fileId and the
 * text. Any exception, such as a null userName, is printed and encode returns null; decode returns
 * null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 离线消息查看
 *
 */
public class ProtocolA108 extends Protocol implements Serializable{
	public String guid;
	public String userName;
	public int groupId;
	public String msgType = "text";
	public String fileId = "";
	public String msg;
	private int sendTime;

	public ProtocolA108() {
		cmd = (short) 0xA108;
		ack = -1;
	}

	public byte[] encode() {
		try {
			byte[] data = new byte[0];
			
			// 消息唯一guid
			byte[] uuidByte = ByteHelper.uuid2Bytes(guid);
			data = ByteHelper.appendBytes(data, uuidByte);
			
			// 发送用户
			byte[] _userName = userName.getBytes("UTF-8");
			// The length is sent as a short, so a name over 32767 UTF-8 bytes wraps negative; for
			// example 40000 becomes -25536.
			data = ByteHelper.appendBytes(data, ByteHelper.putShort((short) _userName.length));
			data = ByteHelper.appendBytes(data, _userName);

			// GroupId
			data = ByteHelper.appendBytes(data, ByteHelper.int2byte(groupId));
					
			// 时间戳
			long nt=System.currentTimeMillis();
			// The reference time parses to -28800000 ms, which is midnight at UTC+8. The result is
			// therefore epoch seconds plus 28800, so an nt of 0 gives 28800.
			String time="1970-01-01 00:00:00 +0800";
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			java.util.Date d1 = formater.parse(time);
			long s = d1.getTime();
			nt =(nt-s)/1000;
			sendTime =(int)nt;
			data = ByteHelper.appendBytes(data, ByteHelper.int2byte(sendTime));
			
			byte offlineMsgType =1;
			data = ByteHelper.appendBytes(data, offlineMsgType);
			
			// 消息体内容
			String msgJson = "[{\"msgType\":"+JSONObject.quote(msgType)+",\"fileId\":"+JSONObject.quote(fileId)+",\"msgContent\":"+JSONObject.quote(msg)+"}]";
			byte[] msgBytes = msgJson.getBytes("UTF-8");
			// The JSON has no length prefix, so it fills the rest of the body.
			data = ByteHelper.appendBytes(data, msgBytes);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Protocol decode(byte[] data) {
		return null;
	}
}
