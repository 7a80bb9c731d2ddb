/*
 * Decodes a one-byte payload: decode copies byte 0 into isExit on a new object, and an empty array
 * throws on that access.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;

import java.io.Serializable;

/**
 * 设备静默
 *
 */
public class ProtocolE001 extends Protocol implements Serializable {

	public byte isExit;

	public ProtocolE001() {
		this.cmd = -8191;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		ProtocolE001 ret = new ProtocolE001();
		
		int _t = 0;
		ret.isExit = _data[_t];
		return ret;
	}
}
