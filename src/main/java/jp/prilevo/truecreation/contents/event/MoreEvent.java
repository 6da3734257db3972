package jp.prilevo.truecreation.contents.event;

import jp.prilevo.truecreation.constants.EnumConst;

/**
 * スクロールビュー末尾到達時の追加読み込みイベント
 */
public class MoreEvent extends AppEvent {

	public String scroll;

	public MoreEvent() {
		super(EnumConst.EVENT_TYPE.more);
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("scroll")) {
			this.scroll = value;
		}
	}
}
