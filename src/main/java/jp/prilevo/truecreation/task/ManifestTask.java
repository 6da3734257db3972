/*
 * Downloads and unpacks a zip from the URL in ManifestParam, passing the expected hash along, then
 * sets up the manifest from the unpacked directory. Progress runs 20, 50, then 100 on a horizontal
 * dialog with a maximum of 100. The dialog is always shown and is dismissed before the callback
 * runs.
 */
package jp.prilevo.truecreation.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.truecreation.exception.AppRuntimeException;
import jp.prilevo.truecreation.exception.HttpAccessFailedException;
import jp.prilevo.truecreation.exception.InvalidHashException;
import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.logic.ManifestManager;
import jp.prilevo.truecreation.logic.ZipManager;
import jp.prilevo.truecreation.task.param.ManifestParam;
import jp.prilevo.truecreation.task.result.ManifestTaskResult;

public class ManifestTask extends AppTask {

	/** TODO 実装：プログレスダイアログ */
	ProgressDialog dialog = null;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public ManifestTask(Context context, IAppCallback callback) {
		super(context, callback);
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// プログレスを表示
		dialog = new ProgressDialog(context);
		dialog.setMessage("処理中です...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first value is used; every publishProgress call here sends exactly one.
		if (values[0] != null) {
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(AppResult result) {
		dialog.dismiss();
		dialog = null;
		super.onPostExecute(result);
	}

	@Override
	AppResult excute(AppParams param) throws Exception {
		ManifestParam mp = (ManifestParam) param;

		boolean success = false;
		// Both caught exception types are stored in this single AppRuntimeException variable.
		AppRuntimeException exception = null;
		publishProgress(20);

		try {
			ZipManager man = new ZipManager();
			// Hash and HTTP failures are caught below and returned in the result; any other
			// exception reaches AppTask's handler instead.
			String unzipDir = man.downloadUnZip(mp.getUrl(), mp.getHash());

			publishProgress(50);

			ManifestManager mm = new ManifestManager();
			mm.manifestSetup(unzipDir);

			publishProgress(100);
			success = true;

		} catch (InvalidHashException | HttpAccessFailedException ex) {
			exception = ex;
		}

		// The info from the parameter is passed into the result whatever the outcome.
		return new ManifestTaskResult(success, mp.getInfo(), exception);
	}
}
