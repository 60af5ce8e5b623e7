/*
 * Holds build-wide flags and a helper that turns a zero-terminated GBK byte buffer into a String.
 */
package constant;

import constant.enums.Qudao;

import java.nio.charset.Charset;

public class Define {
	public static Qudao currentQuDao = Qudao.MAIN;
	/**
	 * This value is fixed when the class loads, so later changes to currentQuDao do not update it.
	 */
	public static boolean isTTVersion = currentQuDao == Qudao.TT;
	public static boolean isShowStartScreen = true;
	// 实名认证提示状态: 1 已提示, 2 需提示, 3 无需
	public static int bIndexRealName_;

	/**
	 * Decoding stops at the first zero byte or at the array end. For example, {0x41, 0, 0x42}
	 * gives "A", and a buffer with no zero byte is decoded whole.
	 */
	public static String getString(byte[] data) {
		int n = 0;
		while (n < data.length && data[n] != 0) {
			n++;
		}
		return new String(data, 0, n, Charset.forName("GBK"));
	}
}
