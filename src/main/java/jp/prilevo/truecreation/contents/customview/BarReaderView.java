/*
 * A camera preview surface that reads barcodes with ZXing. The surface callbacks open the camera,
 * choose a preview size, switch to macro focus where the camera supports it, and start a ScanTimer
 * thread. Every 500 ms that thread asks the handler thread for one preview frame, and
 * previewCallback passes the frame to scanBarcode. scanBarcode turns landscape frames upright and
 * decodes a band of the image. On success it stores the text in the bind parameter named by the
 * holder attribute and reports a reader event to the fragment delegation. The camera, tScanTimer
 * and rScanTimer fields are shared by the surface callbacks, the timer thread and
 * startBarcodeRead/stopBarcodeRead. Tree, layout and lifecycle calls go to ViewDelegation.
 */
package jp.prilevo.truecreation.contents.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.logic.BindParamManager;
import jp.prilevo.truecreation.parser.ComponentAttribute;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class BarReaderView extends SurfaceView implements ICustomView,
		IAttributeHolder, SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Name of the bind parameter that receives the decoded text.
	 */
	@ComponentAttribute(type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private String cHolder;
	private Camera camera;
	/**
	 * Upper limit on the preview width that setPreviewSize may choose.
	 */
	int previewsize = 480;
	boolean isStart = false;
	/**
	 * Counts surfaceCreated calls; startBarcodeRead reopens a released camera only when this is
	 * above zero.
	 */
	int hideCount = 0;
	Thread tScanTimer = null;
	/**
	 * The ScanTimer behind the current scan thread; its stopScan flag is how that thread is
	 * stopped.
	 */
	ScanTimer rScanTimer = new ScanTimer();
	/**
	 * Bound to the thread that builds the view; the timer thread posts camera calls through it.
	 */
	Handler mHandler = new Handler();

	/**
	 * After a successful focus, requests one frame for scanning; it then cancels autofocus whether
	 * or not the focus succeeded.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.setOneShotPreviewCallback(previewCallback);
			}
			camera.cancelAutoFocus();
		}
	};

	/**
	 * Scans the picture data using the picture size, then restarts the preview, because taking a
	 * picture stops it.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			int previewWidth = camera.getParameters().getPictureSize().width;
			int previewHeight = camera.getParameters().getPictureSize().height;
			Log.i("PictureCallback", "picture width:" + previewWidth
					+ ",height:" + previewHeight);
			scanBarcode(data, previewWidth, previewHeight);
			camera.startPreview();
		}
	};

	/**
	 * Receives the single frames requested by ScanTimer and autoFocusCallback, and passes each one
	 * to scanBarcode with the current preview size.
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			int previewWidth = camera.getParameters().getPreviewSize().width;
			int previewHeight = camera.getParameters().getPreviewSize().height;
			scanBarcode(data, previewWidth, previewHeight);
		}
	};

	private ViewDelegation _delegate = new ViewDelegation(this);

	public BarReaderView(Context context) {
		super(context);
		// Registers the view for its own surface events, so that the surface lifecycle opens, sets
		// up and releases the camera.
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Used as the gate for both autoFocus methods.
	 */
	public static boolean hasFeatureAutoFocus(Context context) {
		return context.getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	@Override
	public void init(HashMap<String, String> props) {
		_delegate.init(props);
		ensureResource();
	}

	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewDelegation.Dimension result = _delegate.calcMeasureSize(widthMeasureSpec,
				heightMeasureSpec);
		// A null result from the delegation means the default RelativeLayout-independent
		// SurfaceView measurement is used.
		if (result == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(result.width, result.height);
		}
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	@Override
	public void setParentView(ICustomView parent) {
		_delegate.setParentView(parent);
	}

	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation fragment) {
		_delegate.setFragmentDelegation(fragment);
	}

	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}

	@Override
	public void ensureResource() {

	}

	@Override
	public void releaseResource() {

	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, "holder");
		this.getBaseInfo().setAttributes(parser);
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("holder")) {
			// The holder value passes through BindParamManager.replace before it is kept; other
			// keys are ignored.
			cHolder = BindParamManager.replace(value);
		}
	}

	@Override
	public void setContainerView(ICustomView view) {
		_delegate.setContainerView(view);
	}

	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}

	/**
	 * バーコードリーダーを有効にする
	 */
	public void startBarcodeRead() {
		// Reopens the camera only if it was released and the surface has been created at least
		// once. When a camera is present, this repeats the surfaceChanged setup and then starts
		// focus and the scan thread. Any failure is logged, not thrown.
		try {
			if (camera == null && hideCount > 0) {
				getHolder().addCallback(this);
				getHolder()
						.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				camera = Camera.open();
			}
			if (camera != null) {
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(getHolder());
				// The preview is stopped first, because the camera does not accept a new preview
				// size while it is previewing.
				camera.stopPreview();
				Camera.Parameters parameters = camera.getParameters();
				setPreviewSize(parameters, previewsize);
				// The size is applied on its own first. Macro focus is set only where the camera
				// supports it, because setParameters throws for an unsupported mode.
				camera.setParameters(parameters);
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				}
				camera.setParameters(parameters);
				camera.setPreviewCallback(this);
				camera.startPreview();
				autoFocus();
				scanTimer();
			}
		} catch (Exception e) {
			Log.e("startBarcodeRead", "バーコードリーダーの開始に失敗しました。", e);
		}
	}

	/**
	 * バーコードリーダーを無効にする
	 */
	public void stopBarcodeRead() {
		// Stops frame delivery and the scan thread but keeps the camera open, so a later
		// startBarcodeRead restarts without calling Camera.open.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			if (tScanTimer != null) {
				rScanTimer.stopScan();
				tScanTimer = null;
			}
		}
	}

	/** 500ms ごとにプレビューフレームを読み取るスレッドを開始する */
	public void scanTimer() {
		// 動作中のスレッドは止め、新しいスレッドには自分のフラグを持たせる
		rScanTimer.stopScan();
		rScanTimer = new ScanTimer();
		tScanTimer = new Thread(rScanTimer);
		tScanTimer.start();
	}

	/**
	 * Logs the supported ranges and uses the last one. If fps is above that range's minimum, fps
	 * is lowered to the minimum, and the range is set to (fps, max). For example, with ranges
	 * [15000,15000] and [7000,30000] and fps 10000, it sets 7000–30000. With no ranges it sets
	 * 100–2000. Runtime errors are logged.
	 */
	public void setMaxFps(Camera.Parameters parameters, int fps) {
		try {
			List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
			Log.d("camera", "size= " + ranges.size());

			int finalIndex = 0;
			for (int i = 0; i < ranges.size(); i++) {
				finalIndex = i + 1;
				Log.d("camera", i + " fps= " + ranges.get(i)[0] + " - "
						+ ranges.get(i)[1]);
			}
			if (finalIndex > 0) {
				finalIndex--;
				if (fps > ranges.get(finalIndex)[0]) {
					fps = ranges.get(finalIndex)[0];
				}
				parameters.setPreviewFpsRange(fps, ranges.get(finalIndex)[1]);
			} else {
				parameters.setPreviewFpsRange(100, 2000);
			}
		} catch (RuntimeException ex) {
			Log.e("setMaxFps", ex.getMessage());
		}
	}

	/**
	 * Picks the first listed size whose shorter side is at most width, and otherwise the first
	 * listed size. For example, with 1920x1080 then 640x480 and width 480, 1080 is too large and
	 * 640x480 is chosen.
	 */
	public void setPictureSize(Camera.Parameters p, int width) {
		List<Camera.Size> sizes = p.getSupportedPictureSizes();

		if (sizes == null || sizes.size() <= 0) {
			return;
		}
		Camera.Size largestSize = sizes.get(0);
		Camera.Size size = null;

		for (Camera.Size s : sizes) {
			Log.i("setPictureSize", ">> width" + s.width + ",height:"
					+ s.height);
			int w = Math.min(s.width, s.height);
			if (w <= width) {
				size = s;
				break;
			}
		}

		if (size == null) {
			p.setPictureSize(largestSize.width, largestSize.height);
		} else {
			p.setPictureSize(size.width, size.height);
		}
	}

	/**
	 * Picks the first listed size whose width is at most width, so the list order decides the
	 * result; if none fits, it uses the first listed size. For example, with 1280x720, 640x480 and
	 * 320x240 and a limit of 480, it picks 320x240. With an empty or null list the parameters are
	 * left as they are.
	 */
	public void setPreviewSize(Camera.Parameters p, int width) {

		List<Camera.Size> sizes = p.getSupportedPreviewSizes();

		if (sizes == null || sizes.size() <= 0)
			return;

		Camera.Size largestSize = sizes.get(0);
		Camera.Size size = null;

		for (Camera.Size s : sizes) {
			Log.i("setPreviewSize", ">> width" + s.width + ",height:"
					+ s.height);
			int w = s.width;
			if (w <= width) {
				size = s;
				break;
			}
		}

		if (size == null) {
			p.setPreviewSize(largestSize.width, largestSize.height);
		} else {
			p.setPreviewSize(size.width, size.height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Errors while opening the camera are swallowed; camera then stays null and
			// surfaceChanged returns at once.
			camera = Camera.open();
			if (camera != null) {
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {

		}
		hideCount++; // 2 回目以降は startBarcodeRead でカメラを開き直す
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// surfaceCreated でカメラを開けなかった場合は何もしない
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();
		setPreviewSize(parameters, previewsize);
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		}
		camera.setParameters(parameters);

		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Scales the preview so that its width, shown vertically because of the 90-degree
		// rotation, fills the view height. For example, a 640x480 preview in a view 1280 tall
		// gives a ratio of 2, a width of 960 and a height of 1280.
		double ratio = (double) getHeight()
				/ (double) parameters.getPreviewSize().width;
		params.width = (int) (parameters.getPreviewSize().height * ratio);
		params.height = (int) (parameters.getPreviewSize().width * ratio);
		camera.setParameters(parameters);
		camera.setPreviewCallback(this);
		camera.startPreview();
		autoFocus();
		scanTimer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera and stops the scan thread; the next surfaceCreated opens the camera
		// again.
		setVisibility(View.INVISIBLE);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			if (tScanTimer != null) {
				rScanTimer.stopScan();
				tScanTimer = null;
			}
			isStart = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent eve) {
		// A press starts a new focus; every touch event is consumed.
		if (eve.getAction() == MotionEvent.ACTION_DOWN) {
			autoFocus(autoFocusCallback);
		}
		return true;
	}

	public void autoFocus() {
		if (camera != null && hasFeatureAutoFocus(this.getContext())) {
			// Any focus still running is cancelled before a new request is made.
			camera.cancelAutoFocus();
			camera.autoFocus(autoFocusCallback);
		}
	}

	public void autoFocus(final Camera.AutoFocusCallback callback) {
		if (camera != null && hasFeatureAutoFocus(this.getContext())) {
			camera.cancelAutoFocus();
			camera.autoFocus(autoFocusCallback);
		}
	}

	private int scanBarcode(byte[] data, int previewWidth, int previewHeight) {
		int ret = -1;
		byte[] data2;

		// Rotates the luminance plane 90 degrees clockwise and swaps the sizes, so that decoding
		// sees an upright frame. Source pixel (x, y) goes to row x, column height-1-y. For
		// example, in a 4x2 frame, (0,0) goes to index 1. Only the first width*height bytes are
		// filled.
		if (previewWidth > previewHeight) {
			data2 = new byte[data.length];
			for (int y = 0; y < previewHeight; y++) {
				for (int x = 0; x < previewWidth; x++) {
					data2[(x * previewHeight) + previewHeight - y - 1] = data[x
							+ y * previewWidth];
				}
			}
			int temp = previewWidth;
			previewWidth = previewHeight;
			previewHeight = temp;
		} else {
			data2 = data;
		}
		Log.i("scanBarcode", "preview width:" + previewWidth + ",height:"
				+ previewHeight);

		// 上端から margin の位置から、幅の約 8 割の高さを読み取り範囲とする
		int margin = (previewWidth - previewWidth * 8 / 10) / 2;
		// For a rotated frame 480 wide, margin is (480-384)/2 = 48, so the crop covers full-width
		// rows 48 to 431, which is 384 rows.
		PlanarYUVLuminanceSource src = new PlanarYUVLuminanceSource(data2,
				previewWidth, previewHeight, 0, margin, previewWidth,
				previewWidth - margin - margin, false);

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(src));

		Reader reader;
		try {
			reader = new MultiFormatReader();
		} catch (Exception e) {
			Log.e("", "" + e.toString());
			return ret;
		}
		try {
			// When no code is found, decode throws; the catch returns -1 and the next timer tick
			// tries again.
			Result result = reader.decode(bitmap);
			String devCode = result.getText();
			// On success the scan thread is stopped, the text is stored and the reader event is
			// fired, and 0 is returned.
			rScanTimer.stopScan();
			tScanTimer = null;
			AppApplication.getInstance().getBindParamManager()
					.setBindParam(cHolder, devCode, EnumConst.TF.False.toString());
			CallBackInfo info = new CallBackInfo();
			info.bar_reader = EnumConst.EVENT_TYPE.reader.toString();
			_delegate.getFragmentDelegation().endBehavior(
					EnumConst.EVENT_TYPE.reader, null, info);

			ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Receives the continuous frames registered with setPreviewCallback(this), but only marks
		// that the first frame has arrived.
		if (!isStart) {
			Log.i("onPreviewFrame", "start auto focus");
			isStart = true;
		}
	}

	/**
	 * Sleeps 500 ms and then posts a one-shot frame request, until stopScan clears the flag or the
	 * camera is gone. The flag is volatile because another thread clears it. Because the flag is
	 * only checked after each sleep, stopping takes effect at the next wake-up.
	 */
	class ScanTimer implements Runnable {
		public volatile boolean semaphore = false;

		@Override
		public void run() {
			semaphore = true;
			while (semaphore) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
				if (camera == null) {
					tScanTimer = null;
					break;
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The camera is checked again, because it may be released between
							// posting and running.
							if (camera != null) {
								camera.setOneShotPreviewCallback(previewCallback);
							}
						}
					});

				}
			}
		}

		public void stopScan() {
			semaphore = false;
		}
	}
}
