/*
 * Decodes a group-list reply. The payload is a 2-byte count followed by that many variable-length
 * group records, and each record is read field by field into a ProtocolGroup and added to
 * groupList. The class only decodes, so encode returns null. decode leaves this instance untouched
 * and fills a fresh object, so callers must use its return value.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群组
 * 
 */
public class ProtocolA001 extends Protocol implements Serializable {
	
	public short groupNum;
	public ArrayList<ProtocolGroup> groupList = new ArrayList<ProtocolGroup>();

	public class ProtocolGroup implements Serializable {
		public byte groupTypeBtye;
		public int groupId;
		public short groupNameLength;
		public String groupName;
		public short groupUserNum;
		public int addTimeLong;
		public short adminUserNameLength;
		public String adminUserName;
		public short descriptionLength;             
		public String description;
	}

	public ProtocolA001() {
		this.cmd = -24575;
		this.ack = -1;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public Protocol decode(byte[] _data) {
		ProtocolA001 ret = new ProtocolA001();
		
		int _t = 0;
		ret.groupNum = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
		_t += 2;

		// A count of zero or below runs no iterations and yields an empty list. Each record spans
		// 17 fixed bytes plus its three string lengths, so a 6-byte name, a 5-byte admin name and
		// an empty description advance _t by 28.
		for (int _i = 0; _i < ret.groupNum; _i++) {
			ProtocolGroup _u = new ProtocolGroup();
			_u.groupTypeBtye = ByteHelper.subBytes(_data, _t, 1)[0];
			_t += 1;
			_u.groupId = ByteHelper.byteToInt2(ByteHelper.subBytes(_data, _t, 4));
			_t += 4;
			_u.groupNameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			// The cursor moves past the string by its declared length, so every later field
			// depends on that prefix being correct.
			_u.groupName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,_u.groupNameLength));
			_t += _u.groupNameLength;
			_u.groupUserNum = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			_u.addTimeLong = ByteHelper.byteToInt2(ByteHelper.subBytes(_data, _t, 4));
			_t += 4;

			_u.adminUserNameLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			_u.adminUserName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,_u.adminUserNameLength));
			_t += _u.adminUserNameLength;

			_u.descriptionLength = ByteHelper.getShort(ByteHelper.subBytes(_data, _t, 2));
			_t += 2;
			_u.description = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(_data, _t,_u.descriptionLength));
			_t += _u.descriptionLength;
			ret.groupList.add(_u);
		}

		return ret;
	}
}
