/*
 * Contract for components built from screen definitions. It covers attribute setup, layout,
 * parent, child and container links, the owning fragment, and resource handling and disposal.
 * BoxView and ScrollView implement it by forwarding most calls to a ViewDelegation.
 */
package jp.prilevo.truecreation.contents.customview;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.parser.ContentParser;

/**
 * 画面定義から作るコンポーネント
 */
public interface ICustomView {

	void init(HashMap<String, String> props);

	void initLayout();

	ViewBaseInfo getBaseInfo();

	void setParentView(ICustomView parent);

	ICustomView getParentView();

	void addChildView(ICustomView child);

	List<ICustomView> getChildren();

	void setFragmentDelegation(IFragmentDelegation fragment);

	boolean isDisposed();

	void ensureResource();

	void releaseResource();

	void dispose();

	void setAttributes(ContentParser parser);

	void setContainerView(ICustomView view);

	ICustomView getContainerView();
}
