/*
 * Mutable AppParams holder for a version check, carrying a uuid, an app version and a data
 * version, all as strings. Each one stays null until its setter is called.
 */
package jp.prilevo.truecreation.task.param;

import jp.prilevo.truecreation.logic.AppParams;

/**
 * バージョンチェックパラメータ
 */
public class VersionCheckParams extends AppParams {

	private String uuid;
	private String appVersion;
	private String dataVersion;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}
}
