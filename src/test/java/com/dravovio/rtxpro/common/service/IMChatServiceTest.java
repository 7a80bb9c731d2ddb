package com.dravovio.rtxpro.common.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.send.Protocol0006;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.ui.FrameActivity;

import chatserver.ChatServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the chat service's connection, against the chat server through a relay that shows what the app sends. */
@RunWith(RobolectricTestRunner.class)
public class IMChatServiceTest {
	public static final String LO = InetAddress.getLoopbackAddress().getHostAddress();
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	ChatServer server;
	Wire wire;

	/** Passes the bytes between the app and the chat server on, keeping each frame the app sends. */
	public static class Wire {
		public final int port;
		public final List<BytePacket> sent = new CopyOnWriteArrayList<BytePacket>();
		final ServerSocket listen;
		final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

		public Wire(int port, int serverPort) throws IOException {
			listen = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			this.port = listen.getLocalPort();
			daemon(() -> {
				while (true) {
					Socket app = listen.accept(), server = new Socket(listen.getInetAddress(), serverPort);
					app.setTcpNoDelay(true);
					sockets.addAll(Arrays.asList(app, server));
					daemon(() -> { // the server writes one frame at a time, so one read holds one frame
						byte[] b = new byte[1024];
						for (int n; (n = server.getInputStream().read(b)) > 0;)
							app.getOutputStream().write(b, 0, n);
					}, app, server);
					daemon(() -> {
						DataInputStream in = new DataInputStream(app.getInputStream());
						while (true) {
							byte[] f = new byte[16];
							in.readFully(f);
							f = Arrays.copyOf(f, 17 + (f[14] & 0xFF | (f[15] & 0xFF) << 8));
							in.readFully(f, 16, f.length - 16);
							sent.add(new BytePacket().decode(f));
							server.getOutputStream().write(f);
						}
					}, app, server);
				}
			});
		}

		interface Io {
			void run() throws IOException;
		}

		static void daemon(Io io, Socket... closeAtEnd) {
			Thread t = new Thread(() -> {
				try {
					io.run();
				} catch (IOException e) {
					// closed
				}
				for (Socket s : closeAtEnd)
					try {
						s.close();
					} catch (IOException e) {
					}
			});
			t.setDaemon(true);
			t.start();
		}

		/** The frames of that command the app has sent. */
		public List<BytePacket> frames(int cmd) {
			List<BytePacket> l = new ArrayList<BytePacket>();
			for (BytePacket p : sent)
				if (p.header.cmd == (short) cmd)
					l.add(p);
			return l;
		}

		/** The user names that begin the bodies of that command the app has sent. */
		public List<String> users(int cmd) {
			List<String> l = new ArrayList<String>();
			for (BytePacket p : frames(cmd)) {
				ByteBuffer b = ByteBuffer.wrap(p.packetBody).order(ByteOrder.LITTLE_ENDIAN);
				byte[] s = new byte[b.getShort()];
				b.get(s);
				l.add(new String(s, StandardCharsets.UTF_8));
			}
			return l;
		}

		/** How many connections the app opened here. */
		public int accepted() {
			return sockets.size() / 2;
		}

		public void stop() throws IOException {
			listen.close();
			for (Socket s : sockets)
				s.close();
		}
	}

	/** The chat service the host created last (Host keeps them to stop them). */
	public static IMChatService service() {
		return Host.started.get(Host.started.size() - 1);
	}

	/** The service's timer task running now, as its Timer runs it every 8 s. */
	public static void tick(IMChatService service) {
		service.task.run();
	}

	@Before
	public void start() throws Exception {
		server = new ChatServer(0, 0, "stubs/server/org.txt");
	}

	@After
	public void stop() throws Exception {
		Host.stopServices();
		if (wire != null)
			wire.stop();
		server.stop();
	}

	boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void loggedInItAcksAndDispatchesEveryFrameAndBeatsEvery8s() throws Exception {
		wire = new Wire(0, server.chatPort);
		Host.login(wire.port, "lisi", "ls123");
		assertEquals(Arrays.asList("lisi"), wire.users(0x0002));

		// department 3 comes back as two frames: both acknowledged, joined, stored by Business0007
		Protocol0006 p0006 = new Protocol0006();
		p0006.deptId = 3;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = p0006;
		app.getConnection().revHandler.sendMessage(msg);
		String sql = "select * from sys_user where deptid like '%-3-%'";
		assertTrue(Host.idleUntil(() -> app.getDataManager().queryData2Object(sql, null, new sys_user()).size() == 6, 5000));
		List<Short> acked = new ArrayList<Short>();
		for (BytePacket ack : wire.frames(0))
			if (ack.header.msgCount == 2)
				acked.add(ack.header.msgIndex);
		assertEquals(Arrays.asList((short) 0, (short) 1), acked);

		// no heartbeat for 8 s after a frame came in; then the timer sends one
		assertTrue(wire.frames(0x1000).isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(Host.idleUntil(() -> !wire.frames(0x1000).isEmpty(), 10000));
		assertEquals("lisi", wire.users(0x1000).get(0));
	}

	@Test
	public void whileDownItSaysUnconnAndRetriesEvery8sThenRegistersAgain() throws Exception {
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		app.setNetworkSwitch(true, LO, LO, port);
		app.setUserNameAndPwd("lisi", "ls123"); // logged in before: FrameActivity starts the service
		Robolectric.buildActivity(FrameActivity.class).setup();
		long started = System.currentTimeMillis();
		IMChatService service = (IMChatService) Host.startNextService();
		assertTrue(Host.idleUntil(() -> broadcast("unconn"), 5000));
		assertEquals("服务器连接异常，尝试重连中...", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isConn());

		wire = new Wire(port, server.chatPort); // the server is back
		// as on a device, the main thread takes the connected message as soon as it comes
		while (!app.isConn() && System.currentTimeMillis() - started < 12000) {
			shadowOf(getMainLooper()).idle();
			Thread.onSpinWait();
		}
		assertTrue(app.isConn());
		assertTrue(System.currentTimeMillis() - started > 7000);
		assertTrue(broadcast("conn"));
		assertEquals("服务器连接成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.idleUntil(() -> wire.users(0x1002).contains("lisi"), 5000));
		// its 1003 reply shows the service's notification
		assertTrue(Host.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 5000));
	}
}
