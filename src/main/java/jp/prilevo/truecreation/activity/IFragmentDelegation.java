/*
 * Shared contract between AppFragment and the FragmentDelegation it forwards to, so behaviors,
 * views and EventManager hold an IFragmentDelegation and work the same whichever of the two they
 * get. It mirrors the fragment lifecycle from onViewCreated on, adds screen events named after
 * EVENT_TYPE values, event and behavior dispatch, and a component registry keyed both by integer
 * uniqueId and by string name.
 */
package jp.prilevo.truecreation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.contents.behavior.IActivityResultReceiver;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.event.AppEvent;

/**
 * 画面を表示するフラグメントと、その処理を行う FragmentDelegation の共通インターフェース。
 */
public interface IFragmentDelegation {

	void onViewCreated(View view, Bundle savedInstanceState);

	void onDestroyView();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onHiddenChanged(boolean hidden);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * The execute...Event methods match the EVENT_TYPE values viewwillappear through
	 * didbecomeactive, one method each, plus the deprecated viewdidload.
	 */
	void executeViewwillappearEvent();

	void executeViewdidappearEvent();

	void executeViewwilldisappearEvent();

	void executeViewdiddisappearEvent();

	void executeDidbecomeactiveEvent();

	void endDrawView();

	@Deprecated
	void executeViewdidloadEvent();

	int registerActivityResultReceiver(IActivityResultReceiver receiver);

	void setEventListener();

	HashSet<Integer> getComponentInsideIdMap();

	void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap);

	HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap();

	void trigger(EnumConst.EVENT_TYPE eventType);

	void endBehavior(EnumConst.EVENT_TYPE eventType, EnumConst.BEHAVIOR_TYPE currentBehavior,
			CallBackInfo callBackInfo);

	/**
	 * A behavior hands its type and CallBackInfo to the fragment side here; AppBehavior.execute
	 * ignores the returned boolean.
	 */
	boolean executeBehaviorByFragment(EnumConst.BEHAVIOR_TYPE behaviorType, CallBackInfo callBackInfo);

	void dispose();

	ICustomView getRootView();

	ICustomView getComponent(int uniqueId);

	void setComponent(int uniqueId, ICustomView view);

	void setComponentDic(String name, int uniqueId);

	ICustomView getComponent(String id);
}
