/*
 * Converts Chinese text to pinyin with pinyin4j, one character at a time, using a shared lowercase
 * format without tones. getPinyin joins each character's first reading; converterToFirstSpell
 * keeps only the first letter of that reading. Both call toPinyin, which returns null for
 * characters without a reading, and those characters are copied unchanged.
 */
package com.dravovio.rtxpro.common.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：小写、不带声调，非汉字原样保留
 */
public class PinyinUtils {

	// 小写、不带声调，ü 写作 v
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，如 "张三" -> "zhangsan"
	 */
	public static String getPinyin(String inputString) {
		StringBuilder output = new StringBuilder();
		for (char c : inputString.toCharArray()) {
			String[] py = toPinyin(c);
			// A character with several readings always contributes its first one.
			output.append(py == null ? String.valueOf(c) : py[0]);
		}
		return output.toString();
	}

	/**
	 * 首字母，如 "张三" -> "zs"
	 */
	public static String converterToFirstSpell(String chinese) {
		StringBuilder output = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] py = toPinyin(c);
			// Example: "张A" gives "zA", because A has no reading and is appended as it is.
			output.append(py == null ? c : py[0].charAt(0));
		}
		return output.toString();
	}

	// 一个字的读音，多音字取第一个；不是汉字时为null
	private static String[] toPinyin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return py == null || py.length == 0 ? null : py;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The format set in the static block does not change, so this checked exception is
			// wrapped as an unchecked one rather than declared by every caller.
			throw new IllegalStateException(e);
		}
	}
}
