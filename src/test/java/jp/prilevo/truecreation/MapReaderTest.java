/*
 * Checks map and bar-reader components on parsed screens that also hold a label "t", whose text
 * shows whether an event ran. For maps, map(id) finds the SupportMapFragment tagged with the
 * component view's id and reads what the component set on its map: markers, camera, UI settings
 * and click listener. For the reader, the test drives the SurfaceHolder callbacks and a
 * Robolectric ShadowCamera by hand, feeding it NV21 frames built by frame(). It also checks the
 * preview and picture size choice, and the location fallback when GPS is off.
 */
package jp.prilevo.truecreation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.contents.customview.BarReaderView;
import jp.prilevo.truecreation.contents.customview.MapView;
import jp.prilevo.truecreation.logic.BindParamManager;

/** Map and bar reader on parsed screens (320 px wide at density 1). */
@RunWith(RobolectricTestRunner.class)
public class MapReaderTest {
	/**
	 * "none" is the starting text, so a test can tell whether an event changed it.
	 */
	static final String LABEL = "<label id=\"t\" x=\"0\" y=\"0\" width=\"320\" height=\"20\" value=\"none\"/>";
	/**
	 * A touchup event whose change_text behavior sets label t to "touched"; every map built by
	 * map() carries it.
	 */
	static final String TOUCH = "<event type=\"touchup\"><behavior type=\"change_text\" target=\"t\" value=\"touched\"/></event>";
	AppFragment f;

	void show(String body, String events) {
		f = TestSupport.showXml("<screen><body>" + LABEL + body + "</body>" + events + "</screen>");
	}

	String text() {
		return ((TextView) f.getComponent("t")).getText().toString();
	}

	/** The stand-in map of the map component with the given id. */
	GoogleMap map(String id) {
		View view = (View) f.getComponent(id);
		// The fragment's tag is the component view's id as a string; the assertSame below checks
		// that the fragment's view sits directly inside the component view.
		SupportMapFragment m = (SupportMapFragment) f.getActivity().getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(view.getId()));
		assertSame(view, m.getView().getParent());
		return m.map;
	}

	static String map(String id, String width, String attributes) {
		// Places the map below the label (y 20, height 100); attributes is inserted as it is, so
		// an empty string leaves all map attributes at their defaults.
		return "<map id=\"" + id + "\" x=\"0\" y=\"20\" width=\"" + width + "\" height=\"100\" " + attributes + ">" + TOUCH + "</map>";
	}

	@Test
	public void mapOnScreen() {
		// color="green" selects R.drawable.green for the pin; noscroll="true" turns gestures off
		// and makes a map click run the touchup event.
		show(map("m", "320", "latitude=\"35.68\" longitude=\"139.76\" delta=\"0.02\" color=\"green\" noscroll=\"true\""), "");
		GoogleMap map = map("m");
		assertEquals(1, map.markers.size());
		MarkerOptions pin = map.markers.get(0);
		assertEquals(35.68, pin.position.latitude, 1e-9);
		assertEquals(139.76, pin.position.longitude, 1e-9);
		assertEquals(R.drawable.green, pin.icon.resourceId);
		// The camera is centered on the pin's own position object.
		assertSame(pin.position, map.camera.position.target);
		// log2(360 / 0.02 * 320 / 256) = 14.46
		assertEquals(14f, map.camera.position.zoom, 0);
		assertFalse(map.uiSettings.allGesturesEnabled);
		map.onMapClickListener.onMapClick(new LatLng(1, 1));
		assertEquals("touched", text());
	}

	@Test
	public void zoomPinsAndScrolling() {
		// a sets no color, so its pin uses the red default. b has delta 0, so its zoom would be
		// unbounded. c has width max and no noscroll. d has no coordinates at all.
		show(map("a", "160", "latitude=\"1\" longitude=\"2\" delta=\"0.02\" noscroll=\"true\"")
				+ map("b", "320", "latitude=\"1\" longitude=\"2\" delta=\"0\" color=\"purple\" noscroll=\"true\"")
				+ map("c", "max", "latitude=\"-33.9\" longitude=\"151.2\" delta=\"1\"") + map("d", "320", ""), "");
		// 160 px: log2(11250) = 13.46; delta 0: clamped to 21; max (320 px): log2(450) = 8.81
		assertEquals(13f, map("a").camera.position.zoom, 0);
		assertEquals(R.drawable.red, map("a").markers.get(0).icon.resourceId);
		assertEquals(21f, map("b").camera.position.zoom, 0);
		assertEquals(R.drawable.purple, map("b").markers.get(0).icon.resourceId);
		GoogleMap c = map("c");
		assertEquals(8f, c.camera.position.zoom, 0);
		// a negative coordinate places a pin; no coordinates place none and leave the camera
		assertSame(c.markers.get(0).position, c.camera.position.target);
		assertTrue(map("d").markers.isEmpty());
		assertNull(map("d").camera);
		// without noscroll gestures stay and no click runs events
		assertTrue(c.uiSettings.allGesturesEnabled);
		assertNull(c.onMapClickListener);
	}

	@Test
	public void userLocationWithGpsOff() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager manager = app.getSystemService(LocationManager.class);
		// GPS is disabled and only a network fix is known, so the network fix must be used.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-33.9);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// the device refuses the protected GPS broadcast
		MapView view = new MapView(new ContextWrapper(app) {
			@Override
			public void sendBroadcast(Intent intent) {
				throw new SecurityException(intent.getAction());
			}
		});
		assertEquals(-33.9, view.getCurrentLocation().getLatitude(), 0);
	}

	/** An NV21 frame of the preview size: white, with the QR code of text in the middle (none for null). */
	static byte[] frame(Camera.Size s, String text) throws Exception {
		// NV21 stores w × h luma bytes followed by w × h / 2 chroma bytes. The chroma is set to
		// 128 (no color) and the luma to 255 (white).
		int w = s.width, h = s.height;
		byte[] data = new byte[w * h * 3 / 2];
		Arrays.fill(data, (byte) 128);
		Arrays.fill(data, 0, w * h, (byte) 255);
		if (text != null) {
			// A 100 × 100 pixel QR code. Dark modules become luma 0 at an offset that centers it;
			// for a 320 × 240 preview it starts at column 110, row 70. The preview must be at
			// least 100 pixels in each direction.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
			for (int y = 0; y < 100; y++) {
				for (int x = 0; x < 100; x++) {
					if (code.get(x, y)) {
						data[(y + (h - 100) / 2) * w + x + (w - 100) / 2] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void barReaderOnScreen() throws Exception {
		// Declares autofocus support, so the reader can take the autofocus path that the callback
		// below drives.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		// holder="code" binds the decoded text to ${code}, and the reader event copies it into
		// label t.
		show("<barreader id=\"r\" x=\"0\" y=\"20\" width=\"320\" height=\"240\" holder=\"code\"/>",
				"<event type=\"reader\"><behavior type=\"change_text\" target=\"t\" value=\"${code}\"/></event>");
		BarReaderView reader = (BarReaderView) f.getComponent("r");
		SurfaceHolder holder = reader.getHolder();
		reader.surfaceChanged(holder, 0, 320, 240); // no camera was opened: nothing happens
		// surfaceCreated opens the camera; only the surfaceChanged that follows starts the
		// preview.
		reader.surfaceCreated(holder);
		reader.surfaceChanged(holder, 0, 320, 240);
		// The camera is held in a private field of the reader, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(reader, "camera");
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// focus asks for one preview frame
		shadow.invokeAutoFocusCallback(true, camera);
		// A blank frame decodes nothing, so ${code} stays empty and no reader event runs.
		shadow.invokePreviewCallback(frame(size, null));
		assertEquals("", BindParamManager.replace("${code}"));
		assertEquals("none", text());
		// A frame holding a code binds its text and runs the reader event.
		shadow.invokePreviewCallback(frame(size, "TC-4711"));
		assertEquals("TC-4711", BindParamManager.replace("${code}"));
		assertEquals("TC-4711", text());
		// Destroying the surface releases the camera.
		reader.surfaceDestroyed(holder);
		assertTrue(shadow.isReleased());
	}

	static String size(Camera.Size s) {
		return s.width + "x" + s.height;
	}

	@Test
	public void previewAndPictureSizeChoice() {
		BarReaderView reader = new BarReaderView(RuntimeEnvironment.getApplication());
		Camera.Parameters p = Camera.open().getParameters();
		// preview: the first listed size at most 480 wide, else the first one
		p.set("preview-size-values", "640x480,480x320,320x240");
		reader.setPreviewSize(p, 480);
		// 640 is wider than 480, so the next size, 480x320, is taken.
		assertEquals("480x320", size(p.getPreviewSize()));
		p.set("preview-size-values", "800x600,640x480");
		reader.setPreviewSize(p, 480);
		// Both sizes are wider than 480, so the first one is kept.
		assertEquals("800x600", size(p.getPreviewSize()));
		// picture: the first listed size whose shorter side is at most 480, else the first; none keeps it
		p.set("picture-size-values", "1024x768,640x480,320x240");
		reader.setPictureSize(p, 480);
		// 1024x768 has a shorter side of 768, which is over 480, so the next size, 640x480, is
		// taken.
		assertEquals("640x480", size(p.getPictureSize()));
		p.set("picture-size-values", "2048x1536");
		reader.setPictureSize(p, 480);
		assertEquals("2048x1536", size(p.getPictureSize()));
		// With no picture size list, the size set earlier stays, whatever the limit.
		p.remove("picture-size-values");
		reader.setPictureSize(p, 320);
		assertEquals("2048x1536", size(p.getPictureSize()));
	}
}
