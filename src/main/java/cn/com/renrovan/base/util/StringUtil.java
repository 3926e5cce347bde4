/*
 * Gets the pinyin initial of one character from its GB2312 bytes. A single-byte character comes
 * back lowercased, and a two-byte one becomes a section-position code looked up in the SEC_POS
 * ranges.
 */
package cn.com.renrovan.base.util;

public class StringUtil {
	// GB2312 一级汉字按拼音排序，各声母起始区位码
	private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n",
			"o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

	/** 汉字拼音首字母 */
	public static String getFirstLetter(String oneChar) {
		try {
			byte[] b = oneChar.getBytes("GB2312");
			if (b.length < 2) return oneChar.toLowerCase();
			// Bytes 0xB0 0xA1 give 16*100+1=1601, the start of the a range, and codes outside all
			// SEC_POS ranges return an empty string.
			int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) return LETTERS[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
