/*
 * AppResult for a data package fetch, adding an Info value that is set once in the constructor.
 */
package jp.prilevo.truecreation.task.result;

import jp.prilevo.truecreation.datacontainer.versioninfo.Info;
import jp.prilevo.truecreation.logic.AppResult;

/**
 * データパッケージ取得結果
 */
public class ManifestTaskResult extends AppResult {

	private Info info;

	public ManifestTaskResult(boolean success, Info info, Throwable th) {
		super(success, th);
		this.info = info;
	}

	public Info getInfo() {
		return info;
	}
}
