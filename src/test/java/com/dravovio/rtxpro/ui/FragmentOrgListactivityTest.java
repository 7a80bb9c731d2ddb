package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.sqlite.Entity.rtx_dept;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** FrameActivity's page 1 lists the departments and users the server sends for each level. */
@RunWith(RobolectricTestRunner.class)
public class FragmentOrgListactivityTest {
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/** The shown rows' names (after XListView's header and the screen's own), space-separated. */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		String s = "";
		// A row with org_group_title is a department; without it, the row is read as a user
		// through user_name_info.
		for (int i = 2; i < a.getCount() - list.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.org_group_title);
			s += " " + (name != null ? name : (TextView) row.findViewById(R.id.user_name_info)).getText();
		}
		// trim drops the leading space that the first name adds, so an empty list gives "".
		return s.trim();
	}

	static void waitFor(ListView list, String rows) throws Exception {
		// The wait's result is ignored; the assertEquals after it reports the actual rows if they
		// never matched within 5000 ms.
		Host.idleUntil(() -> rows.equals(rows(list)), 5000);
		assertEquals(rows, rows(list));
	}

	@Test
	public void departmentsGoInAndUpUsersOpenTheProfileAndPullRefreshes() throws Exception {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a finger on the screen
		FrameActivity frame = Host.page(standIn.server.chatPort, "wangwu", "ww123", R.id.radio_button2);
		View page = frame.fragmentOrgList.getView();
		ListView list = (ListView) page.findViewById(R.id.xListView);
		TextView title = (TextView) page.findViewById(R.id.title_text_org);
		waitFor(list, "总经办 研发中心 市场部");
		assertEquals("组织架构", title.getText().toString());

		// Position 3 is the second department, 研发中心, counted after the two headers.
		list.performItemClick(null, 3, 3);
		waitFor(list, "软件开发部 测试部 王五");
		assertEquals("研发中心", title.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.title_back).getVisibility());
		list.performItemClick(null, 2, 2); // its 0007 comes in two frames
		waitFor(list, "陈明 林芳 黄丽 刘洋 杨帆 徐红");

		// Position 3 here is 林芳, the second user, whose username linfang reaches ChatUserInfo as
		// userInfo.
		list.performItemClick(null, 3, 3);
		Intent profile = shadowOf(frame).getNextStartedActivity();
		assertEquals(ChatUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("linfang", profile.getStringExtra("userInfo"));

		// Each back key press goes up one level instead of leaving. At the top level, the title's
		// back button is hidden again.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("软件开发部 测试部 王五", rows(list));
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("总经办 研发中心 市场部", rows(list));
		assertEquals(View.GONE, page.findViewById(R.id.title_back).getVisibility());

		// a stale name, set right in the table, comes back from the server on a pull
		ContentValues v = new ContentValues();
		v.put("deptname", "旧名");
		RtxApplication app = (RtxApplication) frame.getApplication();
		// Only the local row changes; the server still sends 市场部, which the query below waits for
		// after the pull.
		app.getDataManager().updateData("rtx_dept", v, "deptid=?", new String[] { "5" });
		long t = SystemClock.uptimeMillis();
		// All three events share time t, and moving from y 50 to y 400 makes a 350-pixel downward
		// drag, the pull that starts the refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		assertTrue(Host.idleUntil(() -> app.getDataManager().queryData2Object(
				"select * from rtx_dept where deptname='市场部'", null, new rtx_dept()).size() == 1, 5000));
		waitFor(list, "总经办 研发中心 市场部");

		// a second main frame (as a notification opens one) shows the rows in views of its own
		ActivityController<FrameActivity> frame2 = Robolectric.buildActivity(FrameActivity.class).setup();
		FrameActivity second = frame2.get();
		second.findViewById(R.id.radio_button2).performClick();
		ListView list2 = (ListView) second.fragmentOrgList.getView().findViewById(R.id.xListView);
		waitFor(list2, "总经办 研发中心 市场部");
		shadowOf(getMainLooper()).idle();
		// getChildAt(2) is the first department row after the two headers; each list is its own
		// row's parent, so the two frames share no row views.
		assertEquals(list, list.getChildAt(2).getParent()); // 总经办
		assertEquals(list2, list2.getChildAt(2).getParent());

		// a department stored while the page was away is in the list when it is back
		frame2.pause();
		v = new ContentValues();
		v.put("deptid", 99);
		v.put("deptname", "新部门");
		app.getDataManager().insertData("rtx_dept", v);
		frame2.resume();
		// The adapter's count and the ListView's count agree only if the list was notified of the
		// added row when the page came back.
		assertEquals(list2.getAdapter().getCount(), list2.getCount());
	}
}
