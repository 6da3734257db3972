package jp.prilevo.truecreation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.cache.AppContextCache;
import jp.prilevo.truecreation.datacontainer.appcontext.AppContext;
import jp.prilevo.truecreation.datacontainer.appcontext.NavBar;
import stubserver.ContentsServer;

/** Shared steps of the tests: the stub server, waiting on the main looper, a screen in an activity. */
public class TestSupport {

	/** Starts the stub server on the given contents folder and points the server_url setting at it. */
	public static ContentsServer startServer(File root) throws Exception {
		ContentsServer server = new ContentsServer(root).start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", server.getUrl()).commit();
		return server;
	}

	/** Runs the main looper until the condition holds (fails after 10 s). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A navbar 44 points high, as the data package sets it up. */
	public static void setNavBar() {
		AppContext context = new AppContext();
		context.navBar = new NavBar();
		context.navBar.height = "44";
		context.navBar.background = "#336699";
		AppContextCache.getInstance().setContext(context);
	}

	/** An activity showing an AppFragment with the given screen arguments. */
	public static AppFragment show(Bundle arguments) {
		setNavBar();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AppFragment fragment = new AppFragment();
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** An AppFragment showing the screen XML given as SCREEN_XMLDATA. */
	public static AppFragment showXml(String xml) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("SCREEN_XMLDATA", xml.getBytes(StandardCharsets.UTF_8));
		return show(arguments);
	}
}
