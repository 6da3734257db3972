/*
 * Asks the server whether the app and its data are current. The uuid and both version strings from
 * VersionCheckParams go as GET parameters to check_version.xml under the server URL. The raw
 * response bytes come back unparsed in an HttpAccessResult. A spinner is shown by default and
 * dismissed before the callback runs, and the three-argument constructor can turn it off. An HTTP
 * failure is returned in the result with success false, while other exceptions reach AppTask's
 * handler.
 */
package jp.prilevo.truecreation.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.exception.HttpAccessFailedException;
import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.logic.XmlRequestManager;
import jp.prilevo.truecreation.task.param.VersionCheckParams;
import jp.prilevo.truecreation.task.result.HttpAccessResult;

/**
 * バージョンチェック
 * 
 */
public class VersionCheckTask extends AppTask {

	/** TODO 実装：プログレスダイアログ */
	private ProgressDialog dialog = null;

	/** インジケータ表示判定保持フラグ */
	private boolean isShowIndicator = false;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public VersionCheckTask(Context context, IAppCallback callback, boolean isShowIndicator) {
		super(context, callback);
		this.isShowIndicator = isShowIndicator;
	}

	/** プログレスインジケータ表示バージョン */
	public VersionCheckTask(Context context, IAppCallback callback) {
		// Unlike LoadContentsTask, the short form shows the indicator.
		this(context, callback, true);
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (isShowIndicator) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("処理中です...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(AppResult result) {
		// The dialog is dismissed before super, so it is gone by the time the callback runs.
		if (isShowIndicator && dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onPostExecute(result);
	}

	//********************************
	// プライベートメソッド
	//********************************

	/**
	 * パラメータをGETリクエスト用のMapに変換
	 * 
	 * @param versionInfoParams
	 * @return
	 */
	private HashMap<String, String> convertRequestParams(VersionCheckParams versionInfoParams) {

		HashMap<String, String> params = new HashMap<>();
		// The keys are the request parameter names, and a null value from the params is put in as
		// is.
		params.put("uuid", versionInfoParams.getUuid());
		params.put("app_version", versionInfoParams.getAppVersion());
		params.put("data_version", versionInfoParams.getDataVersion());

		return params;
	}

	@Override
	AppResult excute(AppParams param) throws Exception {
		VersionCheckParams versionInfoParam = (VersionCheckParams) param;

		HashMap<String, String> params = convertRequestParams(versionInfoParam);
		byte[] data = null;
		boolean success = false;
		HttpAccessFailedException exception = null;
		
		try {
			// The file name is appended directly with no separator, so the server URL needs its
			// own trailing slash; a base ending in api/ gives api/check_version.xml.
			data = new XmlRequestManager().sendGet(AppApplication.getInstance().getServerUrl() + "check_version.xml", params);
			success = true;
		} catch (HttpAccessFailedException e){
			exception = e;
		}
		
		return new HttpAccessResult(success, data, exception);
	}
}
