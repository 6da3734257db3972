/*
 * Launch activity. On a fresh start it sends the install UUID, the app version name and the stored
 * data version to VersionCheckTask. Its callbacks then either start a ManifestTask for a newer
 * data package or show the first screen. On the download path successCallback runs twice: first
 * with the HttpAccessResult of the version check, then with the ManifestTaskResult, which stores
 * the new data version before the screen appears. A failure in either task still shows the first
 * screen. After recreation the restored fragment is reused and no check runs.
 */
package jp.prilevo.truecreation.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.util.UUID;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.datacontainer.versioninfo.Info;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.parser.VersionInfoParser;
import jp.prilevo.truecreation.task.ManifestTask;
import jp.prilevo.truecreation.task.VersionCheckTask;
import jp.prilevo.truecreation.task.param.ManifestParam;
import jp.prilevo.truecreation.task.param.VersionCheckParams;
import jp.prilevo.truecreation.task.result.HttpAccessResult;
import jp.prilevo.truecreation.task.result.ManifestTaskResult;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * 起動画面。バージョンチェックを行い、新しいデータパッケージがあれば取得してから最初の画面を表示する。
 */
public class MainActivity extends FragmentActivity implements IAppCallback {

	/**
	 * The UUID is created once and kept for the install; data_version holds the last data package
	 * version recorded after a successful download.
	 */
	private static final String PREF_UUID = "uuid";
	private static final String PREF_DATA_VERSION = "data_version";

	private SharedPreferences preferences;

	/** 表示中の画面 */
	private AppFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 構成変更(回転など)で再生成された時は、復元された画面をそのまま使う
		fragment = (AppFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null) {
			return;
		}

		// インストール毎のUUID
		String uuid = preferences.getString(PREF_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_UUID, uuid).apply();
		}

		VersionCheckParams params = new VersionCheckParams();
		params.setUuid(uuid);
		try {
			params.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// The checked exception is rethrown unchecked, so startup stops instead of sending a
			// version check with no app version.
			throw new IllegalStateException(e);
		}
		params.setDataVersion(getDataVersion());
		// Both tasks get this activity as context and callback; their results come back to
		// successCallback or failureCallback.
		new VersionCheckTask(this, this).execute(params);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (fragment != null) {
			fragment.executeDidbecomeactiveEvent();
		}
	}

	@Override
	public void successCallback(AppResult result) {
		if (result instanceof HttpAccessResult) {
			// The version check response is parsed here; when info is null the condition below
			// fails and the first screen is shown directly.
			Info info = new VersionInfoParser(((HttpAccessResult) result).getData()).loadVersionInfo().info;
			// データバージョンが変わっていればデータパッケージを取得する
			if (info != null && info.downloadUrl != null && StringUtil.isNotNull(info.downloadUrl.text)
					&& info.versions != null && !StringUtil.nullProofEquals(info.versions.data, getDataVersion())) {
				// Reached only when a download URL text is present and the server data version
				// differs from the stored one, e.g. stored "0" on first run against a server
				// version "3".
				new ManifestTask(this, this).execute(
						new ManifestParam(info.downloadUrl.text, info.downloadUrl.hash, info));
				// Return so that the first screen waits for the ManifestTaskResult callback.
				return;
			}
		} else if (result instanceof ManifestTaskResult) {
			// Stored only after the manifest task succeeds, so a failed download keeps the old
			// version and the next launch checks again.
			preferences.edit().putString(PREF_DATA_VERSION,
					((ManifestTaskResult) result).getInfo().versions.data).apply();
		}
		showFirstScreen();
	}

	@Override
	public void failureCallback(AppResult result) {
		showFirstScreen();
	}

	private String getDataVersion() {
		// "0" stands for the state before any data package has been recorded.
		return preferences.getString(PREF_DATA_VERSION, "0");
	}

	/**
	 * 最初の画面(index.xml)を表示する。
	 */
	private void showFirstScreen() {
		fragment = new AppFragment();
		Bundle arguments = new Bundle();
		arguments.putString("CONTENTS_URL", AppApplication.getInstance().getServerUrl() + "index.xml");
		fragment.setArguments(arguments);
		// add is used, not replace, because onCreate starts the check only when the container held
		// no fragment.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}
}
