/*
 * Base behavior that keeps its type, the component that owns its event, and a CallBackInfo filled
 * from attributes. execute hands the type and the info to the fragment's
 * executeBehaviorByFragment. Subclasses such as BindBehavior override execute to act on their own.
 */
package jp.prilevo.truecreation.contents.behavior;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.parser.IAttributeHolder;

/**
 * ビヘイビア。タイマーとローディングはフラグメントが実行する。
 */
public class AppBehavior implements IAttributeHolder {

	private EnumConst.BEHAVIOR_TYPE type;
	/** イベントを持つコンポーネント */
	private ICustomView parentView;
	private CallBackInfo info = new CallBackInfo();

	public AppBehavior(EnumConst.BEHAVIOR_TYPE type, ICustomView parentView) {
		this.type = type;
		this.parentView = parentView;
	}

	public ICustomView getParentView() {
		return parentView;
	}

	public void execute(IFragmentDelegation fragment) {
		// The boolean result of the fragment call is discarded.
		fragment.executeBehaviorByFragment(type, info);
	}

	@Override
	public void setAttribute(String key, String value) {
		// Keys other than timer, interval and loading are ignored; a repeated key overwrites the
		// earlier value.
		if (key.equals("timer")) {
			info.timer = value;
		} else if (key.equals("interval")) {
			info.arguments.interval = value;
		} else if (key.equals("loading")) {
			info.arguments.loadingDialogId = value;
		}
	}
}
