/*
 * Encodes a one-to-one message in this order: the guid as bytes, the length-prefixed sender and
 * recipient names, a send time computed at encode time, and a fixed type byte of 1. It ends with a
 * one-element JSON array holding msgType, fileId and msgContent, which runs to the end of the
 * buffer. These are the keys ProtocolA109 reads on receipt. Errors are printed and make encode
 * return null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 单独会话消息(用于发文)
 *
 */
public class Protocol0108 extends Protocol implements Serializable {

	public String guid;
	public String userName;
	public String to;
	public int sendTime;
	public String msgType = "text";
	public String msg;
	public String fileId = "";

	public Protocol0108() {
		this.cmd = 0x0108;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			
			byte[] uuidByte = ByteHelper.uuid2Bytes(guid);
			_data = ByteHelper.appendBytes(_data, uuidByte);
			
			byte[] _userName = userName.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, ByteHelper.putShort((short) _userName.length));
			_data = ByteHelper.appendBytes(_data, _userName);
			
			byte[] _to = to.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, ByteHelper.putShort((short) _to.length));
			_data = ByteHelper.appendBytes(_data, _to);
			
			long nt = System.currentTimeMillis();
			// Parsing this string gives -28800000 ms, so the value sent is (now + 28800000) /
			// 1000; at the epoch itself it would be 28800.
			String time = "1970-01-01 00:00:00 +0800";
			long s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(time).getTime();
			long timeNow = (nt - s) / 1000;
			this.sendTime = (int) timeNow;
			_data = ByteHelper.appendBytes(_data, ByteHelper.int2byte(this.sendTime));
			
			_data = ByteHelper.appendBytes(_data, (byte) 1);
			// JSONObject.quote escapes each value, so quotes or newlines inside msg stay inside
			// their JSON string.
			String msgJson = "[{\"msgType\":"+JSONObject.quote(msgType)+",\"fileId\":"+JSONObject.quote(fileId)+",\"msgContent\":"+JSONObject.quote(msg)+"}]";
			byte[] msgBytes = msgJson.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, msgBytes);
			return _data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {return null;}

}
