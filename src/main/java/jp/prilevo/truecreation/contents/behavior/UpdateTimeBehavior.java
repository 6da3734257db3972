/*
 * update_time behavior: it keeps the target id from its attributes and, when executed, asks that
 * component, found through the fragment, to refresh its time display.
 */
package jp.prilevo.truecreation.contents.behavior;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.customview.ITimeUpdate;

/**
 * 対象コンポーネントの時間表示を更新する。
 */
public class UpdateTimeBehavior extends AppBehavior {

	private String target;

	public UpdateTimeBehavior(ICustomView parentView) {
		super(EnumConst.BEHAVIOR_TYPE.update_time, parentView);
	}

	/**
	 * The target must resolve to a component that implements ITimeUpdate, or the cast fails.
	 */
	@Override
	public void execute(IFragmentDelegation fragment) {
		((ITimeUpdate) fragment.getComponent(target)).updateTime();
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("target")) {
			this.target = value;
		}
	}
}
