/*
 * Builds each settings tab activity on its own, without a server. The system tab shows the saved
 * settings, and while connected a save that changes only a toggle gives "保存成功". A changed port and
 * network switch count as a new server: the save drops the connection and shows a waiting dialog,
 * which ends after 15 s with a failure toast. An empty port is refused. The help tab starts a dial
 * intent and a web intent. The user-info tab fills in once a sys_user row exists and Protocol0009
 * is broadcast.
 */
package com.dravovio.rtxpro.ui;

import static com.dravovio.rtxpro.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.tools.PromptManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three tab activities of the settings page, each run on its own. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabsTest {
	/**
	 * The application whose stored settings the system tab reads and writes.
	 */
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();

	@Test
	public void sysTabShowsSavedSettingsAndSavesChangesThenWaitsForTheServer() {
		app.setNetworkSwitch(true, "127.0.0.1", "localhost", 9010);
		// Marks the app as connected, so a save with the same server only stores the settings.
		app.setConn(true);
		FragmentSetting_TabSys sys = Robolectric.buildActivity(FragmentSetting_TabSys.class).setup().get();
		assertEquals("127.0.0.1", text(sys, R.id.setting_txt_ip));
		assertEquals("9010", text(sys, R.id.setting_txt_port));
		// Flipping the voice toggle changes only a setting, so the save keeps the connection and
		// stores voice as off.
		sys.findViewById(R.id.setting_voice_tb).performClick();
		sys.findViewById(R.id.setting_layout_submit).performClick(); // connected, nothing else changed
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isIsVoice());

		((EditText) sys.findViewById(R.id.setting_txt_port)).setText("9011");
		// Choosing nip makes localhost the current address; together with the new port 9011 that
		// is a different server, so the connection is dropped.
		sys.findViewById(R.id.setting_nip_ckImg).performClick();
		sys.findViewById(R.id.setting_layout_submit).performClick();
		assertEquals(9011, app.getPort());
		assertEquals("localhost", app.getIpnow());
		assertFalse(app.isConn());
		assertTrue(PromptManager.dialog.isShowing());
		// Kept so the next save can be checked to replace it: the first dialog closes and a new
		// one shows.
		ProgressDialog first = PromptManager.dialog;
		sys.findViewById(R.id.setting_layout_submit).performClick(); // saved again while it waits
		assertFalse(first.isShowing());
		assertTrue(PromptManager.dialog.isShowing());
		// Within 15 s of main-looper time the wait ends with no connection, closing the dialog
		// with the failure toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(PromptManager.dialog.isShowing());
		assertEquals("连接失败 !", ShadowToast.getTextOfLatestToast());

		((EditText) sys.findViewById(R.id.setting_txt_port)).setText("");
		// An empty port is refused with a toast, and the stored port stays 9011.
		sys.findViewById(R.id.setting_layout_submit).performClick();
		assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
		assertEquals(9011, app.getPort());
	}

	@Test
	public void helpTabDialsAndOpensTheSite() {
		FragmentSetting_TabHelp help = Robolectric.buildActivity(FragmentSetting_TabHelp.class).setup().get();
		help.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button dials a fixed number; for the website only the http scheme is checked.
		assertEquals("tel:10000000000", dial.getDataString());
		help.findViewById(R.id.website).performClick();
		Intent site = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http", site.getData().getScheme());
	}

	@Test
	public void userInfoTabShowsTheOwnProfileOnceStored() {
		// The user zs has no sys_user row at this point, so the tab starts blank.
		app.setUserName("zs");
		// No row yet: the page asks the server (no connection here) and waits for Protocol0009.
		FragmentSetting_TabUserInfo info = Robolectric.buildActivity(FragmentSetting_TabUserInfo.class).setup().get();
		assertEquals("", text(info, R.id.userinfo_uname));
		ContentValues v = new ContentValues();
		v.put("username", "zs");
		v.put("name", "张三");
		// The text "null" in the mobile column must be shown as an empty field, as checked below.
		v.put("mobile", "null");
		v.put("email", "zs@example.com");
		app.getDataManager().insertData("sys_user", v);
		// The broadcast makes the open tab read the row again; idling the main looper delivers it.
		app.sendBroadcast(new Intent("Protocol0009"));
		shadowOf(Looper.getMainLooper()).idle();
		// Both the tab that waited and a newly built one must show the stored profile.
		for (FragmentSetting_TabUserInfo a : new FragmentSetting_TabUserInfo[] { info,
				Robolectric.buildActivity(FragmentSetting_TabUserInfo.class).setup().get() }) {
			assertEquals("张三", text(a, R.id.userinfo_name));
			assertEquals("zs", text(a, R.id.userinfo_uname));
			assertEquals("", text(a, R.id.userinfo_mobile));
			assertEquals("zs@example.com", text(a, R.id.userinfo_mail));
		}
	}
}
