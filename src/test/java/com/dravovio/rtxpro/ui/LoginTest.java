package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.base.RtxApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the Login screen against the chat server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void rightPasswordSavesTheUserAndOpensTheMainFrame() throws Exception {
		assertEquals(FrameActivity.class, Host.login(standIn.server.chatPort, "lisi", "ls123").getClass());
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLogin());
		assertEquals("lisi", app.getUserName());
		assertEquals(standIn.server.filePort, app.getFilePort());
		// A restarted application reads only the stored settings, so an empty pwd there shows the
		// password was never written.
		assertEquals("", LoginSettingTest.restarted(app).getPwd()); // remember password is off
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// Host.login returns the activity left in front; still being on Login means the login was
		// refused.
		assertEquals(Login.class, Host.login(standIn.server.chatPort, "lisi", "nope").getClass());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
