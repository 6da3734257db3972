/*
 * Plain holder for the version check result code and message strings.
 */
package jp.prilevo.truecreation.datacontainer.versioninfo;

/**
 * バージョンチェックの処理結果
 */
public class Result {

	public String code;
	public String msg;
}
