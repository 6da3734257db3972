/*
 * AppResult for loading screen XML, adding the raw XML bytes and an associated URL. Both are fixed
 * at construction.
 */
package jp.prilevo.truecreation.task.result;

import jp.prilevo.truecreation.logic.AppResult;

/**
 * 画面XML取得結果
 */
public class LoadContentsResult extends AppResult {

	private byte[] xmlData;
	private String url;

	public LoadContentsResult(boolean success, byte[] xmlData, String url, Throwable th) {
		super(success, th);
		this.xmlData = xmlData;
		this.url = url;
	}

	public byte[] getXmlData() {
		return xmlData;
	}

	public String getUrl() {
		return url;
	}
}
