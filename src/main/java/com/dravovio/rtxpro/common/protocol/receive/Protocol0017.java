/*
 * Decodes the 0x0017 body: a 4-byte department id followed by a 2-byte department version, 6 bytes
 * in all; any extra bytes are ignored and encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

public class Protocol0017 extends Protocol implements Serializable {
	public int deptId;
	public short deptVer;
	
	public Protocol0017() {
		cmd = 0x0017;
		ack = -1;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		int t = 0;
		Protocol0017 d = new Protocol0017();
		d.deptId = ByteHelper.byteToInt2(ByteHelper.subBytes(bytePacketBody, t, 4));
		t+=4;
		d.deptVer = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		return d;
	}
}
