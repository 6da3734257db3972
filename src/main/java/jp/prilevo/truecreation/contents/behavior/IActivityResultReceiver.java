/*
 * Receives an activity result as a result code and data, without the request code.
 */
package jp.prilevo.truecreation.contents.behavior;

import android.content.Intent;

/**
 * 呼び出したアクティビティの結果を受け取る。
 */
public interface IActivityResultReceiver {

	void onActivityResult(int resultCode, Intent data);
}
