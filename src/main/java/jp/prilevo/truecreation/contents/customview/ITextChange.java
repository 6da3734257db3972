/*
 * Implemented by components that ChangeTextBehavior can target by id.
 */
package jp.prilevo.truecreation.contents.customview;

/**
 * テキストを変更できるコンポーネント
 */
public interface ITextChange {

	void changeText(CharSequence text);
}
