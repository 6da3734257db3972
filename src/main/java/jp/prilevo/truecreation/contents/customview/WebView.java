/*
 * Web view component that joins the component tree through a ViewDelegation and loads its url
 * attribute when it is initialized. Most ICustomView methods forward to the delegate. The resource
 * hooks map to WebView onResume and onPause. setAttributes stores the url through setAttribute and
 * then fills the base info; init later loads that url after bind-parameter substitution, so
 * attributes must be parsed before init.
 */
package jp.prilevo.truecreation.contents.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.contents.event.WillLoadUrlEvent;
import jp.prilevo.truecreation.logic.BindParamManager;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.parser.IAttributeHolder;

/**
 * Webビュー。url属性(バインドパラメータ置換後)を読み込む。
 */
@SuppressLint("ViewConstructor")
public class WebView extends android.webkit.WebView implements ICustomView, IAttributeHolder {

	/**
	 * The delegate holds the tree and layout state; it receives this view so it can register it
	 * with the fragment and set its layout params.
	 */
	private ViewDelegation _delegate = new ViewDelegation(this);

	private String url;

	/** ページ読み込み前イベント(追加順) */
	private final List<WillLoadUrlEvent> willLoadUrlEvents = new ArrayList<WillLoadUrlEvent>();

	public WebView(Context context) {
		super(context);
	}

	/**
	 * ページ読み込み前に追加された全イベントのビヘイビアを順に実行し、そのまま読み込ませる。
	 */
	public void addWillLoadUrlEvent(WillLoadUrlEvent event, final IFragmentDelegation fragment) {
		// Each call installs a new client, but every client reads the same shared list, so all
		// events added so far run on each navigation, in the order they were added.
		willLoadUrlEvents.add(event);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				for (WillLoadUrlEvent e : willLoadUrlEvents) {
					e.execute(fragment);
				}
				// Returning false lets the WebView load the URL itself after the behaviors have
				// run.
				return false;
			}
		});
	}

	@Override
	public void init(HashMap<String, String> props) {
		_delegate.init(props);
		// Without a url attribute nothing is loaded. Bind values are read at this moment, so
		// values bound later do not change this load.
		if (url != null) {
			loadUrl(BindParamManager.replace(url));
		}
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
		// Resuming and pausing the WebView restart and stop its page processing, following the
		// component's resource lifecycle.
		onResume();
	}

	@Override
	public void releaseResource() {
		onPause();
	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public void setAttributes(ContentParser parser) {
		// Only url is taken here; position and size attributes go to the base info.
		parser.setAttributes(this, "url");
		getBaseInfo().setAttributes(parser);
	}

	@Override
	public void setAttribute(String key, String value) {
		// Other keys are ignored.
		if (key.equals("url")) {
			this.url = value;
		}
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
