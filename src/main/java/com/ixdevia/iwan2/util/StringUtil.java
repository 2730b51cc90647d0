/*
 * Small string helpers for blank checks, fixed-width cutting, number syntax and hex conversion.
 */
package com.ixdevia.iwan2.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null, "" or whitespace only count as blank.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The third argument is a length, not an end index: subString("0:1111111:0730", 7, 1) gives
	 * the character at index 7.
	 */
	public static String subString(String s, int begin, int length) {
		return s.substring(begin, begin + length);
	}

	/**
	 * Cuts s into consecutive pieces of unit characters; a shorter last piece is kept as it is.
	 */
	public static String[] split(String s, int unit) {
		// The count is rounded up: length 10 with unit 4 gives 3 pieces of 4, 4 and 2 characters.
		String[] ary = new String[(s.length() + unit - 1) / unit];
		for (int i = 0; i < ary.length; i++) {
			ary[i] = s.substring(i * unit, Math.min(s.length(), (i + 1) * unit));
		}
		return ary;
	}

	/**
	 * 是否为有理数（整数或小数，可带正负号）
	 */
	public static boolean isRational(String s) {
		// Accepts "12", "-3.", ".5" and "+1.25", but not "." or exponent forms.
		return !isBlank(s) && s.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/**
	 * 字节数组转十六进制字符串，每个字节两位小写
	 */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			// Masking after the shift drops the sign bits, so the byte -1 gives "ff".
			sb.append(Character.forDigit((v >> 4) & 0x0F, 16)).append(Character.forDigit(v & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组；空串得到空数组
	 */
	public static byte[] hexString2Bytes(String s) {
		if (isBlank(s)) {
			return new byte[0];
		}
		// Two characters are read per byte; an odd last character is not read.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
