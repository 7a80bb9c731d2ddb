package com.dravovio.rtxpro.common.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.Wire;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.send.Protocol0006;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.ui.FrameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat service's connection, against the chat server through a relay that shows what the app sends. */
@RunWith(RobolectricTestRunner.class)
public class IMChatServiceTest {
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();

	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/** The chat service the host created last (Host keeps them to stop them). */
	public static IMChatService service() {
		// This is the last one created, which is the one the current test started.
		return Host.started.get(Host.started.size() - 1);
	}

	/** The service's timer task running now, as its Timer runs it every 8 s. */
	public static void tick(IMChatService service) {
		// The task runs now on the test thread instead of after the Timer's 8 s.
		service.task.run();
	}

	boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void loggedInItAcksAndDispatchesEveryFrameAndBeatsEvery8s() throws Exception {
		Wire wire = standIn.wire(0);
		Host.login(wire.port, "lisi", "ls123");
		// Logging in sent exactly one 0002 frame, for lisi.
		assertEquals(Arrays.asList("lisi"), wire.users(0x0002));

		// department 3 comes back as two frames: both acknowledged, joined, stored by Business0007
		Protocol0006 p0006 = new Protocol0006();
		p0006.deptId = 3;
		Host.send(app.getConnection(), p0006);
		String sql = "select * from sys_user where deptid like '%-3-%'";
		assertTrue(Host.idleUntil(() -> app.getDataManager().queryData2Object(sql, null, new sys_user()).size() == 6, 5000));
		List<Short> acked = new ArrayList<Short>();
		// Acknowledgements are command 0 frames carrying the msgCount and msgIndex of the frame
		// they answer. This two-frame reply gives indexes 0 and 1, in order.
		for (BytePacket ack : wire.frames(0))
			if (ack.header.msgCount == 2)
				acked.add(ack.header.msgIndex);
		assertEquals(Arrays.asList((short) 0, (short) 1), acked);

		// no heartbeat for 8 s after a frame came in; then the timer sends one
		assertTrue(wire.frames(0x1000).isEmpty());
		// Only the main looper's clock moves here. The heartbeat then goes out through the
		// connection thread, so real time is waited for below.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(Host.idleUntil(() -> !wire.frames(0x1000).isEmpty(), 10000));
		assertEquals("lisi", wire.users(0x1000).get(0));

		// destroyed by the system, the service closes its connection: its thread ends
		Thread looper = app.getConnection().revHandler.getLooper().getThread();
		service().onDestroy();
		looper.join(5000);
		assertFalse(looper.isAlive());
	}

	@Test
	public void whileDownItSaysUnconnAndRetriesEvery8sThenRegistersAgain() throws Exception {
		int port = Host.closedPort();
		// Nothing listens on this port yet, so the first connect fails.
		app.setNetworkSwitch(true, Host.LO, Host.LO, port);
		app.setUserNameAndPwd("lisi", "ls123"); // logged in before: FrameActivity starts the service
		Robolectric.buildActivity(FrameActivity.class).setup();
		long started = System.currentTimeMillis();
		IMChatService service = (IMChatService) Host.startNextService();
		assertTrue(Host.idleUntil(() -> broadcast("unconn"), 5000));
		assertEquals("服务器连接异常，尝试重连中...", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isConn());

		Wire wire = standIn.wire(port); // the server is back
		// as on a device, the main thread takes the connected message as soon as it comes
		while (!app.isConn() && System.currentTimeMillis() - started < 12000) {
			shadowOf(getMainLooper()).idle();
			Thread.onSpinWait();
		}
		assertTrue(app.isConn());
		assertTrue(System.currentTimeMillis() - started > 7000);
		assertTrue(broadcast("conn"));
		assertEquals("服务器连接成功！", ShadowToast.getTextOfLatestToast());
		// After reconnecting, the service registers the saved user again with 1002.
		assertTrue(Host.idleUntil(() -> wire.users(0x1002).contains("lisi"), 5000));
		// its 1003 reply shows the service's notification
		assertTrue(Host.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 5000));
	}
}
