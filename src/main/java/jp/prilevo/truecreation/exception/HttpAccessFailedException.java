/*
 * Unchecked HTTP failure; sendGet throws it without a cause for a non-200 status and with the
 * cause for an I/O error.
 */
package jp.prilevo.truecreation.exception;

/**
 * HTTP通信の失敗。
 */
public class HttpAccessFailedException extends AppRuntimeException {

	private static final long serialVersionUID = 1L;

	public HttpAccessFailedException(String message) {
		super(message);
	}

	public HttpAccessFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
