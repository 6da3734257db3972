/*
 * Wraps a Handler on the main looper, so every posted runnable runs on the UI thread. remove
 * cancels the pending posts of one runnable; passing null in resetSchedule clears every pending
 * callback and message of this handler.
 */
package jp.prilevo.truecreation.logic;

import android.os.Handler;
import android.os.Looper;

/**
 * メインスレッドでの処理予約。resetSchedule で予約した処理を全て取り消す。
 */
public class EventScheduler {

	private Handler handler = new Handler(Looper.getMainLooper());

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public void remove(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}

	public void resetSchedule() {
		handler.removeCallbacksAndMessages(null);
	}
}
