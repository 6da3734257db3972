/*
 * Holds the single TerminalInfo that AppApplication fills in and scales screen-definition values
 * by the device width.
 */
package jp.prilevo.truecreation.cache;

import jp.prilevo.truecreation.datacontainer.TerminalInfo;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * 端末情報キャッシュ。画面定義の座標は幅320ポイント基準のため、端末の幅に合わせて換算する。
 */
public class TerminalInfoCache {

	/** 画面定義の基準幅 */
	private static final int BASE_WIDTH = 320;

	private static TerminalInfoCache instance = new TerminalInfoCache();

	private TerminalInfo terminalInfo = new TerminalInfo();

	public static TerminalInfoCache getInstance() {
		return instance;
	}

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public String getWidthPixels() {
		return terminalInfo.getWidthPixels();
	}

	/**
	 * 基準幅の値を端末の幅に換算する。
	 */
	public int numberRegulator(int value) {
		// Multiplies in double before dividing and then rounds: on a 1080-pixel-wide device, 100
		// becomes round(100 * 1080 / 320) = round(337.5) = 338.
		return (int) Math.round((double) value * StringUtil.parseInt(getWidthPixels()) / BASE_WIDTH);
	}

	/**
	 * 数値なら換算し、数値でなければそのまま返す(nullはnull)。
	 */
	public String numberRegulator(String value) {
		int number = StringUtil.parseInt(value);
		// A value that StringUtil.parseInt reports as INVALID is returned as given, so attributes
		// that are not numbers pass through unscaled.
		if (number == StringUtil.INVALID) {
			return value;
		}
		return String.valueOf(numberRegulator(number));
	}
}
