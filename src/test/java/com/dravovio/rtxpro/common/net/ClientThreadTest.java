package com.dravovio.rtxpro.common.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.SplitPacketHandler;
import com.dravovio.rtxpro.common.protocol.cache.MergePacketHandler;
import com.dravovio.rtxpro.common.protocol.cache.ReceiveCache;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0007;
import com.dravovio.rtxpro.common.protocol.receive.Protocol1003;
import com.dravovio.rtxpro.common.protocol.send.Protocol0006;
import com.dravovio.rtxpro.common.protocol.send.Protocol1002;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's connection thread against the chat server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ClientThreadTest {
	final List<Message> got = new ArrayList<Message>();
	// on the main looper, as IMChatService's Handler is
	final Handler handler = new Handler(getMainLooper()) {
		public void handleMessage(Message msg) {
			// The message is copied because the looper may recycle msg once handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/** The next message the thread sent to the handler, after the main looper ran it. */
	Message next() throws Exception {
		// Fails the test after 5 s with nothing received; removing index 0 keeps the messages in
		// first-in, first-out order.
		assertTrue("no message from ClientThread", Host.idleUntil(() -> !got.isEmpty(), 5000));
		return got.remove(0);
	}

	/** Sends as the app does (after the connected message) and decodes the whole reply's frames. */
	Protocol ask(ClientThread ct, Protocol request, Protocol reply, List<BytePacket> frames) throws Exception {
		// Tests call this only after the what 0 message, because sending needs the thread's
		// revHandler to be ready.
		Host.send(ct, request);
		while (true) {
			Message msg = next();
			assertEquals(2, msg.what);
			BytePacket p = new BytePacket().decode((byte[]) msg.obj);
			// Every frame must carry the reply's command, so a stray frame fails here instead of
			// being merged into the reply.
			assertEquals(reply.cmd, p.header.cmd);
			// Every frame is recorded, including those of earlier calls, because the caller may
			// reuse one list across several asks.
			frames.add(p);
			// A reply that fits in one frame bypasses the cache, and its body is decoded directly.
			if (p.header.msgCount == 1)
				return reply.decode(p.packetBody);
			ReceiveCache cache = ReceiveCache.globalReceiveCache();
			cache.addReceiveCache(p);
			// Decoding waits until the cache holds all msgCount frames of this sessionId; until
			// then the loop takes the next frame.
			if (cache.hasFinish(p.header.sessionId, p.header.msgCount))
				return reply.decode(new MergePacketHandler().toFullReceivePacketBody(p.header.sessionId));
		}
	}

	static Protocol1002 p1002(String userName) {
		Protocol1002 p = new Protocol1002();
		p.userName = userName;
		return p;
	}

	@Test
	public void connectsAndRegisterAnswersKnownAndUnknownUsers() throws Exception {
		ClientThread ct = Host.connect(handler, standIn.server.chatPort);
		// what 0 is the connected message, and each test waits for it before sending.
		assertEquals(0, next().what);

		List<BytePacket> frames = new ArrayList<BytePacket>();
		Protocol1003 known = (Protocol1003) ask(ct, p1002("zhangsan"), new Protocol1003(), frames);
		// The stub server treats a user it knows with regResult -1 and an unknown user with 0, and
		// it echoes the name in both cases.
		assertEquals(-1, known.regResult);
		assertEquals("zhangsan", known.userName);
		Protocol1003 unknown = (Protocol1003) ask(ct, p1002("nobody"), new Protocol1003(), frames);
		assertEquals(0, unknown.regResult);
		assertEquals("nobody", unknown.userName);
		// Both replies fit in one frame each, so two requests leave exactly two frames.
		assertEquals(2, frames.size());
	}

	@Test
	public void departmentLongerThanOneFrameIsPutBackTogether() throws Exception {
		ClientThread ct = Host.connect(handler, standIn.server.chatPort);
		assertEquals(0, next().what);

		Protocol0006 p0006 = new Protocol0006();
		p0006.deptId = 3;
		List<BytePacket> frames = new ArrayList<BytePacket>();
		Protocol0007 dept = (Protocol0007) ask(ct, p0006, new Protocol0007(), frames);
		// Department 3 is longer than one frame: the first frame carries a 512-byte body, and both
		// frames share a session, so ask takes the cache path.
		assertEquals(2, frames.size());
		assertEquals(512, frames.get(0).header.dataLength);
		assertEquals(frames.get(0).header.sessionId, frames.get(1).header.sessionId);

		assertEquals(3, dept.deptId);
		assertEquals(0, dept.deptList.size());
		String[] names = { "chenming", "linfang", "huangli", "liuyang", "yangfan", "xuhong" };
		assertEquals(names.length, dept.userList.size());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], dept.userList.get(i).userName);
		Protocol0007.ProtocolUser last = dept.userList.get(5);
		assertEquals("徐红", last.name);
		assertEquals(1, last.gender);
		assertEquals("{\"email\":\"xuhong@example.com\",\"phone\":\"010-62000009\",\"mobile\":\"13800000009\"}",
				last.userInfo);
	}

	@Test
	public void closedPortGivesConnectFailure() throws Exception {
		// Nothing listens on this port, so the thread reports what 1, with a non-null obj.
		Host.connect(handler, Host.closedPort());
		Message msg = next();
		assertEquals(1, msg.what);
		assertNotNull(msg.obj);
	}

	@Test
	public void framesSplitOrJoinedOnTheWayArriveWholeAndTheServerClosingIsReported() throws Exception {
		// A backlog of one is enough, because the test itself plays the server and decides where
		// the byte boundaries fall.
		ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ClientThread ct = Host.connect(handler, listen.getLocalPort());
		Socket server = listen.accept();
		assertEquals(0, next().what);

		// The 600-character name makes this single frame longer than the 300 bytes written first,
		// so the cut falls inside it.
		byte[] big = new SplitPacketHandler().splitPacket(p1002("a".repeat(600))).get(0).encode();
		byte[] small = new SplitPacketHandler().splitPacket(p1002("zhangsan")).get(0).encode();
		OutputStream out = server.getOutputStream();
		out.write(big, 0, 300); // the big frame in two reads, the small one joined to its end
		out.flush();
		// The pause lets the first 300 bytes be read on their own, before the remainder arrives.
		Thread.sleep(100);
		// The remainder is the rest of the big frame followed by the whole small frame, written
		// together so that one read can hold the end of one frame and all of the next.
		byte[] rest = new byte[big.length - 300 + small.length];
		System.arraycopy(big, 300, rest, 0, big.length - 300);
		System.arraycopy(small, 0, rest, big.length - 300, small.length);
		out.write(rest);
		// Closing straight after the write checks that both buffered frames are still delivered
		// before the what 1 closure message.
		server.close();
		for (byte[] frame : new byte[][] { big, small }) {
			Message msg = next();
			assertEquals(2, msg.what);
			// obj holds the raw encoded frame, byte for byte as written.
			assertArrayEquals(frame, (byte[]) msg.obj);
		}
		assertEquals(1, next().what);

		// closed, its sending thread ends too (the reader ended with the connection)
		Thread looper = ct.revHandler.getLooper().getThread();
		// Closing ends the looper thread behind revHandler; the join is capped at 5 s so that a
		// thread that never ends fails the assertion instead of hanging.
		ct.close();
		looper.join(5000);
		assertFalse(looper.isAlive());
		listen.close();
	}
}
