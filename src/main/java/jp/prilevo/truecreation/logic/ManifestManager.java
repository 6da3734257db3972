/*
 * Turns an extracted data package into the live contents. It reads manifest.xml, builds an
 * AppContext with the version and an optional navbar, and stores that context in AppContextCache.
 * It then deletes the old contents folder and moves the extracted folder into its place.
 */
package jp.prilevo.truecreation.logic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jp.prilevo.truecreation.cache.AppContextCache;
import jp.prilevo.truecreation.datacontainer.appcontext.AppContext;
import jp.prilevo.truecreation.datacontainer.appcontext.NavBar;
import jp.prilevo.truecreation.parser.AppXmlParser;
import jp.prilevo.truecreation.utility.FileUtil;

/**
 * 展開したデータパッケージのセットアップ
 */
public class ManifestManager {

	/**
	 * manifest.xml から AppContext を作って保存し、展開フォルダをコンテンツフォルダにする。
	 */
	public void manifestSetup(String unzipDir) throws IOException {
		File dir = new File(unzipDir);
		AppXmlParser parser = new AppXmlParser(Files.readAllBytes(new File(dir, "manifest.xml").toPath()));

		AppContext context = new AppContext();
		// app must be the root element at depth 1, and navbar counts only as its direct child at
		// depth 2. When either is absent, the matching fields stay unset.
		if (parser.waitTags(1, new String[] { "app" }) > 0) {
			parser.setAttributes(context, "version");
			if (parser.waitTags(2, new String[] { "navbar" }) > 0) {
				context.navBar = new NavBar();
				parser.setAttributes(context.navBar, "height", "background");
			}
		}
		// The context is stored before the folder is swapped, so it is already set even when the
		// rename below fails.
		AppContextCache.getInstance().setContext(context);

		// 旧コンテンツを削除して置き換える
		File contents = FileUtil.getContentsDir();
		delete(contents);
		// When the rename fails, an IOException is thrown, but the old contents have already been
		// deleted at this point.
		if (!dir.renameTo(contents)) {
			throw new IOException("コンテンツフォルダを置き換えられません: " + unzipDir);
		}
	}

	private void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are removed first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
