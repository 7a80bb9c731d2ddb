package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ListView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.protocol.send.Protocol0002;
import com.dravovio.rtxpro.common.tools.FileDownload;
import com.dravovio.rtxpro.common.tools.FileUtils;
import com.dravovio.rtxpro.ui.myview.FileSelectView;

import chatserver.ChatServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 18: pictures and files sent from Chat's tools, received, downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	ChatServer server;
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	final List<Protocol0109> got = new ArrayList<Protocol0109>();
	ClientThread peer;

	@Before
	public void start() throws Exception {
		server = new ChatServer(0, 0, "stubs/server/org.txt");
	}

	@After
	public void stop() throws Exception {
		Host.stopServices();
		if (peer != null)
			peer.close();
		server.stop();
	}

	/** A second client of the app's own classes, logged in as that user; keeps the 0109 it gets. */
	void peer(String user, String pwd) throws Exception {
		peer = new ClientThread(new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what != 2)
					return;
				BytePacket p = new BytePacket().decode((byte[]) msg.obj);
				if (p.header.cmd == 0x0109)
					got.add((Protocol0109) new Protocol0109().decode(p.packetBody));
			}
		}, "127.0.0.1", server.chatPort);
		new Thread(peer).start();
		Host.idleUntil(() -> peer.revHandler != null, 5000);
		Protocol0002 p = new Protocol0002();
		p.userName = user;
		p.pwd = pwd;
		Message m = new Message();
		m.what = 1;
		m.obj = p;
		peer.revHandler.sendMessage(m);
	}

	Chat chat(String to, String name) {
		Bundle b = new Bundle();
		b.putString("UserName", to);
		b.putString("name", name);
		b.putString("chatType", "chatPersonal");
		return Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class).putExtras(b)).setup().get();
	}

	/** Taps a tool of Chat's tool panel (0 picture, 1 camera, 2 file). */
	void tool(Chat chat, int i) {
		chat.findViewById(R.id.chat_btn_more).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.mytools)).getChildAt(0);
		grid.performItemClick(null, i, i);
	}

	static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The camera's side of MediaStore: a new image row names the file the photo is written to. */
	public static class Photos extends ContentProvider {
		static File file;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return Uri.withAppendedPath(uri, "1");
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Hands the started activity's result back to Chat, as the host does when it finishes. */
	static void result(Chat chat, Intent request, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(chat).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	Protocol0109.Msg sent(int n) throws Exception {
		assertTrue(Host.idleUntil(() -> got.size() >= n, 5000));
		return got.get(n - 1).msgList.get(0);
	}

	@Test
	public void pictureCameraAndFileAreUploadedAndSentAndAHeldFileIsNotUploadedAgain() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File pic = png(new File(root, "DCIM/p.png"));
		File doc = new File(root, "报告.txt");
		Files.write(doc.toPath(), "第一季度".getBytes("UTF-8"));
		Photos.file = new File(root, "DCIM/Camera/c.png");
		Robolectric.setupContentProvider(Photos.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		peer("lisi", "ls123");
		Host.login(server.chatPort, "zhangsan", "zs123");
		Chat chat = chat("lisi", "李四");

		tool(chat, 0); // 图片
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity selector = Host.startNextActivity();
		((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		result(chat, request, selector);
		Protocol0109.Msg m = sent(1);
		assertEquals("image", m.msgType);
		assertEquals("p.png", m.msgContent);
		assertEquals(FileUtils.getFileMD5(pic.getPath()), m.fileId);
		String url = "http://127.0.0.1:" + server.filePort + "/?fileid=";
		String path = FileDownload.download(url + m.fileId, "p.png", "1", true);
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(path).toPath()));

		tool(chat, 1); // 照相
		request = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		assertTrue(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
		png(Photos.file);
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null);
		m = sent(2);
		assertEquals("image", m.msgType);
		assertEquals("c.png", m.msgContent);

		tool(chat, 2); // 文件
		request = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatFile chooser = (ChatFile) Host.startNextActivity();
		FileSelectView fsv = (FileSelectView) chooser.findViewById(R.id.fsv);
		for (int i = 0; i < fsv.getAdapter().getCount(); i++)
			if (ChatFileTest.name(fsv.getAdapter(), i).equals(doc.getName()))
				ChatFileTest.click(fsv, i);
		result(chat, request, chooser);
		m = sent(3);
		assertEquals("file", m.msgType);
		assertEquals("报告.txt", m.msgContent);
		assertEquals("第一季度", new String(Files.readAllBytes(new File(FileDownload.download(url + m.fileId, "r.txt",
				"2", true)).toPath()), "UTF-8"));

		// the file server holds the picture: it goes without an upload, even with the file server out of reach
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		app.setFilePort(closed.getLocalPort());
		chat.onActivityResult(1, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		m = sent(4);
		assertEquals("image", m.msgType);
		assertEquals(FileUtils.getFileMD5(pic.getPath()), m.fileId);
		assertEquals(4, Constant.message_pool.size());
		View row = chat.chatAdapter.getView(0, null, chat.listView_chat); // the sender's own rows
		assertTrue(((ImageView) row.findViewById(R.id.conv_msg_img)).getDrawable() instanceof BitmapDrawable);
		row = chat.chatAdapter.getView(2, null, chat.listView_chat);
		assertEquals("报告.txt", ((TextView) row.findViewById(R.id.conv_msg_filename)).getText().toString());
	}
}
