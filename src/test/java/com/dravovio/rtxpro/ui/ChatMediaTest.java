package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.Peer;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0109;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.tools.FileDownload;
import com.dravovio.rtxpro.common.tools.FileUtils;
import com.dravovio.rtxpro.common.tools.Media;
import com.dravovio.rtxpro.common.tools.ViewHolder;
import com.dravovio.rtxpro.common.tools.httptool.FormFile;
import com.dravovio.rtxpro.common.tools.httptool.SocketHttpRequester;
import com.dravovio.rtxpro.ui.myview.FileSelectView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Pictures, files and voice sent from Chat, received, downloaded, shown and played. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
	Peer lisi;

	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Taps a tool of Chat's tool panel (0 picture, 1 camera, 2 file). */
	void tool(Chat chat, int i) {
		chat.findViewById(R.id.chat_btn_more).performClick();
		// The 100 ms lets the tool panel appear before its grid is read; the grid is the panel's
		// first child.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.mytools)).getChildAt(0);
		grid.performItemClick(null, i, i);
	}

	/**
	 * 40 × 20 pixels; the width 40 is checked again after the download in ShowImage.
	 */
	static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The camera's side of MediaStore: a new image row names the file the photo is written to. */
	public static class Photos extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider; the test names the photo file through
		 * this field.
		 */
		static File file;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return Uri.withAppendedPath(uri, "1");
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query answers with one row holding the file's path. The projection must have
			// exactly one column, or addRow throws.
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
		// Checked first, so the result handed back is the one set when the activity finished.
		assertTrue(done.isFinishing());
		shadowOf(chat).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Taps the picture tool and the first picture the selector lists; hands the choice back to Chat. */
	void pickPicture(Chat chat) throws Exception {
		tool(chat, 0);
		// The request is taken before the selector starts, so receiveResult matches its request
		// code.
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity selector = Host.startNextActivity();
		((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		result(chat, request, selector);
	}

	/** lisi logged in on another phone; zhangsan logged in here, in their chat. */
	Chat chatWithLisi() throws Exception {
		lisi = standIn.peer("lisi", "ls123");
		Host.login(standIn.server.chatPort, "zhangsan", "zs123");
		return ChatTest.open("lisi", "李四", "chatPersonal");
	}

	/** The views Chat shows the i-th message in. */
	static ViewHolder holder(int i) {
		// chatViewItem is keyed by the message's guid, and the row's tag holds its ViewHolder.
		return (ViewHolder) Constant.chatViewItem.get(Constant.message_pool.get(i).getGuid()).getTag();
	}

	String fileServer() {
		return "http://" + Host.LO + ":" + standIn.server.filePort + "/";
	}

	/** What zhangsan sent lisi next. */
	Protocol0109.Msg sent() throws Exception {
		// Takes the next message lisi receives; each call consumes one.
		return lisi.message().msgList.get(0);
	}

	@Test
	public void pictureCameraAndFileAreUploadedAndSentAndAHeldFileIsNotUploadedAgain() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File pic = png(new File(root, "DCIM/p.png"));
		File doc = new File(root, "报告.txt");
		Files.write(doc.toPath(), "第一季度".getBytes("UTF-8"));
		Photos.file = new File(root, "DCIM/Camera/c.png");
		// Registered under MediaStore's authority, "media", so Chat's camera insert and query
		// reach Photos.
		Robolectric.setupContentProvider(Photos.class, "media");
		// Chat stores media only when external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Chat chat = chatWithLisi();

		pickPicture(chat);
		Protocol0109.Msg m = sent();
		assertEquals("image", m.msgType);
		assertEquals("p.png", m.msgContent);
		assertEquals(FileUtils.getFileMD5(pic.getPath()), m.fileId);
		String url = fileServer() + "?fileid=";
		String path = FileDownload.download(url + m.fileId, "p.png", "1", true);
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(path).toPath()));

		tool(chat, 1); // 照相
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The photo is written to Photos.file only now, as the camera would, before the result
		// comes back.
		assertTrue(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
		png(Photos.file);
		// With EXTRA_OUTPUT the result carries no data, so Chat has to find the photo through the
		// provider.
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null);
		m = sent();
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
		m = sent();
		assertEquals("file", m.msgType);
		assertEquals("报告.txt", m.msgContent);
		assertEquals("第一季度", new String(Files.readAllBytes(new File(FileDownload.download(url + m.fileId, "r.txt",
				"2", true)).toPath()), "UTF-8"));

		// the file server holds the camera's picture (first in the selector now): it goes without an
		// upload, even with the file server out of reach
		app.setFilePort(Host.closedPort());
		// With the port closed, any upload attempt would fail, so the sent message shows none was
		// tried.
		pickPicture(chat);
		m = sent();
		assertEquals("c.png", m.msgContent);
		assertEquals(FileUtils.getFileMD5(Photos.file.getPath()), m.fileId);
		// Four messages: the picture, the photo, the file and the picture again.
		assertEquals(4, Constant.message_pool.size());
		View row = chat.chatAdapter.getView(0, null, chat.listView_chat); // the sender's own rows
		assertTrue(((ImageView) row.findViewById(R.id.conv_msg_img)).getDrawable() instanceof BitmapDrawable);
		row = chat.chatAdapter.getView(2, null, chat.listView_chat);
		assertEquals("报告.txt", ((TextView) row.findViewById(R.id.conv_msg_filename)).getText().toString());
	}

	/** The other user uploads the file (when upload) as Chat does and sends it with 0108. */
	void peerSends(String type, File f, boolean upload) throws Exception {
		String id = FileUtils.getFileMD5(f.getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileid", id);
		// With upload false the post is skipped, and the message names a file the server does not
		// hold.
		assertTrue(!upload || SocketHttpRequester.post(fileServer(), params,
				new FormFile(f.getName(), f, "file", FileUtils.getMIMEType(f.getPath()))));
		lisi.say("zhangsan", type, f.getName(), id);
	}

	@Test
	public void receivedPictureAndFileAreDownloadedShownAndOpened() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.setScreenPixels(app.getResources().getDisplayMetrics().widthPixels); // as the start (MainActivity) saves it
		File pic = png(tmp.newFile("q.png"));
		File doc = tmp.newFile("说明.txt");
		Files.write(doc.toPath(), "内容".getBytes("UTF-8"));
		Chat chat = chatWithLisi();
		peerSends("image", pic, true);
		peerSends("file", doc, true);
		// Wait for both messages before reading their holders.
		assertTrue(Host.idleUntil(() -> Constant.message_pool.size() == 2, 10000));
		ViewHolder image = holder(0);
		ViewHolder file = holder(1);

		// the picture downloads by itself; tapped, it opens ShowImage, which zooms with two fingers
		assertTrue(Host.idleUntil(() -> image.conv_msg_img.getDrawable() instanceof BitmapDrawable, 10000));
		image.conv_msg_img.performClick();
		ShowImage show = (ShowImage) Host.startNextActivity();
		ImageView iv = (ImageView) show.findViewById(R.id.iv);
		assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		// Scale before the pinch, taken from the image matrix.
		float before = scale(iv);
		iv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
		iv.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
		// The span is 200 when the second finger goes down, then 300, 400 and 500 over the moves.
		// The expected 500/300 takes the first move as the start.
		for (int d = 50; d <= 150; d += 50)
			iv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60 - d, 260 + d));
		assertEquals(500f / 300, scale(iv) / before, 0.01); // from the span where the pinch began to the last

		// the file downloads when tapped, then opens in a viewer for its type; another file tapped
		// meanwhile downloads too
		peerSends("file", tmp.newFile("丢失.txt"), false); // the file server does not hold it
		assertTrue(Host.idleUntil(() -> Constant.message_pool.size() == 3
				&& Constant.chatViewItem.containsKey(Constant.message_pool.get(2).getGuid()), 10000));
		assertEquals("点击下载", file.filestate.getText().toString());
		file.file.performClick();
		// The label changes as soon as the tap starts the download.
		assertEquals("正在下载", file.filestate.getText().toString());
		ViewHolder lost = holder(2);
		// A second download starts while the first is still running.
		lost.file.performClick();
		assertEquals("正在下载", lost.filestate.getText().toString());
		// "内容" is 6 bytes in UTF-8; the size label shows it once the download has finished.
		assertTrue(Host.idleUntil(() -> "6B".equals(file.filesize.getText().toString()), 10000));
		file.file.performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer's type follows the .txt extension.
		assertEquals("text/plain", view.getType());
		assertEquals("内容", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

		// the file the file server does not hold: its download fails and the message is marked 接收失败
		String guid = Constant.message_pool.get(2).getGuid();
		// The failure is checked in the stored row, where ImgSend becomes "4".
		assertTrue(Host.idleUntil(() -> "4".equals(((Chart_Msg) app.getDataManager().queryData2Object(
				"select * from Chart_Msg where guid=?", new String[] { guid }, new Chart_Msg()).get(0)).getImgSend()), 10000));
	}

	/** A recording over 1 s is sent as an .amr file; tapped, a voice message (sent or received) plays. */
	@Test
	public void voiceOverOneSecondIsSentAndVoiceMessagesPlay() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Chat chat = chatWithLisi();
		View voice = chat.findViewById(R.id.VoiceSend);
		View switcher = chat.findViewById(R.id.chat_voice);
		// A down and an up on the switcher show the voice button.
		switcher.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		switcher.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		assertEquals(View.VISIBLE, voice.getVisibility());

		// too short: the file goes, nothing is sent, and the button rests a moment
		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		File first = recording();
		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		assertTrue(!first.exists());
		// Pressed again during the rest, the button shows the warning dialog. The recording dialog
		// would hold R.id.volume.
		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		Dialog warning = ShadowDialog.getLatestDialog(); // 录音时间太短, not the recording dialog
		assertTrue(warning.isShowing() && warning.findViewById(R.id.volume) == null);
		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		// Three seconds let the rest pass before the next recording.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		File amr = recording();
		// The button is held until Media.timeRecord passes 1000 ms; shorter recordings are
		// dropped.
		assertTrue(Host.idleUntil(() -> Media.timeRecord > 1000, 10000));
		voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		Protocol0109.Msg m = sent();
		assertEquals("sound", m.msgType);
		assertEquals(amr.getName(), m.msgContent);
		assertEquals(FileUtils.getFileMD5(amr.getPath()), m.fileId);

		assertTrue(Host.idleUntil(() -> Constant.chatViewItem.containsKey(Constant.message_pool.get(0).getGuid()), 10000));
		ViewHolder mine = holder(0);
		// 2" comes from the 2000 ms duration recording() registers for this file.
		assertEquals("2\"", mine.voicetime.getText().toString());
		mine.voice.performClick();
		assertTrue(Host.idleUntil(() -> Media.mediaPlayer != null && Media.mediaPlayer.isPlaying(), 10000));
		assertEquals(DataSource.toDataSource(amr.getPath()), shadowOf(Media.mediaPlayer).getDataSource());
		assertTrue(mine.conv_msg_voice.getDrawable() instanceof AnimationDrawable);
		// After the 2 s duration the icon returns to its resting drawable.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // played to the end
		assertEquals(R.drawable.voice_send_icon_nor, shadowOf(mine.conv_msg_voice.getDrawable()).getCreatedFromResId());

		// a received voice message downloads by itself and plays when tapped
		File his = tmp.newFile("lisirtxv1.amr");
		Files.write(his.toPath(), "#!AMR\n lisi".getBytes("UTF-8"));
		// Received voices are saved under rtx/voices by name. The 3000 ms duration is registered
		// for that path before the message arrives, so it shows as 3".
		File local = new File(Environment.getExternalStorageDirectory(), "rtx/voices/" + his.getName());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new MediaInfo(3000, 0));
		peerSends("sound", his, true);
		assertTrue(Host.idleUntil(() -> Constant.message_pool.size() == 2
				&& Constant.chatViewItem.containsKey(Constant.message_pool.get(1).getGuid()), 10000));
		ViewHolder theirs = holder(1);
		assertTrue(Host.idleUntil(() -> "3\"".equals(theirs.voicetime.getText().toString()), 10000));
		theirs.voice.performClick();
		assertTrue(Host.idleUntil(() -> Media.mediaPlayer != null && Media.mediaPlayer.isPlaying(), 10000));
		assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(Media.mediaPlayer).getDataSource());
	}

	/**
	 * Waits until Chat's recorder records into its .amr file, then speaks into it as a microphone
	 * would (the host's recorder writes nothing); the file plays for 2 s.
	 */
	File recording() throws Exception {
		assertTrue(Host.idleUntil(() -> Media.mediaRecorder != null
				&& shadowOf(Media.mediaRecorder).getState() == ShadowMediaRecorder.STATE_RECORDING, 10000));
		File f = new File(shadowOf(Media.mediaRecorder).getOutputPath());
		// Recordings go under RTX, in a folder named after the logged-in user.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "RTX/zhangsan/sound"), f.getParentFile());
		assertTrue(f.getName().endsWith(".amr"));
		// The file's name follows the AMR header, so each recording has different bytes and a
		// different MD5.
		Files.write(f.toPath(), ("#!AMR\n" + f.getName()).getBytes("UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(2000, 0));
		return f;
	}

	static float scale(ImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Shared across calls, so each event comes 20 ms after the previous one and times keep
	 * increasing.
	 */
	long time;

	/** A touch with a finger at each x, all at y 200. */
	MotionEvent touch(int action, float... x) {
		PointerProperties[] pp = new PointerProperties[x.length];
		PointerCoords[] pc = new PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new PointerCoords();
			pc[i].x = x[i];
			pc[i].y = 200;
		}
		// downTime stays 0 for every event; the two 1s are the x and y precision.
		return MotionEvent.obtain(0, time += 20, action, x.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
