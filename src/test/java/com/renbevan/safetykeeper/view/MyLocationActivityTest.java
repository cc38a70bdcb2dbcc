package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Clock;
import java.time.Instant;

import app.dialog.AppConfig;
import app.history.SubwayRepository;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** The older activity form of where am I: started with a car's beacon row, it shows the car's train among its line's trains (3020 "Location"). */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		server.data.clock = Clock.fixed(Instant.parse("2026-12-16T01:13:00Z"), DataSet.ZONE);   // car 1011 has just left 중앙
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	@Test
	public void opensWithASingleBanner() throws Exception {
		String png = "http://localhost:" + server.port() + server.data.banners.get(0).imagePath;
		AppConfig.banners = new JSONArray().put(new JSONObject().put("idx", "1").put("title", "노선도 안내").put("linkUrl", png).put("imgUrl", png));
		try {
			showsTheTrainOfTheCar();
		} finally {
			AppConfig.banners = null;
		}
	}

	@Test
	public void showsTheTrainOfTheCar() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class);
		i.putExtra("locationRow", (Serializable) new SubwayRepository(RuntimeEnvironment.getApplication()).getBeaconByTrainCode("1011").get(0));
		MyLocationActivity a = Robolectric.buildActivity(MyLocationActivity.class, i).setup().get();
		TextView where = a.findViewById(R.id.tv_line_location);
		FirstRun.await(() -> where.getText().toString().contains("호차"));
		assertEquals("1호선 1096 열차 1011 호차", where.getText().toString().split("\n")[0]);
		assertEquals("Location", server.calls("3020").get(0).param("type"));
	}
}
