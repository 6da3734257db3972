/*
 * Fetches raw XML from the URL in LoadContentsParams on a worker thread. It wraps the bytes, the
 * URL and any HTTP failure in a LoadContentsResult. An optional non-cancelable spinner is shown in
 * onPreExecute and dismissed in onPostExecute before the callback runs.
 */
package jp.prilevo.truecreation.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.truecreation.exception.HttpAccessFailedException;
import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.logic.XmlRequestManager;
import jp.prilevo.truecreation.task.param.LoadContentsParams;
import jp.prilevo.truecreation.task.result.LoadContentsResult;

public class LoadContentsTask extends AppTask {

	/** TODO 実装：プログレスダイアログ表示フラグ */
	boolean isShowProgress = true;

	/** TODO 実装：プログレスダイアログ */
	ProgressDialog dialog = null;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public LoadContentsTask(Context context, IAppCallback callback, boolean isShowProgress) {
		super(context, callback);
		this.isShowProgress = isShowProgress;
	}

	/**
	 * The short form shows no progress dialog.
	 */
	public LoadContentsTask(Context context, IAppCallback callback) {
		this(context, callback, false);
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// プログレスを表示する場合は表示
		if (isShowProgress) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("処理中です...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(AppResult result) {
		// プログレスを表示していた場合は破棄
		if (isShowProgress) {
			// dialog was created in onPreExecute under the same flag, so it is set here.
			dialog.dismiss();
			dialog = null;
		}
		super.onPostExecute(result);
	}

	@Override
	AppResult excute(AppParams param) throws Exception {
		LoadContentsParams loadContentsParam = (LoadContentsParams) param;
		String url = loadContentsParam.getUrl();

		byte[] xml = null;
		boolean success = false;
		HttpAccessFailedException exception = null;

		try {
			// No query parameters are sent. Only HttpAccessFailedException is caught here; other
			// exceptions reach AppTask, which returns a plain failed AppResult without the url.
			xml = new XmlRequestManager().sendGet(url, null);
			success = true;
		} catch (HttpAccessFailedException e) {
			exception = e;

		}

		return new LoadContentsResult(success, xml, url, exception);
	}
}
