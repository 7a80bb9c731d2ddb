/*
 * Encodes a login request from the public fields: the UTF-8 user name and password, each
 * length-prefixed, then the mode byte and a length-prefixed address. After these come a 4-byte
 * loginTime computed during encode and the client code bytes with no prefix. Any exception,
 * including a null userName or pwd, is printed and makes encode return null. decode returns null.
 */
package com.dravovio.rtxpro.common.protocol.send;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Protocol0002 extends Protocol implements Serializable {

	private static final String LOGTAG = LogUtil.makeLogTag(Protocol0002.class);
	public String userName;
	public String pwd;
	public byte loginMode = 0x00;
	public String loginAddress = "";
	public String cliectCode = "";
	public int loginTime;// 从 1970-02-01 起算的秒数
	
	public Protocol0002() {
		this.cmd = 0x0002;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		try {
			byte[] _data = new byte[0];
			byte[] _userName = userName.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, ByteHelper.putShort((short) _userName.length));
			_data = ByteHelper.appendBytes(_data, _userName);
			byte[] _password = pwd.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data, ByteHelper.putShort((short) _password.length));
			_data = ByteHelper.appendBytes(_data, _password);
			_data = ByteHelper.appendBytes(_data, loginMode);
			byte[] _placeByte = loginAddress.getBytes("UTF-8");
			_data = ByteHelper.appendBytes(_data,ByteHelper.putShort((short) _placeByte.length));
			_data = ByteHelper.appendBytes(_data, _placeByte);

			Calendar nowDate = Calendar.getInstance();
			Calendar oldDate = Calendar.getInstance();
			nowDate.setTime(new Date());
			oldDate.clear();
			// Calendar months count from zero, so month 1 is February here. clear() runs first to
			// drop the current time of day, so the reference starts at local midnight.
			oldDate.set(1970, 1, 1);
			long time1 = nowDate.getTimeInMillis() / 1000;
			long time2 = oldDate.getTimeInMillis() / 1000;
			loginTime = (int) (time1 - time2);

			// loginTime is overwritten on every encode, so any value set beforehand is ignored.
			_data = ByteHelper.appendBytes(_data, ByteHelper.int2byte(loginTime));
			byte[] _equipmentByte = cliectCode.getBytes("UTF-8");
			// The client code carries no length prefix, so it has to stay the last field.
			_data =  ByteHelper.appendBytes(_data, _equipmentByte);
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
