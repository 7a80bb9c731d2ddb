package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.net.Uri;

/**
 * 替身（stand-in）：代替 aFileChooser 库的 FileUtils，只有 Chat 调用的 getPath。
 */
public class FileUtils {

	/**
	 * FileChooserActivity 返回的 file:// Uri 所指文件的路径
	 */
	public static String getPath(Context context, Uri uri) {
		return uri.getPath();
	}
}
