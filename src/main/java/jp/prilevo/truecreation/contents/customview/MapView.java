/*
 * Shows a Google map inside a relative layout. init adds a SupportMapFragment to the container
 * with this view's id, and the getMapAsync callback, onMapReady, stores the map and runs initMap.
 * initMap places a pin at the configured coordinates and, if asked, at the user's location, moves
 * the camera to one of them with a zoom derived from delta and the width, and applies gesture
 * settings from noscroll. Attributes arrive through setAttribute during setAttributes, before
 * init. onInterceptTouchEvent keeps parent views from taking drags while the map is scrollable.
 */
package jp.prilevo.truecreation.contents.customview;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.R;
import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.ComponentAttribute;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.parser.IAttributeHolder;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * マップ作成カスタムViewクラス.
 */
@Deprecated()
public class MapView extends AppRelativeLayout
	implements
		ICustomView,
		IAttributeHolder,
		OnMapReadyCallback {

	private ViewDelegation _delegate;

	/** GoogleMap. */
	private GoogleMap _map;

	@ComponentAttribute(type = ComponentAttribute.AttributeType.DOUBLE, defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private double latitude = 0.0;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.DOUBLE, defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private double longitude = 0.0;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.TF showuser = EnumConst.TF.False;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.TF centeruser = EnumConst.TF.False;
	/**
	 * The longitude span, in degrees, that the width should show; it is turned into a zoom level
	 * in getAndroidZoomLevel.
	 */
	@ComponentAttribute(type = ComponentAttribute.AttributeType.FLOAT, defaultValue = "0.02", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private float delta = 0.02f;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "red", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.ATTRIBUTE_PIN_COLOR color = EnumConst.ATTRIBUTE_PIN_COLOR.red;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.TF noscroll = EnumConst.TF.False;

	/**
	 * コンストラクタ.
	 * 
	 * @param context the context
	 */
	public MapView(Context context) {
		super(context);
		this._delegate = new ViewDelegation(this);
	}

	/**
	 * 初期設定を行う.
	 */
	@Override
	public void init(HashMap<String, String> data) {

		this._delegate.init(data);

		// The map is requested before the fragment is committed; the map arrives later through
		// onMapReady. The context must be a FragmentActivity, or the cast throws
		// ClassCastException.
		SupportMapFragment fragment = new SupportMapFragment();

		fragment.getMapAsync(this);
		int id = this.getId();
		((FragmentActivity) this.getContext()).getSupportFragmentManager()
			.beginTransaction()
			.add(id, fragment, String.valueOf(id))
			.commit();
	}

	/**
	 * map初期化.
	 */
	public void initMap() {

		// Does nothing until onMapReady has stored a map.
		if (_map == null) {
			return;
		}

		LatLng zoomLatLng;
		LatLng pinLatLng = null;
		LatLng userLatLng = null;
		// A pin is placed unless both coordinates are zero, so the 0.0 defaults place none.
		if (this.latitude != 0 || this.longitude != 0) {
			pinLatLng = new LatLng(this.latitude, this.longitude);
			this.setPin(this._map, pinLatLng);
		}
		if (this.showuser != null &&
			this.showuser.getBoolean()) {
			// 現在地情報(緯度・経度)
			Location myLocation;

			// Uses the map's own location layer when it is enabled; otherwise it asks
			// LocationManager through getCurrentLocation.
			if (_map.isMyLocationEnabled()) {
				myLocation = _map.getMyLocation();
			} else {
				myLocation = this.getCurrentLocation();
			}
			if (myLocation != null) {
				userLatLng = new LatLng(
					myLocation.getLatitude(),
					myLocation.getLongitude());
				this.setPin(this._map, userLatLng);
			}
		}
		// The camera target is null when the chosen source produced no position, and the camera
		// is then left where it is.
		if (this.centeruser != null &&
			this.centeruser.getBoolean()) {
			// ピンを中央にするのは、現在地
			zoomLatLng = userLatLng;
		} else {
			// ピンを中央にするのはピン
			zoomLatLng = pinLatLng;
		}

		// The clamp is written back to the field. A delta of 0 makes 360/0 infinite, the int cast
		// gives Integer.MAX_VALUE, and the zoom is capped at 21.
		if (delta < 0) {
			// デフォルト0を設定
			delta = 0;
		}

		if (zoomLatLng != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(zoomLatLng)
				.zoom(this.getAndroidZoomLevel(delta, getBaseInfo().getWidth()))
				.build();
			_map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

		// マップのUI設定を取得
		UiSettings uiSettings = _map.getUiSettings();
		// A true noscroll turns off all gestures; a null value leaves them as they were. The
		// compass, location button and zoom controls are always off.
		if (noscroll != null) {
			// noscroll属性
			boolean isScroll = !noscroll.getBoolean();
			uiSettings.setAllGesturesEnabled(isScroll);
		}
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
	}

	private void setPin(
		GoogleMap googleMap,
		LatLng pinLatLng
		) {
		
		if (googleMap == null ||
			pinLatLng == null) {
			return;
		}

		BitmapDescriptor pinDrawable = null;
		// Values other than red, green and purple leave the icon descriptor null.
		switch (this.color) {
			// ピンの色に応じたマーカーを貼る
			case red:
				pinDrawable = BitmapDescriptorFactory.fromResource(R.drawable.red);
				break;
			case green:
				pinDrawable = BitmapDescriptorFactory.fromResource(R.drawable.green);
				break;
			case purple:
				pinDrawable = BitmapDescriptorFactory.fromResource(R.drawable.purple);
				break;
			default:
				break;
		}

		MarkerOptions marker = new MarkerOptions();
		marker.position(pinLatLng);
		marker.icon(pinDrawable);
		googleMap.addMarker(marker);
	}

	/**
	 * 位置情報を取得.
	 * @return 位置情報
	 */
	public Location getCurrentLocation() {

		LocationManager locationManager = null;
		Location result = null;
		try {
			// Any exception in this lookup is logged, and null is returned.
			locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			boolean bEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!bEnabled) {
				// GPSが無効の場合は有効化を要求する
				Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
				intent.putExtra("enabled", true);
				try {
					getContext().sendBroadcast(intent);
				} catch (SecurityException e) {
					// 保護されたブロードキャストを送れない端末では、そのまま取得済みの位置情報を使う
				}
			}
			// Uses the last GPS fix, then the last network fix; either can be null when no fix is
			// stored.
			result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (result == null) {
				result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "現在地情報の取得でエラーが発生しました。", e);
		}
		
		return result;
	}

	/**
	 * 該当の縮尺に見合ったZoomLevelを求める.
	 * 
	 * @param delta 表示範囲(経度)
	 * @param width 表示幅
	 * @return ZoomLevel
	 */
	private int getAndroidZoomLevel(
		float delta,
		int width
		) {

		// At zoom z, the 360° world is 256·2^z dp wide, so z = log2(360/delta × widthDp/256).
		// Example: 720 px at density 2 is 360 dp, and delta 0.02 gives log2(18000 × 1.40625) ≈
		// 14.6, which becomes 14. The result is clamped to 0..21.
		int tileWidth = 256;
		int maxZoomLevel = 21;
		final int MINIMUM_ZOOM = 0;

		// A negative width falls back to the terminal's pixel width.
		if (width < 0) {
			// width値が取れない場合は、端末サイズで代用
			width = StringUtil.parseInt(TerminalInfoCache.getInstance()
				.getWidthPixels());
		}
		float oneDpWidth = (float) width / getContext().getResources().getDisplayMetrics().density;
		double zoomLevel = logarithm(2, 360.0 / delta * (oneDpWidth / tileWidth));
		zoomLevel = Math.max((int) zoomLevel, MINIMUM_ZOOM);
		zoomLevel = Math.min(zoomLevel, maxZoomLevel);
		return (int) zoomLevel;
	}

	/**
	 * logの計算.
	 * 
	 * @param base 底
	 * @param value 真数
	 * @return logの計算結果
	 */
	private double logarithm(
		double base,
		double value
		) {
		// Change of base: log_base(value) = ln(value) / ln(base).
		return Math.log(value) / Math.log(base);
	}

	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	@Override
	public void setParentView(ICustomView view) {
		_delegate.setParentView(view);
	}

	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView view) {
		_delegate.addChildView(view);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void ensureResource() {

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseResource() {

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// When the map cannot scroll, or the setting is null, interception follows the default
		// behavior.
		if (this.noscroll == null ||
			this.noscroll.getBoolean() == true) {
			return super.onInterceptTouchEvent(ev);
		}

		int action = ev.getAction();
		switch (action) {
			// DOWN stops the parents from intercepting, so a drag reaches the map; UP and CANCEL
			// release that hold. Returning false lets every event pass to the map fragment.
			case MotionEvent.ACTION_DOWN:
				// 自前でタッチイベントを処理
				this.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				// 自前のタッチイベントを解除
				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:

				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
		}

		return false;
	}

	/**
	 * mapにクリックリスナーを設定.
	 * 
	 * @param listener リスナー
	 */
	public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
		// The listener is attached only when noscroll is true, and it needs the map from
		// onMapReady.
		if (listener == null) {
			return;
		}
		if (this.noscroll != null && this.noscroll.getBoolean()) {
			_map.setOnMapClickListener(listener);
		}
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation delegation) {
		_delegate.setFragmentDelegation(delegation);
	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributes(ContentParser parser) {

		parser.setAttributes(
			this,
			"latitude",
			"longitude",
			"showuser",
			"centeruser",
			"delta",
			"color",
			"noscroll");
		getBaseInfo().setAttributes(parser);
	}
	/**
   * 各種要素を設定します。
   * @param name 属性名
   * @param value 属性値
   */
	@Override
	public void setAttribute(String name, String value) {
		
		// Names are matched exactly, and unknown names are ignored. The fallbacks 0.0 and 0.02
		// match the annotation defaults, so unparsed coordinates place no pin.
		if (name.equals("latitude")) {
			this.latitude = ContentParser.convertAttributeDouble(value, 0.0, false);
		} else if (name.equals("longitude")) {
			this.longitude = ContentParser.convertAttributeDouble(value, 0.0, false);
		} else if (name.equals("showuser")) {
			this.showuser = EnumConst.TF.getEnum(value);
		} else if (name.equals("centeruser")) {
			this.centeruser = EnumConst.TF.getEnum(value);
		} else if (name.equals("delta")) {
			this.delta = ContentParser.convertAttributeFloat(value, 0.02f, false);
		} else if (name.equals("color")) {
			this.color = EnumConst.ATTRIBUTE_PIN_COLOR.getEnum(value);
		} else if (name.equals("noscroll")) {
			this.noscroll = EnumConst.TF.getEnum(value);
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
	 * {@inheritDoc}
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map must be stored before initMap runs, because initMap returns early while _map is
		// null.
		_map = googleMap;
		this.initMap();
	}
}
