/*
 * Upserts one user's full profile from a Protocol0009 into sys_user, then broadcasts Protocol0009.
 * The user is looked up by name. If found, the row is updated; otherwise it is inserted with
 * userlevel 0. Unlike the department sync, deptid is written straight from deptIds, replacing the
 * stored membership list rather than merging into it. Email, phone and mobile are read from the
 * userInfo JSON, defaulting to empty strings. Login state is not written here, so an update leaves
 * the stored state as it was.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0009;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.JSONUtils;
import com.dravovio.rtxpro.common.tools.PinyinUtils;

import java.util.List;

public class Business0009 extends Business {

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {
        RtxApplication application = (RtxApplication) context.getApplicationContext();

        try {
            Protocol0009 protocol0009 = (Protocol0009) protocol;

            //查询用户是否存在
            String userNameLiteral = protocol0009.userName == null ? null : protocol0009.userName.replace("'", "''");
            // Single quotes in the name are doubled for this literal, so O'Neil becomes 'O''Neil'.
            // The update below binds the raw name as a parameter instead.
            String sql = "select * from sys_user where userName = '" + userNameLiteral + "' ";
            List<Object> rtxUser = application.getDataManager().queryData2Object(sql, null, new sys_user());
            //读取用户信息json
            String userInfoJson = protocol0009.userInfo;
            // A key that is absent from the JSON gives an empty string.
            String email = JSONUtils.getString(userInfoJson, "email", "");
            String phone = JSONUtils.getString(userInfoJson, "phone", "");
            String mobile = JSONUtils.getString(userInfoJson, "mobile", "");
            if (rtxUser.size() > 0) {
                sys_user user = (sys_user) rtxUser.get(0);
                ContentValues values = new ContentValues();
                values.put("name", protocol0009.name);
                values.put("pinyin", PinyinUtils.getPinyin(protocol0009.name));
                values.put("pyhead", PinyinUtils.converterToFirstSpell(protocol0009.name));
                values.put("email", email);
                values.put("mobile", mobile);
                values.put("phone", phone);
                values.put("gender", getSex(protocol0009.gender));
                values.put("authtype", Integer.valueOf(getAuthtype(protocol0009.authtype)));
                values.put("userInfo", userInfoJson);
                values.put("version", protocol0009.userVer + "");
                // The incoming deptIds string replaces the whole stored list, so the user is left
                // in only the departments it names.
                values.put("deptid", protocol0009.deptIds);
                application.getDataManager().updateData("sys_user", values,
                        "userName=?", new String[]{protocol0009.userName});
            } else {
                ContentValues values = new ContentValues();
                values.put("username", protocol0009.userName);
                values.put("name", protocol0009.name);
                values.put("pinyin", PinyinUtils.getPinyin(protocol0009.name));
                values.put("pyhead", PinyinUtils.converterToFirstSpell(protocol0009.name));
                values.put("email", email);
                values.put("mobile", mobile);
                values.put("phone", phone);
                values.put("gender", getSex(protocol0009.gender));
                values.put("authtype", Integer.valueOf(getAuthtype(protocol0009.authtype)));
                values.put("userlevel", "0");
                values.put("userInfo", userInfoJson);
                values.put("version", protocol0009.userVer + "");
                values.put("deptid", protocol0009.deptIds);
                application.getDataManager().insertData("sys_user", values);
            }
            // The broadcast sits inside the try, so it is sent only if the lookup and the write
            // both succeed. Any exception is printed and nothing is broadcast.
            Intent intent = new Intent("Protocol0009");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Code 1 gives 女. Code 0 and every other value give 男.
     */
    private String getSex(byte gender) {
        String sex = "男";
        switch (gender) {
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
     * The switch has no cases, so every input gives 0, which is stored as authtype.
     */
    private int getAuthtype(byte authtype) {
        int atype = 0;
        switch (authtype) {
        }
        return atype;
    }
}
