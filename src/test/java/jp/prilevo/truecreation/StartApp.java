/*
 * Nothing is awaited by condition here. The main looper is simply pumped for a fixed three
 * seconds, and whatever the screen shows by then is printed and rendered. The server's URL reaches
 * the app through the server_url default preference that TestSupport.startServer writes before the
 * activity is built.
 */
package jp.prilevo.truecreation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.activity.MainActivity;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.utility.RecursiveContext;
import jp.prilevo.truecreation.utility.ViewUtil;
import stubserver.ContentsServer;

/**
 * The app's start (not part of the default test run): starts the stub contents server, launches
 * MainActivity as Android would, prints the first screen's components and writes target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Besides starting the server on a free local port, this stores its URL under server_url,
		// so it has to happen before MainActivity is set up.
		ContentsServer server = TestSupport.startServer(new File("stubs/contents"));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// A fixed window of 3000 ms: each pass runs the pending main-looper messages, then
			// sleeps 10 ms so work on other threads has time to post back.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("requests: " + server.requests);
			// The cast throws ClassCastException if another fragment type sits in the content
			// container, and getRootView throws NullPointerException if none does.
			AppFragment fragment = (AppFragment) activity.getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			ViewUtil.componentProcess(fragment.getRootView(), (ICustomView view, RecursiveContext context) -> {
				View v = (View) view;
				int[] at = new int[2];
				v.getLocationInWindow(at);
				// Each component is indented two spaces per depth of the walk, so a component at
				// depth 2 starts after four spaces.
				System.out.printf("%s%s id=%s%s [%d,%d %dx%d]%n", "  ".repeat(context.getDepth()),
						view.getClass().getSimpleName(), view.getBaseInfo().getId(),
						v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "",
						at[0], at[1], v.getWidth(), v.getHeight());
				return true;
			});
			View content = activity.findViewById(android.R.id.content);
			// Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0,
			// that is, when layout never sized the content view. The configured screen is 360x640
			// dp at xhdpi, twice as many pixels.
			Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
			content.draw(new Canvas(bitmap));
			// This creates the folder so the FileOutputStream does not fail when target is
			// missing; the boolean it returns is not needed.
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wrote target/screen.png");
		} finally {
			// This runs in finally so the server's port and pool threads are freed even when a
			// step above throws.
			server.stop();
		}
	}
}
