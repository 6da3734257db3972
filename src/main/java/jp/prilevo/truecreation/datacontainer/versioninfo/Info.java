/*
 * Version check payload of plain public fields; each is null until assigned.
 */
package jp.prilevo.truecreation.datacontainer.versioninfo;

/**
 * バージョン情報
 */
public class Info {

	public Versions versions;
	public DownloadUrl downloadUrl;
	public String appStoreUrl;
	public String uiid;
	public String senderId;
}
