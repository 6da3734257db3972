/*
 * Holds a data package location and its expected hash. setAttribute accepts only the hash key; the
 * text field is not set by this class.
 */
package jp.prilevo.truecreation.datacontainer.versioninfo;

import jp.prilevo.truecreation.parser.IAttributeHolder;

/**
 * データパッケージのダウンロードURLとハッシュ値(MD5)
 */
public class DownloadUrl implements IAttributeHolder {

	public String hash;
	public String text;

	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("hash")) {
			this.hash = attribute;
		}
	}
}
