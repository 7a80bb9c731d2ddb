/*
 * Decodes a group message: a 16-byte message id, a length-prefixed sender name, a group id, a send
 * time and a type byte. Every remaining byte is then treated as a JSON array of message parts,
 * each of which becomes a Msg entry. Any exception during decoding is printed and turns the result
 * into null, so callers must check for null. The part keys are the same ones Protocol0108 writes
 * when sending.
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

/**
 * 群消息
 * 
 */
public class ProtocolA109 extends Protocol implements Serializable {

	public ProtocolA109() {
		this.cmd = -24311;
		this.ack = -1;
	}
	
	public class Msg implements Serializable{
		public String msgType;
		public String fileId;
		public String msgContent;
	}

	public String msgId;
	public short sendUserNameLength;
	public String sendUserName;
	public int groupId;         
	public int sendTimeLong;
	public Date sendTime;
	public byte messageType;
	public List<Msg> msgList = new ArrayList<Msg>();

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		ProtocolA109 ret = null;
		String msgjson = "";
		JSONArray ja = null;	
		JSONArray jaa = null;
		String jobj = "";
		String msgType,fileId,msgContent = "";

		try {
			ret = new ProtocolA109();

			int _t = 0;
			ret.msgId = ByteHelper.bytes2UUID(ByteHelper.subBytes(_data,_t, 16));
			_t += 16;
			
			ret.sendUserNameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			ret.sendUserName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,ret.sendUserNameLength));
			// The offset is set absolutely to 16 + 2 + name length, which is the same as advancing
			// past the sender name from its start.
			_t = ret.sendUserNameLength + 16 + 2;

			ret.groupId = ByteHelper.byteToInt2(ByteHelper.subBytes(_data, _t, 4));
			_t += 4;
			ret.sendTimeLong = ByteHelper.byteToInt2(ByteHelper.subBytes(_data, _t, 4));
			_t += 4;
			// The seconds value is reduced by 28800, and three zeros are appended to turn seconds
			// into milliseconds; for example, 100000 becomes "71200000", which is 71200 seconds
			// after the epoch.
			String timeNow = (ret.sendTimeLong - 28800) + "";
			timeNow += "000";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE);
			ret.sendTime = new Date(Long.parseLong(timeNow));
			sdf.format(ret.sendTime);
			
			ret.messageType = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;
			
			// The JSON text runs to the end of the buffer, so it must be the last field. It is
			// wrapped as {"msg": ...} so that JSONUtils.getJSONArray can fetch it by key, with a
			// new empty JSONArray passed alongside.
			msgjson = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data,_t, _data.length - _t));
			msgjson = "{\"msg\":"+msgjson+"}";
			ja = new JSONArray();
			jaa = JSONUtils.getJSONArray(msgjson,"msg", ja);
			for( int _i = 0 ; _i < jaa.length();_i++ ){
				// Each element is read back as a string and queried for msgType, fileId and
				// msgContent, with "" passed as each default.
				jobj = jaa.getString(_i);
				msgType = JSONUtils.getString(jobj,"msgType","");
				fileId = JSONUtils.getString(jobj,"fileId","");
				msgContent = JSONUtils.getString(jobj,"msgContent","");
				Msg _u = new Msg();
				_u.msgType = msgType;
				_u.fileId = fileId;
				_u.msgContent = msgContent;
				ret.msgList.add(_u);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}
}
