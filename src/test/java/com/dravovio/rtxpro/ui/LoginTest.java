package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.base.RtxApplication;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: logging in through the Login screen against the chat server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	ChatServer server;

	@Before
	public void start() throws Exception {
		server = new ChatServer(0, 0, "stubs/server/org.txt");
	}

	@After
	public void stop() throws Exception {
		Host.stopServices();
		server.stop();
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheMainFrame() throws Exception {
		assertEquals(FrameActivity.class, Host.login(server.chatPort, "lisi", "ls123").getClass());
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLogin());
		assertEquals("lisi", app.getUserName());
		assertEquals(server.filePort, app.getFilePort());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		assertEquals(Login.class, Host.login(server.chatPort, "lisi", "nope").getClass());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
