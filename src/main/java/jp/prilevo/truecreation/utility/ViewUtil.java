/*
 * View helpers. There is a dialog with one OK button, and a depth-first pre-order walk over
 * ICustomView trees that stops as soon as a processor returns false. getTargetView is built on
 * that walk. Bitmaps load either from a cache path, downscaled to fit, or from an asset under the
 * contents folder. One RecursiveContext is shared by every visit in a walk, and its depth is
 * overwritten before each callback.
 */
package jp.prilevo.truecreation.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.List;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.customview.ICustomView;

/**
 * ビュー関連ユーティリティ
 */
public class ViewUtil {

	/**
	 * OKボタンだけのキャンセルできないダイアログを表示する。
	 */
	public static void showSimpleDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
		// With cancelable false, back presses and outside taps can't dismiss the dialog. Only OK
		// closes it, which also calls listener.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setCancelable(false)
				.show();
	}

	/**
	 * ルートから深さ優先でビューを処理する。process が false を返した時点で終了する。
	 */
	public static void componentProcess(ICustomView root, IViewProcessor<ICustomView> processor) {
		// A null root makes the walk a no-op, so getTargetView then returns null.
		if (root == null) {
			return;
		}
		process(root, processor, new RecursiveContext(), 0);
	}

	private static boolean process(ICustomView view, IViewProcessor<ICustomView> processor,
			RecursiveContext context, int depth) {
		// The shared context is overwritten on every visit, so a processor must read the depth
		// during its own call.
		context.setDepth(depth);
		if (!processor.process(view, context)) {
			return false;
		}
		List<ICustomView> children = view.getChildren();
		if (children != null) {
			for (ICustomView child : children) {
				// A false from any descendant propagates straight up, so no later sibling or
				// ancestor sibling is visited.
				if (!process(child, processor, context, depth + 1)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * id属性が一致するビューを取得する。無ければnull。
	 */
	public static View getTargetView(ICustomView root, final String id) {
		// A one-element array lets the anonymous processor hand the match out, because captured
		// locals must be final.
		final View[] found = new View[1];
		componentProcess(root, new IViewProcessor<ICustomView>() {
			@Override
			public boolean process(ICustomView view, RecursiveContext context) {
				if (StringUtil.nullProofEquals(view.getBaseInfo().getId(), id)) {
					// The first match in pre-order wins. The cast requires each matched
					// ICustomView to be an Android View. A null id matches a view whose id is also
					// null.
					found[0] = (View) view;
					return false;
				}
				return true;
			}
		});
		return found[0];
	}

	/**
	 * キャッシュ画像を読み込み、幅・高さに収まるよう縮小する(0は制限なし)。
	 */
	public static Bitmap readCacheBitmap(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		float scale = 1;
		if (width > 0) {
			// Example: for a 400x200 image with width 100 and height 100, the scale is min(1,
			// 0.25, 0.5) = 0.25, giving 100x50. Because scale starts at 1, images are never
			// enlarged.
			scale = Math.min(scale, (float) width / bitmap.getWidth());
		}
		if (height > 0) {
			scale = Math.min(scale, (float) height / bitmap.getHeight());
		}
		if (scale < 1) {
			// Math.max keeps each side at least 1 pixel after rounding, such as 1000x2 scaled by
			// 0.1.
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * コンテンツフォルダのアセット画像を読み込む。
	 */
	public static Bitmap readAssetBitmap(String asset, EnumConst.ASSET_QUALITY quality) {
		return BitmapFactory.decodeFile(FileUtil.getAbsoluteAssetsPath(asset, quality));
	}
}
