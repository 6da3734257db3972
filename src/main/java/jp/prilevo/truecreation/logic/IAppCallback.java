/*
 * Callback pair through which a task reports its AppResult on success or on failure.
 */
package jp.prilevo.truecreation.logic;

/**
 * タスク結果返却コールバック
 */
public interface IAppCallback {

	void successCallback(AppResult result);

	void failureCallback(AppResult result);
}
