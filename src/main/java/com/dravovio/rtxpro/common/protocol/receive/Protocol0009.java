/*
 * Decodes a 0x0009 body for a single user: a counted list of 4-byte department ids folded into one
 * string, length-prefixed username and name, a version, four single-byte fields, and userInfo as
 * the remainder; encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Protocol0009 extends Protocol implements Serializable {
	public short deptNum;
	public String deptIds; 
	public short userNameLength;
	public String userName;
	public short nameLength;
	public String name;
	public short userVer;
	public byte userLoginState;
	public byte userState;
	public byte authtype;
	public byte gender;
	public String userInfo;
    
	public Protocol0009() {
		cmd = 0x0009;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}
	
	@Override
	public Protocol decode(byte[] bytePacketBody) {
		int t = 0;
		Protocol0009 d = new Protocol0009();
		d.deptNum = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t, 2));
		t+=2;
		// Each id is written as "-id-," and the trailing comma removed, so ids 5 and 12 give
		// "-5-,-12-" and no ids give an empty string.
		d.deptIds = "";
		for(int i = 0; i<d.deptNum ;i++){
			int deptId = ByteHelper.byteToInt2(ByteHelper.subBytes(bytePacketBody, t, 4));
			t+=4;
			d.deptIds=d.deptIds+"-"+deptId+"-,";
		}
		// The check skips the substring when deptNum is zero or negative.
		if(!StringUtils.isEmpty(d.deptIds)){
			d.deptIds = d.deptIds.substring(0, d.deptIds.length()-1);
		}
		d.userNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		d.userName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,d.userNameLength));
		t+=d.userNameLength;
		d.nameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		d.name = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,d.nameLength));
		t+=d.nameLength;
		d.userVer = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		d.userLoginState = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		t++;
		d.userState = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		t++;
		d.authtype = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		t++;
		d.gender = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		t++;
		// userInfo has no length prefix and takes every remaining byte, so it must be the last
		// field.
		d.userInfo = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,bytePacketBody.length-t));
		
		return d;
	}
}
