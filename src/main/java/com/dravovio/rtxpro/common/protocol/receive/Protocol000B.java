/*
 * Decodes the 17-byte 0x000B body: a 16-byte file id turned into text by ByteHelper.bytes2UUID,
 * followed by one state byte; bytes after that are ignored and encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.io.Serializable;

public class Protocol000B extends Protocol implements Serializable {

	private static final String LOGTAG = LogUtil.makeLogTag(Protocol000B.class);
	public String fileId;
	public byte state;

	public Protocol000B() {
		cmd = 0x000B;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		int t = 0;
		Protocol000B d = new Protocol000B();
		d.fileId = ByteHelper.bytes2UUID(ByteHelper.subBytes(bytePacketBody, t, 16));
		t+=16;
		d.state = ByteHelper.subBytes(bytePacketBody, t, 1)[0];
		t++;
		return d;
	}
}
