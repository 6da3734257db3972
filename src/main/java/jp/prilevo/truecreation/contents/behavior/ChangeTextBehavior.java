/*
 * change_text behavior: when executed, it finds the component named by target through the fragment
 * and sets that component's text to value after BindParamManager.replace.
 */
package jp.prilevo.truecreation.contents.behavior;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.customview.ITextChange;
import jp.prilevo.truecreation.logic.BindParamManager;

/**
 * 対象コンポーネントのテキストを変更する。
 */
public class ChangeTextBehavior extends AppBehavior {

	private String target;
	private String value;

	public ChangeTextBehavior(ICustomView parentView) {
		super(EnumConst.BEHAVIOR_TYPE.change_text, parentView);
	}

	/**
	 * The target must exist and implement ITextChange, or the cast fails; value goes through
	 * BindParamManager.replace each time the behavior runs, not once at setup.
	 */
	@Override
	public void execute(IFragmentDelegation fragment) {
		((ITextChange) fragment.getComponent(target)).changeText(BindParamManager.replace(value));
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("target")) {
			this.target = value;
		} else if (key.equals("value")) {
			this.value = value;
		}
	}
}
