package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.ZonedDateTime;

import app.adapter.StationListAdapter;
import app.dialog.DisplayStrings;
import app.history.SubwayRepository;
import app.model.SavedLine;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** The activity forms of the live trains (RealTrainActivity) and of the facility list (WheelChargeListActivity) run when started. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFormsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		server.data.clock = Clock.fixed(ZonedDateTime.of(2024, 6, 3, 8, 0, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	@Test
	public void realTrainActivityShowsLiveTrains() throws Exception {
		SavedLine line4 = null;
		for (Object l : new SubwayRepository(RuntimeEnvironment.getApplication()).getLineList(RuntimeEnvironment.getApplication(), DisplayStrings.defaultAreaCode)) {
			if (((SavedLine) l).lineCode.equals("4")) line4 = (SavedLine) l;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealTrainActivity.class).putExtra("lineHorVo", line4);
		ActivityController<RealTrainActivity> opened = Robolectric.buildActivity(RealTrainActivity.class, intent).setup();
		RealTrainActivity screen = opened.get();
		StationListAdapter list = (StationListAdapter) ((ListView) screen.findViewById(R.id.lv_station_real)).getAdapter();
		int trains = server.data.timetable.trainsAt(server.data.line("4"), server.data.timetable.now()).size();
		FirstRun.await(() -> list.items != null && list.items.size() == trains);
		assertEquals(10, list.getCount());
		assertEquals("4", server.calls("3030").get(0).param("line"));
		opened.pause().stop().destroy();   // leaving the screen ends its 10 s poll
	}

	@Test
	public void wheelChargeListActivityShowsParking() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheelChargeListActivity.class).putExtra("state", "4");
		WheelChargeListActivity screen = Robolectric.buildActivity(WheelChargeListActivity.class, intent).setup().get();
		ListView lv = screen.findViewById(R.id.lv_wheel_charge_list);
		int parking = 0, lines = 0;
		for (DataSet.Line l : server.data.lines) {
			int n = 0;
			for (DataSet.Stop s : l.stops) if (s.station.has('P')) n++;
			parking += n;
			if (n > 0) lines++;
		}
		int rows = parking + lines;   // a header per line, then its stations
		FirstRun.await(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == rows);
	}
}
