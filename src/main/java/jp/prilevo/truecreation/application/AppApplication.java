/*
 * Process-wide singleton, set in onCreate. It writes the display width, display height and status
 * bar height into the shared TerminalInfo, then creates the EventScheduler and BindParamManager
 * that other code reaches through getInstance(). The sizes are stored as strings, which
 * TerminalInfoCache parses when it scales coordinates.
 */
package jp.prilevo.truecreation.application;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import jp.prilevo.truecreation.R;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.datacontainer.TerminalInfo;
import jp.prilevo.truecreation.logic.BindParamManager;
import jp.prilevo.truecreation.logic.EventScheduler;

/**
 * アプリケーション。端末情報を記録し、アプリ全体で使うインスタンスを保持する。
 */
public class AppApplication extends Application {

	private static AppApplication instance;

	private EventScheduler eventScheduler;
	private BindParamManager bindParamManager;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code that runs after this point can call getInstance().
		instance = this;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		TerminalInfo info = TerminalInfoCache.getInstance().getTerminalInfo();
		info.setWidthPixels(String.valueOf(metrics.widthPixels));
		info.setHeightPixels(String.valueOf(metrics.heightPixels));
		// Looks up the framework status_bar_height dimension by name; when the lookup returns 0
		// (not found), 0 pixels is recorded.
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		info.setStatusHeightPixels(String.valueOf(
				statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0));

		eventScheduler = new EventScheduler();
		bindParamManager = new BindParamManager(this);
	}

	public EventScheduler getEventScheduler() {
		return eventScheduler;
	}

	public BindParamManager getBindParamManager() {
		return bindParamManager;
	}

	/**
	 * コンテンツサーバーのURL(設定 server_url、既定は文字列リソース)。
	 */
	public String getServerUrl() {
		// The preference is read on every call, so a changed server_url takes effect on the next
		// call; the string resource is the fallback.
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getString("server_url", getString(R.string.server_url));
	}
}
