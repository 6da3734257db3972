/*
 * Per-view callback for a tree walk; returning false ends the walk.
 */
package jp.prilevo.truecreation.utility;

/**
 * ビューツリー走査時の処理。false を返すと走査を終了する。
 */
public interface IViewProcessor<T> {

	boolean process(T view, RecursiveContext context);
}
