/*
 * Static helpers that work out facts about a file from its name or path: extension, last path
 * segment, MD5 hex digest, readable size, MIME type and icon resource. getMIMEType calls
 * getFileName and then FileExt, and looks up the lowercased extension in MIME_TABLE;
 * getFileTypeImg takes an extension directly and lowercases it itself. No state is kept between
 * calls.
 */
package com.dravovio.rtxpro.common.tools;

import com.dravovio.rtxpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * 文件工具：扩展名、文件名、MD5、大小显示、MIME类型和图标
 */
public class FileUtils {

	// 扩展名 -> MIME类型
	private static final String[][] MIME_TABLE = {
			{ ".apk", "application/vnd.android.package-archive" },
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".pdf", "application/pdf" },
			{ ".txt", "text/plain" },
			{ ".htm", "text/html" },
			{ ".html", "text/html" },
			{ ".xml", "text/xml" },
			{ ".zip", "application/zip" },
			{ ".rar", "application/x-rar-compressed" },
			{ ".png", "image/png" },
			{ ".gif", "image/gif" },
			{ ".jpg", "image/jpeg" },
			{ ".jpeg", "image/jpeg" },
			{ ".bmp", "image/bmp" },
			{ ".mp3", "audio/mpeg" },
			{ ".amr", "audio/amr" },
			{ ".wav", "audio/x-wav" },
			{ ".wma", "audio/x-ms-wma" },
			{ ".m4a", "audio/mp4" },
			{ ".mp4", "video/mp4" },
			{ ".3gp", "video/3gpp" },
			{ ".avi", "video/x-msvideo" },
			{ ".wmv", "video/x-ms-wmv" },
			{ ".rmvb", "application/vnd.rn-realmedia-vbr" } };

	/**
	 * 扩展名（带点），如 "a.jpg" -> ".jpg"；没有点时为 ""
	 */
	public static String FileExt(String name) {
		// lastIndexOf finds the final dot. So "a.tar.gz" gives ".gz", and ".bashrc" gives the
		// whole name because the dot is at index 0.
		int k = name.lastIndexOf(".");
		return k == -1 ? "" : name.substring(k);
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf returns -1 and +1 makes the start index 0, so the whole path
		// comes back. A trailing slash gives "".
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 文件的MD5，32位小写十六进制
	 */
	public static String getFileMD5(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			// Reads 8 KB at a time, so a large file is hashed without being loaded whole.
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Signum 1 makes BigInteger treat the 16 digest bytes as a positive number. %032x adds
		// back the leading zeros that the number drops, so the result is always 32 hex digits.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}

	/**
	 * 按扩展名取文件图标
	 */
	public static int getFileTypeImg(String ext) {
		// Expects the dotted form that FileExt returns. A bare "jpg", or any type not listed here
		// (images included), gets the generic file icon.
		switch (ext.toLowerCase()) {
		case ".apk":
			return R.drawable.apk;
		case ".doc":
		case ".docx":
			return R.drawable.doc;
		case ".htm":
		case ".html":
			return R.drawable.html;
		case ".mp3":
		case ".amr":
		case ".wav":
		case ".wma":
		case ".m4a":
			return R.drawable.mp3;
		case ".pdf":
			return R.drawable.pdf;
		case ".ppt":
		case ".pptx":
			return R.drawable.ppt;
		case ".txt":
			return R.drawable.txt;
		case ".xls":
		case ".xlsx":
			return R.drawable.xls;
		case ".zip":
		case ".rar":
			return R.drawable.zip;
		case ".mp4":
		case ".3gp":
		case ".avi":
		case ".wmv":
		case ".rmvb":
			return R.drawable.fvideo;
		default:
			return R.drawable.file;
		}
	}

	/**
	 * 字节数转显示文字，如 "12595" -> "12.3KB"
	 */
	public static String getFilesize(String size) {
		// Text that is not a number throws NumberFormatException. Example: "12595" is at least
		// 1024 but below 1048576, so 12595 / 1024 = 12.299… and the result is "12.3KB". "500"
		// gives "500B", with no decimal.
		double bytes = Long.parseLong(size);
		DecimalFormat df = new DecimalFormat("0.0");
		if (bytes < 1024) {
			return (long) bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024) + "KB";
		} else if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / 1024 / 1024) + "MB";
		}
		return df.format(bytes / 1024 / 1024 / 1024) + "GB";
	}

	// 按扩展名取MIME类型，不认识的为 "*/*"
	public static String getMIMEType(String path) {
		String ext = FileExt(getFileName(path)).toLowerCase();
		for (String[] mime : MIME_TABLE) {
			if (mime[0].equals(ext)) {
				return mime[1];
			}
		}
		return "*/*";
	}
}
