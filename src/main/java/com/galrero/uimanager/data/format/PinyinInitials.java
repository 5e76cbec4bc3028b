/*
 * Maps a character to the lowercase letter whose range in a table of GB2312 codes contains the
 * character's two-byte encoding. Anything outside the table gets a shifted fallback.
 */
package com.galrero.uimanager.data.format;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese characters. The 3755 first-level characters of GB2312 are ordered by
 * pinyin, so the GB2312 code of a character tells its initial from the first code of each letter.
 */
public class PinyinInitials {

	private static final Charset GB2312 = Charset.forName("GB2312");

	// First GB2312 code (high byte * 256 + low byte) of the characters of each initial; the last
	// entry is the end of the first level.
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698,
			52980, 53689, 54481, 55290 };
	/**
	 * Letter i covers codes from CODES[i] up to, but not including, CODES[i + 1], so CODES needs
	 * exactly one more entry than LETTERS.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * @param ch 汉字
	 * @return 拼音首字母(小写). A character with no initial in the table gives ch + 32, so the
	 *         caller's shift to upper case (- 32) gives the character back unchanged.
	 */
	public static int getInitial(char ch) {
		// A character that does not encode to two bytes in GB2312, such as an ASCII letter, skips
		// the lookup.
		byte[] bytes = String.valueOf(ch).getBytes(GB2312);
		if (bytes.length == 2) {
			int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= CODES[i] && code < CODES[i + 1]) {
					return LETTERS[i];
				}
			}
		}
		// For example, 'A' (65) returns 97.
		return ch + 32;
	}
}
