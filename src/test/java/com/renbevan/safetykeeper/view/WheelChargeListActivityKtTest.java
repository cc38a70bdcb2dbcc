package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import app.adapter.WheelChangeSectionAdapter;
import app.core.LocationTracker;
import app.model.TransferResult;
import app.model.WheelChargeData;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** Mobility assist and station facilities: the bottom menus' panels open the facility list. */
@RunWith(RobolectricTestRunner.class)
public class WheelChargeListActivityKtTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		at(11);
		Robolectric.setupContentProvider(TedPermissionProvider.class);   // Android creates it at process start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	/** The stand-in's clock on a Monday at the hour. */
	private void at(int hour) {
		server.data.clock = Clock.fixed(ZonedDateTime.of(2024, 6, 3, hour, 0, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
	}

	/** Taps a bottom menu and an item of its panel, and starts the list screen that the app asks for. */
	private WheelChargeListActivityKt open(int menu, int item) throws Exception {
		main.findViewById(menu).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // TedPermission's screen
		if (asked != null) Robolectric.buildActivity(TedPermissionActivity.class, asked).setup();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(item).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		WheelChargeListActivityKt list = Robolectric.buildActivity(WheelChargeListActivityKt.class, intent).setup().get();
		FirstRun.await(() -> rows(list).getCount() > 0 || list.findViewById(R.id.tv_err).getVisibility() == View.VISIBLE);
		// the item's label names what it opens
		assertEquals(((TextView) ((ViewGroup) main.findViewById(item)).getChildAt(0)).getText().toString(),
				((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		return list;
	}

	private static WheelChangeSectionAdapter rows(WheelChargeListActivityKt list) {
		ListView lv = list.findViewById(R.id.lv_wheel_charge_list);
		return (WheelChangeSectionAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The station codes of the list's rows, in order (line headers left out). */
	private static List<String> codes(WheelChargeListActivityKt list) {
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			TransferResult row = (TransferResult) rows(list).getItem(i);
			if (row.count == 0) codes.add(((WheelChargeData) row.getTransferVo()).stationCode);
		}
		return codes;
	}

	private View row(WheelChargeListActivityKt list, String code) {
		ListView lv = list.findViewById(R.id.lv_wheel_charge_list);
		for (int i = 0; i < rows(list).getCount(); i++) {
			TransferResult row = (TransferResult) rows(list).getItem(i);
			if (row.count == 0 && ((WheelChargeData) row.getTransferVo()).stationCode.equals(code)) return rows(list).getView(i, null, lv);
		}
		throw new AssertionError("no row " + code);
	}

	/** Plays the device's location fix through the app's LocationTracker callback. */
	private static void locate(WheelChargeListActivityKt list, String lat, String lon) throws Exception {
		Field f = WheelChargeListActivityKt.class.getDeclaredField("mGpsMgr");
		f.setAccessible(true);
		Location here = new Location("gps");
		here.setLatitude(Double.parseDouble(lat));
		here.setLongitude(Double.parseDouble(lon));
		((LocationTracker) f.get(list)).locationCallback.onLocationResult(LocationResult.create(List.of(here)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void elevatorOutagesByLine() throws Exception {
		WheelChargeListActivityKt list = open(R.id.rl_menu_handicap, R.id.rl_handi1);
		assertEquals("30", list.getIntent().getStringExtra("state"));
		// 2024-06-03 11:00: the elevators inspected that day, under their station's first line
		assertEquals(List.of("0106", "0203", "0209", "0410"), codes(list));
		assertTrue(((TextView) row(list, "0203").findViewById(R.id.tv_build_info)).getText().toString().endsWith("(점검중)"));
	}

	@Test
	public void noElevatorOutageShowsEmptyList() throws Exception {
		at(3);
		WheelChargeListActivityKt list = open(R.id.rl_menu_handicap, R.id.rl_handi1);
		assertEquals(0, rows(list).getCount());
		assertEquals(list.getString(R.string.error_no_facility_info), ((TextView) list.findViewById(R.id.tv_err)).getText().toString());
	}

	@Test
	public void liftServiceFromNearestStation() throws Exception {
		WheelChargeListActivityKt list = open(R.id.rl_menu_handicap, R.id.rl_handi3);
		assertEquals(List.of("0105", "0204", "0206", "0406"), codes(list));   // stations with lift service (L), by line
		DataSet.Station here = server.data.stations.get("187");
		locate(list, here.lat(), here.lon());
		ListView near = list.findViewById(R.id.lv_near_station);
		assertEquals(1, near.getAdapter().getCount());
		assertEquals("187", ((app.model.StationLineData) ((List<?>) field(list, "mArrNearStn")).get(0)).getNode());
		for (String code : List.of("0105", "0204")) {   // no route from the nearest station to itself, on either line
			assertEquals(View.GONE, row(list, code).findViewById(R.id.btn_whell_path).getVisibility());
		}

		row(list, "0105").findViewById(R.id.btn_wheel_call).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + here.officePhone().replace("-", ""), call.getDataString());

		row(list, "0406").findViewById(R.id.btn_whell_path).performClick();
		assertEquals(7001, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("0406", picked.getStringExtra("endStnCd"));
		assertTrue(List.of("0105", "0204").contains(picked.getStringExtra("startStnCd")));
		main.onActivityResult(7001, 7001, picked);   // back in the main screen: the route search starts
		FirstRun.await(() -> !server.calls("4100").isEmpty());
		assertEquals("0406", server.calls("4100").get(0).param("endStationCd"));
	}

	@Test
	public void noStationWithinRange() throws Exception {
		WheelChargeListActivityKt list = open(R.id.rl_menu_handicap, R.id.rl_handi2);
		locate(list, "36.5000", "128.5000");   // about 150 km from the stations
		assertEquals(list.getString(R.string.nearby_no_facility, list.getString(R.string.facility_auto_wheel) + "가 설치된 역이 없습니다."),
				ShadowToast.getTextOfLatestToast());
		row(list, "0105").findViewById(R.id.btn_whell_path).performClick();
		assertEquals(list.getString(R.string.nearby_station_searching), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
	}

	@Test
	public void toiletsFromFacilitiesMenu() throws Exception {
		WheelChargeListActivityKt list = open(R.id.rl_menu_facilities, R.id.rl_facility1);
		assertEquals("8", server.calls("4080").get(0).param("amenityCd"));
		List<String> expected = new ArrayList<>();
		for (DataSet.Line l : server.data.lines) for (DataSet.Stop s : l.stops) if (s.station.has('T')) expected.add(s.code);
		assertEquals(expected, codes(list));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
