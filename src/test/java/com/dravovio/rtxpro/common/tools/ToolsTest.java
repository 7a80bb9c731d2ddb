/*
 * Plain JUnit checks, with no Robolectric runner, of PinyinUtils and FileUtils against fixed
 * inputs. Chinese characters become full pinyin or first letters, while other characters pass
 * through unchanged. For files, the test checks the MD5 of a small file and the extension, name,
 * readable size, MIME type and icon derived from a path or extension.
 */
package com.dravovio.rtxpro.common.tools;

import static org.junit.Assert.assertEquals;

import com.dravovio.rtxpro.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pinyin of names and the file facts the chat shows and sends. */
public class ToolsTest {

	/**
	 * The rule deletes the files created in each test once the test ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pinyinAndFirstLettersOfChineseNames() {
		assertEquals("zhangsan", PinyinUtils.getPinyin("张三"));
		// 吕 comes out as "lv", with v standing for ü.
		assertEquals("lvxiaoming", PinyinUtils.getPinyin("吕小明"));
		assertEquals("a1-wang", PinyinUtils.getPinyin("a1-王"));
		assertEquals("zsf", PinyinUtils.converterToFirstSpell("张三丰"));
		// Latin letters, digits and the hyphen are kept whole; only each Chinese character is cut
		// to its first letter.
		assertEquals("Tom-l", PinyinUtils.converterToFirstSpell("Tom-李"));
	}

	@Test
	public void md5ExtensionSizeMimeAndIcon() throws Exception {
		File f = tmp.newFile("a.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("168".getBytes("UTF-8"));
		out.close();
		// The expected value is the lowercase 32-character hex MD5 of the three bytes written
		// above.
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", FileUtils.getFileMD5(f.getPath()));

		// The extension starts at the last dot and keeps both the dot and its case; a name with no
		// dot gives "".
		assertEquals(".JPG", FileUtils.FileExt("a.b.JPG"));
		assertEquals("", FileUtils.FileExt("readme"));
		assertEquals("z.txt", FileUtils.getFileName("/x/y/z.txt"));

		assertEquals("512B", FileUtils.getFilesize("512"));
		// 12595 / 1024 = 12.299…, shown with one decimal as 12.3KB; 1572864 / 1048576 = 1.5MB;
		// below 1024 the bytes are shown as they are.
		assertEquals("12.3KB", FileUtils.getFilesize("12595"));
		assertEquals("1.5MB", FileUtils.getFilesize("1572864"));

		assertEquals("application/pdf", FileUtils.getMIMEType("/x/a.PDF"));
		assertEquals("audio/amr", FileUtils.getMIMEType("/x/v.amr"));
		assertEquals("*/*", FileUtils.getMIMEType("/x/a.xyz"));
		// A dot in a directory name is not taken as the file's extension.
		assertEquals("*/*", FileUtils.getMIMEType("/x.y/readme"));

		// Icon lookup ignores case, and anything not recognised, such as "files", falls back to
		// the generic file icon.
		assertEquals(R.drawable.doc, FileUtils.getFileTypeImg(".DOCX"));
		assertEquals(R.drawable.fvideo, FileUtils.getFileTypeImg(".3gp"));
		assertEquals(R.drawable.file, FileUtils.getFileTypeImg("files"));
	}
}
