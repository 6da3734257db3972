/*
 * Robolectric tests of screen XML events and behaviors. Builder helpers assemble the screen,
 * label, event, behavior and scroll markup, and TestSupport shows each screen. Effects are
 * observed through bind parameters, which take reads and then clears so each assertion sees only
 * new writes. The cases cover touch dispatch under parents and transparency, changed events from
 * editor actions, named timers across the lifecycle, loading dialogs, scroll-end more events, web
 * view loading, text binding and persistence, elapsed-time labels, direct behavior hand-off and
 * activity-result receivers.
 */
package jp.prilevo.truecreation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.activity.FragmentDelegation;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.truecreation.constants.EnumConst.EVENT_TYPE;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.contents.customview.ScrollView;
import jp.prilevo.truecreation.contents.customview.WebView;
import jp.prilevo.truecreation.logic.BindParamManager;

/** Screen events (touch, changed, timer, more, willloadurl), behaviors and activity results. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Events sit after the body as direct children of screen, the shape every test here uses.
	 */
	static String screen(String body, String events) {
		return "<screen><body>" + body + "</body>" + events + "</screen>";
	}

	/**
	 * Each label is 100x30 at x 0 with value a. inner holds its nested events, and y sets its
	 * vertical position.
	 */
	static String label(String id, int y, String inner) {
		return "<label id=\"" + id + "\" x=\"0\" y=\"" + y + "\" width=\"100\" height=\"30\" value=\"a\">" + inner + "</label>";
	}

	/**
	 * Attributes are spliced in raw, so callers pass them already quoted, or pass "" for none.
	 */
	static String ev(String type, String attrs, String behaviors) {
		return "<event type=\"" + type + "\" " + attrs + ">" + behaviors + "</event>";
	}

	/**
	 * Behaviors are self-closing elements nested inside an event.
	 */
	static String bh(String type, String attrs) {
		return "<behavior type=\"" + type + "\" " + attrs + "/>";
	}

	/**
	 * A bind behavior sets holder to value. Tests use it as a marker that a given event ran.
	 */
	static String bind(String holder, String value) {
		return bh("bind", "holder=\"" + holder + "\" value=\"" + value + "\"");
	}

	/**
	 * Five labels 40 apart, at y 0 to 160 and ending at 190, sit inside a 100-high scroll. The
	 * content is taller than the viewport, so the scroll can move.
	 */
	static String scroll(String id, int x) {
		String s = "";
		for (int i = 0; i < 5; i++) s += label(id + i, i * 40, "");
		return "<scroll id=\"" + id + "\" x=\"" + x + "\" y=\"0\" width=\"100\" height=\"100\">" + s + "</scroll>";
	}

	static BindParamManager params() {
		// Every test reads and writes the application's shared manager, which is why take clears
		// each value after reading it.
		return AppApplication.getInstance().getBindParamManager();
	}

	/** The bind parameter's value, which is then cleared. */
	static String take(String name) {
		// An unknown or cleared name expands to "", so an unset marker reads as empty.
		String v = params().replaceBindParams("${" + name + "}");
		// The parameter is reset to "" without persisting, so a later take sees only new writes.
		params().setBindParam(name, "", "False");
		return v;
	}

	static View view(AppFragment f, String id) {
		return (View) f.getComponent(id);
	}

	static void touch(View v, int action) {
		// The event is at (1,1), inside every view here, and is dispatched straight to the view
		// rather than through the window.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock, running every message due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void touchRunsItsOwnEventsUnlessParentTransparent() {
		// Label l at y 100 lies inside box b, which is 200x200, while label m at y 300 lies
		// outside it. Each of the three has its own touchdown marker.
		AppFragment f = TestSupport.showXml(screen("<box id=\"b\" x=\"0\" y=\"0\" width=\"200\" height=\"200\">"
				+ label("l", 100, ev("touchdown", "", bind("t", "down")) + ev("touchup", "", bind("t", "up")))
				+ ev("touchdown", "", bind("u", "box")) + "</box>" + label("m", 300, ev("touchdown", "", bind("v", "m"))), ""));
		touch(view(f, "l"), MotionEvent.ACTION_DOWN);
		assertEquals("down", take("t"));
		// Touching l runs only its own event; the box and m markers stay empty.
		assertEquals("", take("u") + take("v"));
		touch(view(f, "l"), MotionEvent.ACTION_UP);
		assertEquals("up", take("t"));
		touch(view(f, "b"), MotionEvent.ACTION_DOWN);
		assertEquals("box", take("u"));
		// Touching the box runs its own event but not that of its child label.
		assertEquals("", take("t"));
		// a fully transparent parent blocks the label's and its own events; others still work
		view(f, "b").setAlpha(0);
		touch(view(f, "l"), MotionEvent.ACTION_DOWN);
		touch(view(f, "b"), MotionEvent.ACTION_DOWN);
		touch(view(f, "m"), MotionEvent.ACTION_DOWN);
		// l and b stay silent under the transparent box, while m, outside it, still fires.
		assertEquals("", take("t") + take("u"));
		assertEquals("m", take("v"));
	}

	/**
	 * Two labels, each with a changed event that writes its own marker, used to check that an
	 * action fires only the acting label's events.
	 */
	static final String CHANGED = screen(label("l", 0, ev("changed", "", bind("c", "l")))
			+ label("m", 40, ev("changed", "", bind("d", "m"))), "");

	@Test
	public void doneActionRunsThatLabelsChangedEvents() {
		AppFragment f = TestSupport.showXml(CHANGED);
		((TextView) view(f, "l")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("l", take("c"));
		assertEquals("", take("d"));
	}

	@Test
	public void changedOnSearchOrEnterNotShiftEnter() {
		AppFragment f = TestSupport.showXml(CHANGED);
		TextView l = (TextView) view(f, "l");
		TextView.OnEditorActionListener li = shadowOf(l).getOnEditorActionListener();
		// Search and a plain Enter key-down each fire changed.
		li.onEditorAction(l, EditorInfo.IME_ACTION_SEARCH, null);
		assertEquals("l", take("c"));
		li.onEditorAction(l, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("l", take("c"));
		// Shift+Enter, an Enter key-up and Next each leave c empty, so none of them fires changed.
		li.onEditorAction(l, EditorInfo.IME_NULL, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON));
		li.onEditorAction(l, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		li.onEditorAction(l, EditorInfo.IME_ACTION_NEXT, null);
		assertEquals("", take("c"));
	}

	@Test
	public void timerTicksEveryIntervalUntilPauseOrStop() {
		// A bare FragmentActivity hosts an AppFragment given raw XML in SCREEN_XMLDATA, so the
		// test drives the activity lifecycle itself.
		TestSupport.setNavBar();
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		AppFragment f = new AppFragment();
		Bundle args = new Bundle();
		// viewdidload starts the clock timer at a 2-second interval. Timer events fire only for
		// the timer they name, and didbecomeactive stops clock.
		args.putSerializable("SCREEN_XMLDATA", screen("", ev("viewdidload", "", bh("start_timer", "timer=\"clock\" interval=\"2\""))
				+ ev("timer", "timer=\"clock\"", bind("t", "c")) + ev("timer", "timer=\"other\"", bind("o", "o"))
				+ ev("didbecomeactive", "", bh("stop_timer", "timer=\"clock\""))).getBytes(StandardCharsets.UTF_8));
		f.setArguments(args);
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Lets the add commit and the screen load before any time passes.
		idle(0);
		// Ticks land at 2 s and 4 s, so there is one tick by 2 s, none more by 3 s, and another by
		// 4 s.
		idle(2000);
		assertEquals("c", take("t"));
		idle(1000);
		assertEquals("", take("t"));
		idle(1000);
		assertEquals("c", take("t"));
		// The timer named other was never started, so its event never runs.
		assertEquals("", take("o"));
		// No tick arrives during 5 s paused, and one arrives within 2 s after resume.
		c.pause();
		idle(5000);
		assertEquals("", take("t"));
		c.resume();
		idle(2000);
		assertEquals("c", take("t"));
		// Triggering didbecomeactive runs stop_timer, after which 5 s pass without a tick.
		f.trigger(EVENT_TYPE.didbecomeactive);
		idle(5000);
		assertEquals("", take("t"));
	}

	@Test
	public void newScreenDropsTheScheduledTimers() {
		// Showing a second screen must cancel the first screen's 1-second timer, so 3 s pass with
		// no tick.
		TestSupport.showXml(screen("", ev("viewdidload", "", bh("start_timer", "timer=\"clock\" interval=\"1\""))
				+ ev("timer", "timer=\"clock\"", bind("t", "c"))));
		TestSupport.showXml(screen("", ""));
		idle(3000);
		assertEquals("", take("t"));
	}

	@Test
	public void unknownTimerNameOrBadIntervalStartsNoTimer() throws Exception {
		// nope has no timer event on this screen, and other's interval x is not a number, so
		// neither call starts a timer.
		AppFragment f = TestSupport.showXml(screen("", ev("viewwillappear", "", bh("start_timer", "timer=\"nope\" interval=\"1\"")
				+ bh("start_timer", "timer=\"other\" interval=\"x\"")) + ev("timer", "timer=\"other\"", bind("o", "o"))));
		f.trigger(EVENT_TYPE.viewwillappear);
		idle(5000);
		assertEquals("", take("o"));
		// The private delegation field is read by reflection to check that its timer map is null
		// or empty.
		Field d = AppFragment.class.getDeclaredField("delegation");
		d.setAccessible(true);
		Map<String, ?> timers = ((FragmentDelegation) d.get(f)).getTimers();
		assertTrue(timers == null || timers.isEmpty());
	}

	@Test
	public void oneLoadingDialogPerNameUntilStop() {
		// Touchdown on l opens the loading dialog named save, and touchup closes it. m opens a
		// dialog named web.
		AppFragment f = TestSupport.showXml(screen(label("l", 0, ev("touchdown", "", bh("start_loading", "loading=\"save\""))
				+ ev("touchup", "", bh("stop_loading", "loading=\"save\"")))
				+ label("m", 40, ev("touchdown", "", bh("start_loading", "loading=\"web\""))), ""));
		touch(view(f, "l"), MotionEvent.ACTION_DOWN);
		ProgressDialog save = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(save.isShowing());
		// The dialog shows a fixed message and cannot be cancelled.
		assertEquals("処理中です...", shadowOf(save).getMessage().toString());
		assertFalse(shadowOf(save).isCancelable());
		// A second start for the same name while save is showing opens no new dialog.
		touch(view(f, "l"), MotionEvent.ACTION_DOWN);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		touch(view(f, "m"), MotionEvent.ACTION_DOWN);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// A different name opens its own dialog, so two are now shown.
		assertEquals(2, shown.size());
		touch(view(f, "l"), MotionEvent.ACTION_UP);
		// stop_loading closes only the dialog with its name, so web stays open.
		assertFalse(save.isShowing());
		assertTrue(shown.get(1).isShowing());
		// a closed screen closes the dialogs it still shows
		f.getFragmentManager().beginTransaction().remove(f).commit();
		idle(0);
		// The web dialog was never stopped, yet removing the fragment hides it.
		assertFalse(shown.get(1).isShowing());
	}

	@Test
	public void scrollToEndRunsItsMoreEventOncePerArrival() {
		// Three scrolls sit side by side, with more events declared for a and b only.
		AppFragment f = TestSupport.showXml(screen(scroll("a", 0) + scroll("b", 100) + scroll("c", 200),
				ev("more", "scroll=\"a\"", bind("m", "a")) + ev("more", "scroll=\"b\"", bind("n", "b"))));
		View a = view(f, "a"), c = view(f, "c");
		// The maximum scroll offset is content height minus viewport height, 90 if the labels lay
		// out as declared.
		int end = ((ScrollView) a).getChildAt(0).getHeight() - a.getHeight();
		assertTrue(end > 0);
		a.scrollTo(0, end);
		assertEquals("a", take("m"));
		assertEquals("", take("n"));
		// Staying at the end does not repeat the event, but leaving and returning fires it again.
		a.scrollTo(0, end);
		a.scrollTo(0, end - 10); // away from the end
		assertEquals("", take("m"));
		a.scrollTo(0, end);
		assertEquals("a", take("m"));
		c.scrollTo(0, end); // no more event for c
		assertEquals("", take("m") + take("n"));
	}

	@Test
	public void webViewLoadsBoundUrlAndRunsItsWillLoadUrlEvent() {
		params().setBindParam("p", "q", "False");
		// w's url contains ${p}, which expands to q before loading, and v has no url. Two
		// willloadurl events target w and one targets v.
		AppFragment f = TestSupport.showXml(screen("<webview id=\"w\" x=\"0\" y=\"0\" width=\"100\" height=\"100\" url=\"http://h/${p}\"/>"
				+ "<webview id=\"v\" x=\"0\" y=\"100\" width=\"100\" height=\"100\"/>",
				ev("willloadurl", "webview=\"w\"", bind("w", "w")) + ev("willloadurl", "webview=\"v\"", bind("v", "v"))
				+ ev("willloadurl", "webview=\"w\"", bind("x", "x"))));
		WebView w = (WebView) view(f, "w");
		assertEquals("http://h/q", shadowOf(w).getLastLoadedUrl());
		// The client returns false, so the WebView loads the request itself. Both events declared
		// for w have run, while v's has not.
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://h/n"));
		assertEquals("w", take("w"));
		assertEquals("x", take("x"));
		assertEquals("", take("v"));
	}

	@Test
	public void bindAndChangeTextSetParameterAndTargetText() {
		// Touching l binds n to Bob with persist True, then change_text sets m from a template.
		// The unknown ${none} expands to "".
		AppFragment f = TestSupport.showXml(screen(label("l", 0, ev("touchdown", "", bh("bind", "holder=\"n\" value=\"Bob\" persist=\"True\"")
				+ bh("change_text", "target=\"m\" value=\"Hi ${n}${none}\""))) + label("m", 40, ""), ""));
		touch(view(f, "l"), MotionEvent.ACTION_DOWN);
		assertEquals("Hi Bob", ((TextView) view(f, "m")).getText().toString());
		// A new manager built from the application still returns Bob, so persist True stored the
		// value beyond the shared instance.
		assertEquals("Bob", new BindParamManager(RuntimeEnvironment.getApplication()).replaceBindParams("${n}"));
	}

	@Test
	public void bindKeepsOnlyPersistTrueAndReplacesLiterally() {
		params().setBindParam("x", "1", "False");
		params().setBindParam("y", "$1\\", null);
		// y holds $1\, which has special meaning in regex replacement, yet it comes back
		// literally, and the unknown z expands to "".
		assertEquals("[1|$1\\|]", params().replaceBindParams("[${x}|${y}|${z}]"));
		// A fresh manager sees neither x, set with False, nor y, set with null, so only True
		// persists.
		assertEquals("", new BindParamManager(RuntimeEnvironment.getApplication()).replaceBindParams("${x}${y}"));
		// replace passes null through as null.
		assertNull(BindParamManager.replace(null));
	}

	@Test
	public void updateTimeRecomputesElapsedLabel() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// The value is the current Unix time in seconds, so with mode elapsed the label starts
		// near 0.
		AppFragment f = TestSupport.showXml(screen("<label id=\"d\" x=\"0\" y=\"0\" width=\"100\" height=\"30\" type=\"time\" mode=\"elapsed\" value=\""
				+ now + "\"><ge value=\"0\" format=\"S\"/></label>", ev("didbecomeactive", "", bh("update_time", "target=\"d\""))));
		TextView d = (TextView) view(f, "d");
		int first = Integer.parseInt(d.getText().toString()); // elapsed seconds
		assertTrue(first < 5);
		// Keeps triggering didbecomeactive, whose update_time recomputes d, until the real clock
		// moves the count past first.
		TestSupport.waitUntil(() -> {
			f.trigger(EVENT_TYPE.didbecomeactive);
			return Integer.parseInt(d.getText().toString()) > first;
		});
		// Staying below first + 5 shows the value follows real time rather than jumping.
		assertTrue(Integer.parseInt(d.getText().toString()) < first + 5);
	}

	@Test
	public void handOffConsumesTimerAndLoadingOnly() {
		// Two timer events, for clock and for other, each write their own marker.
		AppFragment f = TestSupport.showXml(screen("", ev("timer", "timer=\"clock\"", bind("t", "c"))
				+ ev("timer", "timer=\"other\"", bind("o", "o"))));
		CallBackInfo info = new CallBackInfo();
		info.timer = "clock";
		info.arguments.loadingDialogId = "x";
		// With no behavior type, endBehavior runs the timer events named by info.timer, here clock
		// only.
		f.endBehavior(EVENT_TYPE.timer, null, info);
		assertEquals("c", take("t"));
		assertEquals("", take("o"));
		// With start_loading, it shows a loading dialog and runs no timer events.
		f.endBehavior(EVENT_TYPE.timer, BEHAVIOR_TYPE.start_loading, info);
		assertEquals("", take("t"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// executeBehaviorByFragment returns false for bind and for null, and true for
		// stop_loading, which also closes the dialog.
		assertFalse(f.executeBehaviorByFragment(BEHAVIOR_TYPE.bind, info));
		assertFalse(f.executeBehaviorByFragment(null, info));
		assertTrue(f.executeBehaviorByFragment(BEHAVIOR_TYPE.stop_loading, info));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void activityResultReachesItsReceiverOnce() {
		AppFragment f = TestSupport.showXml(screen("", ""));
		List<Integer> got = new ArrayList<>();
		// The returned id is used as the request code and stays within 16 bits, the range support
		// fragments allow.
		int id = f.registerActivityResultReceiver((code, data) -> got.add(code));
		assertTrue(id >= 0 && id <= 0xFFFF);
		Intent intent = new Intent("PICK");
		// The same request is made twice, but only the first result arrives, so a receiver is
		// dropped after one delivery.
		for (int i = 0; i < 2; i++) {
			f.startActivityForResult(intent, id);
			shadowOf(f.getActivity()).receiveResult(intent, Activity.RESULT_OK, new Intent());
		}
		assertEquals(List.of(Activity.RESULT_OK), got);
	}

	@Test
	public void receiverIdsStayInRangeAndDistinct() {
		AppFragment f = TestSupport.showXml(screen("", ""));
		HashSet<Integer> ids = new HashSet<>();
		// 3000 registrations with no results delivered yield 3000 distinct ids, all within 16
		// bits.
		for (int i = 0; i < 3000; i++) {
			int id = f.registerActivityResultReceiver((code, data) -> { });
			assertTrue(id >= 0 && id <= 0xFFFF);
			ids.add(id);
		}
		assertEquals(3000, ids.size());
	}
}
