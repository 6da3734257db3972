/*
 * Depth of the view currently visited in a tree walk; only this package can set it.
 */
package jp.prilevo.truecreation.utility;

/**
 * ビューツリー走査の状態(現在のビューの深さ、ルートが0)。
 */
public class RecursiveContext {

	private int depth;

	public int getDepth() {
		return depth;
	}

	void setDepth(int depth) {
		this.depth = depth;
	}
}
