package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main frame's three pages by the bottom buttons. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
	/**
	 * The application that the frame writes its page number to; the restart check and the second
	 * frame read it back.
	 */
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void bottomButtonsSwitchPagesTheLastIsRememberedAndExitCloses() throws Exception {
		FrameActivity frame = (FrameActivity) Host.login(standIn.server.chatPort, "lisi", "ls123");
		assertEquals(0, frame.vpager.getCurrentItem());
		// The three arrays are read in parallel: click i must show page pages[i], which holds a
		// fragment of class shown[i]. The sequence ends on radio_button4, so page 2 is the one
		// stored for the checks after the loop.
		int[] buttons = { R.id.radio_button2, R.id.radio_button4, R.id.radio_button1, R.id.radio_button4 };
		int[] pages = { 1, 2, 0, 2 };
		Class<?>[] shown = { FragmentOrgListactivity.class, FragmentSetting.class, FragmentMsgListActivity.class,
				FragmentSetting.class };
		for (int i = 0; i < buttons.length; i++) {
			frame.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], frame.vpager.getCurrentItem());
			for (int j = 0; j < 3; j++) // the page shown to the user
				assertEquals(j == pages[i], frame.flist.get(j).getUserVisibleHint());
			assertEquals(shown[i], frame.flist.get(pages[i]).getClass());
			// The application stores the page index after every click, which is what lets a later
			// frame reopen on it.
			assertEquals(pages[i], app.getMainNumber());
			// Only the clicked button must have title_bg; the other two must have
			// transparent_white. Each is read from the resource id its background drawable was
			// created from, through Robolectric's shadow.
			for (int b : new int[] { R.id.radio_button1, R.id.radio_button2, R.id.radio_button4 })
				assertEquals(b == buttons[i] ? R.drawable.title_bg : R.color.transparent_white,
						shadowOf(frame.findViewById(b).getBackground()).getCreatedFromResId());
		}

		// the frame opens again on the last page, also after a restart
		assertEquals(2, LoginSettingTest.restarted(app).getMainNumber());
		// This frame is built without a login and reads the stored page; the loop ended on
		// radio_button4, so it must open on page 2.
		FrameActivity again = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertEquals(2, again.vpager.getCurrentItem());

		// Both frames receive the same "exit" broadcast; idling the main looper delivers it before
		// the finishing checks.
		frame.sendBroadcast(new Intent("exit"));
		shadowOf(getMainLooper()).idle();
		assertTrue(frame.isFinishing());
		assertTrue(again.isFinishing());
	}
}
