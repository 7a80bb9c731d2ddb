package com.dravovio.rtxpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.service.IMChatService;
import com.dravovio.rtxpro.ui.FrameActivity;
import com.dravovio.rtxpro.ui.Login;

import chatserver.ChatServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of running the app under Robolectric (ANDROID.md): Robolectric records what the
 * app starts but starts nothing, and its main looper runs only when idled.
 */
public class Host {
	public static final String LO = InetAddress.getLoopbackAddress().getHostAddress();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until done holds or millis pass; tells whether it holds. */
	public static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.call()) {
			// The condition is checked before each idle, so one that already holds returns at
			// once.
			if (System.currentTimeMillis() > deadline)
				return false;
			shadowOf(getMainLooper()).idle();
			// The pause lets work on other threads, such as connection threads, post to the main
			// looper.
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
		// The intent needs an explicit component, or getComponent is null and this throws.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with that intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Creates the service of the next intent the app started, found through the manifest. */
	@SuppressWarnings("unchecked")
	public static Service startNextService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null)
			return null;
		// Resolved through the manifest, so an intent without a component works too. An undeclared
		// service makes this throw.
		String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// Only onCreate runs; onStartCommand is not called.
		Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
		if (service instanceof IMChatService)
			started.add((IMChatService) service);
		return service;
	}

	/** The chat services created so far, the last one newest. */
	public static final List<IMChatService> started = new ArrayList<IMChatService>();

	/**
	 * Ends the chat services created so far, as a process end would: their reconnect timers stop
	 * and their connections close, so they reach into no later test (Constant.client_pool is static).
	 */
	public static void stopServices() throws InterruptedException {
		// Collects the pooled connections plus each service's connection before any is closed.
		List<ClientThread> open = new ArrayList<ClientThread>(Constant.client_pool);
		for (IMChatService service : started) {
			// The timer stops first, so no reconnect task runs once the connections close.
			service.timer.cancel();
			open.add(((RtxApplication) service.getApplication()).getConnection());
		}
		for (ClientThread connection : open)
			close(connection);
		started.clear();
		// Cleared only after every connection in it has been closed.
		Constant.client_pool.clear();
	}

	/** Closes a connection thread and waits until it has ended, its socket closed. */
	public static void close(ClientThread connection) throws InterruptedException {
		if (connection == null)
			return;
		connection.close();
		// Waits at most 5 s for the looper thread to end. With no handler there is no thread to
		// join.
		if (connection.revHandler != null)
			connection.revHandler.getLooper().getThread().join(5000);
	}

	/**
	 * Opens Login as the splash does (no one logged in), creates the chat service it starts,
	 * against the chat server on this machine's port, waits for the connection, then logs in
	 * through the screen and returns the screen that opened (FrameActivity on success).
	 */
	public static Activity login(int port, String userName, String pwd) throws Exception {
		RtxApplication app = (RtxApplication) app();
		app.setNetworkSwitch(true, LO, LO, port);
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// Login starts the chat service, but Robolectric only records it, so it is created here.
		startNextService();
		// Waits until the connection thread can take messages, since logging in goes through it.
		idleUntil(() -> app.isConn() && app.getConnection().revHandler != null, 5000);
		((EditText) login.findViewById(R.id.login_text_username)).setText(userName);
		((EditText) login.findViewById(R.id.login_text_password)).setText(pwd);
		login.findViewById(R.id.login_layout_submit).performClick();
		// until it opens the next screen or tells why not
		idleUntil(() -> login.isFinishing() || !"服务器连接成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// A finishing Login has started the next screen.
		return login.isFinishing() ? startNextActivity() : login;
	}

	/** Logs in (login) and opens the main frame's page of that bottom button. */
	public static FrameActivity page(int port, String userName, String pwd, int button) throws Exception {
		FrameActivity frame = (FrameActivity) login(port, userName, pwd);
		frame.findViewById(button).performClick();
		return frame;
	}

	/**
	 * The chat server stand-in (stubs/server) around each test of a class that holds it as a @Rule:
	 * started before the test; after it the peers, the chat services, the relays and the stand-in stop.
	 */
	public static class StandIn extends ExternalResource {
		public ChatServer server;
		final List<Peer> peers = new ArrayList<Peer>();
		final List<Wire> wires = new ArrayList<Wire>();

		protected void before() throws Throwable {
			server = new ChatServer(0, 0, "stubs/server/org.txt");
		}

		/** Another user logged in to the stand-in, as another phone. */
		public Peer peer(String userName, String pwd) throws Exception {
			Peer peer = new Peer(server.chatPort, userName);
			peers.add(peer);
			peer.logIn(pwd);
			return peer;
		}

		/** A relay that shows what the app sends, on that loopback port (0: a free one), to the stand-in. */
		public Wire wire(int port) throws IOException {
			Wire wire = new Wire(port, server.chatPort);
			wires.add(wire);
			return wire;
		}

		/**
		 * Clients close before the server: peers, then services, then relays, and the server last.
		 */
		protected void after() {
			try {
				for (Peer peer : peers)
					close(peer.ct);
				stopServices();
				for (Wire wire : wires)
					wire.stop();
				server.stop();
			} catch (IOException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A connection thread of the app's own to that loopback port, running as the service runs it. */
	public static ClientThread connect(Handler handler, int port) {
		ClientThread ct = new ClientThread(handler, LO, port);
		Thread t = new Thread(ct);
		// Daemon, so a thread left running does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		return ct;
	}

	/** Hands a request to a connection thread as the app does (what 1). */
	public static void send(ClientThread ct, Protocol p) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = p;
		// Throws while revHandler is still null, so callers wait for it first, as login does.
		ct.revHandler.sendMessage(msg);
	}

	/** A loopback port that nothing listens on. */
	public static int closedPort() throws IOException {
		// Binds a free port and closes it, which leaves a port with no listener.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		// getLocalPort still gives the bound port after close.
		return s.getLocalPort();
	}

	/** The text of that TextView of the screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a shown toast: a plain one's, or the first TextView's of a toast with a view. */
	public static String text(Toast toast) throws Exception {
		// The shadow's private text field, read by reflection. It is null for a toast built with a
		// view.
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		Object plain = text.get(Shadow.extract(toast));
		return plain != null ? plain.toString() : text(toast.getView());
	}

	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		// Depth first, so the first TextView found wins. Null when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String s = text(((ViewGroup) view).getChildAt(i));
			if (s != null)
				return s;
		}
		return null;
	}
}
