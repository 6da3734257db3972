/*
 * Draws every BoxView or NavBarItemView child with child clipping turned off, so that it can paint
 * outside its bounds, and turns clipping back on afterwards; children that are not visible and
 * have no animation are not drawn.
 */
package jp.prilevo.truecreation.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * BoxView と NavBarItemView は子のクリップを無効にして描画する。
 *
 */
public class AppRelativeLayout extends RelativeLayout {

	public AppRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child.getVisibility() != View.VISIBLE && child.getAnimation() == null) {
			return false;
		}
		if ((child instanceof BoxView) || (child instanceof NavBarItemView)) {
			// The finally block turns clipping back on even if drawing throws, so that every other
			// child is still clipped.
			try {
				setClipChildren(false);
				return super.drawChild(canvas, child, drawingTime);
			} finally {
				setClipChildren(true);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
