/*
 * Stores a group's member list received in an A003 packet and forwards it. For each member it
 * builds one ContentValues row and one matching Group_Member object from the same decoded fields.
 * The row is upserted into Group_Member, keyed by userName and groupid, and the object is
 * collected. The collected list is then broadcast under "ProtocolA003". The four get* helpers turn
 * the packet's status bytes into the strings stored in both.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA003;
import com.dravovio.rtxpro.common.sqlite.Entity.Group_Member;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：群成员变动
 */
public class BusinessA003 extends Business {

	public static final String LOGTAG = LogUtil.makeLogTag(BusinessA003.class);

	@Override
	public void BusinessHandler(Protocol protocol, Context context) {

		RtxApplication rtxApplication = (RtxApplication) context
				.getApplicationContext();

		// 接收到群成员的列表
		ProtocolA003 pA003 = (ProtocolA003) protocol;

		// Gathers the members of this packet in packet order, so receivers get them without
		// re-reading the database.
		ArrayList<Group_Member> memberList = new ArrayList<Group_Member>();

		try {
			// 更新到group_Member中
			for (int i = 0; i < pA003.groupMumberList.size(); i++) {
				ProtocolA003.ProtocolGroupMember protocolGroupMember = pA003.groupMumberList
						.get(i);
				Group_Member member = new Group_Member();

				// Members are looked up by userName and groupid, so a user keeps one row per group.
				String sql = "select * from Group_Member where userName = ? and groupid = ? ";
				List<Object> newlist = rtxApplication.getDataManager()
						.queryData2Object(sql, new String[] { pA003.groupMumberList.get(i).userName, pA003.groupid + "" }, new Group_Member());

				ContentValues m = new ContentValues();
				m.put("groupid", pA003.groupid + "");
				// Every row of this packet gets the same memberCount, taken from the packet rather
				// than counted from the list.
				m.put("memberCount", pA003.mumberCount + "");
				m.put("userName", protocolGroupMember.userName);
				m.put("name", protocolGroupMember.name);

				m.put("userLoginState",
						getUserLoginState(protocolGroupMember.userLoginState));

				m.put("userState", getUserState(protocolGroupMember.userState));

				m.put("gender", getSex(protocolGroupMember.gender));

				m.put("memberProperty",
						getMemberProperty(protocolGroupMember.memberProperty));

				// The object mirrors the row except for memberCount, which is never set on it.
				member.setGroupid(pA003.groupid + "");
				member.setUserName(protocolGroupMember.userName);
				member.setName(protocolGroupMember.name);
				member.setUserLoginState(getUserLoginState(protocolGroupMember.userLoginState));
				member.setUserState(getUserState(protocolGroupMember.userState));
				member.setGender(getSex(protocolGroupMember.gender));
				member.setMemberProperty(getMemberProperty(protocolGroupMember.memberProperty));

				memberList.add(member);
				// An existing userName and groupid pair is updated in place, otherwise a row is
				// inserted, so sending the same member again still leaves one row. Members absent
				// from the packet keep their old rows.
				if (newlist.size() > 0) {
					String table = "Group_Member";
					String whereClause = "userName=? and groupid=?";
					String[] whereArgs = { pA003.groupMumberList.get(i).userName, pA003.groupid + "" };
					rtxApplication.getDataManager().updateData(table, m,
							whereClause, whereArgs);

				} else {
					// 添加

					rtxApplication.getDataManager()
							.insertData("Group_Member", m);

				}
			}
			// 广播给出去
			Intent intent = new Intent("ProtocolA003");
			intent.setPackage(context.getPackageName());
			intent.putParcelableArrayListExtra("group", memberList);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			// On any exception the error is logged and nothing is broadcast, but rows already
			// written earlier in the loop stay in the table.
			Log.e(LOGTAG, "群成员添加异常");
			e.printStackTrace();
		}

	}

	/**
	 * Maps gender bytes 0, 1 and 2 to their own labels; any other value falls back to the same
	 * label as 0.
	 */
	public String getSex(byte gSex) {
		String sex = "男";

		switch (gSex) {
		case 0:
			// 男
			sex = "男";
			break;

		case 1:
			// 女
			sex = "女";
			break;

		case 2:
			// 保密
			sex = "保密";
			break;

		default:
			break;
		}

		return sex;
	}

	/**
	 * Passes 0, 1 and 2 through as "0", "1" and "2"; any other byte, such as -1 or 7, also becomes
	 * "0".
	 */
	public String getUserState(byte bUserState) {
		String userState = "0";

		switch (bUserState) {
		case 0:
			userState = "0";
			break;

		case 1:
			userState = "1";
			break;

		case 2:
			userState = "2";
			break;

		default:
			break;
		}

		return userState;
	}

	/**
	 * Maps login bytes 0, 1 and 2 to the offline, online and away labels; any other value yields
	 * an empty string.
	 */
	public String getUserLoginState(byte bUserLoginState) {
		String userLoginState = "";

		switch (bUserLoginState) {
		case 0:
			// 离线
			userLoginState = "离线";
			break;

		case 1:
			// 在线
			userLoginState = "在线";
			break;

		case 2:
			// 离开
			userLoginState = "离开";
			break;

		default:
			break;
		}

		return userLoginState;

	}

	/**
	 * Maps 0, 1 and 2 to the member, administrator and creator labels.
	 */
	public String getMemberProperty(byte bMemberProperty) {
		String memberProperty = "男";

		switch (bMemberProperty) {

		case 0:
			// 成员
			memberProperty = "成员";
			break;

		case 1:
			// 管理员
			memberProperty = "管理员";
			break;

		case 2:
			// 创建者
			memberProperty = "创建者";
			break;

		default:
			break;
		}

		return memberProperty;

	}

}
