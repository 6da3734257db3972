/*
 * Downloads a data package, checks its MD5 against the expected hash, and extracts it into a new
 * folder under the app files directory. md5 is shared with ImageManager for cache file names.
 */
package jp.prilevo.truecreation.logic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.exception.InvalidHashException;

/**
 * データパッケージ(zip)のダウンロードと展開
 */
public class ZipManager {

	/**
	 * zipをダウンロードし、MD5がハッシュ値と一致すれば新しいフォルダに展開してそのパスを返す。
	 */
	public String downloadUnZip(String url, String hash) throws IOException {
		byte[] data = new XmlRequestManager().sendGet(url, null);
		// equalsIgnoreCase accepts an expected hash in upper or lower case, while md5 always
		// produces lower case. A mismatch throws before anything is written.
		if (!md5(data).equalsIgnoreCase(hash)) {
			throw new InvalidHashException("ハッシュ値が一致しません: " + url);
		}

		// The timestamp gives each extraction its own folder name.
		File dir = new File(AppApplication.getInstance().getFilesDir(), "unzip_" + System.currentTimeMillis());
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because a zip may list a file without separate
				// entries for its directories.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int length;
					// ZipInputStream.read returns only the current entry's bytes and ends at that
					// entry's end.
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				}
			}
		}
		return dir.getAbsolutePath();
	}

	/**
	 * MD5の16進文字列(小文字)
	 */
	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// For a Byte argument, %02x prints negative values as unsigned, so -1 becomes "ff"
				// and 10 becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 must be available on every Java platform, so this catch should not be reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}
}
