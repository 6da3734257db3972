/*
 * Logs elapsed times per fragment through a single shared instance. start stores the current time
 * as both the start mark and the last split mark. Each split then logs the total time since start
 * and the time since the previous split, and moves the split mark forward. A split for a fragment
 * that was never started does nothing.
 */
package jp.prilevo.truecreation.utility;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;

/**
 * 画面表示までの処理時間計測。フラグメントの開始時刻と前回の区切りからの経過をログに出す。
 */
public class PaformanMeasure {

	public enum SPLIT {
		TRANSMISSION, PARSE
	}

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static PaformanMeasure instance = new PaformanMeasure();

	/** フラグメント毎の {開始時刻, 前回の区切り時刻} */
	private HashMap<Fragment, long[]> times = new HashMap<Fragment, long[]>();

	public static PaformanMeasure getInstance() {
		return instance;
	}

	public void start(Fragment fragment) {
		long now = System.currentTimeMillis();
		times.put(fragment, new long[] { now, now });
	}

	public void split(Fragment fragment, SPLIT split) {
		split(fragment, split, "");
	}

	public void split(Fragment fragment, SPLIT split, String message) {
		long[] time = times.get(fragment);
		if (time == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// Example: started at 1000 ms, a split at 1300 logs total 300 and split 300, and a later
		// split at 1500 logs total 500 and split 200.
		Log.d(getClass().getSimpleName(), String.format("%s %s total:%dms split:%dms",
				split, message, now - time[0], now - time[1]));
		time[1] = now;
	}
}
