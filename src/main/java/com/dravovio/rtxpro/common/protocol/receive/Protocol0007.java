/*
 * Decodes a 0x0007 body describing one department: its id and version, a counted list of child
 * departments, then a counted list of users with names, states, authtype, gender and userInfo
 * text. Every string is preceded by a 2-byte length and the offset t advances past each field in
 * order, so one wrong length shifts every later field. encode returns null.
 */
package com.dravovio.rtxpro.common.protocol.receive;

import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Protocol0007 extends Protocol implements Serializable {
	public int deptId;
	public short deptVer;
	public short childDeptNum;
	public ArrayList<ProtocolDept> deptList = new ArrayList<ProtocolDept>();
	public short userNum;
	public ArrayList<ProtocolUser> userList = new ArrayList<ProtocolUser>();
	
	public Protocol0007() {
		cmd = 0x0007;
		ack = -1;
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public Protocol decode(byte[] bytePacketBody) {
		int t = 0;
		Protocol0007 d = new Protocol0007();
		d.deptId = ByteHelper.byteToInt2(ByteHelper.subBytes(bytePacketBody, t, 4));
		t+=4;
		d.deptVer = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		d.childDeptNum = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		// A count read as a negative short, such as 0xFFFF, makes the loop run zero times.
		for(int i = 0; i<d.childDeptNum; i++){
			// Each department record is 4 + 2 + name length + 2 bytes, e.g. 14 bytes for a 6-byte
			// name.
			ProtocolDept dept = new ProtocolDept();
			dept.deptId = ByteHelper.byteToInt2(ByteHelper.subBytes(bytePacketBody, t, 4));
			t+=4;
			dept.deptNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			dept.deptName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,dept.deptNameLength));
			t+=dept.deptNameLength;
			dept.deptSort = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			d.deptList.add(dept);
		}
		
		// The user count follows directly after the last department record.
		d.userNum  = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		t+=2;
		for(int i = 0;i<d.userNum;i++){
			// Each user record is 2 + a + 2 + b + 2 + 4 + 2 + c bytes, for username, name and
			// userInfo lengths a, b and c.
			ProtocolUser user = new ProtocolUser();
			user.userNameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			user.userName = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,user.userNameLength));
			t+=user.userNameLength;
			user.nameLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			user.name = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,user.nameLength));
			t+=user.nameLength;
			user.userVer = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
			t+=2;
			user.userLoginState = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		    t++;
		    user.userState = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		    t++;
		    user.authtype = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		    t++;
		    user.gender = ByteHelper.subBytes(bytePacketBody, t,1)[0];
		    t++;
		    user.userInfoLength = ByteHelper.getShort(ByteHelper.subBytes(bytePacketBody, t,2));
		    t+=2;
			user.userInfo = ByteHelper.BytesToUTF8String(ByteHelper.subBytes(bytePacketBody,t,user.userInfoLength));
			t+=user.userInfoLength;
		    d.userList.add(user);
		}
		return d;
	}
	
    /**
     * As a non-static inner class, each instance created in decode keeps a reference to the
     * decoding object rather than to d, and that object is serialized along with it.
     */
    public class ProtocolDept implements Serializable
	{
		public int deptId;
	    public short deptNameLength;
		public String deptName;
		public short deptSort;
    }
    
    public class ProtocolUser implements Serializable {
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
}
