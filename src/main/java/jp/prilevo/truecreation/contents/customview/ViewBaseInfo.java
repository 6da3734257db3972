/*
 * Holds one component's id, position and size as read from the screen XML, and caches a
 * RelativeLayout.LayoutParams built from them. setAttributes fills every field through the parser
 * and then rebuilds the cache, so after parsing the cache matches the fields. setY, setWidth and
 * setHeight change only the fields; createMetrixOptionCache must run again before the cached
 * params reflect them.
 */
package jp.prilevo.truecreation.contents.customview;

import android.widget.RelativeLayout;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.ContentParser;

/**
 * コンポーネントの id と位置・大きさ(換算後のピクセル。幅・高さは auto, max の値もある)。
 */
public class ViewBaseInfo {

	private String id;
	private int x;
	private int y;
	/**
	 * Width and height start as auto, so an instance whose attributes were never parsed still has
	 * a defined size value.
	 */
	private int width = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue();
	private int height = EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue();
	private int calcWidth;
	private int calcHeight;
	/** レイアウトパラメータのキャッシュ */
	private RelativeLayout.LayoutParams layoutParams;

	public void setAttributes(ContentParser parser) {
		id = parser.getAttribute("id");
		// A missing or unparsable x or y becomes 0; the true flag sends the number through the
		// terminal scaling step.
		x = ContentParser.convertAttributeInteger(parser.getAttribute("x"), 0, true);
		y = ContentParser.convertAttributeInteger(parser.getAttribute("y"), 0, true);
		// Accepts the names auto or max, or a number. A missing or invalid value falls back to
		// auto, which is not scaled.
		width = ContentParser.convertAttributeDimension(parser.getAttribute("width"),
				EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue(), true);
		height = ContentParser.convertAttributeDimension(parser.getAttribute("height"),
				EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue(), true);
		createMetrixOptionCache();
	}

	/**
	 * レイアウトパラメータを作る。max は MATCH_PARENT(-1)、auto は WRAP_CONTENT(-2) と同じ値。
	 */
	public void createMetrixOptionCache() {
		// x and y become the left and top margins, so the position is an offset from the top-left
		// corner of the enclosing RelativeLayout.
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
	}

	public RelativeLayout.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setCalcWidth(int calcWidth) {
		this.calcWidth = calcWidth;
	}

	public void setCalcHeight(int calcHeight) {
		this.calcHeight = calcHeight;
	}
}
