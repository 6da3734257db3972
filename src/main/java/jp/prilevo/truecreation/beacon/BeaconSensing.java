/*
 * Starts a Bluetooth LE scan at most once per process, through the shared initiator instance.
 * tryToInitiate returns without effect when a scan has already started, the device lacks BLE,
 * there is no adapter, the adapter is off, or it has no LE scanner. In those cases isStarted stays
 * false, so a later call tries again.
 */
package jp.prilevo.truecreation.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.application.AppApplication;

/**
 * ビーコンのセンシング。BLE対応端末でBluetoothが有効な場合、プロセスで一度だけスキャンを開始する。
 */
public class BeaconSensing {

	public static final BeaconSensing initiator = new BeaconSensing();

	private boolean isStarted = false;

	/**
	 * synchronized so that two callers cannot both pass the isStarted check and start two scans.
	 */
	public synchronized void tryToInitiate(IFragmentDelegation fragment) {
		if (isStarted) {
			return;
		}
		Context context = AppApplication.getInstance();
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
			return;
		}
		try {
			// isStarted is set only when startScan returns without a SecurityException, e.g. when
			// the Bluetooth permission is missing, so a failed start is retried on the next call.
			adapter.getBluetoothLeScanner().startScan(new ScanCallback() {
			});
			isStarted = true;
		} catch (SecurityException e) {
			Log.w(getClass().getSimpleName(), "BLEスキャンを開始できません。", e);
		}
	}
}
