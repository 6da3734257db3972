/*
 * A background view for a page body. setAttributes reads only the background colour, which
 * defaults to transparent, and sets width and height to the ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT max
 * value. init then applies the colour, passes props to ViewDelegation and lays the view out. When
 * the parent is a RootLayoutView with a NavBarView child, layout first re-lays out that nav bar
 * and moves the body down by the nav bar height, scaled by TerminalInfoCache. Tree, measure and
 * lifecycle calls go to the ViewDelegation.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.cache.AppContextCache;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.ComponentAttribute;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.utility.ColorUtil;
import jp.prilevo.truecreation.utility.StringUtil;

@SuppressLint("ViewConstructor")
public class BodyView extends View implements ICustomView {
	/**
	 * The colour is applied only in init, so setAttributes must run before init for the parsed
	 * colour to show.
	 */
	@ComponentAttribute(type = ComponentAttribute.AttributeType.COLOR, defaultValue = "#00000000", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private int background = 0xffffff;

	private ViewDelegation _delegate = new ViewDelegation(this);

	public BodyView(Context context) {
		super(context);
	}

	@Override
	public void init(HashMap<String, String> props) {
		setBackgroundColor(background);
		_delegate.init(props);
		initLayout();
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction) {
		super.addFocusables(views, direction);
	}

	/**
	 * bodyのY座標を調整
	 */
	private void ajustBodyTop() {
		// Only the first NavBarView child counts. The offset comes from the cached context's
		// navBar.height, parsed as an int and passed through numberRegulator before it becomes the
		// Y value. Any other parent leaves Y unchanged.
		boolean isAjust = false;
		ICustomView parentView = _delegate.getParentView();
		if (parentView instanceof RootLayoutView) {
			for (ICustomView childView : parentView.getChildren()) {
				if (childView instanceof NavBarView) {
					isAjust = true;
					// NavBarの調整
					childView.initLayout();
					break;
				}
			}
			if (isAjust) {
				int toY = StringUtil.parseInt(AppContextCache.getInstance()
						.getContext().navBar.height);
				getBaseInfo().setY(TerminalInfoCache.getInstance().numberRegulator(toY));
			}
		}
	}

	@Override
	public void initLayout() {
		// The Y value in the base info is adjusted before the delegation's layout step runs.
		ajustBodyTop();
		_delegate.initLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewDelegation.Dimension result = _delegate.calcMeasureSize(widthMeasureSpec,
				heightMeasureSpec);
		if (result == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(result.width, result.height);
		}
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
		this.background = ContentParser.convertAttributeColor(
				parser.getAttribute("background"),
				"#00000000");
		getBaseInfo().setWidth(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		getBaseInfo()
				.setHeight(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.max.getValue());
		// Runs after both sizes have been set in the base info.
		getBaseInfo().createMetrixOptionCache();
	}

	@Override
	public void setContainerView(ICustomView view) {
		_delegate.setContainerView(view);
	}

	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}

	public void setBackgroundToHoverDefault() {
		// Changes only the field; the colour reaches the view the next time init applies it.
		this.background = ColorUtil.parseColor("#000000CC");
	}
}
