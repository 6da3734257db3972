/*
 * String helpers. The emptiness checks treat null and "" alike. The number parsers trim input and
 * return a fallback instead of throwing. A null-tolerant equality test is also provided.
 */
package jp.prilevo.truecreation.utility;

/**
 * 文字列ユーティリティ。数値に変換できない場合は -99999 を返す。
 */
public class StringUtil {

	/** 変換できなかった場合の値 */
	public static final int INVALID = -99999;

	public static boolean isNull(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	public static int parseInt(String value) {
		return tryParseInt(value, INVALID);
	}

	public static int tryParseInt(String value, int defaultValue) {
		// Catching Exception also covers null input, whose trim throws NullPointerException. So
		// null, "" and " 12x" all give the default, while " 12 " gives 12.
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			// A value that fits a long but not an int, such as 3000000000, still parses here.
			return INVALID;
		}
	}

	public static float parseFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			// On failure, INVALID is widened to -99999.0.
			return INVALID;
		}
	}

	public static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return INVALID;
		}
	}

	public static boolean nullProofEquals(String a, String b) {
		// Two nulls are equal; null never equals a non-null string.
		return a == null ? b == null : a.equals(b);
	}
}
