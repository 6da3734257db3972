/*
 * Turns #RRGGBB or #RRGGBBAA colour strings into an Android ARGB int. Null or any other form
 * throws IllegalArgumentException.
 */
package jp.prilevo.truecreation.utility;

import android.graphics.Color;

/**
 * 色文字列の変換。#RRGGBB または アルファ値が末尾の #RRGGBBAA。
 */
public class ColorUtil {

	public static int parseColor(String value) {
		if (value == null || !value.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
			throw new IllegalArgumentException("色の形式が正しくありません: " + value);
		}
		int rgb = Integer.parseInt(value.substring(1, 7), 16);
		// Example: #FF000080 gives alpha 0x80 and red 255. Without the last two digits, alpha is
		// 0xFF, fully opaque.
		int alpha = value.length() == 9 ? Integer.parseInt(value.substring(7), 16) : 0xFF;
		return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}
}
