/*
 * Repeating timer run on the shared EventScheduler. restart schedules the first run one interval
 * later. Each run schedules the next run and then notifies the fragment with a timer event
 * carrying this timer's name. dispose cancels the timer and clears the fragment, so a run that
 * still arrives does nothing.
 */
package jp.prilevo.truecreation.logic;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;

/**
 * 画面のタイマー。間隔毎に同名のタイマーイベントをフラグメントへ通知する。
 */
public class Timer implements Runnable {

	private String name;
	private long intervalMillis;
	private IFragmentDelegation fragment;

	public Timer(String name, long intervalMillis, IFragmentDelegation fragment) {
		this.name = name;
		this.intervalMillis = intervalMillis;
		this.fragment = fragment;
	}

	/**
	 * 予約を取り消してから開始する。
	 */
	public void restart() {
		// Cancelling first keeps exactly one pending run; without it, two restarts would fire
		// twice per interval.
		cancel();
		AppApplication.getInstance().getEventScheduler().postDelayed(this, intervalMillis);
	}

	public void cancel() {
		AppApplication.getInstance().getEventScheduler().remove(this);
	}

	public void dispose() {
		cancel();
		fragment = null;
	}

	@Override
	public void run() {
		// A run that was already dequeued when dispose happened stops here.
		if (fragment == null) {
			return;
		}
		// The next run is scheduled before the notification, so the period counts from the start
		// of this run and the timer keeps going even if the notification throws.
		AppApplication.getInstance().getEventScheduler().postDelayed(this, intervalMillis);
		CallBackInfo info = new CallBackInfo();
		info.timer = name;
		fragment.endBehavior(EnumConst.EVENT_TYPE.timer, null, info);
	}
}
