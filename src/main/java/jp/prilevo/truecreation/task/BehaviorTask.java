/*
 * Runs an IBehaviorTask's work off the UI thread. executeTask runs in the background; then
 * postExecuteTask runs, followed by the usual success or failure callback, with the behavior
 * serving as both.
 */
package jp.prilevo.truecreation.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.truecreation.contents.behavior.IBehaviorTask;
import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;

public class BehaviorTask extends AppTask {

	/** TODO 実装：プログレスダイアログ */
	ProgressDialog dialog = null;

	/** TODO 実装：結果返却コールバック */
	IBehaviorTask behavior = null;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public BehaviorTask(Context context, IBehaviorTask behavior) {
		super(context, behavior);
		this.behavior = behavior;
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(AppResult result) {
		// The behavior's hook runs before super dispatches the callback, and it runs after
		// failures too.
		behavior.postExecuteTask(result);
		super.onPostExecute(result);
	}

	@Override
	AppResult excute(AppParams param) {
		// If executeTask throws, doInBackground turns that into a failed result; otherwise success
		// is reported with no throwable.
		behavior.executeTask();
		return new AppResult(true, null);
	}
}
