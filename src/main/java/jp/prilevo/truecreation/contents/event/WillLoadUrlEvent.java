package jp.prilevo.truecreation.contents.event;

import jp.prilevo.truecreation.constants.EnumConst;

/**
 * WebViewのページ読み込み前イベント
 */
public class WillLoadUrlEvent extends AppEvent {

	private String webview;

	public WillLoadUrlEvent() {
		super(EnumConst.EVENT_TYPE.willloadurl);
	}

	public String getWebview() {
		return webview;
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("webview")) {
			this.webview = value;
		}
	}
}
