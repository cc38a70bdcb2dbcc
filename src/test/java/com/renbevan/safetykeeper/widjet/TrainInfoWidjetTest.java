package com.renbevan.safetykeeper.widjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.WidjetListActivity;
import com.renbevan.safetykeeper.view.WidjetListActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Clock;
import java.time.ZonedDateTime;

import app.history.HistoryDatabase;
import app.model.StationHistoryVo;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** Home-screen widgets showing the arrivals (3050) at the favourite station chosen for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class TrainInfoWidjetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		server.data.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 16, 12, 0, 0, 0, DataSet.ZONE).toInstant(), DataSet.ZONE);
		StationHistoryVo vo = new StationHistoryVo();
		// 강변 picked from the search list and starred: the row keeps all its lines, with the code of its line-1 stop
		vo.stnCd = "0107";
		vo.stnName = "강변";
		vo.lineName = "1,4";
		vo.saveType = "stn";
		vo.favoriteYn = "Y";
		vo.isPush = "N";
		vo.area = "CA";
		vo.label = vo.startStnCd = vo.startStnName = vo.endStnCd = vo.endStnName = "";
		new HistoryDatabase(app).saveHistory(vo);
	}

	@After
	public void tearDown() throws Exception {
		// the providers' polling timers (20 s, 70 s) must not outlive the test
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof TrainInfoWidjet) {
				((TrainInfoWidjet) w.getBroadcastReceiver()).stopPeriodicUpdate();
				((TrainInfoWidjet) w.getBroadcastReceiver()).cancelUpdateTimer();
			} else if (w.getBroadcastReceiver() instanceof TrainInfoWidjet2) {
				((TrainInfoWidjet2) w.getBroadcastReceiver()).cancelPollTimers();
				((TrainInfoWidjet2) w.getBroadcastReceiver()).cancelTimeoutTimers();
			}
		}
		FirstRun.stop(server);
	}

	private String text(int widget, int id) {
		return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
	}

	/**
	 * The configuration screen the host opens for a new widget; the user turns on a station's switch and goes back.
	 * Its broadcast names the provider, which alone gets it on Android; Robolectric hands it to every receiver
	 * whose filter matches, so the other provider is taken off first.
	 */
	private Activity choose(Class<? extends Activity> screen, int widget, boolean pick) {
		Class<?> provider = screen == WidjetListActivity.class ? TrainInfoWidjet.class : TrainInfoWidjet2.class;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof android.appwidget.AppWidgetProvider && w.getBroadcastReceiver().getClass() != provider) {
				app.unregisterReceiver(w.getBroadcastReceiver());
			}
		}
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
		ListView list = a.findViewById(R.id.lv_widjet_list);
		if (pick) ((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.sw_widjet)).setChecked(true);
		a.onBackPressed();
		return a;
	}

	@Test
	public void chosenStationShowsItsTrainsRefreshesAndOpensTheApp() throws Exception {
		int widget = shadowOf(widgets).createWidget(TrainInfoWidjet.class, R.layout.train_info_widjet_layout);
		assertEquals(Activity.RESULT_OK, shadowOf(choose(WidjetListActivity.class, widget, true)).getResultCode());
		FirstRun.await(() -> text(widget, R.id.tv_left_dst).startsWith("서문"));
		assertEquals("강변", text(widget, R.id.tv_station_name_wijet));
		StandInServer.Call call = server.calls("3050").get(0);
		assertEquals("1,4", call.param("lineNumCd"));
		assertEquals("0107", call.param("stationCd"));
		assertEquals("전역 진입", text(widget, R.id.tv_left_sts).trim());
		assertEquals("해돋이행", text(widget, R.id.tv_right_dst).trim());
		assertEquals("3개 전역 출발", text(widget, R.id.tv_right_sts).trim());

		int before = server.calls("3050").size();
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.btn_refresh).performClick();
		FirstRun.await(() -> server.calls("3050").size() > before);

		shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_station_name_wijet).performClick();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedActivity();
		} while (started != null && !started.getComponent().getClassName().equals(LaunchScreenActivity.class.getName()));
		assertEquals(LaunchScreenActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void singleWidgetShowsTheChosenStation() throws Exception {
		int widget = shadowOf(widgets).createWidget(TrainInfoWidjet2.class, R.layout.train_info_widjet2_layout);
		choose(WidjetListActivity2.class, widget, true);
		FirstRun.await(() -> !server.calls("3050").isEmpty() && text(widget, R.id.tv_left_dst2).startsWith("서문"));
		assertEquals("강변", text(widget, R.id.tv_station_name_wijet2));
	}

	@Test
	public void widgetWithNoStationChosenAsksNothing() throws Exception {
		int widget = shadowOf(widgets).createWidget(TrainInfoWidjet.class, R.layout.train_info_widjet_layout);
		Activity screen = choose(WidjetListActivity.class, widget, false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		View refresh = shadowOf(widgets).getViewFor(widget).findViewById(R.id.btn_refresh);
		refresh.performClick();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.calls("3050").isEmpty());
		assertTrue(!text(widget, R.id.tv_station_name_wijet).equals("강변"));
	}
}
