/*
 * Checks strings for emptiness and URL-encodes them as UTF-8.
 */
package com.dravovio.rtxpro.common.tools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按UTF-8做URL编码（上传文件名用）
	 */
	public static String utf8Encode(String str) {
		// URLEncoder writes a space as "+", not "%20".
		return URLEncoder.encode(str, StandardCharsets.UTF_8);
	}
}
