/*
 * Checks screens built from XML, either fetched from a local ContentsServer serving a temporary
 * folder (fromServer) or handed over directly (TestSupport.showXml). It covers progress and error
 * dialogs, point-to-pixel scaling and nesting of views, lifecycle events, component lookup, the
 * per-class field annotation cache, and the parser's attribute conversions. SCREEN hooks each
 * lifecycle event to a bind behavior, so ran(type) can tell whether that event fired. Any server a
 * test starts is stopped after it. The screen qualifiers give a scale of 2.25.
 */
package jp.prilevo.truecreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.activity.MainActivity;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.customview.BodyView;
import jp.prilevo.truecreation.contents.customview.BoxView;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.customview.LabelView;
import jp.prilevo.truecreation.contents.customview.NavBarView;
import jp.prilevo.truecreation.contents.customview.RootLayoutView;
import jp.prilevo.truecreation.contents.customview.ScrollView;
import jp.prilevo.truecreation.contents.customview.WebView;
import jp.prilevo.truecreation.logic.BindParamManager;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.parser.cache.ComponentAnnotationCacheManager;
import jp.prilevo.truecreation.parser.cache.ComponentFieldAnnotaion;
import stubserver.ContentsServer;

/** Screens built from XML, their lifecycle, lookup and the field cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenTest {

	/** Each lifecycle event binds a parameter of its own name. */
	static final String SCREEN = "<screen><navbar><navbaritem x='0' y='0' width='320' height='44'>"
			+ "<label id='nav' x='0' y='0' width='320' height='44' value='Nav'/></navbaritem></navbar>"
			+ "<body background='#FFFFFF'><label id='title' x='10' y='10' width='300' height='20' value='T'/>"
			+ "<box id='panel' x='10' y='40' width='300' height='100' background='#DDEEFF'>"
			+ "<label id='inner' x='20' y='20' width='100' height='20' value='I'/></box>"
			+ "<scroll id='list' x='0' y='150' width='320' height='100'><label id='item' x='0' y='0' width='320' height='300'/></scroll>"
			+ "<webview id='web' x='0' y='260' width='320' height='50'/></body>"
			+ events("viewdidload", "viewwillappear", "viewdidappear", "viewwilldisappear", "viewdiddisappear", "didbecomeactive")
			+ "</screen>";

	/**
	 * Gives each test a fresh root folder for the server to serve.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set only by tests that start a server; tests that only call showXml leave it null, hence the
	 * null check on stop.
	 */
	private ContentsServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static String events(String... types) {
		StringBuilder sb = new StringBuilder();
		for (String type : types) {
			// For example, events("viewdidload") binds holder viewdidload to "ran" when that event
			// fires.
			sb.append("<event type='").append(type).append("'><behavior type='bind' holder='").append(type)
					.append("' value='ran'/></event>");
		}
		return sb.toString();
	}

	static boolean ran(String event) {
		// True only once the matching event has bound its holder to "ran".
		return "ran".equals(BindParamManager.replace("${" + event + "}"));
	}

	private AppFragment fromServer(String name, String xml) throws Exception {
		// With null xml no file is written, so the request for it fails; the retry test relies on
		// this.
		if (xml != null) {
			Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		server = TestSupport.startServer(folder.getRoot());
		Bundle arguments = new Bundle();
		// CONTENTS_URL tells the fragment where to fetch the screen.
		arguments.putString("CONTENTS_URL", server.getUrl() + name);
		return TestSupport.show(arguments);
	}

	private static RelativeLayout.LayoutParams params(AppFragment fragment, String id) {
		return (RelativeLayout.LayoutParams) ((View) fragment.getComponent(id)).getLayoutParams();
	}

	@Test
	public void screenFromServerShowsProgressThenScaledComponents() throws Exception {
		final AppFragment fragment = fromServer("s.xml", SCREEN);
		// Looked up before the content arrives; once the root view exists it must be hidden.
		View progress = fragment.getView().findViewById(R.id.progress_container);
		TestSupport.waitUntil(() -> fragment.getRootView() != null);

		assertEquals(View.GONE, progress.getVisibility());
		RootLayoutView root = (RootLayoutView) fragment.getRootView();
		assertTrue(root.getChildren().get(0) instanceof NavBarView);
		// The navbar's background is #336699, a color that SCREEN itself does not set.
		assertEquals(Color.parseColor("#336699"), ((android.graphics.drawable.ColorDrawable)
				((View) root.getChildren().get(0)).getBackground()).getColor());
		BodyView body = (BodyView) root.getChildren().get(1);
		// The body starts below the 44-point navbar: 44 × 2.25 = 99.
		assertEquals(99, body.getBaseInfo().getY()); // 44 points x 2.25
		// Body children lie in the root, offset by the body; box and scroll children lie inside them.
		assertSame(root, ((View) fragment.getComponent("title")).getParent());
		// x 10 becomes 22.5, rounded to 23. The top margin adds the body's offset of 99, and width
		// 300 becomes 675.
		assertEquals(23, params(fragment, "title").leftMargin);
		assertEquals(99 + 23, params(fragment, "title").topMargin);
		assertEquals(675, params(fragment, "title").width);
		assertSame(fragment.getComponent("panel"), ((View) fragment.getComponent("inner")).getParent());
		// The inner label's y of 20 becomes 45 and is relative to the box, not the root.
		assertEquals(45, params(fragment, "inner").topMargin);
		// The scroll's children sit in its first child, not in the scroll itself.
		assertSame(((ScrollView) fragment.getComponent("list")).getChildAt(0),
				((View) fragment.getComponent("item")).getParent());
		assertTrue(fragment.getComponent("web") instanceof WebView);
		assertTrue(ran("viewdidload"));
	}

	@Test
	public void httpFailureShowsRetryDialogWhoseButtonLoadsAgain() throws Exception {
		final AppFragment fragment = fromServer("late.xml", null);
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message says HTTP communication failed and a retry will follow.
		assertEquals("HTTP通信に失敗しました。リトライします。", shadowOf(dialog).getMessage().toString());

		// The file appears only now, so the retry triggered by the button succeeds, and the server
		// sees the failed request plus the retry.
		Files.write(new File(folder.getRoot(), "late.xml").toPath(), SCREEN.getBytes(StandardCharsets.UTF_8));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> fragment.getRootView() != null);
		assertEquals(2, server.requests.size());
	}

	@Test
	public void badXmlShowsErrorDialogWhoseButtonFinishesTheActivity() throws Exception {
		// The body element is never closed, so parsing fails.
		final AppFragment fragment = fromServer("bad.xml", "<screen><body></screen>");
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Runs what the main looper has queued, so the assertion sees the settled state.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fragment.getRootView());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment.getActivity().isFinishing());
	}

	@Test
	public void prefetchedXmlIsTheViewAtOnce() {
		AppFragment fragment = TestSupport.showXml(SCREEN);
		// A screen given as XML is attached at once, with no progress container.
		assertTrue(((View) fragment.getRootView()).isAttachedToWindow());
		assertNull(fragment.getView().findViewById(R.id.progress_container));
		assertTrue(ran("viewdidload"));
	}

	@Test
	public void lifecycleRunsEventsReleasesResourcesAndDisposesOnce() throws Exception {
		File contents = folder.newFolder("contents");
		File pkg = new File(contents, "package");
		pkg.mkdirs();
		// MainActivity loads index.xml from the served folder, which also needs the package
		// manifest copied from stubs.
		Files.copy(new File("stubs/contents/package/manifest.xml").toPath(), new File(pkg, "manifest.xml").toPath());
		Files.write(new File(contents, "index.xml").toPath(), SCREEN.getBytes(StandardCharsets.UTF_8));
		server = TestSupport.startServer(contents);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		// Waits until the fragment in android.R.id.content exists and has built its root view.
		TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null
				&& ((AppFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getRootView() != null);
		AppFragment fragment = (AppFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		WebView web = (WebView) fragment.getComponent("web");

		// Hiding the fragment runs both disappear events and pauses the web view; the appear
		// events are only expected after it is shown again.
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran("viewwilldisappear") && ran("viewdiddisappear"));
		assertTrue(shadowOf(web).wasOnPauseCalled());
		assertFalse(ran("viewwillappear") || ran("viewdidappear"));
		activity.getSupportFragmentManager().beginTransaction().show(fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran("viewwillappear") && ran("viewdidappear"));
		assertTrue(shadowOf(web).wasOnResumeCalled());

		assertFalse(ran("didbecomeactive"));
		// A full pause, stop, restart, start and resume cycle is what fires didbecomeactive.
		controller.pause().stop().restart().start().resume();
		assertTrue(ran("didbecomeactive"));

		ICustomView title = fragment.getComponent("title");
		// Destroying the activity disposes components, here the label and the web view.
		controller.pause().stop().destroy();
		assertTrue(title.isDisposed() && web.isDisposed());
	}

	@Test
	public void componentLookupByIdAndName() {
		AppFragment fragment = TestSupport.showXml(SCREEN);
		ICustomView title = fragment.getComponent("title");
		assertTrue(title instanceof LabelView);
		// Lookup by Android view id returns the same object as lookup by XML id, and an unknown
		// XML id gives null.
		assertSame(title, fragment.getComponent(((View) title).getId()));
		assertNull(fragment.getComponent("nothing"));
	}

	@Test
	public void fieldCacheParsesDefaultsOncePerClass() {
		ComponentAnnotationCacheManager manager = new ComponentAnnotationCacheManager();
		ComponentAnnotationCacheManager.ComponentFieldAnnotaionCacheManager label = manager.getFieldsCache(LabelView.class);
		// A second request for the same class returns the same cache object.
		assertSame(label, manager.getFieldsCache(LabelView.class));
		assertEquals(10, label.getFields().size());
		assertEquals(14, label.get("size").defaultInt);
		// The default background is white with zero alpha.
		assertEquals(0x00FFFFFF, label.get("bgcolor").defaultInt);
		assertEquals(EnumConst.ATTRIBUTE_WEIGHT.normal, label.get("weight").defaultObject);
		assertEquals(EnumConst.ATTRIBUTE_ALIGN.left, label.get("align").defaultObject);
		ComponentFieldAnnotaion delta = manager.getFieldsCache(
				jp.prilevo.truecreation.contents.customview.MapView.class).get("delta");
		assertEquals(0.02f, delta.defaultFloat, 0);
		assertEquals(EnumConst.TF.False, manager.getFieldsCache(
				jp.prilevo.truecreation.contents.customview.MapView.class).get("noscroll").defaultObject);
	}

	@Test
	public void parserRules() {
		// Children of the unknown element are never built. A label with no size is auto width,
		// width="max" fills the parent, height 7 becomes 15.75 and rounds to 16, and the bad color
		// falls back to black. The box's touchdown behavior records the box as its parent view,
		// and the event type "nosuch" is dropped, leaving one entry in the event map.
		AppFragment fragment = TestSupport.showXml("<screen><body><unknown><label id='hidden'/></unknown>"
				+ "<label id='auto'/><label id='max' width='max' height='7' color='bad'/>"
				+ "<box id='b'><event type='touchdown'><behavior type='bind' holder='x' value='y'/></event>"
				+ "<event type='nosuch'/></box></body></screen>");
		assertNull(fragment.getComponent("hidden"));
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params(fragment, "auto").width);
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params(fragment, "max").width);
		assertEquals(16, params(fragment, "max").height); // 7 points x 2.25, rounded
		assertEquals(Color.BLACK, ((LabelView) fragment.getComponent("max")).getCurrentTextColor());
		assertTrue(fragment.getComponent("b") instanceof BoxView);
		assertSame(fragment.getComponent("b"), fragment.getEventMap().get(EnumConst.EVENT_TYPE.touchdown)
				.get(0).getBehaviors().get(0).getParentView());
		assertEquals(1, fragment.getEventMap().size());

		assertEquals(11, ContentParser.convertAttributeInteger("1.5", 5, true)); // the default is scaled too
		// "4" is scaled to 9 (4 × 2.25); "1.5" is not an integer, so the default 5 is scaled
		// instead, 11.25 giving 11, and with false nothing is scaled.
		assertEquals(9, ContentParser.convertAttributeInteger("4", 5, true));
		assertEquals(4, ContentParser.convertAttributeInteger("4", 5, false));
		// "auto" gives -2, WRAP_CONTENT, while a null value returns the default 3 without scaling
		// it.
		assertEquals(-2, ContentParser.convertAttributeDimension("auto", 0, true));
		assertEquals(3, ContentParser.convertAttributeDimension(null, 3, true));
		// The trailing alpha pair 80 becomes the alpha channel.
		assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33), ContentParser.convertAttributeColor("#11223380", "#000000"));
	}
}
