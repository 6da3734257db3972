/*
 * Wraps the per-screen map from event type to event list. It keeps the map object it was given,
 * not a copy, and runs matching events against the given fragment. All three trigger overloads go
 * through getEventList, so a type with no entry runs nothing. They differ only in their filter:
 * every event of the type; events whose first behavior's parent view has a given Android id; or
 * events whose timer or scroll name matches the CallBackInfo.
 */
package jp.prilevo.truecreation.contents;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.event.AppEvent;
import jp.prilevo.truecreation.contents.event.MoreEvent;
import jp.prilevo.truecreation.contents.event.TimerEvent;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * 画面のイベント定義を保持し、種別ごとに実行する。
 */
public class EventManager {

	private IFragmentDelegation fragment;
	private HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> eventMap;

	public EventManager(IFragmentDelegation fragment, HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> eventMap) {
		this.fragment = fragment;
		this.eventMap = eventMap;
	}

	public boolean hasEvent() {
		return !eventMap.isEmpty();
	}

	/**
	 * 種別のイベント一覧。無ければ空のリスト。
	 */
	public List<AppEvent> getEventList(EnumConst.EVENT_TYPE type) {
		List<AppEvent> list = eventMap.get(type);
		// The fallback list is not put into the map, so adding to it changes nothing.
		return list == null ? new ArrayList<AppEvent>() : list;
	}

	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
		return eventMap;
	}

	/**
	 * 種別の全イベントを実行する。
	 */
	public void trigger(EnumConst.EVENT_TYPE type) {
		for (AppEvent e : getEventList(type)) {
			e.execute(fragment);
		}
	}

	/**
	 * 指定のView idのコンポーネントが持つイベントを実行する。
	 */
	public void trigger(EnumConst.EVENT_TYPE type, Integer insideId) {
		for (AppEvent e : getEventList(type)) {
			// Events with no behaviors are skipped; otherwise the first behavior's parent view,
			// cast to an Android View, decides the match, so insideId must not be null.
			if (!e.getBehaviors().isEmpty()
					&& insideId.equals(((View) e.getBehaviors().get(0).getParentView()).getId())) {
				e.execute(fragment);
			}
		}
	}

	/**
	 * 実行情報に合うイベントを実行する。タイマーはタイマー名、moreはスクロールビューのidで照合する。
	 */
	public void trigger(EnumConst.EVENT_TYPE type, CallBackInfo info) {
		for (AppEvent e : getEventList(type)) {
			// Only TimerEvent and MoreEvent are filtered, and any other event in the list always
			// runs; e.g. a timer event named t1 runs for info.timer "t1" and is skipped for "t2".
			if (e instanceof TimerEvent && !StringUtil.nullProofEquals(((TimerEvent) e).timer, info.timer)) {
				continue;
			}
			if (e instanceof MoreEvent && !StringUtil.nullProofEquals(((MoreEvent) e).scroll, info.scroll)) {
				continue;
			}
			e.execute(fragment);
		}
	}
}
