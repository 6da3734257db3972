/*
 * Loads one bitmap in the background and returns it, with the path it came from, in a
 * GetImageResult. The source is either the image cache for a URL or the Android-quality asset. A
 * URL takes priority; the asset name is used only when the URL is null. Failures inside excute are
 * caught and recorded in the result rather than thrown.
 */
package jp.prilevo.truecreation.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.logic.AppParams;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.logic.ImageManager;
import jp.prilevo.truecreation.task.param.GetImageParams;
import jp.prilevo.truecreation.task.result.GetImageResult;
import jp.prilevo.truecreation.utility.FileUtil;
import jp.prilevo.truecreation.utility.StringUtil;
import jp.prilevo.truecreation.utility.ViewUtil;

/**
 * 画像読み込みタスク
 * 
 */
public class GetImageTask extends AppTask {

	/** TODO 実装：プログレスダイアログ */
	ProgressDialog dialog = null;

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param callback
	 */
	public GetImageTask(Context context, IAppCallback callback) {
		super(context, callback);
	}

	//********************************
	// タスク制御群
	//********************************

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(AppResult result) {
		super.onPostExecute(result);
	}

	@Override
	AppResult excute(AppParams param) throws Exception {

		boolean success = false;
		Bitmap bmp = null;
		String cache_path = null;
		Exception th = null;

		try {
			// A parameter of the wrong type throws here and is caught below, giving success false
			// with the exception recorded.
			GetImageParams gip = (GetImageParams) param;
			String url = gip.getUrl();
			String asset = gip.getAsset();

			if (url != null) {
				// URL指定時はキャッシュから読み込む
				cache_path = ImageManager.getInstance().getImgPath(url);
				// When no cache path is known for the URL, bmp stays null yet success is still
				// true.
				if (StringUtil.isNotNull(cache_path)) {
					bmp = ViewUtil.readCacheBitmap(cache_path, gip.getWidth(), gip.getHeight());
				}
			} else {
				bmp = ViewUtil.readAssetBitmap(asset, EnumConst.ASSET_QUALITY.ANDROID);
				cache_path = FileUtil.getAbsoluteAssetsPath(asset, EnumConst.ASSET_QUALITY.ANDROID);
			}

			success = true;
		} catch (Exception e) {
			th = e;
		}

		// The bitmap and path are set even on failure, holding whatever was loaded before the
		// exception.
		GetImageResult result = new GetImageResult(success, th);
		result.setCachePath(cache_path);
		result.setBitmap(bmp);

		return result;
	}
}
