/*
 * Task outcome: a success flag and an optional throwable, both fixed when the result is
 * constructed.
 */
package jp.prilevo.truecreation.logic;

/**
 * タスク結果基底クラス
 */
public class AppResult {

	private boolean success;
	private Throwable th;

	public AppResult(boolean success, Throwable th) {
		this.success = success;
		this.th = th;
	}

	public boolean isSuccess() {
		return success;
	}

	public Throwable getTh() {
		return th;
	}
}
