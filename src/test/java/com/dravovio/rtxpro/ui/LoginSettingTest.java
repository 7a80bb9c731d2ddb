package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server settings typed on LoginSetting reach the app and its stored settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

	/** A new RtxApplication over the same files, as after a restart. */
	static RtxApplication restarted(RtxApplication app) throws Exception {
		RtxApplication fresh = new RtxApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(fresh, app.getBaseContext());
		fresh.onCreate();
		return fresh;
	}

	@Test
	public void typedAddressesPortSwitchAndTogglesAreSavedAndIpnowFollowsTheSwitch() throws Exception {
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		app.setConn(true);
		LoginSetting s = Robolectric.buildActivity(LoginSetting.class).setup().get();
		((EditText) s.findViewById(R.id.setting_txt_ip)).setText(" 127.0.0.1 ");
		((EditText) s.findViewById(R.id.setting_txt_nip)).setText("localhost");
		EditText port = (EditText) s.findViewById(R.id.setting_txt_port);
		assertEquals("0", port.getText().toString());
		port.setText("9010");
		s.findViewById(R.id.setting_nip_ckImg).performClick(); // wip is the default: pick nip
		s.findViewById(R.id.setting_voice_tb).performClick(); // on by default
		s.findViewById(R.id.setting_vibration_tb).performClick(); // on by default
		s.findViewById(R.id.setting_rememberPassword_tb).performClick(); // off by default
		s.findViewById(R.id.setting_layout_submit).performClick();
		assertTrue(s.isFinishing());
		assertFalse(app.isConn());

		for (RtxApplication a : new RtxApplication[] { app, restarted(app) }) {
			assertEquals("127.0.0.1", a.getWip());
			assertEquals("localhost", a.getNip());
			assertEquals(9010, a.getPort());
			assertFalse(a.isNetworkSwitch());
			assertEquals("localhost", a.getIpnow());
			assertFalse(a.isIsVoice());
			assertFalse(a.isIsVibration());
			assertTrue(a.isRememberPassword());
		}

		// Opened again it shows what was saved; the other check image switches back to wip.
		s = Robolectric.buildActivity(LoginSetting.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) s.findViewById(R.id.setting_txt_ip)).getText().toString());
		assertEquals("9010", ((EditText) s.findViewById(R.id.setting_txt_port)).getText().toString());
		s.findViewById(R.id.setting_ip_ckImg).performClick();
		s.findViewById(R.id.setting_layout_submit).performClick();
		assertTrue(app.isNetworkSwitch());
		assertEquals("127.0.0.1", app.getIpnow());
		assertEquals("127.0.0.1", restarted(app).getIpnow());
		assertFalse(app.isIsVoice());

		// an empty port is not taken: the screen says so and stays open
		s = Robolectric.buildActivity(LoginSetting.class).setup().get();
		((EditText) s.findViewById(R.id.setting_txt_port)).setText("");
		s.findViewById(R.id.setting_layout_submit).performClick();
		assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		assertEquals(9010, app.getPort());
	}
}
