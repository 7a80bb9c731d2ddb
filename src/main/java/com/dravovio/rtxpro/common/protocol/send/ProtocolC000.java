/*
 * Encodes the 0xC000 body as only the user name: a two-byte length from ByteHelper.putShort, then
 * its UTF-8 bytes. A null userName or any other exception is printed and gives null; decode
 * returns null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

/**
 * 发送用户设备信息
 *
 */
public class ProtocolC000 extends Protocol implements Serializable{
	public String userName;

	public ProtocolC000() {
		cmd = (short) 0xC000;
		ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] data = new byte[0];
			// 用户名
			byte[] _userName = userName.getBytes("UTF-8");
			data = ByteHelper.appendBytes(data, ByteHelper.putShort((short) _userName.length));
			data = ByteHelper.appendBytes(data, _userName);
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
