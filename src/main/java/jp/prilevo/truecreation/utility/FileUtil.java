/*
 * Builds absolute paths inside the contents folder under the app's files directory. Asset names
 * are joined under assets/android/ and font names under fonts/. Names are appended as given, so
 * one containing slashes reaches into subfolders.
 */
package jp.prilevo.truecreation.utility;

import java.io.File;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst;

/**
 * コンテンツフォルダ(アプリのfilesフォルダ配下の contents)内のパス。
 */
public class FileUtil {

	public static File getContentsDir() {
		return new File(AppApplication.getInstance().getFilesDir(), "contents");
	}

	public static String getAbsoluteAssetsPath(String asset, EnumConst.ASSET_QUALITY quality) {
		return new File(getContentsDir(), "assets/android/" + asset).getAbsolutePath();
	}

	public static String getFontPath(String font) {
		return new File(getContentsDir(), "fonts/" + font).getAbsolutePath();
	}
}
