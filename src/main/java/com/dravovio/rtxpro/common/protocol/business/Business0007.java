/*
 * Stores one department snapshot from a Protocol0007 in the local database, then broadcasts
 * Protocol0007. It first upserts the department's version, then upserts each child department
 * under it, then upserts each listed user so that the user's deptid list contains this department.
 * Last, it strips this department from stored users who were not in the list. Each stage, and each
 * row within the loops, has its own try/catch, so one failing row is logged and skipped while the
 * rest still run and the broadcast is still sent.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0007;
import com.dravovio.rtxpro.common.sqlite.Entity.Rtx_deptVersion;
import com.dravovio.rtxpro.common.sqlite.Entity.rtx_dept;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.JSONUtils;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.PinyinUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 协议处理类：保存部门版本、子部门及部门用户
 *
 */
public class Business0007 extends Business {
    private static final String LOGTAG = LogUtil.makeLogTag(Business0007.class);

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {
        RtxApplication application = (RtxApplication) context.getApplicationContext();

        Protocol0007 protocol0007 = (Protocol0007) protocol;

        try {
            // Upsert by query: if any row exists for this deptid it is updated, otherwise a new
            // row is inserted. The version is stored as text.
            String sqlVer = "select * from rtx_deptVersion where deptid = " + protocol0007.deptId + " ";
            List<Object> rtxDeptVer = application.getDataManager().queryData2Object(sqlVer, null, new Rtx_deptVersion());
            if (rtxDeptVer.size() > 0) {
                ContentValues values = new ContentValues();
                values.put("deptid", Integer.valueOf(protocol0007.deptId));
                values.put("version", protocol0007.deptVer + "");
                application.getDataManager().updateData("rtx_deptVersion", values,
                        "deptid=?", new String[]{protocol0007.deptId + ""});
            } else {
                ContentValues values = new ContentValues();
                values.put("deptid", Integer.valueOf(protocol0007.deptId));
                values.put("version", protocol0007.deptVer + "");
                application.getDataManager().insertData("rtx_deptVersion", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Child departments record the department being synced as their parent, in pdeptid.
        for (int i = 0; i < protocol0007.deptList.size(); i++) {
            //保存组
            try {
                Protocol0007.ProtocolDept protocolDept = protocol0007.deptList.get(i);

                String sql = "select * from rtx_dept where deptid = " + protocolDept.deptId + " ";
                List<Object> rtxDept = application.getDataManager().queryData2Object(sql, null, new rtx_dept());
                if (rtxDept.size() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("deptname", protocolDept.deptName);
                    values.put("pdeptid", Integer.valueOf(protocol0007.deptId));
                    values.put("sortid", Short.valueOf(protocolDept.deptSort));
                    application.getDataManager().updateData("rtx_dept", values,
                            "deptid=?", new String[]{protocolDept.deptId + ""});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("deptId", Integer.valueOf(protocolDept.deptId));
                    values.put("deptname", protocolDept.deptName);
                    values.put("pdeptid", Integer.valueOf(protocol0007.deptId));
                    values.put("sortid", Short.valueOf(protocolDept.deptSort));
                    application.getDataManager().insertData("rtx_dept", values);
                }
            } catch (Exception ex) {
                Log.i(LOGTAG, "部门添加异常");
                ex.printStackTrace();
            }
        }

        // 记录本次收到的用户名，稍后用于移除不再属于该部门的用户
        String delWhere = "";
        for (int i = 0; i < protocol0007.userList.size(); i++) {
            //保存用户
            try {
                Protocol0007.ProtocolUser protocolUser = protocol0007.userList.get(i);
                // The name is added to the keep list before the database write, so a user whose
                // save throws is still treated as a member by the removal step below. Quotes are
                // doubled, so the name O'Neil becomes 'O''Neil',.
                delWhere += "'" + escapeSql(protocolUser.userName) + "',";
                //读取用户信息json
                String userInfoJson = protocolUser.userInfo;
                String email = JSONUtils.getString(userInfoJson, "email", "");
                String phone = JSONUtils.getString(userInfoJson, "phone", "");
                String mobile = JSONUtils.getString(userInfoJson, "mobile", "");

                //查询用户是否存在
                String sql = "select * from sys_user where userName = '" + escapeSql(protocolUser.userName) + "' ";
                // The update call below binds the name as a parameter, so only this query string
                // needs escaping.
                List<Object> rtxUser = application.getDataManager().queryData2Object(sql, null, new sys_user());

                if (rtxUser.size() > 0) {
                    sys_user ruser = (sys_user) rtxUser.get(0);
                    // Membership is a comma-joined list of tokens of the form -id-. The dashes
                    // keep a LIKE on -7- from matching -17-.
                    String[] uds = ruser.getDeptid().split(",");
                    // This department is moved to the front and any older copy of it is dropped.
                    // For deptId 7 and a stored value of -3-,-7-, the result is -7-,-3-.
                    String deptIds = "-" + protocol0007.deptId + "-";
                    for (int j = 0; j < uds.length; j++) {
                        String udeptid = uds[j];
                        if (StringUtils.isEmpty(udeptid)) continue;
                        if (udeptid.equals("-" + protocol0007.deptId + "-")) continue;
                        deptIds += "," + udeptid;
                    }

                    ContentValues values = new ContentValues();
                    values.put("name", protocolUser.name);
                    values.put("pinyin", PinyinUtils.getPinyin(protocolUser.name));
                    values.put("pyhead", PinyinUtils.converterToFirstSpell(protocolUser.name));
                    values.put("email", email);
                    values.put("mobile", mobile);
                    values.put("phone", phone);
                    // Codes outside 0 to 2 give an empty login state.
                    values.put("userLoginState", getUserLoginState(protocolUser.userLoginState));
                    values.put("gender", getSex(protocolUser.gender));
                    values.put("authtype", Integer.valueOf(getAuthtype(protocolUser.authtype)));
                    values.put("userInfo", userInfoJson);
                    values.put("version", protocolUser.userVer + "");
                    values.put("deptid", deptIds);
                    application.getDataManager().updateData("sys_user", values,
                            "userName=?", new String[]{protocolUser.userName});
                } else {
                    // A new user belongs only to this department. userlevel is set to 0 only on
                    // insert, so an existing user keeps the level already stored.
                    ContentValues values = new ContentValues();
                    values.put("username", protocolUser.userName);
                    values.put("name", protocolUser.name);
                    values.put("pinyin", PinyinUtils.getPinyin(protocolUser.name));
                    values.put("pyhead", PinyinUtils.converterToFirstSpell(protocolUser.name));
                    values.put("email", email);
                    values.put("mobile", mobile);
                    values.put("phone", phone);
                    values.put("userLoginState", getUserLoginState(protocolUser.userLoginState));
                    values.put("gender", getSex(protocolUser.gender));
                    values.put("authtype", Integer.valueOf(getAuthtype(protocolUser.authtype)));
                    values.put("userlevel", "0");
                    values.put("userInfo", userInfoJson);
                    values.put("version", protocolUser.userVer + "");
                    values.put("deptid", "-" + protocol0007.deptId + "-");
                    application.getDataManager().insertData("sys_user", values);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //删除不在本次列表中的用户所属的该部门id,然后更新用户的部门id
        try {
            // This matches every user who holds this department but was not in the received list.
            // With an empty list, no NOT IN clause is added, so every current member loses the
            // department.
            String sql = "select * from sys_user where deptid like '%-" + protocol0007.deptId + "-%'  ";
            if (!StringUtils.isEmpty(delWhere)) {
                // Drops the trailing comma left by the build loop.
                delWhere = delWhere.substring(0, delWhere.length() - 1);
                sql += "and username NOT IN (" + delWhere + ")";
            }
            List<Object> rtxUser = application.getDataManager().queryData2Object(sql, null, new sys_user());
            for (int j = 0; j < rtxUser.size(); j++) {
                sys_user ruser = (sys_user) rtxUser.get(j);
                // Rebuilds the list without this department. For deptId 7, the value -7-,-3-
                // becomes -3-, and then -3- once the trailing comma is cut. If only -7- was held,
                // deptid becomes an empty string.
                String[] uds = ruser.getDeptid().split(",");
                String deptIds = "";
                for (int z = 0; z < uds.length; z++) {
                    String udeptid = uds[z];
                    if (StringUtils.isEmpty(udeptid)) continue;
                    if (udeptid.equals("-" + protocol0007.deptId + "-")) continue;
                    deptIds += udeptid + ",";
                }
                if (!StringUtils.isEmpty(deptIds)) {
                    deptIds = deptIds.substring(0, deptIds.length() - 1);
                }

                ContentValues values = new ContentValues();
                values.put("deptid", deptIds);
                application.getDataManager().updateData("sys_user", values,
                        "userName=?", new String[]{ruser.getUsername()});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent("Protocol0007");
        context.sendBroadcast(intent);

    }

    // 转义SQL字符串字面量中的单引号
    private String escapeSql(String value) {
        // A null name stays null, and null is what ends up in the SQL text.
        return value == null ? null : value.replace("'", "''");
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
     * The switch has no cases, so every input gives 0.
     */
    private int getAuthtype(byte authtype) {
        int atype = 0;
        switch (authtype) {
        }
        return atype;
    }

    /**
     * Maps 0, 1 and 2 to offline, online and away labels. Any other code gives an empty string.
     */
    public String getUserLoginState(byte bUserLoginState) {
        String userLoginState = "";
        switch (bUserLoginState) {
            case 0:
                userLoginState = "离线";
                break;
            case 1:
                userLoginState = "在线";
                break;
            case 2:
                userLoginState = "离开";
                break;
        }
        return userLoginState;
    }

}
