/*
 * Will-load-url event that keeps its webview attribute and exposes it through getWebview; other
 * keys are ignored.
 */
package jp.prilevo.truecreation.contents.event;

/**
 * WebViewのページ読み込み前イベント
 */
public class WillLoadUrlEvent extends AppEvent {

	private String webview;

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
