/*
 * Thrown by downloadUnZip when the MD5 of the downloaded bytes differs from the expected hash.
 */
package jp.prilevo.truecreation.exception;

/**
 * ダウンロードしたデータのハッシュ値が一致しない。
 */
public class InvalidHashException extends AppRuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidHashException(String message) {
		super(message);
	}
}
