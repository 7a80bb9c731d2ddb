/*
 * Decodes the system-account list: a 2-byte count, then for each account a length-prefixed user
 * name and name, a 2-byte version, four single-byte flags and a length-prefixed info string. Each
 * account is stored in a Protocolsysuser. The class only decodes, so encode returns null, and
 * decode returns a new object.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取系统号码列表
 *
 */
public class ProtocolC001 extends Protocol implements Serializable {
	
	public short sysCount;
	public ArrayList<Protocolsysuser> sysuserList = new ArrayList<Protocolsysuser>();

	public class Protocolsysuser implements Serializable {
		public short userNameLength;
		public String userName;
		public short nameLength;
		public String name;
		public short userVer;
		public byte userLoginState;
		public byte userState;
		public byte authtype;
		public byte gender;
		public short userInfoLength;
		public String userInfo;
	}

	public ProtocolC001() {
		this.cmd = -16383;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		ProtocolC001 msg = new ProtocolC001();

		int _t = 0;
		msg.sysCount = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
		_t += 2;

		// A count of zero or below leaves sysuserList empty. Each record is 12 fixed bytes plus
		// its three string lengths, so strings of 3, 5 and 10 bytes advance _t by 30.
		for (int _i = 0; _i < msg.sysCount; _i++) {
			Protocolsysuser u = new Protocolsysuser();

			u.userNameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			u.userName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t, u.userNameLength));
			_t += u.userNameLength;

			u.nameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			u.name = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,u.nameLength));
			_t += u.nameLength;

			u.userVer = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;

			// The four flag bytes come in the order login state, state, auth type, gender;
			// reordering these reads shifts every later field.
			u.userLoginState = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			u.userState = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			u.authtype = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			u.gender = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			// The info string closes each record, and its length decides where the next record
			// begins.
			u.userInfoLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			u.userInfo = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t, u.userInfoLength));
			_t += u.userInfoLength;

			msg.sysuserList.add(u);
		}

		return msg;
	}
}
