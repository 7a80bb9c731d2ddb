package com.dravovio.rtxpro.common.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.common.tools.httptool.FormFile;
import com.dravovio.rtxpro.common.tools.httptool.SocketHttpRequester;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file goes up to the file server as Chat sends it and comes back as FileDownload fetches it. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * The rule supplies the server whose filePort every URL below targets.
	 */
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void uploadedFileDownloadsWithTheSameBytesAndAnUnknownIdGivesNone() throws Exception {
		// The Chinese file name exercises the UTF-8 encoding of the form file name through
		// StringUtils.utf8Encode.
		File f = File.createTempFile("季度报告", ".txt");
		Files.write(f.toPath(), "第一季度".getBytes("UTF-8"));
		// The file's MD5 is the key the upload is stored under and the key each download asks for.
		String fileId = FileUtils.getFileMD5(f.getPath());
		String url = "http://127.0.0.1:" + standIn.server.filePort + "/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileid", fileId);
		assertTrue(SocketHttpRequester.post(url, params, new FormFile(StringUtils.utf8Encode(f.getName()), f,
				"file", FileUtils.getMIMEType(f.getPath()))));

		// The returned string is the local path the file was saved to.
		String path = FileDownload.download(url + "?fileid=" + fileId, "a.txt", "2", true);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(path).toPath()));

		// Turning zeros into ones and appending x yields an id that cannot match the upload, so
		// the download must return "" and write no imgs/b.jpg.
		assertEquals("", FileDownload.download(url + "?fileid=" + fileId.replace('0', '1') + "x", "b.jpg", "1",
				true));
		// The grandparent of the saved path is the rtx folder, because type "2" files land in
		// rtx/files.
		assertTrue(!new File(new File(path).getParentFile().getParentFile(), "imgs/b.jpg").exists());

		// a file name already taken gets the next free number
		File files = new File(Environment.getExternalStorageDirectory(), "rtx/files");
		// a.txt already exists from the first download, and a(1) to a(10) are taken here, so the
		// next free name is a(11).txt.
		for (int i = 1; i <= 10; i++)
			new File(files, "a(" + i + ").txt").createNewFile();
		new File(files, "b(final).txt").createNewFile();
		new File(files, "readme").createNewFile();
		// Each pair holds the requested name and the expected saved name: the number goes before
		// the extension, even after an existing parenthesis, and at the end when there is no
		// extension.
		String[][] taken = { { "a.txt", "a(11).txt" }, { "b(final).txt", "b(final)(1).txt" }, { "readme", "readme(1)" } };
		for (String[] names : taken)
			assertEquals(new File(files, names[1]).getPath(), FileDownload.download(url + "?fileid=" + fileId, names[0], "2", true));

		// a download cut off midway leaves nothing behind, so the next one fetches the whole file
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = cut.accept()) {
				s.getInputStream().read(new byte[4096]);
				// The reply promises 1000 bytes but sends 10 and closes the socket, so the body
				// ends early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("UTF-8"));
			} catch (IOException e) {
			}
		}).start();
		assertEquals("", FileDownload.download("http://" + Host.LO + ":" + cut.getLocalPort() + "/?fileid=x", "c.jpg", "1", true));
		cut.close();
		// Because the cut download left no c.jpg behind, the same name is free, and the full file
		// comes back under it.
		String whole = FileDownload.download(url + "?fileid=" + fileId, "c.jpg", "1", true);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(whole).toPath()));
	}
}
