package com.dravovio.rtxpro.ui;

import static com.dravovio.rtxpro.Host.LO;
import static com.dravovio.rtxpro.common.service.IMChatServiceTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.Wire;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.service.IMChatService;
import com.dravovio.rtxpro.common.service.IMChatServiceTest;
import com.dravovio.rtxpro.common.tools.PromptManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A server address saved on LoginSetting or on the settings page's system tab
 * takes the chat service to that server at the next run of its 8 s timer (played here at once).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
	/**
	 * The application whose isConn and getConnection show where the service is connected.
	 */
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/**
	 * Uses String.valueOf so ports can be passed as ints.
	 */
	static void type(android.app.Activity a, int id, Object text) {
		((EditText) a.findViewById(id)).setText(String.valueOf(text));
	}

	@Test
	public void loginSettingTakesTheServiceToTheTypedServer() throws Exception {
		// first start: no server saved yet
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Starting Login also starts IMChatService; the test keeps the started service so it can
		// tick it later.
		IMChatService service = (IMChatService) Host.startNextService();
		// With no server saved, the first connect fails; this toast shows the service has given up
		// for now and will retry.
		assertTrue(Host.idleUntil(() -> "服务器连接异常，尝试重连中...".equals(ShadowToast.getTextOfLatestToast()), 5000));

		login.findViewById(R.id.login_set).performClick();
		LoginSetting setting = (LoginSetting) Host.startNextActivity();
		type(setting, R.id.setting_txt_ip, LO);
		type(setting, R.id.setting_txt_port, standIn.server.chatPort);
		setting.findViewById(R.id.setting_layout_submit).performClick();
		assertTrue(setting.isFinishing());

		// One timer run connects to the saved address. The test waits until the app is connected
		// and the connection's revHandler is set before typing the login.
		tick(service);
		assertTrue(Host.idleUntil(() -> app.isConn() && app.getConnection().revHandler != null, 5000));
		assertEquals("服务器连接成功！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_text_username, "lisi");
		type(login, R.id.login_text_password, "ls123");
		login.findViewById(R.id.login_layout_submit).performClick();
		assertTrue(Host.idleUntil(() -> login.isFinishing(), 5000));
		assertEquals(FrameActivity.class, Host.startNextActivity().getClass());
	}

	@Test
	public void sysTabChangedAddressSendsE000AndReconnectsThere() throws Exception {
		// Two separate wires: lisi logs in on old, and next is only checked for the connections it
		// accepts.
		Wire old = standIn.wire(0), next = standIn.wire(0);
		FrameActivity frame = Host.page(old.port, "lisi", "ls123", R.id.radio_button4);
		IMChatService service = IMChatServiceTest.service();
		FragmentSetting_TabSys sys = Robolectric
				.buildActivity(FragmentSetting_TabSys.class, frame.fragmentSetting.intents[1]).setup().get();
		type(sys, R.id.setting_txt_port, next.port);
		sys.findViewById(R.id.setting_layout_submit).performClick();
		// Saving a new port must send E000 for lisi on the old connection, drop the connected flag
		// and show the waiting dialog until the service reconnects.
		assertTrue(Host.idleUntil(() -> old.users(0xE000).contains("lisi"), 5000));
		assertTrue(PromptManager.dialog.isShowing());
		assertFalse(app.isConn());
		// Nothing connects to the new wire before the timer runs.
		assertEquals(0, next.accepted());

		// After the tick, the service must reach the new wire, close the dialog and leave next
		// with exactly one accepted connection.
		tick(service);
		assertTrue(Host.idleUntil(() -> app.isConn() && !PromptManager.dialog.isShowing(), 5000));
		assertEquals("服务器连接成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, next.accepted());
	}
}
