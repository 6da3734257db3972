/*
 * Base event: an ordered list of behaviors that execute runs in sequence against a fragment. The
 * parser fills the list through getBehaviors. Subclasses override setAttribute to capture their
 * own key.
 */
package jp.prilevo.truecreation.contents.event;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.contents.behavior.AppBehavior;
import jp.prilevo.truecreation.parser.IAttributeHolder;

/**
 * イベント。保持するビヘイビアを順に実行する。
 */
public class AppEvent implements IAttributeHolder {

	private List<AppBehavior> behaviors = new ArrayList<AppBehavior>();

	/**
	 * Returns the live list, so additions made by the parser change what execute runs.
	 */
	public List<AppBehavior> getBehaviors() {
		return behaviors;
	}

	public void execute(IFragmentDelegation fragment) {
		for (AppBehavior behavior : behaviors) {
			behavior.execute(fragment);
		}
	}

	/**
	 * The base event keeps no attributes.
	 */
	@Override
	public void setAttribute(String key, String value) {
	}
}
