package app.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import app.adapter.StationListAdapter;
import app.model.SavedLine;
import app.model.TrainInfo2;
import server.DataSet;
import server.StandInServer;
import server.Timetable;
import testing.FirstRun;

/** Live trains per line from the bottom menu "realtime". */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTrainFragment2Test {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		if (main.realTrainFragment != null) main.realTrainFragment.stopUpdates();   // its 10 s poll runs on a timer thread
		FirstRun.stop(server);
	}

	private void at(int hour, int minute) {
		server.data.clock = Clock.fixed(ZonedDateTime.of(2024, 6, 3, hour, minute, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
	}

	/** Taps "realtime" and the line in the panel's line grid. */
	private StationListAdapter openLine(String lineCode) {
		main.findViewById(R.id.rl_menu_realtime).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GridView grid = main.findViewById(R.id.lv_line_list_all);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((SavedLine) grid.getAdapter().getItem(i)).lineCode.equals(lineCode)) grid.getAdapter().getView(i, null, grid).performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (StationListAdapter) ((ListView) main.findViewById(R.id.lv_station_real)).getAdapter();
	}

	/** The stand-in's trains of the line now, as train number @ code (Seoul's answer: Korean name) of the station shown / direction (1 up). */
	private Set<String> standIn(String line, boolean seoul) {
		Set<String> trains = new TreeSet<>();
		for (Timetable.Position p : server.data.timetable.trainsAt(server.data.line(line), server.data.timetable.now())) {
			DataSet.Stop shown = !p.atStation && p.seconds <= Timetable.DWELL ? p.next : p.stop;
			trains.add(p.trainNo + "@" + (seoul ? shown.station.name() : shown.code) + "/" + (p.up ? 1 : 2));
		}
		return trains;
	}

	private static Set<String> shown(StationListAdapter list, boolean seoul) {
		Set<String> trains = new TreeSet<>();
		if (list.items == null) return trains;
		for (Object t : new ArrayList<Object>(list.items)) trains.add(((TrainInfo2) t).getTrainNo() + "@" + (seoul ? ((TrainInfo2) t).getStationName() : ((TrainInfo2) t).getStationCode()) + "/" + ((TrainInfo2) t).getDirection());
		return trains;
	}

	@Test
	public void trainsOfLineMoveWithTheClockAndShowCongestion() throws Exception {
		at(8, 0);
		StationListAdapter list = openLine("4");
		assertEquals(10, list.getCount());
		FirstRun.await(() -> shown(list, false).equals(standIn("4", false)));

		// the row of the first train's station draws it, with its destination
		TrainInfo2 train = (TrainInfo2) list.items.get(0);
		int row = (Integer) list.nodeIndexes.get(server.data.stopByCode(train.getStationCode()).station.node);
		View view = list.getView(row, null, (ViewGroup) main.findViewById(R.id.lv_station_real));
		View marker = view.findViewById(train.getDirection().equals("1") ? R.id.ll_right : R.id.ll_left);
		assertEquals(View.VISIBLE, marker.getVisibility());
		TextView dest = view.findViewById(train.getDirection().equals("1") ? R.id.tv_tnm_right : R.id.tv_tnm_left);
		assertEquals(train.getDestName(), dest.getText().toString());

		// tapping it asks train/congestion.do and shows the dialog
		marker.performClick();
		FirstRun.await(() -> ShadowDialog.getLatestDialog() instanceof CongestionDialog);
		StandInServer.Call asked = server.calls("train/congestion").get(0);
		assertEquals("4", asked.param("line"));
		assertEquals(train.getTrainNo(), asked.param("trainNo"));

		// the refresh timer asks 3030 again and the trains have moved
		int before = server.calls("3030").size();
		at(8, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		FirstRun.await(() -> server.calls("3030").size() > before && shown(list, false).equals(standIn("4", false)));
	}

	@Test
	public void congestionOfEachCar() throws Exception {
		at(8, 0);
		StationListAdapter list = openLine("2");
		assertEquals(10, list.getCount());
		FirstRun.await(() -> shown(list, false).equals(standIn("2", false)));
		TrainInfo2 train = (TrainInfo2) list.items.get(0);
		int row = (Integer) list.nodeIndexes.get(server.data.stopByCode(train.getStationCode()).station.node);
		View view = list.getView(row, null, (ViewGroup) main.findViewById(R.id.lv_station_real));
		view.findViewById(train.getDirection().equals("1") ? R.id.ll_right : R.id.ll_left).performClick();
		FirstRun.await(() -> ShadowDialog.getLatestDialog() instanceof CongestionDialog);
		ViewGroup cars = ShadowDialog.getLatestDialog().findViewById(R.id.ll_cong_train_container);
		assertEquals(1 + server.data.line("2").cars, cars.getChildCount());   // the head, then one cell per car
	}

	@Test
	public void failingServerFallsBackToSeoulRealtime() throws Exception {
		at(8, 0);
		server.route(StandInServer.BACKEND, "/mobile/3030", call -> StandInServer.Answer.text(503, "점검 중"));
		StationListAdapter list = openLine("4");
		FirstRun.await(() -> shown(list, true).equals(standIn("4", true)));
		StandInServer.Call seoul = server.calls().stream().filter(c -> c.host.equals("swopenapi.seoul.go.kr")).findFirst().get();
		assertTrue(seoul.path, seoul.path.endsWith("/realtimePosition/0/80/4호선"));
	}
}
