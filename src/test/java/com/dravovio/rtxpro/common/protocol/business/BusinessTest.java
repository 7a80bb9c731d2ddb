/*
 * Calls the Business handlers directly with protocol objects, either decoded from hand-built bytes
 * or filled in field by field, passing the Robolectric RtxApplication. It then reads the app's
 * database back as entity objects through DataBaseManager. setUp makes "me" the current user
 * before each test, and the helpers insert sys_user rows, query tables and write fields in the
 * server's byte format. The tests cover departments and users (0007), the department version check
 * (0017), personal messages (0109), group messages (A109) and group members (A003).
 */
package com.dravovio.rtxpro.common.protocol.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0007;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0017;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA003;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolA109;
import com.dravovio.rtxpro.common.sqlite.DataBaseManager;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_list;
import com.dravovio.rtxpro.common.sqlite.Entity.Group_Member;
import com.dravovio.rtxpro.common.sqlite.Entity.rtx_dept;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handlers run with the app's own RtxApplication and its database, as IMChatService calls them. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	RtxApplication app;
	DataBaseManager db;

	@Before
	public void setUp() {
		app = (RtxApplication) RuntimeEnvironment.getApplication();
		// Runs before each test because the personal messages below are addressed to "me", and the
		// conversation row records it as its access.
		app.setUserName("me");
		db = app.getDataManager();
	}

	/**
	 * Sets only username, name and deptid; a deptid lists department ids, each between dashes, for
	 * example "-5-,-1-".
	 */
	void user(String userName, String name, String deptid) {
		ContentValues v = new ContentValues();
		v.put("username", userName);
		v.put("name", name);
		v.put("deptid", deptid);
		db.insertData("sys_user", v);
	}

	sys_user user(String userName) {
		// Throws if no row matches, so a missing user fails the test.
		return (sys_user) db.queryData2Object("select * from sys_user where username=?",
				new String[] { userName }, new sys_user()).get(0);
	}

	List<Object> rows(String sql, Object entity) {
		return db.queryData2Object(sql, null, entity);
	}

	/** Little-endian fields as the server writes them; Strings are a short length and UTF-8. */
	static void put(ByteArrayOutputStream out, Object... fields) throws Exception {
		// An Integer writes 4 bytes, a Short 2 and a Byte 1; any other value is cast to String, so
		// a field of another type throws.
		for (Object f : fields) {
			if (f instanceof Integer) out.write(ByteHelper.int2byte((Integer) f));
			else if (f instanceof Short) out.write(ByteHelper.putShort((Short) f));
			else if (f instanceof Byte) out.write((Byte) f);
			else {
				byte[] s = ((String) f).getBytes("UTF-8");
				out.write(ByteHelper.putShort((short) s.length));
				out.write(s);
			}
		}
	}

	@Test
	public void business0007StoresDepartmentsAndMembersAnd0017ComparesItsVersion() throws Exception {
		ContentValues dept = new ContentValues();
		dept.put("deptid", 2);
		dept.put("deptname", "old");
		db.insertData("rtx_dept", dept);
		user("ls", "李四", "-5-");
		user("ww", "王五", "-5-,-1-");

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Department 1 with version 3 and two child departments, 2 and 3, each given an int id, a
		// name and a short; the final short 2 precedes the two user records written below.
		put(body, 1, (short) 3, (short) 2, 2, "研发部", (short) 1, 3, "测试部", (short) 2, (short) 2);
		// Each user record is a userName, a name, a short, four single bytes and a userInfo JSON
		// string.
		put(body, "zs", "张三", (short) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 1,
				"{\"email\":\"zs@x\",\"phone\":\"11\",\"mobile\":\"22\"}");
		put(body, "ls", "李四", (short) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "{}");
		new Business0007().BusinessHandler(new Protocol0007().decode(body.toByteArray()), app);

		// Departments 2 and 3 now sit under parent 1, and department 2 has the name from the
		// frame.
		List<Object> depts = rows("select * from rtx_dept where pdeptid = 1 order by deptid", new rtx_dept());
		assertEquals(2, depts.size());
		assertEquals("研发部", ((rtx_dept) depts.get(0)).getDeptname());
		assertEquals(3, ((rtx_dept) depts.get(1)).getDeptid());

		sys_user zs = user("zs");
		assertEquals("张三", zs.getName());
		// The pinyin and its initials are derived from the Chinese name.
		assertEquals("zhangsan", zs.getPinyin());
		assertEquals("zs", zs.getPyhead());
		assertEquals("zs@x", zs.getEmail());
		assertEquals("22", zs.getMobile());
		assertEquals("在线", zs.getUserLoginState());
		// Membership is merged: new user zs gets "-1-", ls keeps "-5-" and gains "-1-", giving
		// "-1-,-5-", and ww, absent from the frame, loses "-1-".
		assertEquals("-1-", zs.getDeptid());
		assertEquals("-1-,-5-", user("ls").getDeptid());
		assertEquals("-5-", user("ww").getDeptid());

		// 0017 compares the version against the stored one: department 1 at version 3 matches,
		// while another version or an unknown department does not.
		assertTrue(deptVerSame(1, 3));
		assertFalse(deptVerSame(1, 4));
		assertFalse(deptVerSame(9, 3));
	}

	boolean deptVerSame(int deptId, int ver) {
		Protocol0017 p = new Protocol0017();
		p.deptId = deptId;
		p.deptVer = (short) ver;
		new Business0017().BusinessHandler(p, app);
		// Only the most recent broadcast is checked; it must be the Protocol0017 action, and if
		// the extra is missing the default true is returned.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("Protocol0017", last.getAction());
		return last.getBooleanExtra("deptVer", true);
	}

	@Test
	public void personalTextIsStoredOnceWithItsConversation() {
		user("me", "我", "-1-");
		user("zs", "张三", "-1-");
		// The same message, with the same msgId, is handled twice, yet only one Chart_Msg row and
		// one conversation row result.
		Protocol0109 p = personal("0a0b0c0d-0000-0000-0000-000000000001", "你好", System.currentTimeMillis());
		new Business0109().BusinessHandler(p, app);
		new Business0109().BusinessHandler(p, app);

		List<Object> msgs = rows("select * from Chart_Msg", new Chart_Msg());
		assertEquals(1, msgs.size());
		Chart_Msg msg = (Chart_Msg) msgs.get(0);
		assertEquals("你好", msg.getContent());
		assertEquals("zs", msg.getSend());
		assertEquals("chatPersonal", msg.getMsgSource());
		List<Object> list = rows("select * from Chart_list", new Chart_list());
		assertEquals(1, list.size());
		Chart_list conv = (Chart_list) list.get(0);
		assertEquals("zs", conv.getToUserName());
		assertEquals("张三", conv.getRealName());
		assertEquals("你好", conv.getContent());
		assertEquals("me", conv.getAccess());
	}

	@Test
	public void groupTextIsStoredUnlessTheGroupIsSetToNeverReceive() {
		// Group 8 is set to MsgNeverPro, so only group 7's message is stored; its group id is kept
		// as the string "7".
		app.setGroupMsgState("8", Constant.MsgNeverPro);
		new BusinessA109().BusinessHandler(group(7, "g7", "text", "hello g7", System.currentTimeMillis()), app);
		new BusinessA109().BusinessHandler(group(8, "g8", "text", "hello g8", System.currentTimeMillis()), app);

		List<Object> msgs = rows("select * from Chart_Msg", new Chart_Msg());
		assertEquals(1, msgs.size());
		Chart_Msg msg = (Chart_Msg) msgs.get(0);
		assertEquals("7", msg.getReceiving());
		assertEquals("chatGroup", msg.getMsgSource());
		List<Object> list = rows("select * from Chart_list", new Chart_list());
		assertEquals(1, list.size());
		assertEquals("7", ((Chart_list) list.get(0)).getToUserName());
		assertEquals("hello g7", ((Chart_list) list.get(0)).getContent());
	}

	/** zs's text to me, as the server sends it. */
	public static Protocol0109 personal(String guid, String text, long time) {
		Protocol0109 p = new Protocol0109();
		p.msgId = guid;
		p.sendUserName = "zs";
		p.receiveUserName = "me";
		p.sendTime = new Date(time);
		// Msg is an inner class, so each part is created through its message object.
		Protocol0109.Msg m = p.new Msg();
		m.msgType = "text";
		m.msgContent = text;
		p.msgList.add(m);
		return p;
	}

	/** zs's message to a group, as the server sends it. */
	public static ProtocolA109 group(int groupId, String guid, String type, String text, long time) {
		ProtocolA109 p = new ProtocolA109();
		p.msgId = guid;
		p.sendUserName = "zs";
		p.groupId = groupId;
		p.sendTime = new Date(time);
		ProtocolA109.Msg m = p.new Msg();
		m.msgType = type;
		m.msgContent = text;
		p.msgList.add(m);
		return p;
	}

	@Test
	public void aMemberOfTwoGroupsKeepsARowInEach() {
		// Group 7 is handled twice and group 8 once; lisi ends up with two rows, so repeating a
		// group adds no extra row.
		for (int groupid : new int[] { 7, 8, 7 }) {
			ProtocolA003 p = new ProtocolA003();
			p.groupid = groupid;
			ProtocolA003.ProtocolGroupMember m = p.new ProtocolGroupMember();
			m.userName = "lisi";
			m.name = "李四";
			p.groupMumberList.add(m);
			new BusinessA003().BusinessHandler(p, app);
		}
		assertEquals(2, rows("select * from Group_Member where userName = 'lisi'", new Group_Member()).size());
	}
}
