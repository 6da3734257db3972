/*
 * Shared implementation that each custom view forwards to: it keeps the view's base info, logical
 * parent, children, container override and fragment link. Callers must set the parent and fragment
 * before init, because init registers the owner with the fragment. initLayout turns base info into
 * real layout params, adding offsets from non-ViewGroup ancestors. calcMeasureSize resolves fixed
 * and max sizes during measuring. dispose drops the tree and fragment references and marks the
 * view disposed.
 */
package jp.prilevo.truecreation.contents.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;

/**
 * コンポーネント共通処理の委譲先。
 */
public class ViewDelegation {

	/** 大きさ */
	public static class Dimension {
		public int width;
		public int height;

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private View owner;
	private ViewBaseInfo baseInfo = new ViewBaseInfo();
	private ICustomView parentView;
	private List<ICustomView> children = new ArrayList<ICustomView>();
	private IFragmentDelegation fragment;
	private ICustomView containerView;
	private boolean disposed = false;

	public ViewDelegation(View owner) {
		this.owner = owner;
	}

	/**
	 * フラグメントにコンポーネントを登録する。
	 */
	public void init(HashMap<String, String> props) {
		// The fragment must already be set and the owner must already have its Android view id, or
		// this registration fails.
		fragment.setComponent(owner.getId(), (ICustomView) owner);
		// Only components that have an id attribute get a name-to-view-id entry in the fragment.
		if (baseInfo.getId() != null) {
			fragment.setComponentDic(baseInfo.getId(), owner.getId());
		}
	}

	/**
	 * レイアウトパラメータを適用する。コンテナとの間にある論理上の親(ViewGroupでないもの)の位置を加える。
	 */
	public void initLayout() {
		RelativeLayout.LayoutParams cache = baseInfo.getLayoutParams();
		// A null cache means setAttributes never ran, so the view keeps whatever layout params it
		// already has.
		if (cache == null) {
			return;
		}
		int x = baseInfo.getX();
		int y = baseInfo.getY();
		// Logical parents that are not ViewGroups never lay out their children themselves, so
		// their offsets are summed until the first ViewGroup ancestor. Example: a label at x=10
		// under a non-group parent at x=20 under a group gets leftMargin 30.
		for (ICustomView p = parentView; p != null && !(p instanceof ViewGroup); p = p.getParentView()) {
			x += p.getBaseInfo().getX();
			y += p.getBaseInfo().getY();
		}
		// New params are built every time, so the cache keeps only the component's own offsets and
		// repeated calls do not add the parents' offsets twice.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cache.width, cache.height);
		params.leftMargin = x;
		params.topMargin = y;
		owner.setLayoutParams(params);
	}

	/**
	 * 固定またはmaxの大きさ。幅か高さがautoならnull。
	 */
	public Dimension calcMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: width max with a spec size of 300 gives 300. Height auto stays negative, so the
		// method returns null and the caller must measure that case itself.
		int width = measure(baseInfo.getWidth(), widthMeasureSpec);
		int height = measure(baseInfo.getHeight(), heightMeasureSpec);
		if (width < 0 || height < 0) {
			return null;
		}
		return new Dimension(width, height);
	}

	private int measure(int size, int measureSpec) {
		// max becomes the size the parent offered in the spec. Fixed sizes and auto pass through
		// unchanged.
		if (size == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue()) {
			return View.MeasureSpec.getSize(measureSpec);
		}
		return size;
	}

	/**
	 * The child joins the logical tree here but is attached as an Android view to the container,
	 * which may be an ancestor. That container must be a non-null ViewGroup for the cast and the
	 * add to work.
	 */
	public void addChildView(ICustomView child) {
		children.add(child);
		((ViewGroup) getContainerView()).addView((View) child);
	}

	/**
	 * 子ビューを置くコンテナ。指定が無ければ、ViewGroupなら自身、それ以外は親のコンテナ。
	 */
	public ICustomView getContainerView() {
		if (containerView != null) {
			return containerView;
		}
		if (owner instanceof ViewGroup) {
			return (ICustomView) owner;
		}
		// Recurses up the parent chain until an explicit container or a ViewGroup is found. It
		// returns null at the top when neither is found.
		return parentView == null ? null : parentView.getContainerView();
	}

	public void setContainerView(ICustomView containerView) {
		this.containerView = containerView;
	}

	public ViewBaseInfo getBaseInfo() {
		return baseInfo;
	}

	public ICustomView getParentView() {
		return parentView;
	}

	public void setParentView(ICustomView parentView) {
		this.parentView = parentView;
	}

	public List<ICustomView> getChildren() {
		return children;
	}

	public IFragmentDelegation getFragmentDelegation() {
		return fragment;
	}

	public void setFragmentDelegation(IFragmentDelegation fragment) {
		this.fragment = fragment;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * After this, getChildren returns null and the fragment link is gone. The owner and base info
	 * are kept.
	 */
	public void dispose() {
		disposed = true;
		parentView = null;
		children = null;
		fragment = null;
		containerView = null;
	}
}
