package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import com.naver.maps.map.overlay.Marker;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.CustomWebView;

import app.model.OutdoorBusStop;
import server.StandInServer;
import testing.FirstRun;

/** Bus stops around a station, as the station panel's rl_info_bus opens BusActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class BusActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	private BusActivity open(String stationName) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BusActivity.class).putExtra("stationName", stationName);
		BusActivity a = Robolectric.buildActivity(BusActivity.class, i).setup().get();
		FirstRun.await(() -> a.busStops != null || FirstRun.dialogText() != null);
		return a;
	}

	@Test
	public void listsTheStopsAtTheStationsExitsAndOpensOne() throws Exception {
		BusActivity a = open("중앙");
		assertEquals(server.data.stations.get("187").exits.size(), a.busStops.size());
		assertEquals(a.busStops.size(), a.markers.size());
		assertEquals(((Marker) a.markers.get(0)).getPosition().latitude, ((OutdoorBusStop) a.busStops.get(0)).getLatitude(), 0);
		assertTrue(server.calls().get(0).params.get("tmY").startsWith("37.56"));

		shadowOf(a.busListView).performItemClick(0);
		a.busListView.getAdapter().getView(0, null, a.busListView).findViewById(R.id.iv_ic_arrow).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.bus.go.kr/mBus/bus.bms?search=" + ((OutdoorBusStop) a.busStops.get(0)).getArsId(), web.getStringExtra("url"));
	}

	@Test
	public void noStopInRangeSaysSo() throws Exception {
		BusActivity a = open("별빛");
		FirstRun.await(() -> FirstRun.dialogText() != null);
		assertEquals(a.getString(R.string.bus_near), FirstRun.dialogText());
	}
}
