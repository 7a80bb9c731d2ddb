package com.dravovio.rtxpro;

import com.dravovio.rtxpro.common.protocol.BytePacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the bytes between the app and the chat server on, keeping each frame the app sends. */
public class Wire {
	public final int port;
	public final List<BytePacket> sent = new CopyOnWriteArrayList<BytePacket>();
	final ServerSocket listen;
	final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	Wire(int port, int serverPort) throws IOException {
		// Port 0 picks a free port, and this.port reads the one actually bound. Only loopback
		// connections are accepted.
		listen = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = listen.getLocalPort();
		daemon(() -> {
			while (true) {
				// Each app connection gets its own server connection, opened as soon as it is
				// accepted.
				Socket app = listen.accept(), server = new Socket(listen.getInetAddress(), serverPort);
				app.setTcpNoDelay(true);
				// Sockets are added in pairs, which is why accepted() halves the size.
				sockets.addAll(Arrays.asList(app, server));
				daemon(() -> { // the server writes one frame at a time, so one read holds one frame
					byte[] b = new byte[1024];
					// read returns -1 at end of stream, which ends the loop. daemon then closes
					// both sockets, so the other pump ends too.
					for (int n; (n = server.getInputStream().read(b)) > 0;)
						app.getOutputStream().write(b, 0, n);
				}, app, server);
				daemon(() -> {
					DataInputStream in = new DataInputStream(app.getInputStream());
					while (true) {
						byte[] f = new byte[16];
						in.readFully(f);
						// A frame is the 16-byte header, then dataLength body bytes (bytes 14 and
						// 15, low byte first), then 1 foot byte. For example, dataLength 3 gives
						// 16 + 3 + 1 = 20 bytes.
						f = Arrays.copyOf(f, 17 + (f[14] & 0xFF | (f[15] & 0xFF) << 8));
						in.readFully(f, 16, f.length - 16);
						// The frame is recorded before it is forwarded, so it is in sent no later
						// than the server has it.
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

	/**
	 * Daemon threads do not keep the JVM alive. An IOException, such as a socket closed by stop or
	 * by the far end, ends the work quietly, and then the given sockets are closed.
	 */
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
			// The body begins with a little-endian short length, followed by that many UTF-8
			// bytes.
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
