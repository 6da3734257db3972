/*
 * Screen root: setAttributes ignores the parsed attributes and sets both width and height to max
 * (-1).
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.ContentParser;

/**
 * 画面(screen)のルート。画面全体の大きさで、親もレイアウトパラメータも持たない。
 */
@SuppressLint("ViewConstructor")
public class RootLayoutView extends BoxView {

	public RootLayoutView(Context context) {
		super(context);
	}

	@Override
	public void setAttributes(ContentParser parser) {
		// BoxView.setAttributes is not called, so background stays 0 (transparent) and no other
		// attribute reaches the base info.
		getBaseInfo().setWidth(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		getBaseInfo().setHeight(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
	}
}
