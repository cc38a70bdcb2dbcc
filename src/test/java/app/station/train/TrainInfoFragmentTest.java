package app.station.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.BusActivity;
import com.renbevan.safetykeeper.view.FaultInfoActivity;
import com.renbevan.safetykeeper.view.StationTitleFragment;
import com.renbevan.safetykeeper.view.SubwayTimeTableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.handicap.RealTimeTrainFragment;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.sollaria.StationUtil;
import server.DataSet;
import server.Json;
import server.StandInServer;
import testing.FirstRun;
import testing.Screens;

/** The station panel of MainActivity, filled from the stand-in (3010 or its fallbacks, 4040, 4080, 4090, 1030). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class TrainInfoFragmentTest {

	private StandInServer server;
	private final TimeZone zone = TimeZone.getDefault();
	private MainActivity main;
	private TrainInfoFragment panel;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		// A Wednesday morning: every train of the line is running.
		server.data.clock = Clock.fixed(ZonedDateTime.of(2025, 3, 5, 10, 0, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		panel = main.routeController;
		shadowOf(main).clearNextStartedActivities();   // e.g. the notice pop-up of an earlier login
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		FirstRun.stop(server);
	}

	@Test
	public void stationPanelShowsArrivalsPlatformOfficeFacilitiesAndStar() throws Exception {
		DataSet.Stop stop = server.data.stopByCode("0106");   // 시장, line 1
		main.onStationClick(stop.station.node);
		Screens.await(() -> panel.telText.getText().length() > 0 && panel.easyBuildText.getText().length() > 0
				&& panel.tv_right_2.getText().length() > 0 && panel.trainMap != null && !panel.trainMap.isEmpty());

		assertEquals("은행나무 중앙 시장 강변 솔밭", String.join(" ", panel.prevPrevStationName.getText(), panel.prevStationName.getText(),
				panel.curStationButton.getText(), panel.nextStationName.getText(), panel.nextNextStationName.getText()));
		StationTitleFragment title = panel.mStationTitle;
		assertEquals("중앙 시장 강변", String.join(" ", title.prevStationText.getText(), title.currentStationText.getText(), title.nextStationText.getText()));
		assertEquals(stop.station.address(), panel.addressText.getText().toString());
		assertEquals(stop.station.officePhone(), panel.telText.getText().toString());
		assertEquals("승차권 발매기, 화장실", panel.easyBuildText.getText().toString().trim());
		assertEquals(View.VISIBLE, panel.linear_platform_info.getVisibility());
		assertEquals("4-3", panel.tv_right_2.getText().toString().trim());     // elevator at exit 2, towards the next stop
		for (TrainInfo t : panel.trainMap.values()) {
			int at = stop.line.stops.stream().filter(s -> s.station.name().equals(t.getStationName())).findFirst().get().index;
			assertTrue(t.toString(), Math.abs(at - stop.index) <= 2);
		}
		assertTrue(panel.upTrainContainer.getChildCount() + panel.downTrainContainer.getChildCount() > 0);
		assertFalse(server.calls().stream().anyMatch(c -> c.host.equals("swopenapi.seoul.go.kr")));

		// the star: 1030 adds the bookmark on the server, then the local row
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		panel.favoriteButton.performClick();
		Screens.await(() -> panel.favoriteButton.getContentDescription().toString().startsWith("선택됨"));
		assertEquals("Y", server.calls("1030").get(0).param("isCheck"));
		assertEquals(1, server.data.user("01012345678").bookmarks.size());
		panel.favoriteButton.performClick();   // again: removed
		Screens.await(() -> !panel.favoriteButton.getContentDescription().toString().startsWith("선택됨"));
		assertEquals("N", server.calls("1030").get(1).param("isCheck"));
		assertEquals(0, server.data.user("01012345678").bookmarks.size());

		// the office's number: a tap asks, OK calls
		panel.telText.performClick();
		Screens.dialog(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		assertEquals("tel:" + stop.station.officePhone(), shadowOf(main).getNextStartedActivity().getDataString());

		panel.timeButton.performClick();
		assertEquals(SubwayTimeTableActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		panel.ll_bus_info.performClick();
		assertEquals(BusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		panel.handicapButton.performClick();
		assertEquals(FaultInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the title bar's next station: the map looks it up and opens its panel, and the title follows
		title.nextLayout.performClick();
		assertTrue(shadowOf(main.mapController.webView).getLastLoadedUrl().startsWith("javascript:searchStation(\"189\""));
		main.onStationClick("189");
		Screens.await(() -> title.currentStationText.getText().toString().equals("강변"));
		assertEquals("시장 강변 솔밭", String.join(" ", title.prevStationText.getText(), title.currentStationText.getText(), title.nextStationText.getText()));
	}

	@Test
	public void arrivalsFallBackToSeoulPositionsThenToTimetable() throws Exception {
		server.route(StandInServer.BACKEND, "/mobile/3010.do", c -> StandInServer.Answer.text(503, "down"));
		main.onStationClick("188");
		Screens.await(() -> panel.trainMap != null && !panel.trainMap.isEmpty());
		assertTrue(server.calls().stream().anyMatch(c -> c.path.endsWith("/realtimePosition/0/80/1호선")));
		assertEquals("0000", panel.trainMap.values().iterator().next().getTrainP());   // the Seoul API's rows

		// the Seoul API answers no JSON: the next refresh shows the timetable
		server.route("swopenapi.seoul.go.kr", "/api/subway/", c -> StandInServer.Answer.text(503, "down"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Screens.await(() -> panel.areaTimeTableLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, panel.trainLayout.getVisibility());
		assertTrue(panel.getFragmentManager().findFragmentById(R.id.fl_area_train_time_container) instanceof RealTimeTrainFragment);
	}

	@Test
	public void showingAStationLeavesTheLineOfItsNeighbours() throws Exception {
		StationLineData gangbyeon = StationUtil.findStation(main, MainActivity.stationList, 1, "189");   // on lines 1 and 4
		int line = gangbyeon.getStationIndex();
		main.onStationClick("181");   // 느티, next to it on line 4
		Screens.await(() -> panel.nextStationName.getText().toString().equals("강변"));
		assertEquals(line, gangbyeon.getStationIndex());
	}

	@Test
	public void timetableFallbackCountsTheWaitInMinutesPastMidnight() throws Exception {
		// the phone's clock in a zone where it is 11 p.m.; line 10's next trains leave 70 minutes later, after midnight
		int offset = Math.floorMod(23 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		String depart = new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis() + 4_230_000));
		server.route("apis.data.go.kr", "/1613000/SubwayInfoService/getSubwaySttnAcctoSchdulList", c -> StandInServer.Answer.json(Json.obj("response", Json.obj(
				"header", Json.obj("resultCode", "00"), "body", Json.obj("items", Json.obj("item", List.of(Json.obj("arrTime", depart,
						"depTime", depart, "endSubwayStationId", "MTRX101003", "endSubwayStationNm", "끝", "subwayRouteId", "MTRX10",
						"subwayStationId", c.param("subwayStationId"), "subwayStationNm", "갈대숲", "upDownTypeCode", c.param("upDownTypeCode")))))))));
		server.route(StandInServer.BACKEND, "/mobile/3010.do", c -> StandInServer.Answer.text(503, "down"));
		server.route("swopenapi.seoul.go.kr", "/api/subway/", c -> StandInServer.Answer.text(503, "down"));
		main.onStationClick(server.data.stopByCode("1002").station.node);
		Screens.await(() -> panel.getFragmentManager().findFragmentById(R.id.fl_area_train_time_container) instanceof RealTimeTrainFragment);
		View times = panel.getFragmentManager().findFragmentById(R.id.fl_area_train_time_container).getView();
		TextView up = times.findViewById(R.id.tv_right_time_1), down = times.findViewById(R.id.tv_left_time_1);
		Screens.await(() -> up.getText().length() > 0 && down.getText().length() > 0);
		assertEquals("70분 후 도착 70분 후 도착", up.getText() + " " + down.getText());
	}

	@Test
	public void noTrainBeforeFirstServiceLeavesArrivalsEmpty() throws Exception {
		server.data.clock = Clock.fixed(ZonedDateTime.of(2025, 3, 5, 4, 0, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
		main.onStationClick("188");
		Screens.await(() -> server.calls().stream().anyMatch(c -> c.host.equals("swopenapi.seoul.go.kr")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(panel.trainMap.isEmpty());
		assertEquals(View.VISIBLE, panel.trainLayout.getVisibility());
		assertEquals(0, panel.upTrainContainer.getChildCount() + panel.downTrainContainer.getChildCount());
	}
}
