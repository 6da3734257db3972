/*
 * Timer event that stores the timer name from its timer attribute; other keys are ignored.
 */
package jp.prilevo.truecreation.contents.event;

/**
 * タイマーイベント
 */
public class TimerEvent extends AppEvent {

	public String timer;

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("timer")) {
			this.timer = value;
		}
	}
}
