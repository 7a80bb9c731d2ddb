package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.business.BusinessA003;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA003;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat's info keeps the group's message mode; its members come sorted by letter. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupInfoTest {
	/**
	 * The rule supplies the server whose chatPort the login uses.
	 */
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/**
	 * A hidden view adds "", so a letter header shows up only on the row that starts its letter.
	 */
	static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Each row's letter header (when shown), name and role. */
	static String rows(ListView list) {
		// getView with a null convertView builds each row anew; the rows are joined by single
		// spaces and the outer spaces are trimmed.
		ListAdapter a = list.getAdapter();
		String rows = "";
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			rows += " " + text(row, R.id.alpha) + text(row, R.id.group_member_name) + text(row, R.id.group_member_property);
		}
		return rows.trim();
	}

	@Test
	public void messageModeIsKeptPerGroupAndMembersAreSortedByLetter() throws Exception {
		FrameActivity frame = (FrameActivity) Host.login(standIn.server.chatPort, "wangwu", "ww123");
		Intent group = new Intent(frame, Chat.class).putExtra("UserName", "1").putExtra("name", "研发群")
				.putExtra("count", "9").putExtra("chatType", "chatGroup"); // as GroupList opens it
		Chat chat = Robolectric.buildActivity(Chat.class, group).setup().get();
		chat.findViewById(R.id.title_userinfo).performClick();
		// Tapping title_userinfo starts ChatGroupInfo with Chat's extras, and that activity is
		// built from the started intent.
		ChatGroupInfo info = (ChatGroupInfo) Host.startNextActivity();
		assertEquals("研发群", Host.text(info, R.id.title_text));
		assertEquals("群员人数: 9", Host.text(info, R.id.group_number_count));
		// A group with no stored choice starts on MsgAccPro.
		assertTrue(((RadioButton) info.findViewById(R.id.msg_acc_pro)).isChecked());
		info.findViewById(R.id.msg_never_pro).performClick();
		RtxApplication app = (RtxApplication) info.getApplication();
		// The choice is stored under group id "1" only; group "2" still reads the default.
		assertEquals("MsgNeverPro", app.getGroupMsgState("1"));
		assertEquals("MsgAccPro", app.getGroupMsgState("2"));
		// A new instance built from the same intent reads the stored mode back and checks the
		// matching button.
		ChatGroupInfo again = Robolectric.buildActivity(ChatGroupInfo.class, info.getIntent()).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.msg_never_pro)).isChecked());

		info.findViewById(R.id.group_number).performClick();
		GroupMember members = (GroupMember) Host.startNextActivity();
		ListView list = (ListView) members.findViewById(R.id.country_lvcountry);
		// Members arrive from the server asynchronously, so the test waits up to 5000 ms for all
		// nine.
		Host.idleUntil(() -> list.getAdapter().getCount() == 9, 5000);
		// Only the first row of each letter shows the header, so 刘洋 follows 林芳 under L without
		// one; 王五 is shown as 管理员.
		assertEquals("C陈明成员 H黄丽成员 L林芳成员 刘洋成员 S孙七成员 W王五管理员 X徐红成员 Y杨帆成员 Z赵六成员", rows(list));

		View bar = members.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		long t = SystemClock.uptimeMillis();
		// The touch lands in the middle of the 19th of 27 equal slots of the bar, the slot the
		// test expects to be S.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
		shadowOf(getMainLooper()).idle();
		// 孙七, the only S member, is row 4: after 陈明, 黄丽, 林芳 and 刘洋.
		assertEquals(4, list.getFirstVisiblePosition()); // S

		// Row 2 is 林芳, and the started activity gets her user name, linfang, as userInfo.
		list.performItemClick(null, 2, 2);
		assertEquals("linfang", shadowOf(members).getNextStartedActivity().getStringExtra("userInfo"));
	}

	@Test
	public void countFromTheStoredGroupWhenChatHasNoneAndMembersWithoutALetterLast() {
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		app.setUserName("me");
		ContentValues g = new ContentValues();
		// Group 7 is stored with number 5, and its Access is the user name set just above.
		g.put("groupid", "7");
		g.put("number", "5");
		g.put("Access", "me");
		g.put("groupType", "1");
		app.getDataManager().insertData("group_list", g);
		Intent noCount = new Intent(app, ChatGroupInfo.class).putExtra("groupid", "7"); // from GroupSearch's bundle
		ChatGroupInfo info = Robolectric.buildActivity(ChatGroupInfo.class, noCount).setup().get();
		assertEquals("群员人数: 5", Host.text(info, R.id.group_number_count));
		// Group 8 has no stored row and the intent has no count, so nothing follows the colon.
		info = Robolectric.buildActivity(ChatGroupInfo.class, noCount.putExtra("groupid", "8")).setup().get();
		assertEquals("群员人数: ", Host.text(info, R.id.group_number_count));

		// GroupMember opens for group 8 on the same intent, with its class switched.
		GroupMember members = Robolectric.buildActivity(GroupMember.class, noCount.setClass(app, GroupMember.class)).setup().get();
		ProtocolA003 p = new ProtocolA003();
		// The group id matches the open member screen so that the handler's result reaches it; a
		// memberProperty of 2 shows as 创建者 and 0 as 成员.
		p.groupid = 8;
		for (String u : new String[] { "zz", "9k", "ab", "8j" }) {
			ProtocolA003.ProtocolGroupMember m = p.new ProtocolGroupMember();
			m.userName = u;
			m.name = u;
			m.memberProperty = (byte) (u.equals("ab") ? 2 : 0);
			p.groupMumberList.add(m);
		}
		// The handler runs directly, without the server; idling the main looper then runs what it
		// posted to the UI.
		new BusinessA003().BusinessHandler(p, app);
		shadowOf(getMainLooper()).idle();
		// Names with a letter come first, in order, and names starting with a digit share a final
		// # header; within #, the arrival order stays, so 9k comes before 8j.
		assertEquals("Aab创建者 Zzz成员 #9k成员 8j成员", rows((ListView) members.findViewById(R.id.country_lvcountry)));
	}
}
