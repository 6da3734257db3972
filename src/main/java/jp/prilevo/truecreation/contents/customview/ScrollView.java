/*
 * Vertical scroll component that wraps an inner BoxView and forwards ICustomView calls to a
 * ViewDelegation whose container is that BoxView. onScrollChanged tracks whether the bottom of the
 * viewport reaches the bottom of the inner view. When that state is entered, it reports a more
 * event to the fragment, putting this view's id in CallBackInfo.scroll, which EventManager can
 * match against MoreEvent.scroll. A report needs setEnableMore(true) and an attached fragment
 * delegation.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.parser.ContentParser;

/**
 * スクロールビュー。子コンポーネントは内側のBoxViewに置く。
 * 追加読み込みが有効な場合、末尾に到達する度に1回 more イベントを通知する。
 */
@SuppressLint("ViewConstructor")
public class ScrollView extends android.widget.ScrollView implements ICustomView {

	private ViewDelegation _delegate = new ViewDelegation(this);

	/** 子コンポーネントのコンテナ */
	private BoxView inner;
	/** 追加読み込みが有効か */
	private boolean enableMore = false;
	/** 末尾に到達しているか */
	private boolean isArrived = false;

	public ScrollView(Context context) {
		super(context);
		// The inner BoxView fills the width and wraps its content height, so its height is the
		// full scrollable length used in onScrollChanged.
		inner = new BoxView(context);
		addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		_delegate.setContainerView(inner);
	}

	public void setEnableMore(boolean enableMore) {
		this.enableMore = enableMore;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the scroll offset; e.g. offset 1400 with a 600-pixel view and a 2000-pixel inner
		// view gives 2000 >= 2000, so arrived is true.
		boolean arrived = t + getHeight() >= inner.getHeight();
		// Firing only while isArrived is false sends one event per arrival; scrolling away from
		// the end resets it.
		if (enableMore && arrived && !isArrived && _delegate.getFragmentDelegation() != null) {
			CallBackInfo info = new CallBackInfo();
			info.scroll = getBaseInfo().getId();
			_delegate.getFragmentDelegation().endBehavior(EnumConst.EVENT_TYPE.more, null, info);
		}
		// Updated even when more is off or no fragment is set, so turning more on later does not
		// fire at once for a position already at the end.
		isArrived = arrived;
	}

	@Override
	public void init(HashMap<String, String> props) {
		_delegate.init(props);
	}

	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	@Override
	public void setParentView(ICustomView parent) {
		_delegate.setParentView(parent);
	}

	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation fragment) {
		_delegate.setFragmentDelegation(fragment);
	}

	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}

	@Override
	public void ensureResource() {

	}

	@Override
	public void releaseResource() {

	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public void setAttributes(ContentParser parser) {
		getBaseInfo().setAttributes(parser);
	}

	@Override
	public void setContainerView(ICustomView view) {
		_delegate.setContainerView(view);
	}

	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}
}
