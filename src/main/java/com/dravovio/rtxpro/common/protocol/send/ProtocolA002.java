/*
 * Encodes a group-info request whose whole body is groupid, converted by int2byte. decode returns
 * null, and errors print their stack trace and leave encode returning null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

/**
 * 获取群组信息
 * 
 * 
 */
public class ProtocolA002 extends Protocol implements Serializable {
	public int groupid;

	public ProtocolA002() {
		this.cmd = -24574;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			_data = ByteHelper.appendBytes(_data,ByteHelper.int2byte(groupid));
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
