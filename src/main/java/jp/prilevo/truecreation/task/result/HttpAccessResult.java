/*
 * AppResult for an HTTP access, adding the raw response bytes. The same array reference is stored
 * and returned.
 */
package jp.prilevo.truecreation.task.result;

import jp.prilevo.truecreation.logic.AppResult;

/**
 * HTTP通信結果
 */
public class HttpAccessResult extends AppResult {

	private byte[] data;

	public HttpAccessResult(boolean success, byte[] data, Throwable th) {
		super(success, th);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
