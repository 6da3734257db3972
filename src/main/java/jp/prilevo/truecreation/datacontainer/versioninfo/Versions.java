/*
 * App and data version strings, kept as text with no parsing or comparison.
 */
package jp.prilevo.truecreation.datacontainer.versioninfo;

/**
 * アプリとデータのバージョン
 */
public class Versions {

	public String app;
	public String data;
}
