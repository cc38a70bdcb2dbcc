package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.StationLineData;
import app.sollaria.StationUtil;
import com.renbevan.safetykeeper.MainActivity;
import server.DataSet;
import server.StandInServer;
import server.Timetable;
import testing.FirstRun;

/** The station timetable, as the station panel's btn_time opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class SubwayTimeTableActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	private SubwayTimeTableActivity open(String name, String code, String line) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubwayTimeTableActivity.class);
		i.putExtra("areaCd", "CA");
		i.putExtra("stationName", name);
		i.putExtra("stationCode", code);
		i.putExtra("stationIndex", 0);
		i.putExtra("lineGbn", "0");
		i.putExtra("line", line);
		int before = server.calls().size();
		SubwayTimeTableActivity a = Robolectric.buildActivity(SubwayTimeTableActivity.class, i).setup().get();
		FirstRun.await(() -> server.calls().size() == before + 2 && server.calls().stream().allMatch(c -> c.status != 0));
		FirstRun.await(() -> a.entries.size() > 0 || a.failCount == 2);
		return a;
	}

	/** The first down train of the day, as the stand-in's timetable runs it, in the down column of its hour. */
	private void assertFirstDown(SubwayTimeTableActivity a, String code) {
		DataSet.Stop stop = server.data.stopByCode(code);
		List<Timetable.Departure> down = server.data.timetable.departures(stop, false, server.data.today());
		int first = down.get(0).depart;
		assertTrue(a.timeTexts[first / 3600 - 5][1].startsWith(Timetable.hhmm(first)));
	}

	@Test
	public void line1FromBackendXmlAndLine2FromSeoulApi() throws Exception {
		SubwayTimeTableActivity a = open("새터", "0103", "1");
		assertEquals("stationTimeSchedule", server.calls().get(0).code());
		assertFirstDown(a, "0103");

		SubwayTimeTableActivity b = open("꽃마을", "0202", "2");
		assertTrue(server.calls().get(2).host.equals("openapi.seoul.go.kr"));
		assertFirstDown(b, "0202");
	}

	@Test
	public void line10FromDataGoKrOverHttps() throws Exception {
		SubwayTimeTableActivity a = open("갈대숲", "1002", "10");
		assertEquals("apis.data.go.kr", server.calls().get(0).host);
		assertFirstDown(a, "1002");
	}

	@Test
	public void lineGgFromRailPortal() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubwayTimeTableActivity.class);
		i.putExtra("areaCd", "CA");
		i.putExtra("stationName", "들녘");
		i.putExtra("stationCode", "9502");
		i.putExtra("stationIndex", 0);
		i.putExtra("lineGbn", "0");
		i.putExtra("line", "GG");
		SubwayTimeTableActivity a = Robolectric.buildActivity(SubwayTimeTableActivity.class, i).setup().get();
		FirstRun.await(() -> a.entries.size() > 0);
		assertEquals("openapi.kric.go.kr", server.calls().get(0).host);
		assertEquals("GG02", server.calls().get(0).param("stinCd"));
		assertFirstDown(a, "9502");
	}

	@Test
	public void stationUnknownToTheTimetableShowsNoTrains() throws Exception {
		// a station the timetable server has no schedule for
		StationLineData saeteo = StationUtil.findStation(RuntimeEnvironment.getApplication(), MainActivity.stationList, 2, "0103");
		saeteo.setStationCodes(new String[]{"0199"});
		SubwayTimeTableActivity a = open("새터", "0199", "1");
		assertEquals(2, a.failCount);
		assertTrue(a.entries.isEmpty() && a.timeTexts[0][0].isEmpty() && a.timeTexts[0][1].isEmpty());
	}
}
