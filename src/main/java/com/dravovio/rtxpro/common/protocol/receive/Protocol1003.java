/*
 * Decodes a 0x1003 reply: one result byte, a 2-byte length, then a UTF-8 userName of that many
 * bytes; encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

public class Protocol1003 extends Protocol implements Serializable {
	public byte regResult;
	/**
	 * Although held in an int, it is read from a signed short, so 0xFFFF arrives as -1.
	 */
	public int userNameLength;
	public String userName;
	
	public Protocol1003() {
		cmd = 0x1003;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		int t = 0;
		Protocol1003 d = new Protocol1003();
		d.regResult = bytePacketBody[t];
		t++;
		d.userNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		d.userName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,d.userNameLength));
		t+=d.userNameLength;
		return d;
	}
}
