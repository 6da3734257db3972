/*
 * Navigation bar container whose width, height and background come from the AppContext in
 * AppContextCache, not from its own attributes.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;

import jp.prilevo.truecreation.cache.AppContextCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.datacontainer.appcontext.NavBar;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * ナビゲーションバー。高さと背景色はデータパッケージの AppContext から取る。
 */
@SuppressLint("ViewConstructor")
public class NavBarView extends BoxView {

	public NavBarView(Context context) {
		super(context);
	}

	@Override
	public void initLayout() {
		// navBar must be present in the AppContext, including the empty one returned when no file
		// is saved, or the calls below fail.
		NavBar navBar = AppContextCache.getInstance().getContext().navBar;
		getBaseInfo().setWidth(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		getBaseInfo().setHeight(StringUtil.parseInt(navBar.getHeight()));
		// Called after both width (max, -1) and height are set, and before super.initLayout, so
		// the delegate sees the new sizes.
		getBaseInfo().createMetrixOptionCache();
		// Replaces any background color applied earlier with the AppContext color; transparent
		// when that color is absent.
		setBackgroundColor(ContentParser.convertAttributeColor(navBar.background, "#00000000"));
		super.initLayout();
	}
}
