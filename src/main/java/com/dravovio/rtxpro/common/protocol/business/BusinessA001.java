/*
 * Rebuilds the local group_list table from a received group list. Rows with groupType "1" are
 * deleted first. Each group in the packet is then written by groupid, either updating an existing
 * row or inserting a new one. Finally a bare "ProtocolA001" broadcast tells listeners to reload.
 * All steps share one try block, so an exception stops both the loop and the broadcast.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA001;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.tools.PinyinUtils;

import java.util.List;

/**
 * @描述：群组列表
 */
public class BusinessA001 extends Business {

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {

        RtxApplication rtxApplication = (RtxApplication) context.getApplicationContext();

        // 接收到群组的列表
        ProtocolA001 pA001 = (ProtocolA001) protocol;

        try {
            // 去除群讨论组
            String dWhereClause = "groupType=? ";
            String[] dWhereArgs = {"1"};
            // Deleting first means type "1" groups that are no longer in the packet disappear,
            // while type "0" rows survive unless the packet updates them.
            rtxApplication.getDataManager().deleteData("group_list", dWhereClause, dWhereArgs);


            // 保存到group_list中
            for (int i = 0; i < pA001.groupList.size(); i++) {
                ProtocolA001.ProtocolGroup protocolGroup = pA001.groupList.get(i);
                // group_list对象赋值
                String sql = "select * from group_list where groupid = " + protocolGroup.groupId + " ";

                List<Object> newlist = rtxApplication.getDataManager().queryData2Object(
                        sql, null, new group_list());

                ContentValues m = new ContentValues();
                m.put("name", protocolGroup.groupName);
                String pinYin = PinyinUtils.getPinyin(protocolGroup.groupName);
                m.put("groupnamepy", pinYin);
                m.put("description", protocolGroup.description);
                m.put("number", protocolGroup.groupUserNum);
                m.put("onlineNumber", "");
                m.put("recieveState", "");
                m.put("Access", rtxApplication.getUserName());
                String groupType;
                // A groupTypeBtye of 0 stores "0"; any other value, such as 1 or 5, stores "1".
                if (protocolGroup.groupTypeBtye == 0) {
                    groupType = "0";
                } else {
                    groupType = "1";
                }

                m.put("groupType", groupType);

                // 修改
                if (newlist.size() > 0) {

                    // 修改
                    String whereClause = "groupid=?";
                    // The groupid column is written only on insert; an update matches on groupid
                    // and leaves it unchanged.
                    String[] whereArgs = {protocolGroup.groupId + ""};
                    rtxApplication.getDataManager().updateData("group_list", m, whereClause,
                            whereArgs);


                } else {

                    // 添加
                    m.put("groupid", protocolGroup.groupId);
                    rtxApplication.getDataManager().insertData("group_list", m);

                }

            }

            // 广播给出去
            Intent intent = new Intent("ProtocolA001");
            intent.setPackage(context.getPackageName());
            // The broadcast carries no extras, so receivers must read group_list from the database
            // themselves.
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
