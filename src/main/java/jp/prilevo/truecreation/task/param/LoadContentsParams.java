/*
 * Mutable AppParams holder carrying the single URL of the screen XML to load.
 */
package jp.prilevo.truecreation.task.param;

import jp.prilevo.truecreation.logic.AppParams;

/**
 * 画面XML取得パラメータ
 */
public class LoadContentsParams extends AppParams {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
