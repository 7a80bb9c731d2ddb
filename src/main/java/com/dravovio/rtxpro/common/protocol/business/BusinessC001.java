/*
 * Applies a ProtocolC001 user list to the local sys_user table: for each entry it looks up the
 * userName, inserts a new row when none exists and otherwise updates the existing one, then
 * broadcasts an Intent with action "ProtocolC001". Email, phone and mobile come from the entry's
 * userInfo JSON text, and the pinyin columns are derived from the display name. Both branches
 * write the same derived columns; only the insert sets username and userlevel. An exception
 * anywhere stops the loop, is printed, and suppresses the broadcast.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolC001;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.JSONUtils;
import com.dravovio.rtxpro.common.tools.PinyinUtils;

import java.util.List;

public class BusinessC001 extends Business {

	@Override
	public void BusinessHandler(Protocol pt, Context context) {
		RtxApplication application = (RtxApplication) context.getApplicationContext();
		try {
			ProtocolC001 protocol = (ProtocolC001) pt;
			// Runs sysCount times, so sysuserList must hold at least that many entries; each entry
			// is written to the table before the next one is looked up.
			for (int i = 0; i < protocol.sysCount; i++) {
				ProtocolC001.Protocolsysuser psu = protocol.sysuserList
						.get(i);
				String sql = "select * from sys_user where userName = ? ";
				List<Object> list = application.getDataManager()
						.queryData2Object(sql, new String[] { psu.userName }, new sys_user());
				
				if (list.size() <= 0) {
					String userInfo = psu.userInfo;
					// Keys absent from userInfo are stored as empty strings.
					String email = JSONUtils.getString(userInfo, "email", "");
					String phone = JSONUtils.getString(userInfo, "phone", "");
					String mobileNum = JSONUtils
							.getString(userInfo, "mobile", "");

					ContentValues contentValues = new ContentValues();
					contentValues.put("username", psu.userName);
					contentValues.put("name", psu.name);
					String pinyin = PinyinUtils.getPinyin(psu.name);
					contentValues.put("pinyin", pinyin);
					String pyhead =PinyinUtils.converterToFirstSpell(psu.name);				
					contentValues.put("pyhead", pyhead);
					contentValues.put("email", email);
					contentValues.put("mobile", mobileNum);
					contentValues.put("phone", phone);
					contentValues.put("gender", getSex(psu.gender));
					contentValues.put("authtype", getAuthtype(psu.authtype));
					// New users start at level "0"; the update branch leaves this column alone.
					contentValues.put("userlevel", "0");
					contentValues.put("userInfo", userInfo);
					// userVer is stored as its decimal text, e.g. 7 becomes "7".
					String userver = new StringBuilder(String.valueOf(psu.userVer)).toString();
					contentValues.put("version",	userver );
					application.getDataManager().insertData(
							"sys_user",contentValues);
				}else{
					String userInfo = psu.userInfo;
					String email = JSONUtils.getString(userInfo, "email", "");
					String phone = JSONUtils.getString(userInfo, "phone", "");
					String mobileNum = JSONUtils
							.getString(userInfo, "mobile", "");
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", psu.name);
					String pinyin = PinyinUtils.getPinyin(psu.name);
					contentValues.put("pinyin", pinyin);
					String pyhead =PinyinUtils.converterToFirstSpell(psu.name);		
							
					contentValues.put("pyhead", pyhead);
					contentValues.put("email", email);
					contentValues.put("mobile", mobileNum);
					contentValues.put("phone", phone);
					contentValues.put("gender", getSex(psu.gender));
					contentValues.put("authtype", getAuthtype(psu.authtype));
					contentValues.put("userInfo", userInfo);
					String userver = new StringBuilder(String.valueOf(psu.userVer)).toString();
					contentValues.put("version",	userver);
					// Same key as the lookup query; SQLite treats column names case-insensitively,
					// so this matches the username column written on insert.
					String whereClause = "userName=?"; 
					String[] whereArgs = {psu.userName};
					application.getDataManager().updateData("sys_user", contentValues, whereClause, whereArgs);
				}
			}
			// The broadcast carries no extras, so receivers must re-read sys_user.
			Intent intent = new Intent("ProtocolC001");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取性别 byte 转换成 string
	 */
	private String getSex(byte userSex) {
		// Any code other than 1, including negative values, yields the same result as 0.
		String sex = "男";
		switch (userSex) {
		case 0:
			sex = "男";
			break;
		case 1:
			sex = "女";
			break;
		}
		return sex;
	}
	/**
	 * 获取 权限
	 */
	private int getAuthtype(byte authtype){
		int atype = 0;
		switch (authtype) {
		
		}
		return atype;
	}
}
