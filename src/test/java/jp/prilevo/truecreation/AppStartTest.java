/*
 * Robolectric tests of app start against a stub contents server. On the first launch the app
 * checks the version, sending uuid, app_version and data_version. It then downloads data.zip once,
 * stores data_version 3 and requests index.xml. A second launch sends the stored version and
 * downloads nothing. A recreate restores exactly one screen, makes no new version check, and the
 * screen becomes active again. With the server down, a launch still adds a fragment and shows an
 * alert dialog.
 */
package jp.prilevo.truecreation;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.activity.MainActivity;
import stubserver.ContentsServer;

/** The app's start: version check, data package once, first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Launches MainActivity and returns the fragment it adds, once there. */
	private static AppFragment launch(ActivityController<MainActivity> controller) throws Exception {
		// setup() has already run the lifecycle, and the fragment is added asynchronously, so this
		// polls the content container.
		MainActivity activity = controller.get();
		// The array carries the result out, since the lambda may capture only effectively final
		// locals.
		AppFragment[] shown = new AppFragment[1];
		TestSupport.waitUntil(() -> (shown[0] = (AppFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content)) != null);
		return shown[0];
	}

	private static long count(ContentsServer server, String prefix) {
		// Counts recorded request paths with the prefix, such as every /check_version.xml query.
		return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
	}

	@Test
	public void startDownloadsDataOnceAndShowsFirstScreen() throws Exception {
		ContentsServer server = TestSupport.startServer(new File("stubs/contents"));
		try {
			AppFragment fragment = launch(Robolectric.buildActivity(MainActivity.class).setup());
			TestSupport.waitUntil(() -> fragment.getComponent("title") != null);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
			// The very first request must be the version check.
			String ask = server.requests.get(0);
			assertTrue(ask, ask.startsWith("/check_version.xml?"));
			for (String p : new String[] { "uuid=" + prefs.getString("uuid", "?"), "app_version=1.0", "data_version=0" }) {
				// substring(19) drops "/check_version.xml?". Wrapping the query in & means each
				// name=value must match a whole parameter, so data_version=0 cannot match
				// data_version=01.
				assertTrue(ask, ("&" + ask.substring(19) + "&").contains("&" + p + "&"));
			}
			assertEquals(1, count(server, "/data.zip"));
			// After the download, the stored data version equals the one the stub server reports.
			assertEquals("3", prefs.getString("data_version", null));
			assertTrue(server.requests.contains("/index.xml"));

			// a second start with the stored version downloads nothing
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			AppFragment again = launch(controller);
			TestSupport.waitUntil(() -> again.getComponent("title") != null);
			assertEquals(2, count(server, "/check_version.xml"));
			// The second check sends the stored data_version=3, and the next assertion shows it
			// led to no new download.
			assertTrue(server.requests.stream().anyMatch(r -> r.contains("data_version=3")));
			assertEquals(1, count(server, "/data.zip"));

			// a rotation keeps the one restored screen, asks no version again, and it becomes active
			controller.recreate();
			AppFragment restored = launch(controller);
			TestSupport.waitUntil(() -> restored.getComponent("due") != null);
			// A single child in the content view shows the restored screen was not added twice.
			assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
			assertEquals(2, count(server, "/check_version.xml"));
			TextView due = (TextView) restored.getComponent("due");
			due.setText("x");
			// After the text is overwritten, the pause, stop and restart cycle must rewrite the
			// label, showing the restored screen is active.
			controller.pause().stop().restart();
			assertNotEquals("x", due.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void serverDownStillTriesFirstScreen() throws Exception {
		// The server is started and stopped at once, so the app's requests to it fail.
		TestSupport.startServer(new File("stubs/contents")).stop();
		assertNotNull(launch(Robolectric.buildActivity(MainActivity.class).setup()));
		// Polls for a visible alert dialog that is not the progress dialog.
		TestSupport.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
	}
}
