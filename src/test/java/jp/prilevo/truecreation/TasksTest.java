/*
 * These tests run each background task against the stub contents server and check what it leaves
 * behind. Each task gets a Cb, and Cb.await pumps the main looper until a success or failure
 * callback stores a result. The checks then read that result, the server's request log, the task's
 * ProgressDialog, or files in the contents and cache folders. start() is called only by the tests
 * that need the server, and stopServer stops it after each test. The behavior-task, data-holder
 * and parser tests run without it.
 */
package jp.prilevo.truecreation;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import jp.prilevo.truecreation.cache.AppContextCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.behavior.IBehaviorTask;
import jp.prilevo.truecreation.datacontainer.appcontext.*;
import jp.prilevo.truecreation.datacontainer.versioninfo.*;
import jp.prilevo.truecreation.exception.*;
import jp.prilevo.truecreation.logic.*;
import jp.prilevo.truecreation.parser.*;
import jp.prilevo.truecreation.task.*;
import jp.prilevo.truecreation.task.param.*;
import jp.prilevo.truecreation.task.result.*;
import jp.prilevo.truecreation.utility.FileUtil;
import stubserver.ContentsServer;

/** Version check, data package, images and background behavior tasks; the app context data. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * This path serves both as a URL path on the server and as a file under stubs/contents, so the
	 * same string builds the request and the copied asset.
	 */
	private static final String LOGO = "package/assets/android/logo.png";

	/**
	 * It stays null in tests that never call start(), which is why stopServer checks it.
	 */
	private ContentsServer server;

	/** Records how a task ends and, as a behavior task, the order of its steps and their threads. */
	static class Cb implements IBehaviorTask {
		/**
		 * The list is synchronized because executeTask logs from a worker thread while the
		 * callbacks and the test read it on the main thread.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<>());
		/**
		 * A non-null result is the signal await waits on; only successCallback and failureCallback
		 * set it.
		 */
		AppResult result;
		boolean failed;
		/**
		 * When it is set, executeTask throws it, so a test can check that the same object arrives
		 * as the failure result's getTh.
		 */
		RuntimeException boom;

		private void log(String step) {
			// A thread without a looper has a null myLooper, which is not the main one, so every
			// thread other than main is tagged "@worker".
			log.add(step + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
		}

		public void executeTask() {
			log("execute");
			if (boom != null) {
				throw boom;
			}
		}

		public void postExecuteTask(AppResult r) {
			log("post");
		}

		public void successCallback(AppResult r) {
			log("success");
			result = r;
		}

		public void failureCallback(AppResult r) {
			log("failure");
			result = r;
			failed = true;
		}

		Cb await() throws Exception {
			// waitUntil idles the main looper on each pass, so the callbacks posted to main run on
			// the test thread; it fails after 10 s.
			TestSupport.waitUntil(() -> result != null);
			return this;
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void start() throws Exception {
		server = TestSupport.startServer(new File("stubs/contents"));
	}

	private Activity activity() {
		// A plain Activity run through its full lifecycle, used as the task's context and as the
		// host for its progress dialog.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs a ManifestTask; checks its dialog was closed at the given progress. */
	private Cb manifest(ManifestParam param, int progress) throws Exception {
		Cb cb = new Cb();
		new ManifestTask(activity(), cb).execute(param);
		cb.await();
		// The newest dialog shown is taken to be the task's ProgressDialog. It must be dismissed
		// by now, with its progress stopped at the expected value: 100 after a full setup, 20
		// after a hash or download failure.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertEquals(progress, dialog.getProgress());
		// The result carries the very Info object from the param, on failure as well as on
		// success.
		assertSame(param.getInfo(), ((ManifestTaskResult) cb.result).getInfo());
		return cb;
	}

	private GetImageResult image(String url, String asset, int width) throws Exception {
		GetImageParams p = new GetImageParams();
		p.setUrl(url);
		p.setAsset(asset);
		p.setWidth(width);
		Cb cb = new Cb();
		new GetImageTask(activity(), cb).execute(p);
		// A failed image task fails the test here. Missing images still count as a success, with a
		// null bitmap.
		assertFalse(cb.await().failed);
		return (GetImageResult) cb.result;
	}

	@Test
	public void versionCheckAsksServerAndParsesReply() throws Exception {
		start();
		VersionCheckParams p = new VersionCheckParams();
		p.setUuid("u-1");
		p.setAppVersion("1.0");
		p.setDataVersion("0");
		Cb cb = new Cb();
		new VersionCheckTask(activity(), cb).execute(p);
		assertFalse(cb.await().failed);
		// The first recorded request is the version check's GET, with its query string kept raw.
		String req = server.requests.get(0);
		assertTrue(req, req.startsWith("/check_version.xml?"));
		// substring(19) drops "/check_version.xml?", which is 19 characters. The pairs are
		// compared as sets so their order does not matter.
		assertEquals(new TreeSet<>(asList("app_version=1.0", "data_version=0", "uuid=u-1")),
				new TreeSet<>(asList(req.substring(19).split("&"))));

		VersionInfo v = new VersionInfoParser(((HttpAccessResult) cb.result).getData()).loadVersionInfo();
		Info i = v.info;
		String url = server.getUrl();
		// The app version and uiid echo the request's app_version and uuid. The data version "3"
		// is the version attribute of the app element in the stub package's manifest, and
		// "stub-sender" is fixed by the server.
		assertEquals(asList("0", "OK", "1.0", "3", url + "data.zip", url + "appstore", "u-1", "stub-sender"),
				asList(v.result.code, v.result.msg, i.versions.app, i.versions.data, i.downloadUrl.text,
						i.appStoreUrl, i.uiid, i.senderId));
		// The hash is the server's 32-digit lowercase hex MD5 of the zip it built when it started.
		assertTrue(i.downloadUrl.hash.matches("[0-9a-f]{32}"));
	}

	@Test
	public void versionCheckWithServerDownFails() throws Exception {
		// Starting and then stopping leaves server_url pointing at a closed local port, so the
		// request cannot connect.
		TestSupport.startServer(new File("stubs/contents")).stop();
		Cb cb = new Cb();
		new VersionCheckTask(activity(), cb).execute(new VersionCheckParams());
		assertTrue(cb.await().failed);
		assertFalse(cb.result.isSuccess());
		assertTrue(cb.result.getTh() instanceof HttpAccessFailedException);
	}

	@Test
	public void manifestTaskSetsUpContentsAndAppContext() throws Exception {
		start();
		// the version check's info, as the app hands it on
		Info info = new VersionInfoParser(new XmlRequestManager().sendGet(server.getUrl() + "check_version.xml", null))
				.loadVersionInfo().info;
		// The download URL and hash come from a real version check, so the hash matches data.zip
		// and the setup runs to 100.
		Cb cb = manifest(new ManifestParam(info.downloadUrl.text, info.downloadUrl.hash, info), 100);
		assertFalse(cb.failed);
		assertTrue(cb.result.isSuccess());
		// Zip entries are relative to the package folder, so package/manifest.xml is unpacked as
		// manifest.xml in the contents folder.
		File contents = FileUtil.getContentsDir();
		assertTrue(new File(contents, "manifest.xml").isFile());
		assertTrue(new File(contents, "assets/android/logo.png").isFile());

		AppContext context = AppContextCache.getInstance().getContext();
		// a restart: a new cache reads the stored copy
		AppContext restored = new AppContextCache().getContext();
		// A separate AppContextCache gives a different object with the same values, which shows
		// the context was read back from its stored copy.
		assertNotSame(context, restored);
		for (AppContext c : asList(context, restored)) {
			// These are raw field values, not the scaled getters.
			assertEquals(asList("3", "44", "#336699"), asList(c.version, c.navBar.height, c.navBar.background));
		}
	}

	@Test
	public void manifestTaskFailuresCarryInfo() throws Exception {
		start();
		Info info = new Info();
		// This hash is well formed but wrong, so the task fails with InvalidHashException at
		// progress 20 and leaves no contents folder.
		Cb cb = manifest(new ManifestParam(server.getUrl() + "data.zip", "0123456789abcdef0123456789abcdef", info), 20);
		assertTrue(cb.failed);
		assertFalse(cb.result.isSuccess());
		assertTrue(cb.result.getTh() instanceof InvalidHashException);
		assertFalse(FileUtil.getContentsDir().exists());

		// The server answers 404 for missing.zip, so the download fails before any hash check;
		// that is why an empty hash is enough.
		cb = manifest(new ManifestParam(server.getUrl() + "missing.zip", "", info), 20);
		assertTrue(cb.failed);
		assertTrue(cb.result.getTh() instanceof HttpAccessFailedException);
	}

	@Test
	public void imagesFromUrlCachedOnceAndFromAssets() throws Exception {
		start();
		String url = server.getUrl() + LOGO;
		// Width 16 scales the 32-pixel logo down to 16x16.
		GetImageResult r = image(url, null, 16);
		Bitmap b = r.getBitmap();
		assertEquals(asList(16, 16), asList(b.getWidth(), b.getHeight()));
		File cached = new File(r.getCachePath());
		assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), cached.getParentFile());
		// second time from the cache, full size
		r = image(url, null, 0);
		// The second request for the same URL gets the same cached file, and width 0 keeps the
		// full 32 pixels. Only one logo request reaching the server shows the cache was used.
		assertEquals(cached.getPath(), r.getCachePath());
		assertEquals(32, r.getBitmap().getWidth());
		assertEquals(1, server.requests.stream().filter(("/" + LOGO)::equals).count());

		// The logo is copied to where FileUtil resolves an ANDROID-quality asset named logo.png.
		File asset = new File(FileUtil.getAbsoluteAssetsPath("logo.png", EnumConst.ASSET_QUALITY.ANDROID));
		asset.getParentFile().mkdirs();
		Files.copy(new File("stubs/contents/" + LOGO).toPath(), asset.toPath());
		r = image(null, "logo.png", 0);
		// When an asset loads, its own file is reported as the cache path.
		assertEquals(asset.getPath(), r.getCachePath());
		assertEquals(32, r.getBitmap().getHeight());
	}

	/** Native graphics: legacy ones would decode a missing file into a stand-in bitmap. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void missingImagesGiveNoBitmap() throws Exception {
		start();
		// A missing asset still ends in success, only without a bitmap.
		assertNull(image(null, "none.png", 0).getBitmap());
		GetImageResult r = image(server.getUrl() + "none.png", null, 0);
		// A 404 for the image URL gives neither a bitmap nor a cached file.
		assertNull(r.getBitmap());
		assertNull(r.getCachePath());
	}

	@Test
	public void behaviorTaskRunsOffMainThenCallsBack() throws Exception {
		Cb cb = new Cb();
		new BehaviorTask(RuntimeEnvironment.getApplication(), cb).execute();
		// Each log entry is a step and its thread, in the order they ran.
		assertEquals(asList("execute@worker", "post@main", "success@main"), cb.await().log);
	}

	@Test
	public void behaviorTaskThrowReachesFailure() throws Exception {
		Cb cb = new Cb();
		cb.boom = new IllegalStateException("boom");
		new BehaviorTask(RuntimeEnvironment.getApplication(), cb).execute();
		// postExecuteTask runs before the callback even when executeTask throws, and the thrown
		// object itself becomes getTh.
		assertEquals(asList("execute@worker", "post@main", "failure@main"), cb.await().log);
		assertSame(cb.boom, cb.result.getTh());
	}

	/** The holders keep what a parser's setAttribute calls give; getters scale (x2.25 here). */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void appContextDataKeepsAttributes() {
		AppContext app = new AppContext();
		NavBar nav = new NavBar();
		TabBar bar = new TabBar();
		Tab tab = new Tab();
		Caption cap = new Caption();
		Icons icons = new Icons();
		Badge badge = new Badge();
		Img img = new Img();
		// This is read before any x attribute is set, so it is the default "0".
		String iconX = icons.getX();
		set(app, "version=3", "other=x");
		set(nav, "height=44", "background=#369");
		set(bar, "init=i", "background=b", "row_height=50", "width=w", "style=s");
		set(tab, "id=t1", "background=#111", "background_selected=#222");
		set(cap, "size=12", "weight=bold", "x=10", "color=#333");
		set(icons, "x=4");
		set(badge, "background=#444", "size=10", "font=f", "weight=bold", "color=#555");
		set(img, "state=selected", "asset=tab.png");
		Asset asset = new Asset();
		asset.width = "20";
		asset.height = "big";
		// The scaled values at x2.25: height 44 becomes 99, row_height 50 becomes 112.5 and shows
		// as "113", caption size 12 becomes 27, x 10 becomes 22.5 and shows as "23", icons x 4
		// becomes 9, asset width 20 becomes 45, and height "big" is not a number and gives 0.
		// Caption weight and img state become enum values, while badge weight stays the string
		// "bold"; the unknown "other" attribute is simply dropped.
		assertEquals(asList("3", "99", "#369", "i", "b", "113", "w", "s", "t1", "#111", "#222", "27", "23", "#333",
				EnumConst.ATTRIBUTE_WEIGHT.bold, "0", "9", "#444", "10", "f", "bold", "#555",
				EnumConst.ATTRIBUTE_STATE.selected, "tab.png", 45, 0),
				asList(app.version, nav.getHeight(), nav.background, bar.init, bar.background, bar.getHeight(),
						bar.width, bar.style, tab.id, tab.background, tab.backgroundSelected, cap.getSize(), cap.getX(),
						cap.color, cap.weight, iconX, icons.getX(), badge.background, badge.size, badge.font,
						badge.weight, badge.color, img.state, img.asset, asset.getWidth(), asset.getHeight()));

		Tabs tabs = new Tabs();
		tabs.tabs = asList(new Tab(), tab);
		assertSame(tab, tabs.findById("t1"));
		// An unknown id gives a non-null Tab whose id is null, not null itself.
		assertNull(tabs.findById("t9").id);
	}

	private static void set(IAttributeHolder holder, String... pairs) {
		for (String pair : pairs) {
			// A limit of 2 keeps any further '=' in the value. A pair with no '=' would give a
			// one-element array and fail at kv[1].
			String[] kv = pair.split("=", 2);
			holder.setAttribute(kv[0], kv[1]);
		}
	}

	@Test
	public void parsersSkipUnknownAndDeeperElements() {
		// waitTags(depth, tags) returns the 1-based index of the next listed tag at that depth, or
		// 0 once the enclosing element ends. getText joins the current element's own text and
		// skips nested elements, so <a> gives "one" plus " two".
		AppXmlParser p = new AppXmlParser("<r><a>one<b>skip</b> two</a><x><a>deep</a></x><g><z/></g><e></e><a/></r>"
				.getBytes());
		String[] tags = { "a", "g", "e" };
		assertEquals(1, p.waitTags(1, new String[] { "r" }));
		assertEquals(1, p.waitTags(2, tags));
		assertEquals("one two", p.getText());
		assertEquals(2, p.waitTags(2, tags)); // past <x> and its deeper <a>
		assertEquals(0, p.waitTags(3, new String[] { "q" })); // </g> ends it
		// Empty elements, <e></e> and <a/>, still match and give "" as their text.
		assertEquals(3, p.waitTags(2, tags));
		assertEquals("", p.getText());
		assertEquals(1, p.waitTags(2, tags));
		assertEquals("", p.getText());
		// </r> ends depth 2 and gives 0, and a further call past the end of the document gives 0
		// again.
		assertEquals(0, p.waitTags(2, tags));
		assertEquals(0, p.waitTags(2, tags));

		// The result nested inside extra, with its code 9, is skipped, and so are the unknown
		// note, beta and mirror elements. The hash comes from download_url's attribute and the URL
		// from its text.
		VersionInfo v = new VersionInfoParser(("<?xml version=\"1.0\"?><version_info><extra><result><code>9</code>"
				+ "</result></extra><result><note>n</note><code>0</code><msg>OK</msg></result><info><versions><beta>9</beta>"
				+ "<app>1.0</app><data>3</data></versions><mirror>m</mirror><download_url hash=\"H\">u</download_url>"
				+ "<uiid>id</uiid></info></version_info>").getBytes()).loadVersionInfo();
		assertEquals(asList("0", "OK", "1.0", "3", "H", "u", "id"), asList(v.result.code, v.result.msg,
				v.info.versions.app, v.info.versions.data, v.info.downloadUrl.hash, v.info.downloadUrl.text, v.info.uiid));
		// With no appstore_url element, the field stays null.
		assertNull(v.info.appStoreUrl);
	}
}
