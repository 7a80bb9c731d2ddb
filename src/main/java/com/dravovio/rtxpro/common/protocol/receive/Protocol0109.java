/*
 * Decodes a 0x0109 message body: a 16-byte message id, length-prefixed sender and receiver names,
 * a 4-byte send time in seconds, a type byte, and a JSON array filling the rest of the body, which
 * is turned into Msg entries. Any failure while decoding is printed and yields null instead of a
 * partial object, so callers must handle null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.JSONUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class Protocol0109 extends Protocol implements Serializable {
	public String msgId;
	public  short sendUserNameLength;
	public String sendUserName;
	public short receiveUserNameLength;
	public String receiveUserName;
	public int sendTimeLong;
	public Date sendTime=null;
	public byte messageType;
	/**
	 * Entries appear in the same order as in the JSON array.
	 */
	public List<Msg> msgList = new ArrayList<Msg>();
	
	public Protocol0109() {
		cmd = 0x0109;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		try{
			int t = 0;
			Protocol0109 d = new Protocol0109();
			d.msgId = ByteHelper.bytes2UUID(ByteHelper.subBytes(bytePacketBody, t, 16));
			t+=16;
			d.sendUserNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			d.sendUserName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,d.sendUserNameLength));
			t+=d.sendUserNameLength;
			d.receiveUserNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			d.receiveUserName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,d.receiveUserNameLength));
			t+=d.receiveUserNameLength;
			d.sendTimeLong = ByteHelper.byteToInt2(ByteHelper.subBytes(bytePacketBody, t, 4));
			t+=4;
			// The time is shifted back 8 hours (28800 s) and turned into milliseconds by appending
			// "000": 28860 becomes "60000", i.e. 60000 ms after the epoch.
			String timeNow = new StringBuilder(String.valueOf(d.sendTimeLong- 60 * 60 * 8)).append("000").toString();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE);
			d.sendTime =new Date(Long.parseLong(timeNow));
			simpleDateFormat.format(d.sendTime);
			d.messageType = ByteHelper.subBytes(bytePacketBody, t, 1)[0];
			t++;
			String msgjson = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,bytePacketBody.length-t));
			
			// The raw array text is wrapped as {"msg": ...} so JSONUtils can read it by key; e.g.
			// [{"msgType":"1"}] becomes {"msg":[{"msgType":"1"}]}.
			msgjson = new StringBuilder("{\"msg\":").append(msgjson).append("}").toString();
			JSONArray ja = new JSONArray();
			ja = JSONUtils.getJSONArray(msgjson, "msg", ja);
			
			for(int i = 0;i<ja.length();i++){
				String jobj = ja.getString(i);
				// Each element's text is queried for three keys; missing keys become empty
				// strings.
				String msgType = JSONUtils.getString(jobj, "msgType","");
				String fileId = JSONUtils.getString(jobj, "fileId","");
				String msgContent = JSONUtils.getString(jobj, "msgContent","");
				Msg msg = new Msg();
				msg.msgType=msgType;
				msg.fileId = fileId;
				msg.msgContent = msgContent;
				d.msgList.add(msg); 
			}
			
			return d;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		
	}
	
	public class Msg implements Serializable {
		public String msgType;
		public String fileId;
		public String msgContent;	
	}
}
