/*
 * Encodes a login notice as a 2-byte byte-length prefix, the UTF-8 user name and one device byte,
 * which defaults to 0. Unlike the other requests here, its constructor sets ack to 0 rather than
 * -1. A null userName is caught and yields null, and decode returns null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.io.Serializable;

/**
 * 登录
 * 
 */
public class Protocol1000 extends Protocol implements Serializable {

	private static final String LOGTAG = LogUtil.makeLogTag(Protocol1000.class);
	public String userName;
	public byte device = 0x00;

	public Protocol1000() {
		this.cmd = 0x1000;
		this.ack = 0;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			byte[] _userName = userName.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data,ByteHelper.putShort((short) _userName.length));
			_data = ByteHelper.appendBytes(_data, _userName);
			_data = ByteHelper.appendBytes(_data, this.device);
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
