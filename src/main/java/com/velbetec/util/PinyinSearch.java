/*
 * Builds a lowercase initials string from mixed Chinese and ASCII text, for example for searching
 * by initials.
 */
package com.velbetec.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinSearch {

	/**
	 * 取汉字拼音首字母（小写），字母和数字转小写保留，其他字符忽略，如 总部 得 zb
	 */
	public static String getPingYinShort(String str) {
		StringBuilder sb = new StringBuilder();
		// Null input gives an empty string, never null.
		if (str == null) {
			return sb.toString();
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : str.toCharArray()) {
			// ASCII letters and digits are kept and lowered. For example, "A1-总部" gives "a1zb",
			// and the hyphen is dropped.
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// For a character with several readings, only the first reading's initial is used.
				// Characters without a pinyin, such as full-width punctuation, add nothing.
				if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
					sb.append(pinyins[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 格式组合固定，不会出现
			}
		}
		return sb.toString();
	}
}
