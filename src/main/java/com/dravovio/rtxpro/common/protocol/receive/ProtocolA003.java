/*
 * Decodes a group-member reply: a 4-byte group id, a 2-byte member count, then that many member
 * records. Each record holds two length-prefixed UTF-8 strings and four single-byte flags. Only
 * decoding is supported, so encode returns null, and decode returns a new object rather than
 * filling this one.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取群成员列表
 *
 */
public class ProtocolA003 extends Protocol implements Serializable {

	public int groupid;
	public int mumberCount;
	
	public ArrayList<ProtocolGroupMember> groupMumberList = new ArrayList<ProtocolGroupMember>();

	public class ProtocolGroupMember implements Serializable {
		public short userNameLength;
		public String userName;
		public short nameLength;
		public String name;
		public byte userLoginState;
		public byte userState;
		public byte gender;
		public byte memberProperty;//群成员属性
	}

	public ProtocolA003() {
		this.cmd = -24573;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		ProtocolA003 msg = new ProtocolA003();

		int _t = 0;
		msg.groupid = ByteHelper.byteToInt2(ByteHelper.subBytes(_data, _t, 4));
		_t += 4;

		// The 2-byte count is widened into the int field, and a value of zero or below leaves
		// groupMumberList empty.
		msg.mumberCount = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
		_t += 2;

		for (int _i = 0; _i < msg.mumberCount; _i++) {
			ProtocolGroupMember u = new ProtocolGroupMember();

			u.userNameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			u.userName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data,
					_t, u.userNameLength));
			_t += u.userNameLength;

			u.nameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			u.name = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,u.nameLength));
			_t += u.nameLength;

			// Four one-byte fields follow in fixed order, so each record takes 8 bytes plus both
			// string lengths; for example, names of 4 and 6 bytes advance _t by 18.
			u.userLoginState = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			u.userState = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			u.gender = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;
			
			u.memberProperty = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;

			msg.groupMumberList.add(u);
		}

		return msg;
	}
}
