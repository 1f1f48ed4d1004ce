/*
 * Lazily created singleton that turns a single character into toneless lowercase pinyin with
 * pinyin4j, falling back to the character itself.
 */
package com.teltanex.fontmanage.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtil {

	private static PinYinUtil pinYinUtil;
	private HanyuPinyinOutputFormat format;

	private PinYinUtil() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized PinYinUtil getInstance() {
		if (pinYinUtil == null) {
			pinYinUtil = new PinYinUtil();
		}
		return pinYinUtil;
	}

	/**
	 * 汉字返回其拼音，其他字符返回其本身
	 */
	public String getCharacterPinYin(char c) {
		try {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings gives several strings, and only the first is
				// used.
				return pinyin[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtil.e(e.getMessage());
		}
		// Reached for non-Chinese characters, for which the library returns null, and after a
		// format error.
		return String.valueOf(c);
	}
}
