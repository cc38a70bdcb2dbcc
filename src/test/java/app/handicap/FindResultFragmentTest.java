package app.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.HandicapDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import app.history.HistoryDatabase;
import app.model.StationHistoryVo;
import app.station.train.SubwayFragment;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** Start and arrival picked on the route map -> 4100 -> result tabs, favourite, history, departure time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class FindResultFragmentTest {

	private StandInServer server;
	private final TimeZone zone = TimeZone.getDefault();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		// The map searches from "now": a zone where it is 10 a.m., within the trains' service.
		int offset = Math.floorMod(10 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		FirstRun.stop(server);
	}

	private void tapOnMap(String node, int button) {
		DataSet.Station s = server.data.stations.get(node);
		main.mapController.webView.webInterface.openView("{\"node\":\"" + node + "\",\"name\":\"" + s.name()
				+ "\",\"position\":{\"left\":" + s.x() + ",\"top\":" + s.y() + "}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		main.mapController.getView().findViewById(button).performClick();
	}

	/** 은행나무 (line 1) to 들꽃 (line 4): fewest transfers changes once, at 강변. */
	private FindResultFragment search() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapOnMap("186", R.id.btn_start);
		tapOnMap("196", R.id.btn_arrive);
		FirstRun.await(() -> main.locationRepository != null && main.locationRepository.isResumed());
		return main.locationRepository;
	}

	@Test
	public void routeTabsFavouriteAndHistory() throws Exception {
		FindResultFragment f = search();
		assertTrue(server.calls("4100").get(0).param("sTime").startsWith("10"));
		assertEquals("0104", f.shortestRoute.getString("startStationCode"));
		assertEquals("1", f.minTransferRoute.getString("transferNum"));
		assertTrue(f.shortestRoute.getInt("totalTime") <= f.minTransferRoute.getInt("totalTime"));
		StationHistoryVo recent = (StationHistoryVo) new HistoryDatabase(main).getRecentHistory(main, null).get(0);
		assertEquals("들꽃", recent.endStnName);

		f.favoriteButton.performClick();
		assertEquals(1, new HistoryDatabase(main).findRoute("0104", f.shortestRoute.getString("endStationCode")).size());

		f.handicapTransferButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HandicapRouteFragment h = (HandicapRouteFragment) f.getChildFragmentManager().findFragmentById(R.id.fl_find_result_container);
		h.adapter.getView(1, null, h.listView).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(HandicapDetailActivity.class.getName(), detail.getComponent().getClassName());

		// the swap button: each press searches the other way, under a header that agrees
		main.switchFindButton.performClick();
		FirstRun.await(() -> server.calls("4100").size() == 2 && main.arriveAlarmLabel.getText().toString().equals("들꽃"));
		assertEquals(server.calls("4100").get(0).param("endStationCd"), server.calls("4100").get(1).param("startStationCd"));
		assertEquals("은행나무", main.endStationView.getText().toString());
		main.switchFindButton.performClick();
		FirstRun.await(() -> server.calls("4100").size() == 3 && main.arriveAlarmLabel.getText().toString().equals("은행나무"));
		assertEquals("0104", server.calls("4100").get(2).param("startStationCd"));
	}

	@Test
	public void startTimeDialogSearchesAgainAndLateNightHasNoRoute() throws Exception {
		FindResultFragment f = search();
		f.getView().findViewById(R.id.btn_fast_transfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RouteResultFragment r = (RouteResultFragment) f.getChildFragmentManager().findFragmentById(R.id.fl_find_result_container);
		r.headerView.findViewById(R.id.rl_chul_layout).performClick();
		StartTimeDialog d = (StartTimeDialog) ShadowDialog.getLatestDialog();
		d.meridiemPicker.setValue(0);
		d.hourPicker.setValue(11);
		shadowOf(d.hourPicker).getOnValueChangeListener().onValueChange(d.hourPicker, 10, 11);   // 11 a.m. -> 12: noon
		assertEquals(1, d.meridiemPicker.getValue());
		d.dayTypePicker.setValue(1);
		d.meridiemPicker.setValue(1);
		d.hourPicker.setValue(10);
		d.minutePicker.setValue(50);
		d.findViewById(R.id.btn_dlg_ok).performClick();
		FirstRun.await(() -> server.calls("4100").size() == 2 && server.calls("4100").get(1).status != 0);
		StandInServer.Call again = server.calls("4100").get(1);
		assertEquals("235000", again.param("sTime"));
		assertEquals("2", again.param("weekTag"));
		FirstRun.await(() -> main.getString(R.string.dialog_no_route).equals(FirstRun.dialogText()));
	}
}
