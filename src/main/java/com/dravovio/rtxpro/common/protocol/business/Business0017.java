/*
 * Checks whether the department version the server reports matches the one stored in
 * rtx_deptVersion, and broadcasts only that yes or no answer under "Protocol0017". The lookup goes
 * through the application's data manager, and the first matching row is the one compared.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0017;
import com.dravovio.rtxpro.common.sqlite.Entity.Rtx_deptVersion;

import java.util.List;

/**
 * @描述：部门协议 
 */
public class Business0017 extends Business {
	@Override
	public void BusinessHandler(Protocol protocol, Context context) {
		RtxApplication rtxApplication = (RtxApplication) context
				.getApplicationContext();
		Protocol0017 p0017 = (Protocol0017) protocol;
		Rtx_deptVersion rtxDeptVer;
		Boolean sameVersion = false;
		String dVer = null;

		try {

			String sql = "select * from rtx_deptVersion where deptid = "
					+ p0017.deptId;
			List<Object> deptList = rtxApplication.getDataManager()
					.queryData2Object(sql, null, new Rtx_deptVersion());

			// With no stored version row, sameVersion stays false, so receivers are told the department
			// versions differ.
			if (deptList.size() > 0) {

				rtxDeptVer = (Rtx_deptVersion) deptList.get(0);
				dVer = rtxDeptVer.getVersion();
				// The protocol version is turned into text because the stored version is a String;
				// for example, a stored "12" and a deptVer of 12 give "12" and count as the same.
				String p0017DeptVer = p0017.deptVer + "";
				if (dVer.equals(p0017DeptVer)) {
					// 客户端部门版本和服务器部门版本一致
					sameVersion = true;
				}
			}
			
			// 广播给出去
			Intent intent = new Intent("Protocol0017");
			intent.setPackage(context.getPackageName());
			Bundle bundle = new Bundle();
			// Only the comparison result is sent; neither version number goes into the broadcast.
			bundle.putBoolean("deptVer", sameVersion);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			// Any exception, whether from the query or from a null stored version, is only printed
			// and ends the handler before the broadcast, so receivers hear nothing.
			e.printStackTrace();
		}
	}

}
