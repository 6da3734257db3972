package jp.prilevo.truecreation.contents.behavior;

import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;

/**
 * バックグラウンドで実行するビヘイビア処理
 */
public interface IBehaviorTask extends IAppCallback {

	/** ワーカースレッドで実行する */
	void executeTask();

	/** 実行後、メインスレッドで結果を受け取る */
	void postExecuteTask(AppResult result);
}
