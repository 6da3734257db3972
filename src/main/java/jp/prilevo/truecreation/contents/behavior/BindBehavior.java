/*
 * bind behavior: it keeps holder, value and persist from its attributes and, when executed, passes
 * them as strings to the application's BindParamManager.
 */
package jp.prilevo.truecreation.contents.behavior;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.customview.ICustomView;

/**
 * バインドパラメータを設定する。
 */
public class BindBehavior extends AppBehavior {

	private String holder;
	private String value;
	private String persist;

	public BindBehavior(ICustomView parentView) {
		super(EnumConst.BEHAVIOR_TYPE.bind, parentView);
	}

	@Override
	public void execute(IFragmentDelegation fragment) {
		// An attribute that was never set reaches setBindParam as null.
		AppApplication.getInstance().getBindParamManager().setBindParam(holder, value, persist);
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("holder")) {
			this.holder = value;
		} else if (key.equals("value")) {
			this.value = value;
		} else if (key.equals("persist")) {
			this.persist = value;
		}
	}
}
