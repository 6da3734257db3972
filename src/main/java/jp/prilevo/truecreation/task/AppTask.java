/*
 * Base for the app's background tasks on AsyncTask. A subclass implements excute, which runs on a
 * worker thread with the first AppParams. On completion the outcome goes to an IAppCallback:
 * successCallback when the result carries no throwable, otherwise failureCallback. Because excute
 * is package-private and abstract, only classes in this package can implement it.
 */
package jp.prilevo.truecreation.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;

/**
 * タスク基底クラス：App独自
 * 
 */
public abstract class AppTask extends AsyncTask<AppParams, Integer, AppResult> {

	/** TODO 実装：画面コンテキスト */
	Context context = null;
	/** TODO 実装：結果返却コールバック */
	IAppCallback callback = null;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	protected AppTask(Context context, IAppCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AppResult doInBackground(AppParams... params) {
		// スレッドの一番低い処理権を設定
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		AppResult result = null;
		try {
			// Only the first parameter is passed on and any extras are ignored; a null or empty
			// array gives excute null.
			if (params == null || params.length == 0) {
				// パラメータなし
				result = excute(null);
			} else {
				result = excute(params[0]);
			}
		} catch (Exception e) {
			// Any exception from excute becomes a failed result that carries it, so it reaches
			// failureCallback rather than the thread.
			result = new AppResult(false, e);
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * TODO 実装：結果返却
	 */
	@Override
	protected void onPostExecute(AppResult result) {
		super.onPostExecute(result);

		// 例外が無ければ成功コールバック、あれば失敗コールバック
		if (callback != null) {
			// Only getTh decides the route, so a failed result without a throwable still goes to
			// successCallback.
			if (result.getTh() == null) {
				callback.successCallback(result);
			} else {
				callback.failureCallback(result);
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// キャンセルされた
	}

	//********************************
	// タスク制御群
	//********************************

	abstract AppResult excute(AppParams param) throws Exception;
}
