package com.dravovio.rtxpro.ui.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.dravovio.rtxpro.common.sqlite.DataBaseManager;
import com.dravovio.rtxpro.common.sqlite.Entity.Group_Member;

import java.util.List;

public class MyTest extends AndroidTestCase {

	/**
	 * Has no assertions, so it fails only on an exception; the matching rows are written to both
	 * logcat and standard output for inspection.
	 */
	public void testGroup_Member()throws Exception{
		String sql = "select * from Group_Member where groupid = 10018";
		DataBaseManager db = DataBaseManager.getInstance(getContext());
		// Each returned element is cast to Group_Member below, so any other element type would
		// throw ClassCastException.
		List<Object> rtxGroupMember = db.queryData2Object(sql, null, new Group_Member());
		for (Object object : rtxGroupMember) {
			Group_Member gm = (Group_Member) object;
			Log.e("TESTLOG", gm.toString());
			System.out.println(gm.toString());
		}
		
	}
	
}
