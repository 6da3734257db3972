/*
 * Event for the more type; it keeps only the scroll attribute and ignores other keys.
 */
package jp.prilevo.truecreation.contents.event;

/**
 * スクロールビュー末尾到達時の追加読み込みイベント
 */
public class MoreEvent extends AppEvent {

	public String scroll;

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("scroll")) {
			this.scroll = value;
		}
	}
}
