/*
 * Fetches a URL with HTTP GET into a folder under external storage and returns where it was saved.
 * The name is checked to stay inside that folder. An existing voice or image file is returned
 * without any request, while a type "2" file gets a numbered free name instead. A partly written
 * file is deleted when an IOException ends the copy.
 */
package com.dravovio.rtxpro.common.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownload {
	private static final String LOGTAG = LogUtil.makeLogTag(FileDownload.class);

	/**
	 * Type "2" selects files, "3" voices, anything else images. Returns the local path, or ""
	 * after a URL or IO failure or a non-200 response.
	 */
	public static String download(String urlStr, String fileName, String type, boolean isDown) {
		String pathName = "";
		String folder = "rtx/imgs";
		if ("2".equals(type))
			folder = "rtx/files";
		else if ("3".equals(type))
			folder = "rtx/voices";
		String sdcardRootPath = "" + Environment.getExternalStorageDirectory();
		String path = sdcardRootPath + "/" + folder;
		pathName = path + "/" + fileName;
		URL url = null;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;
		// With isDown false nothing is checked or fetched, and the computed path is returned as
		// is.
		if (isDown) {
			try {
				File file = new File(pathName);
				// Rejects names such as "../x" whose canonical path leaves the folder.
				if (!isInsideDir(new File(path), file)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				if ("2".equals(type)) {
					// 同名文件已存在时在扩展名前加序号
					while (file.exists()) {
						// Example: for "a(3)" with its extension, the digits "3" become "(4)"; a
						// name without "(n)" gets "(1)" inserted before the part FileUtils.FileExt
						// returns. The loop repeats until no file has the name.
						int n = 1;
						int end = pathName.lastIndexOf("(");
						// The number between the last "(" and ")" of the name, all its digits
						String digits = end > 0 ? pathName.substring(end + 1, Math.max(end + 1, pathName.lastIndexOf(")"))) : "";
						// Only an all-digit group counts; "(v2)" fails the match and gets "(1)"
						// added instead. replace changes every occurrence of the old "(n)" text in
						// the whole path.
						if (digits.matches("[0-9]+")) {
							n = Integer.parseInt(digits) + 1;
							String oldNumber = pathName.substring(end, pathName.lastIndexOf(")") + 1);
							pathName = pathName.replace(oldNumber, "(" + n + ")");
						} else
							pathName = pathName.substring(0, pathName.length() - FileUtils.FileExt(fileName).length()) + "(" + n + ")" + FileUtils.FileExt(fileName);
						file = new File(pathName);
					}
				} else if (file.exists()) {
					return pathName;
				}
				url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 60 * 1000);
				conn.setReadTimeout(5 * 60 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Charsert", "UTF-8");

				// On any non-200 response nothing is written and "" is returned.
				if (conn.getResponseCode() != 200) {
					pathName = "";
				} else {
					File dirFile = new File(path);
					if (!dirFile.exists())
						dirFile.mkdirs();
					// The folder is created only after a 200 response, so failed requests leave no
					// new directory.
					file.createNewFile();
					output = new FileOutputStream(file);
					input = conn.getInputStream();
					byte buffer[] = new byte[4 * 1024];
					long received = 0;
					do {
						int len = input.read(buffer);
						if (len != -1) {
							output.write(buffer, 0, len);
							received += len;
						} else {
							Log.e(LOGTAG, "文件大小: " + conn.getContentLength() + "读取大小" + received);
							// Fewer bytes than the server announced: the download was cut off midway.
							if (conn.getContentLength() != -1 && received != conn.getContentLength())
								throw new IOException("文件下载不完整");
							break;
						}
					} while (true);
				}
				Log.i(LOGTAG, "pathName：" + pathName);

			} catch (MalformedURLException e) {
				Log.i(LOGTAG, "MalformedURLException");
				e.printStackTrace();
				pathName = "";
			} catch (IOException e) {
				Log.i(LOGTAG, "IOException");
				e.printStackTrace();
				// A download cut off midway leaves no part of the file to be taken as whole later.
				if (output != null)
					new File(pathName).delete();
				pathName = "";
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return pathName;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; the trailing
	 * separator stops a sibling folder such as "imgs2" from matching "imgs".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
}
