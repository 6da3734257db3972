/*
 * Container component built on AppRelativeLayout that hands most ICustomView work to a
 * ViewDelegation. setAttributes must run before init. setAttributes reads the background color,
 * transparent when absent, along with the layout attributes, and init then applies that color
 * before the delegate initializes. NavBarView, NavBarItemView and RootLayoutView extend this
 * class, and ScrollView uses an instance as its inner container.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.parser.ContentParser;

/**
 * 子コンポーネントを置く、背景色のあるコンテナ。
 */
@SuppressLint("ViewConstructor")
public class BoxView extends AppRelativeLayout implements ICustomView {

	/**
	 * ARGB color set by setAttributes; it stays 0, which is fully transparent, until then.
	 */
	private int background;

	/**
	 * Created together with this view; parent, children, base info and container all come through
	 * the delegate.
	 */
	private ViewDelegation _delegate = new ViewDelegation(this);

	public BoxView(Context context) {
		super(context);
	}

	@Override
	public void init(HashMap<String, String> props) {
		setBackgroundColor(background);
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
		// #00000000 is fully transparent and is used when the background attribute is missing.
		this.background = ContentParser.convertAttributeColor(parser.getAttribute("background"),
				"#00000000");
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
