/*
 * AppResult for an image load. The success flag and throwable go to the superclass, while the
 * cache path and bitmap are filled in later by setters and stay null otherwise.
 */
package jp.prilevo.truecreation.task.result;

import android.graphics.Bitmap;

import jp.prilevo.truecreation.logic.AppResult;

/**
 * 画像読み込み結果
 */
public class GetImageResult extends AppResult {

	private String cachePath;
	private Bitmap bitmap;

	public GetImageResult(boolean success, Throwable th) {
		super(success, th);
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
