package com.dravovio.rtxpro.common.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.common.tools.httptool.FormFile;
import com.dravovio.rtxpro.common.tools.httptool.SocketHttpRequester;

import java.io.File;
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
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void uploadedFileDownloadsWithTheSameBytesAndAnUnknownIdGivesNone() throws Exception {
		File f = File.createTempFile("季度报告", ".txt");
		Files.write(f.toPath(), "第一季度".getBytes("UTF-8"));
		String fileId = FileUtils.getFileMD5(f.getPath());
		String url = "http://127.0.0.1:" + standIn.server.filePort + "/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileid", fileId);
		assertTrue(SocketHttpRequester.post(url, params, new FormFile(StringUtils.utf8Encode(f.getName()), f,
				"file", FileUtils.getMIMEType(f.getPath()))));

		String path = FileDownload.download(url + "?fileid=" + fileId, "a.txt", "2", true);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(path).toPath()));

		assertEquals("", FileDownload.download(url + "?fileid=" + fileId.replace('0', '1') + "x", "b.jpg", "1",
				true));
		assertTrue(!new File(new File(path).getParentFile().getParentFile(), "imgs/b.jpg").exists());
	}
}
