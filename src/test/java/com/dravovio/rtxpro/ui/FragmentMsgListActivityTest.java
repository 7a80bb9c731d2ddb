/*
 * Drives FrameActivity's conversation page without a server. Users and groups are written straight
 * into sys_user and group_list, then Business0109 and BusinessA109 are called with messages built
 * by BusinessTest, as if they had arrived. The first test checks order, titles, last-message text
 * and unread counts. It also checks opening Chat and MsgSearch, deleting from the long-press
 * dialog, and the network bar. The second test checks that each group conversation takes its own
 * group's name.
 */
package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.business.Business0109;
import com.dravovio.rtxpro.common.protocol.business.BusinessA109;
import com.dravovio.rtxpro.common.protocol.business.BusinessTest;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_list;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** FrameActivity's page 0 lists the conversations the message handlers store. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMsgListActivityTest {

	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();

	@Test
	public void conversationsWithUnreadCountsOpenDeleteSearchAndNetworkBar() {
		app.setUserNameAndPwd("me", "p");
		for (String[] u : new String[][] { { "me", "我" }, { "zs", "张三" } }) {
			ContentValues v = new ContentValues();
			v.put("username", u[0]);
			v.put("name", u[1]);
			app.getDataManager().insertData("sys_user", v);
		}
		// The frame is built after the sys_user rows exist, so rows can show 张三 instead of zs.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		ListView list = (ListView) frame.findViewById(R.id.msg_listview);
		TextView total = (TextView) frame.findViewById(R.id.new_msg_munber);
		assertEquals(View.GONE, total.getVisibility());

		long now = System.currentTimeMillis();
		// Both personal messages land in one conversation with zs, so it counts 2 unread and shows
		// the later text. The group message at now - 3000 is the oldest, so its conversation sorts
		// last.
		new Business0109().BusinessHandler(BusinessTest.personal("g1", "你好", now - 2000), app);
		new Business0109().BusinessHandler(BusinessTest.personal("g2", "在吗", now - 1000), app);
		new BusinessA109().BusinessHandler(BusinessTest.group(7, "g3", "image", "a.jpg", now - 3000), app);
		// Idling the main looper runs any work the handlers posted before the adapter is read.
		shadowOf(getMainLooper()).idle();

		ListAdapter a = list.getAdapter();
		assertEquals(3, a.getCount()); // search header + 2 conversations, newest first
		// Position 0 is the search header, so the conversations start at position 1.
		assertEquals("zs", ((Chart_list) a.getItem(1)).getToUserName());
		View row = a.getView(1, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.user_name_info)).getText().toString());
		assertEquals("在吗", ((TextView) row.findViewById(R.id.msg_info_msglist)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.msgCount)).getText().toString());
		row = a.getView(2, null, list);
		// An image message is listed as <图片> instead of its file name, a.jpg.
		assertEquals("<图片>", ((TextView) row.findViewById(R.id.msg_info_msglist)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.msgCount)).getText().toString());
		assertEquals(View.VISIBLE, total.getVisibility());
		// The total is the sum of the rows' unread counts: 2 + 1 = 3.
		assertEquals("3", total.getText().toString());

		// Clicking the zs row opens Chat with the same extras that ChatTest.open passes.
		list.performItemClick(row, 1, 1);
		Intent chat = shadowOf(frame).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("zs", chat.getStringExtra("UserName"));
		assertEquals("张三", chat.getStringExtra("name"));
		assertEquals("chatPersonal", chat.getStringExtra("chatType"));

		frame.findViewById(R.id.search).performClick();
		assertEquals(MsgSearch.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

		// A long press on position 1, then delete in the dialog, removes the zs conversation. The
		// group row moves up to position 1, and the total drops from 3 to 1, which is the group
		// row's own count.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
		assertEquals(2, a.getCount());
		assertEquals("7", ((Chart_list) a.getItem(1)).getToUserName());
		assertEquals("1", total.getText().toString());

		// The bar follows the broadcast actions unconn and conn, and each change shows only after
		// the looper idles.
		View bar = frame.findViewById(R.id.network_prompt);
		assertEquals(View.GONE, bar.getVisibility());
		frame.sendBroadcast(new Intent("unconn"));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		frame.sendBroadcast(new Intent("conn"));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void eachGroupConversationIsNamedAfterItsOwnGroup() {
		app.setUserNameAndPwd("me", "p");
		// Both groups are stored with Access set to me, the current account, before the frame
		// starts, so the group ids in the messages map to stored names.
		for (String[] g : new String[][] { { "7", "研发群" }, { "8", "新项目讨论组" } }) {
			ContentValues v = new ContentValues();
			v.put("groupid", g[0]);
			v.put("name", g[1]);
			v.put("Access", "me");
			v.put("groupType", "1");
			app.getDataManager().insertData("group_list", v);
		}
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		long now = System.currentTimeMillis();
		new BusinessA109().BusinessHandler(BusinessTest.group(7, "g1", "text", "早", now - 1000), app);
		new BusinessA109().BusinessHandler(BusinessTest.group(8, "g2", "text", "好", now), app);
		shadowOf(getMainLooper()).idle();

		ListView list = (ListView) frame.findViewById(R.id.msg_listview);
		// Group 8's message is 1000 ms newer, so its name comes first; i + 1 skips the search
		// header.
		String[] names = { "新项目讨论组", "研发群" }; // newest first
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.user_name_info)).getText().toString());
		}
	}
}
