/*
 * Minimal HTTP GET client over HttpURLConnection that returns the response body as bytes and turns
 * any failure into HttpAccessFailedException.
 */
package jp.prilevo.truecreation.logic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.prilevo.truecreation.exception.HttpAccessFailedException;

/**
 * HTTP通信
 */
public class XmlRequestManager {

	/**
	 * パラメータをクエリに付けてGETし、本文を返す。通信失敗と200以外の応答は HttpAccessFailedException。
	 */
	public byte[] sendGet(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// The first pair starts with ?, the rest with &. Keys and values are
					// URL-encoded as UTF-8, and a null value becomes empty. Example: a=1 and b=x y
					// give ?a=1&b=x+y, in map iteration order.
					query.append(query.length() == 0 ? "?" : "&")
							.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(url + query).openConnection();
			int status = connection.getResponseCode();
			// HttpAccessFailedException is unchecked, not an IOException, so it passes the catch
			// below unchanged.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpAccessFailedException("HTTP " + status + ": " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				return out.toByteArray();
			}
		} catch (IOException e) {
			throw new HttpAccessFailedException("HTTP通信に失敗しました: " + url, e);
		} finally {
			// Runs on every path: success, a bad status or an I/O error.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
