/*
 * Keeps the data package AppContext in memory and in appcontext.dat under the app files directory,
 * using Java serialization. getContext loads it lazily: memory first, then the file, then a new
 * empty AppContext. setContext replaces the memory copy and rewrites the file. Both methods are
 * synchronized on the single instance.
 */
package jp.prilevo.truecreation.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.datacontainer.appcontext.AppContext;

/**
 * データパッケージのAppContext。メモリとアプリのfilesフォルダのファイルに保持する。
 */
public class AppContextCache {

	private static final String FILE_NAME = "appcontext.dat";

	private static AppContextCache instance = new AppContextCache();

	private AppContext context;

	public static AppContextCache getInstance() {
		return instance;
	}

	/**
	 * AppContextを取得する。未設定なら保存ファイル、それも無ければ空のAppContext。
	 */
	public synchronized AppContext getContext() {
		if (context == null) {
			File file = getFile();
			if (file.isFile()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					context = (AppContext) in.readObject();
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "AppContextの読み込みに失敗しました。", e);
				}
			}
			if (context == null) {
				context = new AppContext();
			}
		}
		return context;
	}

	public synchronized void setContext(AppContext context) {
		// Memory is updated before the write, so when the write fails it is only logged and
		// getContext still returns the new context until the process ends.
		this.context = context;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
			out.writeObject(context);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "AppContextの保存に失敗しました。", e);
		}
	}

	private File getFile() {
		return new File(AppApplication.getInstance().getFilesDir(), FILE_NAME);
	}
}
