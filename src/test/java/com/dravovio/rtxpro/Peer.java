package com.dravovio.rtxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.protocol.send.Protocol0002;
import com.dravovio.rtxpro.common.protocol.send.Protocol0108;
import com.dravovio.rtxpro.common.protocol.send.Protocol1002;
import com.dravovio.rtxpro.common.protocol.send.ProtocolA108;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The other side of a chat: a user on the app's own connection thread, as another phone (Host.StandIn.peer). */
public class Peer {
	/**
	 * This list is filled only when the main looper runs the handler below.
	 */
	final List<BytePacket> got = new ArrayList<BytePacket>();
	final ClientThread ct;
	final String userName;

	Peer(int port, String userName) {
		this.userName = userName;
		ct = Host.connect(new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				// what 2 carries a received frame. The connected (0) and failure (1) messages are
				// dropped.
				if (msg.what == 2)
					got.add(new BytePacket().decode((byte[]) msg.obj));
			}
		}, port);
	}

	/** Registers (1002) and logs in (0002) as the app does, and waits for the answer. */
	void logIn(String pwd) throws Exception {
		// Sending waits until the connection thread has set revHandler, which is where frames to
		// send are posted.
		assertTrue(Host.idleUntil(() -> ct.revHandler != null, 10000));
		Protocol1002 p1002 = new Protocol1002();
		p1002.userName = userName;
		Host.send(ct, p1002);
		Protocol0002 p0002 = new Protocol0002();
		p0002.userName = userName;
		p0002.pwd = pwd;
		Host.send(ct, p0002);
		// Only the login answer is taken here. Other frames stay in got for later calls.
		next(0x0003);
	}

	/** The body of the next frame with that command. */
	public byte[] next(int cmd) throws Exception {
		BytePacket[] found = new BytePacket[1];
		assertTrue("no " + Integer.toHexString(cmd), Host.idleUntil(() -> {
			for (BytePacket p : got)
				if ((p.header.cmd & 0xFFFF) == cmd) {
					found[0] = p;
					return true;
				}
			return false;
		}, 10000));
		// Only the taken frame is removed. got is in arrival order, so the earliest match is
		// returned and later ones stay.
		got.remove(found[0]);
		return found[0].packetBody;
	}

	/** The next personal message (0109) to this user. */
	public Protocol0109 message() throws Exception {
		return (Protocol0109) new Protocol0109().decode(next(0x0109));
	}

	public void say(String to, String type, String text) {
		// A plain message carries an empty fileId.
		say(to, type, text, "");
	}

	/** A personal message (0108); a file's names the file the file server keeps under fileId. */
	public void say(String to, String type, String text, String fileId) {
		Protocol0108 p = new Protocol0108();
		// A new guid for every message, so no two messages sent share an id.
		p.guid = UUID.randomUUID().toString();
		p.userName = userName;
		p.to = to;
		p.msgType = type;
		p.msg = text;
		p.fileId = fileId;
		Host.send(ct, p);
	}

	public void sayToGroup(int groupId, String text) {
		ProtocolA108 p = new ProtocolA108();
		p.guid = UUID.randomUUID().toString();
		p.userName = userName;
		p.groupId = groupId;
		p.msg = text;
		Host.send(ct, p);
	}
}
