/*
 * Mutable AppParams holder for one image load. The source is a url or an asset name, plus a target
 * width and height. The setters store values as given and check nothing.
 */
package jp.prilevo.truecreation.task.param;

import jp.prilevo.truecreation.logic.AppParams;

/**
 * 画像読み込みパラメータ。URLかアセットのどちらかを指定する。
 */
public class GetImageParams extends AppParams {

	private String url;
	private String asset;
	/**
	 * Width and height stay 0 until a setter is called.
	 */
	private int width;
	private int height;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAsset() {
		return asset;
	}

	public void setAsset(String asset) {
		this.asset = asset;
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
}
