/*
 * Encodes a notice that carries only fileId, converted by ByteHelper.uuid2Bytes with no length
 * prefix, so the field must be in the form that method accepts. Errors are printed and give null,
 * and decode returns null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

/**
 * 通知服务器该函件已经被读取
 *
 */
public class Protocol000A extends Protocol implements Serializable {

	public String fileId;

	public Protocol000A() {
		this.cmd = 0x000A;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			byte[]  uuidByte = ByteHelper.uuid2Bytes(this.fileId);
			_data = ByteHelper.appendBytes(_data, uuidByte);
			
			return _data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		return null;
	}
}
