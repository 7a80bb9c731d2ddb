package com.dravovio.rtxpro.ui;

import static com.dravovio.rtxpro.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.Wire;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.service.IMChatService;
import com.dravovio.rtxpro.common.service.IMChatServiceTest;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings page of a logged-in user: own profile from the server and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {
	/**
	 * The application whose login flag, connection and stored data the tests check.
	 */
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	/**
	 * A new wire for each test, on which lisi logs in.
	 */
	Wire wire;

	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Before
	public void start() throws Exception {
		// Made before each test, so both tests log in on a wire of their own.
		wire = standIn.wire(0);
	}

	@Test
	public void userInfoTabAsksTheServerForTheOwnProfile() throws Exception {
		FrameActivity frame = Host.page(wire.port, "lisi", "ls123", R.id.radio_button4);
		String sql = "select * from sys_user where username = 'lisi'";
		// No stored profile row yet, so the tab has to ask the server.
		assertEquals(0, app.getDataManager().queryData2Object(sql, null, new sys_user()).size());
		// The tab is built from the intent the settings page holds for its first tab, as the page
		// itself would start it.
		FragmentSetting_TabUserInfo info = Robolectric
				.buildActivity(FragmentSetting_TabUserInfo.class, frame.fragmentSetting.intents[0]).setup().get();
		assertTrue(Host.idleUntil(() -> text(info, R.id.userinfo_name).equals("李四"), 5000));
		// Exactly one 0x0008 request went out, and it was for lisi.
		assertEquals(Arrays.asList("lisi"), wire.users(0x0008));
		assertEquals("lisi", text(info, R.id.userinfo_uname));
		assertEquals("13800000002", text(info, R.id.userinfo_mobile));
		assertEquals("lisi@example.com", text(info, R.id.userinfo_mail));
	}

	@Test
	public void exitFromTheTopMenuLogsOutClosesEverythingAndShowsLogin() throws Exception {
		FrameActivity frame = Host.page(wire.port, "lisi", "ls123", R.id.radio_button4);
		IMChatService service = IMChatServiceTest.service();
		// Kept before exit, because the app's reference is cleared on exit and the socket is
		// checked afterwards.
		ClientThread connection = app.getConnection();
		// Exit takes three taps: the title's more button, the menu dialog's exit button, then the
		// confirming alert's positive button.
		frame.fragmentSetting.getView().findViewById(R.id.title_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Host.idleUntil(() -> frame.isFinishing(), 5000));
		assertEquals(Login.class, Host.startNextActivity().getClass());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(app.getConnection());
		assertFalse(app.isConn());
		// ClientThread's private socket field s is read by reflection. The socket may be closed
		// after this point, so isClosed is polled.
		Field s = ClientThread.class.getDeclaredField("s");
		s.setAccessible(true);
		assertTrue(Host.idleUntil(() -> ((Socket) s.get(connection)).isClosed(), 5000));
		assertFalse(app.isLogin());
		// A restarted application must also read the user as logged out, so the flag was stored,
		// not only held in memory.
		assertFalse(LoginSettingTest.restarted(app).isLogin());
		// E000 for lisi must reach the wire as part of the exit.
		assertTrue(Host.idleUntil(() -> wire.users(0xE000).contains("lisi"), 5000));
	}
}
