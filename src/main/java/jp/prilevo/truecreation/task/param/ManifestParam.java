/*
 * AppParams holder for fetching a data package, carrying a URL, a hash string and an Info value.
 * All three are fixed in the constructor and read back only through getters.
 */
package jp.prilevo.truecreation.task.param;

import jp.prilevo.truecreation.datacontainer.versioninfo.Info;
import jp.prilevo.truecreation.logic.AppParams;

/**
 * データパッケージ取得パラメータ
 */
public class ManifestParam extends AppParams {

	private String url;
	private String hash;
	private Info info;

	public ManifestParam(String url, String hash, Info info) {
		this.url = url;
		this.hash = hash;
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public String getHash() {
		return hash;
	}

	public Info getInfo() {
		return info;
	}
}
