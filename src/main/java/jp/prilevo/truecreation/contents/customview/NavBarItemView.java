/*
 * BoxView subclass with no changes of its own, which gives nav bar items a separate type.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * ナビゲーションバー内のコンテナ。
 */
@SuppressLint("ViewConstructor")
public class NavBarItemView extends BoxView {

	public NavBarItemView(Context context) {
		super(context);
	}
}
