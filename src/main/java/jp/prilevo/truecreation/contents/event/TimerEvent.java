package jp.prilevo.truecreation.contents.event;

import jp.prilevo.truecreation.constants.EnumConst;

/**
 * タイマーイベント
 */
public class TimerEvent extends AppEvent {

	public String timer;

	public TimerEvent() {
		super(EnumConst.EVENT_TYPE.timer);
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("timer")) {
			this.timer = value;
		}
	}
}
