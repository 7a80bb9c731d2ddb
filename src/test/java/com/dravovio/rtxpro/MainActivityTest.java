package com.dravovio.rtxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.service.IMChatService;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.ui.FrameActivity;
import com.dravovio.rtxpro.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash, then Login or FrameActivity, each created as the host would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();

	/** Launches MainActivity, checks what it caches, and creates the screen it then starts. */
	Activity splashThenNext(Class<? extends Activity> expected) throws Exception {
		// The cache is cleared so that the assert below shows the splash itself filled it.
		SmileyParser.smileyMap = null;
		// pause().resume() resumes the splash a second time during its wait.
		// notLoggedInEndsOnLogin relies on this to check that only one screen is opened.
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		assertFalse(SmileyParser.smileyMap.isEmpty());
		assertTrue(app.getScreenPixels() > 0);

		// the splash waits about 2.4 s in an AsyncTask; its onPostExecute runs on the main looper
		Activity[] next = new Activity[1];
		// next[0] carries the found activity out of the lambda, because a lambda cannot assign a
		// local. 10 s leaves ample room for the wait of about 2.4 s.
		assertTrue("the splash started nothing", Host.idleUntil(() -> (next[0] = Host.startNextActivity()) != null, 10000));
		assertEquals(expected, next[0].getClass());
		assertTrue(splash.isFinishing());
		Activity screen = next[0];

		// the screen asks for the chat service by its action; the manifest resolves it
		Intent service = shadowOf(app).getNextStartedService();
		// The intent names only an action, so resolving it through the package manager checks that
		// the manifest maps it to IMChatService.
		ResolveInfo ri = app.getPackageManager().resolveService(service, 0);
		assertEquals(IMChatService.class.getName(), ri.serviceInfo.name);
		return screen;
	}

	@Test
	public void notLoggedInEndsOnLogin() throws Exception {
		assertFalse(app.isLogin());
		splashThenNext(Login.class);
		// resumed twice during its wait, the splash still opens one screen
		assertFalse(Host.idleUntil(() -> Host.startNextActivity() != null, 3500));
	}

	@Test
	public void loggedInEndsOnTheMainFrame() throws Exception {
		// With a user name and password saved, the splash is expected to go to FrameActivity
		// instead of Login.
		app.setUserNameAndPwd("zhangsan", "123456");
		FrameActivity frame = (FrameActivity) splashThenNext(FrameActivity.class);
		assertNotNull(frame.findViewById(R.id.viewpager));
	}
}
