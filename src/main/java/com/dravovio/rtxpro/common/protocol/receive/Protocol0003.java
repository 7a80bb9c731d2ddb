/*
 * Decodes a 0x0003 reply body into a new instance: a result byte, a 2-byte length and UTF-8
 * message, a 2-byte length and UTF-8 file server address, then a 2-byte port; encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.io.Serializable;

public class Protocol0003 extends Protocol implements Serializable {

	private static final String LOGTAG = LogUtil.makeLogTag(Protocol0003.class);
	public byte loginResult;
	public short msgLength;
	public String msg;
	public short fileServerIpLength;
	public String fileServerIp;
	public short fileServerPort;

	public Protocol0003() {
		cmd = 0x0003;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		// Offset t walks the layout; with a 2-byte message the address length sits at offset 5 and
		// the address starts at 7.
		int t = 0;
		Protocol0003 d = new Protocol0003();
		d.loginResult = bytePacketBody[t];
		t++;
		d.msgLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody,
				t, 2));
		t += 2;
		d.msg = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(
				bytePacketBody, t, d.msgLength));
		
		
		t+=d.msgLength;
		
	
		d.fileServerIpLength = ByteHelper.getShort(ByteHelper.subBytes(
				bytePacketBody, t, 2));
		t += 2;
		d.fileServerIp = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(
				bytePacketBody, t, d.fileServerIpLength));
		t+=d.fileServerIpLength;
		d.fileServerPort = ByteHelper.getShort(ByteHelper.subBytes(
				bytePacketBody, t, 2));	
		t+=2;
		
		return d;
	}

}
