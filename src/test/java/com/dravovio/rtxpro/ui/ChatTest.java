package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.Peer;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA109;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.tools.AnimatedImageSpan;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Chatting from the Chat screen with other users connected to the chat server,
 * and the service's notifications while Chat is not open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();

	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/** Opens Chat as the app does. */
	static Chat open(String to, String name, String chatType) {
		Bundle bundle = new Bundle();
		bundle.putString("UserName", to);
		bundle.putString("name", name);
		bundle.putString("chatType", chatType);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtras(bundle);
		return Robolectric.buildActivity(Chat.class, intent).setup().get();
	}

	/** What the i-th row of the conversation shows. */
	static Spanned shown(Chat chat, int i) {
		return (Spanned) ((TextView) chat.chatAdapter.getView(i, null, chat.listView_chat)
				.findViewById(R.id.conv_chatmsg_content)).getText();
	}

	static String row(Chat chat, int i) {
		return shown(chat, i).toString();
	}

	int count(String where) {
		Cursor c = app.getDataManager().queryData2Cursor("select * from Chart_Msg where " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void personalTextGoesBothWays() throws Exception {
		FrameActivity frame = (FrameActivity) Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		Peer lisi = standIn.peer("lisi", "ls123");
		Chat chat = open("lisi", "李四", "chatPersonal");
		assertEquals("李四", Host.text(chat, R.id.title_text));

		chat.smileEdit.setText("你好");
		chat.textSend.performClick();
		assertEquals("", chat.smileEdit.getText().toString());
		assertEquals(1, chat.chatAdapter.getCount());
		assertEquals("你好", row(chat, 0));
		Protocol0109 got = lisi.message();
		assertEquals("zhangsan", got.sendUserName);
		assertEquals("lisi", got.receiveUserName);
		assertEquals("text", got.msgList.get(0).msgType);
		assertEquals("你好", got.msgList.get(0).msgContent);

		lisi.say("zhangsan", "text", "在吗");
		assertTrue(Host.idleUntil(() -> chat.chatAdapter.getCount() == 2, 5000));
		assertEquals("在吗", row(chat, 1));
		assertEquals("lisi", ((Chart_Msg) chat.chatAdapter.getItem(1)).getSend());
		assertEquals(0, count("IsRead='0'"));

		ListView list = (ListView) frame.findViewById(R.id.msg_listview);
		assertEquals(2, list.getAdapter().getCount()); // the search header and the conversation
		View conv = list.getAdapter().getView(1, null, list);
		assertEquals("李四", ((TextView) conv.findViewById(R.id.user_name_info)).getText().toString());
		assertEquals("在吗", ((TextView) conv.findViewById(R.id.msg_info_msglist)).getText().toString());
	}

	@Test
	public void historyPagesBackFifteenAtATime() throws Exception {
		Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		Peer lisi = standIn.peer("lisi", "ls123");
		for (int i = 1; i <= 17; i++)
			lisi.say("zhangsan", "text", "第" + i + "条");
		assertTrue(Host.idleUntil(() -> count("Send='lisi'") == 17, 10000));

		Chat chat = open("lisi", "李四", "chatPersonal");
		assertEquals(15, chat.chatAdapter.getCount());
		assertEquals("第3条", row(chat, 0));
		assertEquals("第17条", row(chat, 14));
		chat.onRefresh(); // pulled down at the top
		assertEquals(17, chat.chatAdapter.getCount());
		assertEquals("第1条", row(chat, 0));
	}

	@Test
	public void groupTextReachesTheOtherMembersAndNeverReceiveDropsIncoming() throws Exception {
		Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		Peer lisi = standIn.peer("lisi", "ls123"), wangwu = standIn.peer("wangwu", "ww123");
		Chat chat = open("2", "新项目讨论组", "chatGroup");

		String text = "他说\"开船\" C:\\";
		chat.smileEdit.setText(text);
		chat.textSend.performClick();
		assertEquals(text, row(chat, 0));
		for (Peer peer : new Peer[] { lisi, wangwu }) {
			ProtocolA109 got = (ProtocolA109) new ProtocolA109().decode(peer.next(0xA109));
			assertEquals("zhangsan", got.sendUserName);
			assertEquals(2, got.groupId);
			assertEquals(text, got.msgList.get(0).msgContent);
		}

		lisi.sayToGroup(2, "收到");
		assertTrue(Host.idleUntil(() -> chat.chatAdapter.getCount() == 2, 5000));
		assertEquals("收到", row(chat, 1));

		app.setGroupMsgState("2", Constant.MsgNeverPro);
		lisi.sayToGroup(2, "看不到");
		lisi.say("zhangsan", "text", "私聊"); // comes after it
		assertTrue(Host.idleUntil(() -> count("MsgSource='chatPersonal'") == 1, 5000));
		assertEquals(2, chat.chatAdapter.getCount());
		assertEquals(1, count("MsgSource='chatGroup' and Send='lisi'"));
	}

	@Test
	public void faceFromThePanelIsSentAsFaceAndShownAsImage() throws Exception {
		Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		Peer lisi = standIn.peer("lisi", "ls123");
		Chat chat = open("lisi", "李四", "chatPersonal");

		chat.findViewById(R.id.chat_btn_expression).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, chat.chatSmileyView.getVisibility());
		GridView faces = (GridView) chat.chatSmileyView.findViewById(R.id.chart_face_gv);
		chat.smileEdit.setText("好");
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 0, 0);
		Editable typed = chat.smileEdit.getText();
		assertEquals("好<微笑><微笑>", typed.toString());
		assertEquals(2, typed.getSpans(0, typed.length(), ImageSpan.class).length);

		// the delete button takes a whole face, and goes on while held
		View delete = chat.chatSmileyView.findViewById(R.id.chart_face_delete);
		chat.smileEdit.setSelection(typed.length());
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(getMainLooper()).idle();
		assertEquals("好<微笑>", typed.toString());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("好", typed.toString());
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("好", typed.toString());
		// a "<" typed alone is one character; a touch the face pager takes over stops the deleting
		chat.smileEdit.append("<");
		chat.smileEdit.setSelection(typed.length());
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(getMainLooper()).idle();
		assertEquals("好", typed.toString());
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("好", typed.toString());

		faces.performItemClick(null, 1, 1);
		chat.textSend.performClick();
		Protocol0109 got = lisi.message();
		assertEquals("face", got.msgList.get(0).msgType);
		assertEquals("好<大笑>", got.msgList.get(0).msgContent);

		lisi.say("zhangsan", "face", "\u0002再见\u0003"); // faces may come between control characters
		assertTrue(Host.idleUntil(() -> chat.chatAdapter.getCount() == 2, 5000));
		for (int i = 0; i < 2; i++) {
			assertEquals("4", ((Chart_Msg) chat.chatAdapter.getItem(i)).getType());
			Spanned text = shown(chat, i);
			assertEquals(1, text.getSpans(0, text.length(), AnimatedImageSpan.class).length);
		}
		assertEquals("<再见>", shown(chat, 1).toString());
	}

	@Test
	public void sendingWhileNotConnectedSaysSoAndKeepsTheText() {
		Chat chat = open("lisi", "李四", "chatPersonal");
		chat.smileEdit.setText("你好");
		chat.textSend.performClick();
		assertEquals("网络不可用！", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", chat.smileEdit.getText().toString());
		assertEquals(0, chat.chatAdapter.getCount());
		assertEquals(0, count("1=1"));

		// connected, a multi-party session has no protocol to carry it: nothing is stored as sent
		app.setConn(true);
		chat = open("s1", "讨论组", "chatMany");
		chat.smileEdit.setText("你好");
		chat.textSend.performClick();
		assertEquals(0, count("1=1"));
	}

	Notification notified(NotificationManager nm, String text) throws Exception {
		assertTrue("no notification of " + text, Host.idleUntil(() -> {
			Notification n = shadowOf(nm).getNotification(1);
			return n != null && text.equals(shadowOf(n).getContentText().toString());
		}, 5000));
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void messageWhileChatIsNotOpenNotifiesAsTheSettingsAndTheGroupSay() throws Exception {
		FrameActivity frame = (FrameActivity) Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		Peer lisi = standIn.peer("lisi", "ls123");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		lisi.say("zhangsan", "text", "在吗");
		Notification n = notified(nm, "在吗");
		assertEquals("lisi", shadowOf(n).getContentTitle().toString()); // not known yet: asked for with 0008
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertArrayEquals(new long[] { 1000, 1000, 1000, 1000, 1000 }, n.vibrate);

		app.setEditVoice(false);
		app.setEditVibration(false);
		lisi.say("zhangsan", "text", "还在吗");
		n = notified(nm, "还在吗");
		assertEquals("李四", shadowOf(n).getContentTitle().toString());
		assertEquals(0, n.defaults);
		assertEquals(0, n.vibrate.length);

		frame.findViewById(R.id.org_group).performClick(); // the groups are fetched with A000
		assertTrue(Host.idleUntil(() -> app.getDataManager().queryData2Object("select * from group_list", null, new group_list()).size() == 1, 5000));
		lisi.sayToGroup(2, "开会");
		assertEquals("新项目讨论组", shadowOf(notified(nm, "开会")).getContentTitle().toString());

		app.setGroupMsgState("2", Constant.MsgShowCount);
		lisi.sayToGroup(2, "明天");
		assertTrue(Host.idleUntil(() -> count("Content='明天'") == 1, 5000));
		Chat chat = open("lisi", "李四", "chatPersonal");
		lisi.say("zhangsan", "text", "好的");
		assertTrue(Host.idleUntil(() -> chat.chatAdapter.getCount() == 3, 5000));
		assertEquals("开会", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
	}
}
