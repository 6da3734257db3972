/*
 * Unchecked base exception for the app, with message-only and message-plus-cause constructors that
 * subclasses reuse.
 */
package jp.prilevo.truecreation.exception;

/**
 * アプリ共通の実行時例外。
 */
public class AppRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppRuntimeException(String message) {
		super(message);
	}

	public AppRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
