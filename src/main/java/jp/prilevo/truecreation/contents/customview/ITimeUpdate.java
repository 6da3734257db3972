/*
 * Implemented by components that UpdateTimeBehavior can target by id.
 */
package jp.prilevo.truecreation.contents.customview;

/**
 * 時間表示を更新できるコンポーネント
 */
public interface ITimeUpdate {

	void updateTime();
}
