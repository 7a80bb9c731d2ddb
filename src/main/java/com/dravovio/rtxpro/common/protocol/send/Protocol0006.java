/*
 * Encodes a request whose only content is deptId, converted by ByteHelper.int2byte; the default of
 * 0 is sent when the field is left unset. decode returns null, and a failure prints the stack
 * trace and yields null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

/**
 * 单位列表
 *
 */
public class Protocol0006 extends Protocol implements Serializable {

	public int deptId = 0;

	public Protocol0006() {
		this.cmd = 0x0006;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			_data = ByteHelper.appendBytes(_data, ByteHelper.int2byte(deptId));
			return _data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {return null;}

}
