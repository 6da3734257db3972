/*
 * Singleton that caches images fetched from URLs as files in the app cache directory and returns
 * the local path.
 */
package jp.prilevo.truecreation.logic;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.prilevo.truecreation.application.AppApplication;

/**
 * URL画像のキャッシュ(アプリのcacheフォルダ)
 */
public class ImageManager {

	private static ImageManager instance = new ImageManager();

	public static ImageManager getInstance() {
		return instance;
	}

	/**
	 * URLのキャッシュファイルのパス。無ければダウンロードする。失敗時はnull。
	 */
	public String getImgPath(String url) {
		// The file name is the lowercase hex MD5 of the URL bytes, so the same URL always maps to
		// the same file.
		File file = new File(AppApplication.getInstance().getCacheDir(), ZipManager.md5(url.getBytes()));
		if (!file.isFile()) {
			// An existing file counts as cached. When a download fails, the partial file is
			// deleted and null is returned, so a later call tries again.
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(new XmlRequestManager().sendGet(url, null));
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "画像の取得に失敗しました: " + url, e);
				file.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}
}
