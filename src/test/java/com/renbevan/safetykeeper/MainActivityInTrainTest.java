package com.renbevan.safetykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.view.ComplainReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.renbevan.safetykeeper.gcm.FirebaseInstanceIDService;

import app.dialog.AppConfig;
import app.handicap.BeaconNotAlertDialog;
import app.model.StationLineData;
import app.sollaria.PrefsHelper;
import server.DataSet;
import server.InTrain;
import server.StandInServer;
import testing.Beacons;
import testing.FirstRun;
import testing.Screens;

/** In the train, from the main screen: the car's beacon for a complaint, where am I, the arrival alarm, the announcement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityInTrainTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		server.data.clock = Clock.fixed(Instant.parse("2026-12-16T01:00:00Z"), DataSet.ZONE);   // a Wednesday, 10:00
		Beacons.ready();
		PrefsHelper.putData(RuntimeEnvironment.getApplication(), "FCM_TOCKEN", "token-p8");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;   // a notice pop-up of an earlier login, if any
	}

	@After
	public void tearDown() throws Exception {
		if (main.infoView != null) main.infoView.stopUpdates();   // its 10 s poll runs on a timer thread
		FirstRun.stop(server);
	}

	/** The car's beacon answers the scan that the app started. */
	private void advertise(int minor) {
		Beacons.advertise(String.format("C2:76:EA:%02X:%02X:%02X", minor / 1000, minor / 10 % 100, minor % 10), 3, minor, 87);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The complaint menu's "temperature", which scans for the car's beacon. */
	private void complain() {
		main.findViewById(R.id.rl_menu_complain).performClick();
		Beacons.runPermissionScreen();
		main.findViewById(R.id.rl_complain_temp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void complaintMenuFindsTheCarByItsBeacon() throws Exception {
		complain();
		advertise(1011);
		Intent report = Screens.nextStarted();
		assertEquals(ComplainReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("COMPLAIN_TEMPLE", report.getStringExtra("state"));
		assertEquals("87", ((HashMap<?, ?>) report.getSerializableExtra("locationRow")).get("battery"));
		assertEquals("87", server.calls("3020").get(0).param("battery"));
	}

	/** The location button, then the car's beacon; the my-location panel's list of stops ahead once 3040 answered. */
	private ListView whereAmI(int minor) throws Exception {
		main.findViewById(R.id.btn_fab_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		advertise(minor);
		ListView stops = main.findViewById(R.id.lv_time_next_schedule);
		Screens.await(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0);
		return stops;
	}

	@Test
	public void whereAmIShowsTheTrainOfTheBeacon() throws Exception {
		ListView stops = whereAmI(2013);   // line 2, first formation, car 3
		assertEquals("2013", server.calls("3040").get(0).param("trainC"));
		assertEquals(6, ((ViewGroup) main.findViewById(R.id.ll_cong_train_container)).getChildCount());
		String where = ((TextView) main.findViewById(R.id.tv_my_train_loc)).getText().toString();
		assertTrue(where, where.startsWith("탑승하신 2호선"));

		main.findViewById(R.id.tv_timeschedule_more).performClick();
		Activity schedule = Screens.open(Screens.nextStarted());
		ListView calls = schedule.findViewById(R.id.lv_time_schedule_train);
		Screens.await(() -> calls.getAdapter() != null);
		assertEquals(10, calls.getAdapter().getCount());
		assertEquals("2", server.calls("trainTimeSchedule").get(0).param("line"));
		Screens.await(() -> server.calls("3040").size() == 2);   // the panel asks again after 10 s
	}

	@Test
	public void arrivalAlarmOnAStopAheadIsKeptAndRestored() throws Exception {
		ListView stops = whereAmI(2013);
		stops.getAdapter().getView(2, null, stops).findViewById(R.id.btn_arrive_alarm_clock).performClick();   // 남문
		Screens.await(() -> main.findViewById(R.id.btn_arrive_alarm_info).getVisibility() == View.VISIBLE);
		InTrain.Alarm alarm = server.data.inTrain.alarms.get("token-p8");
		assertEquals("0208", alarm.endStnCd);
		assertEquals("2013", alarm.trainC);

		PrefsHelper.putData(main, "ARRIVE_ALARM_STN_CD", "");
		AppConfig.isArriveAlarmSet = false;
		Robolectric.buildActivity(MainActivity.class).setup();   // the next start asks the server (1060)
		Screens.await(() -> AppConfig.isArriveAlarmSet);
		assertEquals("0208", PrefsHelper.getString2(main, "ARRIVE_ALARM_STN_CD"));

		// the server's "arrived" push, as Firebase hands it to the app, ends the alarm (1050)
		String end = URLEncoder.encode(URLEncoder.encode("{\"CATEGORY\":\"USER_ARRIVE_END\",\"TITLE\":\"도착\",\"CONTENT\":\"남문역입니다.\"}", "UTF-8"), "UTF-8");
		Robolectric.setupService(FirebaseInstanceIDService.class).onMessageReceived(new RemoteMessage.Builder("ALL").addData("msg", end).build());
		Screens.await(() -> server.data.inTrain.alarms.isEmpty() && !AppConfig.isArriveAlarmSet);
	}

	@Test
	public void unknownBeaconFallsBackToStationsWithin1km() throws Exception {
		main.findViewById(R.id.btn_fab_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		advertise(9999);   // no car carries it
		Location here = new Location("gps");   // 300 m east of 해돋이, the end of line 1
		here.setLatitude(37.5600);
		here.setLongitude(127.0390 + 0.0034);
		main.locationTracker.locationCallback.onLocationResult(LocationResult.create(List.of(here)));
		ListView near = main.findViewById(R.id.lv_near_list);
		Screens.await(() -> near.getAdapter() != null);
		assertEquals(1, near.getAdapter().getCount());
		assertEquals("해돋이", ((StationLineData) near.getAdapter().getItem(0)).getStationName());
		assertEquals(0, server.calls("3040").size());
	}

	@Test
	public void bluetoothMissingOrOffGivesTheCodesMessages() throws Exception {
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		main.findViewById(R.id.btn_fab_location).performClick();
		assertEquals(main.getString(R.string.main_ble_not_surport),
				((TextView) Screens.dialog(R.id.tv_dialog_content).findViewById(R.id.tv_dialog_content)).getText().toString());

		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main.findViewById(R.id.btn_fab_location).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals("블루투스가 켜져 있어야 해당 기능을 사용할 수 있습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void announcementSpeaksTheStationAhead() throws Exception {
		server.data.clock = Clock.fixed(Instant.parse("2026-12-16T01:13:00Z"), DataSet.ZONE);   // car 1011 has just left 중앙 for 서문
		main.findViewById(R.id.btn_fab_service).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		advertise(1011);
		Screens.await(() -> shadowOf(main.textToSpeech).getLastSpokenText() != null);
		assertEquals("이번역은 은행나무, 은행나무 입니다. 종착역은 서문 입니다.", shadowOf(main.textToSpeech).getLastSpokenText());
		assertEquals("Location", server.calls("3020").get(0).param("type"));
	}

	/** The scan ends with nothing heard: the dialog that the app then shows. */
	private Dialog noBeacon() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<androidx.fragment.app.Fragment> shown = main.getSupportFragmentManager().getFragments();
		return ((BeaconNotAlertDialog) shown.get(shown.size() - 1)).getDialog();
	}

	/** Types the car number painted inside the car into the dialog, and confirms it. */
	private static void carNumber(Dialog asked, String number) throws Exception {
		((EditText) asked.findViewById(R.id.et_trainc)).setText(number);
		asked.findViewById(R.id.btn_dlg_continue).performClick();
		Screens.dialog(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();   // "report with car ...?"
	}

	@Test
	public void noBeaconForAComplaintOffersTheCallCentreOrTheCarNumber() throws Exception {
		complain();
		noBeacon().findViewById(R.id.btn_dlg_callcenter).performClick();
		assertEquals("tel:1500-0000", Screens.nextStarted().getDataString());

		main.findViewById(R.id.rl_complain_temp).performClick();   // the menu is still open
		carNumber(noBeacon(), "901100");   // no such car
		Screens.await(() -> server.calls("3020").size() == 1 && server.calls("3020").get(0).status != 0);
		TextView said = Screens.dialog(R.id.tv_dialog_content).findViewById(R.id.tv_dialog_content);
		assertEquals(main.getString(R.string.train_check_msg), said.getText().toString());

		main.findViewById(R.id.rl_complain_temp).performClick();
		carNumber(noBeacon(), "101106");   // car 1 of train 101
		HashMap<?, ?> row = (HashMap<?, ?>) Screens.nextStarted().getSerializableExtra("locationRow");
		assertEquals("1011", row.get("train_c"));
		assertEquals("1", row.get("line"));
	}
}
