/*
 * Tests the frame layer without a network. SplitPacketHandler cuts a Protocol's encoded body into
 * frames that share one sessionId, and BytePacket encodes and decodes the 16-byte little-endian
 * header, the body and one foot byte. ReceiveCache and MergePacketHandler put the frames back
 * together. The test also decodes a hand-built 0109 body and checks the login time that 0002 sets
 * during encode. Raw supplies a body of known length, so frame sizes can be checked exactly.
 */
package com.dravovio.rtxpro.common.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovio.rtxpro.common.protocol.cache.MergePacketHandler;
import com.dravovio.rtxpro.common.protocol.cache.ReceiveCache;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.protocol.send.Protocol0002;
import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames on the wire: split, encode / decode, reassembly, and the message JSON of 0109. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	/**
	 * A Protocol whose encode returns the given bytes unchanged, so split lengths depend only on
	 * the body size; decode is never used.
	 */
	static class Raw extends Protocol {
		byte[] body;
		Raw(int cmd, byte[] body) { this.cmd = (short) cmd; this.ack = -1; this.body = body; }
		public byte[] encode() { return body; }
		public Protocol decode(byte[] data) { return null; }
	}

	static byte[] body(int n) {
		byte[] b = new byte[n];
		// The i*7 pattern, cast to byte, varies from byte to byte, so chunks that are swapped or
		// shifted fail the array comparison.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
		return b;
	}

	@Test
	public void splitCutsAt1024AndSharesOneSession() {
		// 2500 bytes split as 1024 + 1024 + 452, giving three frames, each with msgCount 3 and
		// with msgIndex 0, 1 and 2.
		byte[] data = body(2500);
		List<BytePacket> frames = new SplitPacketHandler().splitPacket(new Raw(0x0108, data));
		assertEquals(3, frames.size());
		int[] lengths = { 1024, 1024, 452 };
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			ByteHeader h = frames.get(i).header;
			assertEquals(lengths[i], h.dataLength);
			assertEquals(3, h.msgCount);
			assertEquals(i, h.msgIndex);
			assertEquals(frames.get(0).header.sessionId, h.sessionId);
			joined.write(frames.get(i).packetBody, 0, frames.get(i).packetBody.length);
		}
		assertArrayEquals(data, joined.toByteArray());

		// An empty body still yields one frame with dataLength 0, which encodes to 17 bytes (16
		// header bytes plus the foot); a null protocol yields no frames.
		List<BytePacket> empty = new SplitPacketHandler().splitPacket(new Raw(0x1000, new byte[0]));
		assertEquals(1, empty.size());
		assertEquals(0, empty.get(0).header.dataLength);
		assertEquals(17, empty.get(0).encode().length);
		assertEquals(0, new SplitPacketHandler().splitPacket(null).size());
	}

	@Test
	public void headerIsLittleEndianInWireOrderAndFootFollowsBody() {
		BytePacket p = new BytePacket();
		p.header = new ByteHeader();
		p.header.cmd = 0x0109;
		p.header.byteId = 0x01020304;
		p.header.ack = -1;
		p.header.sessionId = 0x0506;
		p.header.msgCount = 2;
		p.header.msgIndex = 1;
		p.header.dataLength = 3;
		p.packetBody = new byte[] { 9, 8, 7 };
		p.foot = new ByteFoot();
		p.foot.footByte = -1;
		byte[] wire = p.encode();
		// The layout is a leading 0, cmd 09 01, byteId 04 03 02 01, ack, sessionId 06 05, msgCount
		// 2 0, msgIndex 1 0 and dataLength 3 0, which makes 16 header bytes; the body and the foot
		// byte follow.
		assertArrayEquals(new byte[] { 0, 0x09, 0x01, 0x04, 0x03, 0x02, 0x01, -1, 0x06, 0x05, 2, 0,
				1, 0, 3, 0, 9, 8, 7, -1 }, wire);

		BytePacket back = new BytePacket().decode(wire);
		assertEquals(0x0109, back.header.cmd);
		assertEquals(0x01020304, back.header.byteId);
		assertEquals(-1, back.header.ack);
		assertEquals(0x0506, back.header.sessionId);
		assertEquals(1, back.header.msgIndex);
		assertArrayEquals(new byte[] { 9, 8, 7 }, back.packetBody);
		assertEquals(-1, back.foot.footByte);
	}

	@Test
	public void cacheMergesFramesInIndexOrderOnceAndForgetsTheSession() {
		List<BytePacket> frames = new SplitPacketHandler().splitPacket(new Raw(0x0007, body(2100)));
		short session = frames.get(0).header.sessionId;
		ReceiveCache cache = ReceiveCache.globalReceiveCache();
		// Frames are added out of order, and frame 2 is added twice; hasFinish stays false until
		// index 1 arrives, so the duplicate does not count as a third frame.
		cache.addReceiveCache(frames.get(2));
		cache.addReceiveCache(frames.get(0));
		cache.addReceiveCache(frames.get(2));
		assertEquals(false, cache.hasFinish(session, (short) 3));
		cache.addReceiveCache(frames.get(1));
		assertTrue(cache.hasFinish(session, (short) 3));

		// The merge restores index order, so the result equals the original body.
		assertArrayEquals(body(2100), new MergePacketHandler().toFullReceivePacketBody(session));
		// After merging, the cache no longer holds anything for this session.
		assertEquals(0, cache.getReceiveObject(session).size());
	}

	@Test
	public void message0109CarriesItsJsonParts() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The 0109 body is a 16-byte id from 32 hex digits, the sender and the receiver as
		// length-prefixed UTF-8, an int send time, one message-type byte, and then a JSON array
		// that runs to the end.
		b.write(ByteHelper.uuid2Bytes("0123456789abcdef0123456789abcdef"));
		for (String s : new String[] { "zhangsan", "lisi" }) {
			byte[] u = s.getBytes("UTF-8");
			b.write(ByteHelper.putShort((short) u.length));
			b.write(u);
		}
		b.write(ByteHelper.int2byte(1700000000));
		b.write(4);
		b.write("[{\"msgType\":\"0\",\"fileId\":\"\",\"msgContent\":\"你好\"},{\"msgType\":\"1\",\"fileId\":\"f1\",\"msgContent\":\"a.jpg\"}]"
				.getBytes("UTF-8"));

		Protocol0109 p = (Protocol0109) new Protocol0109().decode(b.toByteArray());
		// The 16 id bytes come back in hyphenated 8-4-4-4-12 form.
		assertEquals("01234567-89ab-cdef-0123-456789abcdef", p.msgId);
		assertEquals("zhangsan", p.sendUserName);
		assertEquals("lisi", p.receiveUserName);
		assertEquals(4, p.messageType);
		assertEquals(2, p.msgList.size());
		assertEquals("你好", p.msgList.get(0).msgContent);
		assertEquals("1", p.msgList.get(1).msgType);
		assertEquals("f1", p.msgList.get(1).fileId);
	}

	@Test
	public void loginTimeCountsSecondsWithTheTimeOfDay() {
		Protocol0002 p = new Protocol0002();
		p.userName = "lisi";
		p.pwd = "ls123";
		p.encode();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(1970, 1, 1); // its reference day, 1970-02-01
		// Calendar.clear followed by set gives local midnight of that day; the delta of 2 s allows
		// for the clock moving on between encode and this check.
		assertEquals((System.currentTimeMillis() - day.getTimeInMillis()) / 1000, p.loginTime, 2);
	}
}
