package com.dravovio.rtxpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.service.IMChatService;
import com.dravovio.rtxpro.ui.Login;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of running the app under Robolectric (ANDROID.md): Robolectric records what the
 * app starts but starts nothing, and its main looper runs only when idled.
 */
public class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until done holds or millis pass; tells whether it holds. */
	public static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline)
				return false;
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}

	/** Creates the activity of the next intent the app started; null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity startNextActivity() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			return null;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Creates the service of the next intent the app started, found through the manifest. */
	@SuppressWarnings("unchecked")
	public static Service startNextService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null)
			return null;
		String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
		if (service instanceof IMChatService)
			started.add((IMChatService) service);
		return service;
	}

	/** The chat services created so far, the last one newest. */
	public static final List<IMChatService> started = new ArrayList<IMChatService>();

	/**
	 * Ends the chat services created so far, as a process end would: their reconnect timers stop
	 * and their connections close, so they reach into no later test (Constant.clinet_pool is static).
	 */
	public static void stopServices() {
		for (IMChatService service : started) {
			service.timer.cancel();
			ClientThread connection = ((RtxApplication) service.getApplication()).getConnection();
			if (connection != null)
				connection.close();
		}
		started.clear();
		Constant.clinet_pool.clear();
	}

	/**
	 * Opens Login as the splash does (no one logged in), creates the chat service it starts,
	 * against the chat server on this machine's port, waits for the connection, then logs in
	 * through the screen and returns the screen that opened (FrameActivity on success).
	 */
	public static Activity login(int port, String userName, String pwd) throws Exception {
		RtxApplication app = (RtxApplication) app();
		app.setNetworkSwitch(true, "127.0.0.1", "127.0.0.1", port);
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		startNextService();
		idleUntil(() -> app.isConn() && app.getConnection().revHandler != null, 5000);
		((EditText) login.findViewById(R.id.login_text_username)).setText(userName);
		((EditText) login.findViewById(R.id.login_text_password)).setText(pwd);
		login.findViewById(R.id.login_layout_submit).performClick();
		// until it opens the next screen or tells why not
		idleUntil(() -> login.isFinishing() || !"服务器连接成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		return login.isFinishing() ? startNextActivity() : login;
	}

	/** The text of a shown toast: a plain one's, or the first TextView's of a toast with a view. */
	public static String text(Toast toast) throws Exception {
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		Object plain = text.get(Shadow.extract(toast));
		return plain != null ? plain.toString() : text(toast.getView());
	}

	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String s = text(((ViewGroup) view).getChildAt(i));
			if (s != null)
				return s;
		}
		return null;
	}
}
