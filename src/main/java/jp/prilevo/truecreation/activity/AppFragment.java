/*
 * Hosts one screen as a support-library Fragment and passes every lifecycle callback and every
 * IFragmentDelegation method to one FragmentDelegation, so the fragment keeps no screen state of
 * its own. The lifecycle overrides other than onCreateView call super first and then the
 * delegation. onCreate gives the delegation this fragment and its activity, and onCreateView gives
 * it the argument bundle. MainActivity creates the fragment and calls executeDidbecomeactiveEvent
 * on restart. Behaviors and views call back through the interface methods: AppBehavior uses
 * executeBehaviorByFragment and ScrollView uses endBehavior.
 */
package jp.prilevo.truecreation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.contents.behavior.IActivityResultReceiver;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.event.AppEvent;

/**
 * 画面を表示するフラグメント。処理は全て FragmentDelegation に委譲する。
 * 引数は CONTENTS_URL(画面XMLのURL)または SCREEN_XMLDATA(取得済みの画面XML)。
 */
public class AppFragment extends Fragment implements IFragmentDelegation {

	/**
	 * Holds all screen logic and state; it is created with the fragment, so each AppFragment gets
	 * its own delegation.
	 */
	private FragmentDelegation delegation = new FragmentDelegation();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate so the delegation knows its fragment and activity before onCreateView
		// and the later callbacks reach it; the fragment is already attached here, so
		// getActivity() returns its host.
		delegation.init(this, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super is not called; the whole view comes from the delegation, which reads the arguments
		// bundle set by the creator, for example CONTENTS_URL from MainActivity.showFirstScreen.
		return delegation.onCreateView(inflater, container, savedInstanceState, getArguments());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delegation.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		delegation.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		delegation.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		delegation.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		delegation.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		delegation.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		delegation.onHiddenChanged(hidden);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, then the delegation gets the same request code, result code and data
		// unchanged.
		delegation.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void executeViewwillappearEvent() {
		delegation.executeViewwillappearEvent();
	}

	@Override
	public void executeViewdidappearEvent() {
		delegation.executeViewdidappearEvent();
	}

	@Override
	public void executeViewwilldisappearEvent() {
		delegation.executeViewwilldisappearEvent();
	}

	@Override
	public void executeViewdiddisappearEvent() {
		delegation.executeViewdiddisappearEvent();
	}

	@Override
	public void executeDidbecomeactiveEvent() {
		// MainActivity.onRestart calls this when the activity comes back after being stopped while
		// this screen is shown.
		delegation.executeDidbecomeactiveEvent();
	}

	@Override
	public void endDrawView() {
		delegation.endDrawView();
	}

	@Override
	@Deprecated
	public void executeViewdidloadEvent() {
		// Deprecated in the interface too, but still forwarded so that existing callers reach the
		// delegation.
		delegation.executeViewdidloadEvent();
	}

	@Override
	public int registerActivityResultReceiver(IActivityResultReceiver receiver) {
		return delegation.registerActivityResultReceiver(receiver);
	}

	@Override
	public void setEventListener() {
		delegation.setEventListener();
	}

	@Override
	public HashSet<Integer> getComponentInsideIdMap() {
		return delegation.getComponentInsideIdMap();
	}

	@Override
	public void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap) {
		delegation.setComponentInsideIdMap(componentInsideIdMap);
	}

	@Override
	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
		return delegation.getEventMap();
	}

	@Override
	public void trigger(EnumConst.EVENT_TYPE eventType) {
		delegation.trigger(eventType);
	}

	@Override
	public void endBehavior(EnumConst.EVENT_TYPE eventType, EnumConst.BEHAVIOR_TYPE currentBehavior,
			CallBackInfo callBackInfo) {
		// ScrollView calls this with the more event type, a null behavior and a CallBackInfo whose
		// scroll field holds its id.
		delegation.endBehavior(eventType, currentBehavior, callBackInfo);
	}

	@Override
	public boolean executeBehaviorByFragment(EnumConst.BEHAVIOR_TYPE behaviorType, CallBackInfo callBackInfo) {
		// AppBehavior.execute reaches the fragment through here with its type and CallBackInfo;
		// the boolean comes straight from the delegation.
		return delegation.executeBehaviorByFragment(behaviorType, callBackInfo);
	}

	@Override
	public void dispose() {
		delegation.dispose();
	}

	@Override
	public ICustomView getRootView() {
		return delegation.getRootView();
	}

	@Override
	public ICustomView getComponent(int uniqueId) {
		return delegation.getComponent(uniqueId);
	}

	@Override
	public void setComponent(int uniqueId, ICustomView view) {
		delegation.setComponent(uniqueId, view);
	}

	@Override
	public void setComponentDic(String name, int uniqueId) {
		delegation.setComponentDic(name, uniqueId);
	}

	@Override
	public ICustomView getComponent(String id) {
		// ChangeTextBehavior and UpdateTimeBehavior use this lookup by string id to find their
		// target component.
		return delegation.getComponent(id);
	}
}
