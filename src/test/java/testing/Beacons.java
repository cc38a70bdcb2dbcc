package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** The device's part of a beacon scan: Bluetooth LE on, location on, the permissions granted, a USIM; and the car's beacon advertising. */
public final class Beacons {

	/** The proximity UUID of the app's car beacons. */
	public static final String UUID = "c276ea6f7de8444a99047ead820de7d9";

	private Beacons() {
	}

	public static void ready() {
		Application app = RuntimeEnvironment.getApplication();
		// the host installs the library's provider that TedPermission reads its context from
		Robolectric.setupContentProvider(TedPermissionProvider.class, app.getPackageName() + ".tedpermissionprovider");
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_NUMBERS",
				"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.CAMERA",
				"android.permission.POST_NOTIFICATIONS");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Hands an iBeacon advertisement (major, minor, battery in the service data) to the scan callbacks that run. */
	public static void advertise(String mac, int major, int minor, int battery) {
		ByteBuffer b = ByteBuffer.allocate(30);
		b.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15});
		for (int i = 0; i < 32; i += 2) b.put((byte) Integer.parseInt(UUID.substring(i, i + 2), 16));
		b.putShort((short) major).putShort((short) minor).put((byte) -59);
		byte[] tail = {4, 0x16, 0x0F, 0x18, (byte) battery};
		byte[] record = ByteBuffer.allocate(30 + tail.length).put(b.array()).put(tail).array();
		ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, record));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), scanRecord, -60, System.nanoTime());
		for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** The host's part of a TedPermission check: runs the permission screen it started, which finds everything granted and calls back. */
	public static void runPermissionScreen() {
		Intent asked;
		do asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (asked.getComponent() == null || !asked.getComponent().getClassName().equals(TedPermissionActivity.class.getName()));
		Robolectric.buildActivity(TedPermissionActivity.class, asked).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
