/*
 * Encodes a request carrying only the user name, as a 2-byte length followed by its UTF-8 bytes.
 * An empty name sends just a zero-length prefix, while a null name is caught and printed and makes
 * encode return null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

/**
 * 获取配置更版时间
 * 
 */
public class ProtocolA000 extends Protocol implements Serializable {

	public String userName;

	public ProtocolA000() {
		this.cmd = -24576;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			byte[] _userName = userName.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, ByteHelper.putShort((short) _userName.length));
			_data = ByteHelper.appendBytes(_data, _userName);
			return _data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {return null;}

}
