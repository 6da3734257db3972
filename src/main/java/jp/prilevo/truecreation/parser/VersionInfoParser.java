/*
 * Reads a version-check XML document, given as bytes, into a VersionInfo tree by recursive
 * descent. Each load method asks waitTags for the next wanted tag at a fixed depth. It switches on
 * the returned number and loops until waitTags returns zero or less. Nested elements go to a child
 * loader one level deeper. Each state constant matches the 1-based position of its tag name in the
 * tag-set array passed with it: TAG_INFO is 2 and "info" is second in TAG_SET_VERSIONINFO. Keep
 * the two in step when adding a tag.
 */
package jp.prilevo.truecreation.parser;

import jp.prilevo.truecreation.datacontainer.versioninfo.DownloadUrl;
import jp.prilevo.truecreation.datacontainer.versioninfo.Info;
import jp.prilevo.truecreation.datacontainer.versioninfo.Result;
import jp.prilevo.truecreation.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.truecreation.datacontainer.versioninfo.Versions;

/**
 * バージョンチェックXMLのパーサー
 * 
 */
public class VersionInfoParser extends AppXmlParser {

	//********************************
	// 定数群
	//********************************

	/** タグ構造レベル */
	private static final int CONTENTS_START_DEPTH = 2;

	/** ステート(タグ:version_info) */
	private static final int TAG_INFO = 2;

	/** ステート(タグ:info) */
	private static final int TAG_INFO_VERSIONS = 1;
	/**
	 * Numbered in the order of TAG_SET_INFO: versions 1, download_url 2, appstore_url 3, uiid 4,
	 * sender_id 5.
	 */
	private static final int TAG_INFO_DOWNLOAD_URL = 2;
	private static final int TAG_INFO_APPSTORE_URL = 3;
	private static final int TAG_INFO_UIID = 4;
	private static final int TAG_INFO_SENDER_ID = 5;

	/** ステート(タグ:result) */
	private static final int TAG_RESULT = 1;
	/**
	 * Positions within TAG_SET_RESULT: code is first and msg is second.
	 */
	private static final int TAG_RESULT_CODE = 1;
	private static final int TAG_RESULT_MSG = 2;

	/** ステート(タグ:versions) */
	private static final int TAG_VERSIONS_APP = 1;
	/**
	 * Positions within TAG_SET_VERSIONS: app is first and data is second.
	 */
	private static final int TAG_VERSIONS_DATA = 2;

	/** タグ名群 */
	private static final String TAG_NAME_INFO = "info";
	private static final String TAG_NAME_RESULT = "result";
	private static final String TAG_NAME_VERSIONS = "versions";
	private static final String TAG_NAME_APP = "app";
	private static final String TAG_NAME_DATA = "data";
	private static final String TAG_NAME_DOWNLOAD_URL = "download_url";
	private static final String TAG_NAME_APPSTORE_URL = "appstore_url";
	private static final String TAG_NAME_CODE = "code";
	private static final String TAG_NAME_MSG = "msg";
	private static final String TAG_NAME_UIID = "uiid";
	private static final String TAG_NAME_SENDER_ID = "sender_id";

	/** パース対象タグ群定義 */
	private static final String[] TAG_SET_VERSIONINFO = new String[] { TAG_NAME_RESULT, TAG_NAME_INFO };
	private static final String[] TAG_SET_RESULT = new String[] { TAG_NAME_CODE, TAG_NAME_MSG };
	private static final String[] TAG_SET_INFO = new String[] { TAG_NAME_VERSIONS, TAG_NAME_DOWNLOAD_URL,
		TAG_NAME_APPSTORE_URL, TAG_NAME_UIID, TAG_NAME_SENDER_ID };
	private static final String[] TAG_SET_VERSIONS = new String[] { TAG_NAME_APP, TAG_NAME_DATA };

	/** ハッシュ値のアトリビュート */
	private static final String ATTR_NAME_HASH = "hash";

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public VersionInfoParser(byte[] xmlBytes) {
		super(xmlBytes);
	}

	//********************************
	// パブリックメソッド
	//********************************

	/**
	 * バージョンチェックXMLの読み込み
	 * 
	 */
	public VersionInfo loadVersionInfo() {
		VersionInfo ret = new VersionInfo();

		// VersionInfoの<versions_info>まで読み飛ばす.
		int nextTag = waitTags(CONTENTS_START_DEPTH, TAG_SET_VERSIONINFO);

		// A tag absent from the document leaves its field of ret unassigned. A repeated tag is
		// parsed again, and the later one replaces the earlier.
		while (0 < nextTag) {
			switch (nextTag) {
			case TAG_RESULT:
				// Children of result and info sit one level below CONTENTS_START_DEPTH, so at
				// depth 3.
				ret.result = loadResult(CONTENTS_START_DEPTH + 1);
				break;
			case TAG_INFO:
				ret.info = loadInfo(CONTENTS_START_DEPTH + 1);
				break;
			}
			nextTag = waitTags(CONTENTS_START_DEPTH, TAG_SET_VERSIONINFO);
		}
		return ret;
	}

	//********************************
	// プライベートメソッド
	//********************************

	/**
	 * リザルトXMLの読み込み
	 * 
	 * @param currentTarget
	 */
	private Result loadResult(int currentTarget) {
		Result ret = new Result();

		int nextTag = waitTags(currentTarget, TAG_SET_RESULT);

		while (0 < nextTag) {
			switch (nextTag) {
			case TAG_RESULT_CODE:
				ret.code = getText();
				break;
			case TAG_RESULT_MSG:
				ret.msg = getText();
				break;
			}
			nextTag = waitTags(currentTarget, TAG_SET_RESULT);
		}
		return ret;
	}

	/**
	 * インフォXMLの読み込み
	 * 
	 * @param currentTarget
	 */
	private Info loadInfo(int currentTarget) {
		Info ret = new Info();

		int nextTag = waitTags(currentTarget, TAG_SET_INFO);

		while (0 < nextTag) {
			switch (nextTag) {
			case TAG_INFO_VERSIONS:
				// versions and download_url have their own content, so they are read at
				// currentTarget + 1 (depth 4 when reached from loadVersionInfo). The other three
				// tags are plain text of the matched element.
				ret.versions = loadVersions(currentTarget + 1);
				break;
			case TAG_INFO_DOWNLOAD_URL:
				ret.downloadUrl = loadDownloadUrl(currentTarget + 1);
				break;
			case TAG_INFO_APPSTORE_URL:
				ret.appStoreUrl = getText();
				break;
			case TAG_INFO_UIID:
				ret.uiid = getText();
				break;
			case TAG_INFO_SENDER_ID:
				ret.senderId = getText();
				break;
			}
			nextTag = waitTags(currentTarget, TAG_SET_INFO);
		}
		return ret;
	}

	/**
	 * バージョンXMLの読み込み
	 * 
	 * @param currentTarget
	 */
	private Versions loadVersions(int currentTarget) {
		Versions ret = new Versions();

		int nextTag = waitTags(currentTarget, TAG_SET_VERSIONS);

		while (0 < nextTag) {
			switch (nextTag) {
			case TAG_VERSIONS_APP:
				// Both versions are kept as raw strings; nothing here compares them.
				ret.app = getText();
				break;
			case TAG_VERSIONS_DATA:
				ret.data = getText();
				break;
			}
			nextTag = waitTags(currentTarget, TAG_SET_VERSIONS);
		}
		return ret;
	}

	/**
	 * ダウンロードURLの読み込み
	 * 
	 * @param currentTarget
	 */
	private DownloadUrl loadDownloadUrl(int currentTarget) {
		DownloadUrl ret = new DownloadUrl();
		// The hash attribute is copied into ret before the element text is taken as the URL text.
		setAttributes(ret, ATTR_NAME_HASH);
		ret.text = getText();
		return ret;
	}
}
