/*
 * A single shared instance whose getSpelling hands text straight to PinyinUtils.getPinyin, giving
 * lowercase pinyin without tones.
 */
package com.dravovio.rtxpro.common.tools;

/**
 * 汉字转拼音，用于按首字母排序
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 一段文字的拼音
	 */
	public String getSpelling(String chs) {
		return PinyinUtils.getPinyin(chs);
	}
}
