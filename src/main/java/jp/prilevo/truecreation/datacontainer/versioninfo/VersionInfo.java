/*
 * Top-level version check result that pairs the result status with the info payload.
 */
package jp.prilevo.truecreation.datacontainer.versioninfo;

/**
 * バージョンチェック結果
 */
public class VersionInfo {

	public Result result;
	public Info info;
}
