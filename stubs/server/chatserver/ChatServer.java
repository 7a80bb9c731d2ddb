/*
 * Stand-in for the company's chat server (binary frames over TCP) and its file server (HTTP),
 * which cannot be had here. Written from the client's own protocol classes (common/protocol/send
 * is what the client sends, receive what it decodes); ../shared/SERVER.md lists the requests.
 * Users, passwords, departments and groups come from a plain data file (org.txt); messages go to
 * the connected receiver or are kept until they log in; uploaded files are kept in memory and
 * served. Both servers listen on the loopback address only.
 *
 *   java stubs/server/chatserver/ChatServer.java 9010 9011 stubs/server/org.txt
 *
 * Tests start it in-process: new ChatServer(0, 0, "stubs/server/org.txt") picks free ports
 * (chatPort, filePort), stop() stops listening.
 */
package chatserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {

	record Dept(int id, int parent, String name) {}
	record User(String userName, String pwd, int dept, String name, String pinyin, int gender, String email,
			String phone, String mobile) {}
	record Group(int id, int type, String name, String admin, String description, List<String> members) {}
	record Kept(int cmd, byte[] body) {}

	final List<Dept> depts = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<String, Conn> online = new HashMap<>(); // both guarded by this
	final Map<String, List<Kept>> kept = new HashMap<>();
	final Set<String> loggedIn = new HashSet<>(); // users that have logged in since the start
	final Map<String, byte[]> files = new ConcurrentHashMap<>(); // by fileid: 32 hex digits
	final AtomicInteger ids = new AtomicInteger();
	final ServerSocket chat;
	final HttpServer http;
	public final int chatPort, filePort;

	public static void main(String[] args) throws IOException {
		ChatServer s = new ChatServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
		System.out.println("chat server on " + s.chatPort + ", file server on " + s.filePort);
	}

	/** Port 0 takes a free port. */
	public ChatServer(int chatPort, int filePort, String orgFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(orgFile), UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("dept"))
				depts.add(new Dept(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
			else if (f[0].equals("user"))
				users.put(f[1], new User(f[1], f[2], Integer.parseInt(f[3]), f[4], f[5], Integer.parseInt(f[6]), f[7],
						f[8], f[9]));
			else if (f[0].equals("group"))
				groups.put(Integer.parseInt(f[1]), new Group(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4],
						f[5], List.of(f[6].split(","))));
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		chat = new ServerSocket(chatPort, 50, lo);
		this.chatPort = chat.getLocalPort();
		http = bindHttp(lo, filePort);
		http.createContext("/", this::file);
		http.start();
		this.filePort = http.getAddress().getPort();
		new Thread(() -> {
			try {
				while (true)
					new Conn(chat.accept()).start();
			} catch (IOException e) {
				// stopped
			}
		}).start();
	}

	/** Stops listening; connections already open stay until their client closes them. */
	public void stop() throws IOException {
		chat.close();
		http.stop(0);
	}

	// 0003 tells the file port as a short: a free port asked for is taken below 32768
	static HttpServer bindHttp(InetAddress lo, int port) throws IOException {
		Random r = new Random();
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress(lo, port != 0 ? port : 10000 + r.nextInt(22768)), 0);
			} catch (BindException e) {
				if (port != 0 || i == 50)
					throw e;
			}
		}
	}

	/** One client connection: reads its frames, joins multi-frame bodies, answers. */
	class Conn extends Thread {
		final Socket s;
		final OutputStream out;
		String user; // after a successful 0002

		Conn(Socket s) throws IOException {
			this.s = s;
			s.setTcpNoDelay(true);
			out = s.getOutputStream();
			setDaemon(true);
		}

		public void run() {
			Map<Short, ByteArrayOutputStream> parts = new HashMap<>();
			try (DataInputStream in = new DataInputStream(s.getInputStream())) {
				byte[] head = new byte[16];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
					short cmd = h.getShort(1), session = h.getShort(8), count = h.getShort(10), index = h.getShort(12);
					byte[] body = new byte[h.getShort(14)];
					in.readFully(body);
					in.readByte(); // foot
					if (cmd == 0)
						continue; // acknowledgement
					ByteArrayOutputStream whole = parts.computeIfAbsent(session, k -> new ByteArrayOutputStream());
					whole.write(body);
					if (index == count - 1)
						handle(this, cmd & 0xFFFF, parts.remove(session).toByteArray());
				}
			} catch (IOException e) {
				// the client has gone
			} finally {
				synchronized (ChatServer.this) {
					online.remove(user, this);
				}
			}
		}

		// one frame a write, bodies of at most 512 bytes, a pause after each so that no read of
		// the client (529 bytes at most) holds two frames
		synchronized void send(int cmd, byte[] body) {
			int n = Math.max(1, (body.length + 511) / 512);
			short session = (short) ids.incrementAndGet();
			try {
				for (int i = 0; i < n; i++) {
					int len = Math.min(512, body.length - i * 512);
					ByteBuffer f = ByteBuffer.allocate(17 + len).order(ByteOrder.LITTLE_ENDIAN);
					f.put((byte) 0).putShort((short) cmd).putInt(ids.incrementAndGet()).put((byte) -1).putShort(session)
							.putShort((short) n).putShort((short) i).putShort((short) len).put(body, i * 512, len)
							.put((byte) -1);
					out.write(f.array());
					out.flush();
					Thread.sleep(40);
				}
			} catch (IOException | InterruptedException e) {
				// the client has gone
			}
		}
	}

	/** A reply body: little-endian numbers, strings as a 2-byte length and UTF-8. */
	static class Out extends ByteArrayOutputStream {
		Out b(int v) {
			write(v);
			return this;
		}

		Out s(int v) {
			write(v);
			write(v >> 8);
			return this;
		}

		Out i(int v) {
			return s(v).s(v >> 16);
		}

		Out str(String v) {
			byte[] u = v.getBytes(UTF_8);
			return s(u.length).raw(u);
		}

		Out raw(byte[] v) {
			write(v, 0, v.length);
			return this;
		}
	}

	static String str(ByteBuffer in) {
		byte[] b = new byte[in.getShort()];
		in.get(b);
		return new String(b, UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	synchronized int state(String userName) {
		return online.containsKey(userName) ? 1 : 0;
	}

	// userName, name, userVer, loginState, userState, authtype, gender (0007, 0009, C001)
	Out user(Out o, User u) {
		return o.str(u.userName).str(u.name).s(1).b(state(u.userName)).b(0).b(0).b(u.gender);
	}

	static String info(User u) {
		return "{\"email\":\"" + u.email + "\",\"phone\":\"" + u.phone + "\",\"mobile\":\"" + u.mobile + "\"}";
	}

	/** To the receiver now when online, else at its next login. */
	synchronized void deliver(String to, int cmd, byte[] body) {
		Conn c = online.get(to);
		if (c != null)
			c.send(cmd, body);
		else
			kept.computeIfAbsent(to, k -> new ArrayList<>()).add(new Kept(cmd, body));
	}

	/** The connection belongs to that user: it is online and gets what was kept for it. */
	synchronized void claim(Conn c, String u) {
		c.user = u;
		online.put(u, c);
		loggedIn.add(u);
		List<Kept> l = kept.remove(u);
		if (l != null)
			for (Kept k : l)
				c.send(k.cmd, k.body);
	}

	void handle(Conn c, int cmd, byte[] body) {
		ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		Out o = new Out();
		switch (cmd) {
		case 0x1002: { // register: is the user known; after a reconnect it claims the connection again
			String u = str(in);
			c.send(0x1003, o.b(users.containsKey(u) ? -1 : 0).str(u).toByteArray());
			if (loggedIn.contains(u))
				claim(c, u);
			break;
		}
		case 0x0002: { // login
			String u = str(in), pwd = str(in);
			User user = users.get(u);
			String why = user == null ? "用户不存在" : !user.pwd.equals(pwd) ? "密码错误" : "";
			c.send(0x0003, o.b(why.isEmpty() ? -1 : 0).str(why).str(c.s.getLocalAddress().getHostAddress())
					.s(filePort).toByteArray());
			if (why.isEmpty())
				claim(c, u);
			break;
		}
		case 0x0016: // department version
			c.send(0x0017, o.i(in.getInt()).s(1).toByteArray());
			break;
		case 0x0006: { // a department's child departments and users
			int id = in.getInt();
			List<Dept> ds = depts.stream().filter(d -> d.parent == id).toList();
			o.i(id).s(1).s(ds.size());
			for (Dept d : ds)
				o.i(d.id).str(d.name).s(depts.indexOf(d) + 1);
			List<User> us = users.values().stream().filter(u -> u.dept == id).toList();
			o.s(us.size());
			for (User u : us)
				user(o, u).str(info(u));
			c.send(0x0007, o.toByteArray());
			break;
		}
		case 0x0008: { // one user's profile
			User u = users.get(str(in));
			if (u != null)
				c.send(0x0009, user(o.s(1).i(u.dept), u).raw(info(u).getBytes(UTF_8)).toByteArray());
			break;
		}
		case 0x000A: { // does the file server hold this file
			byte[] id = new byte[16];
			in.get(id);
			c.send(0x000B, o.raw(id).b(files.containsKey(hex(id)) ? -1 : 0).toByteArray());
			break;
		}
		case 0x0108: { // personal message: 0109 has the same body
			in.position(16);
			str(in);
			deliver(str(in), 0x0109, body);
			break;
		}
		case 0xA000: { // the user's groups
			String u = str(in);
			List<Group> gs = groups.values().stream().filter(g -> g.members.contains(u)).toList();
			o.s(gs.size());
			for (Group g : gs)
				o.b(g.type).i(g.id).str(g.name).s(g.members.size()).i(0).str(g.admin).str(g.description);
			c.send(0xA001, o.toByteArray());
			break;
		}
		case 0xA002: { // a group's members
			int id = in.getInt();
			List<String> ms = groups.containsKey(id) ? groups.get(id).members : List.of();
			o.i(id).s(ms.size());
			for (String m : ms) {
				User u = users.get(m);
				o.str(u.userName).str(u.name).b(state(m)).b(0).b(u.gender).b(m.equals(groups.get(id).admin) ? 1 : 0);
			}
			c.send(0xA003, o.toByteArray());
			break;
		}
		case 0xA108: { // group message: A109 has the same body, for every other member
			in.position(16);
			String from = str(in);
			Group g = groups.get(in.getInt());
			for (String m : g.members)
				if (!m.equals(from))
					deliver(m, 0xA109, body);
			break;
		}
		case 0xC000: { // users whose userName or pinyin starts with the text
			String t = str(in);
			List<User> us = users.values().stream().filter(u -> u.userName.startsWith(t) || u.pinyin.startsWith(t))
					.toList();
			o.s(us.size());
			for (User u : us)
				user(o, u).str(info(u));
			c.send(0xC001, o.toByteArray());
			break;
		}
		case 0xE000: // logout
			synchronized (this) {
				online.remove(c.user, c);
				loggedIn.remove(c.user);
			}
			c.user = null;
			c.send(0xE001, o.b(1).toByteArray());
			break;
		default: // 1000 heartbeat
		}
	}

	/** File server: POST / multipart (fileid, file) stores, GET /?fileid=ID serves. */
	void file(HttpExchange x) throws IOException {
		if (x.getRequestMethod().equals("POST")) {
			Map<String, byte[]> p = parts(x.getRequestHeaders().getFirst("Content-Type"),
					x.getRequestBody().readAllBytes());
			files.put(key(new String(p.get("fileid"), UTF_8)), p.get("file"));
			x.sendResponseHeaders(200, -1);
		} else {
			byte[] data = null;
			for (String q : String.valueOf(x.getRequestURI().getRawQuery()).split("&"))
				if (q.startsWith("fileid="))
					data = files.get(key(URLDecoder.decode(q.substring(7), UTF_8)));
			x.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
			if (data != null)
				x.getResponseBody().write(data);
		}
		x.close();
	}

	static String key(String fileId) {
		return fileId.replace("-", "").toLowerCase();
	}

	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	// the fields of a multipart/form-data body by name
	static Map<String, byte[]> parts(String type, byte[] body) {
		Map<String, byte[]> m = new HashMap<>();
		byte[] b = new Out().raw("\r\n".getBytes(ISO_8859_1)).raw(body).toByteArray();
		byte[] delim = ("\r\n--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		for (int at = find(b, delim, 0), next; at >= 0 && b[at + delim.length] != '-'; at = next) {
			int start = at + delim.length + 2; // past the boundary's line end
			next = find(b, delim, start);
			int head = find(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
			Matcher name = NAME.matcher(new String(b, start, head - start, ISO_8859_1));
			if (name.find())
				m.put(name.group(1), Arrays.copyOfRange(b, head + 4, next));
		}
		return m;
	}

	static int find(byte[] a, byte[] p, int from) {
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (a[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
