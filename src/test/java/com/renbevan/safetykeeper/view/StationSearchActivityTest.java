package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.dialog.MapWebInterface;
import app.model.StationLineData;
import app.sollaria.PrefsHelper;
import server.StandInServer;
import testing.FirstRun;

/** Station search from MainActivity's search bar, recent stations in subway.db. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchActivityTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Opens the search screen the way the search bar does. */
	private StationSearchActivity openSearch() {
		main.findViewById(R.id.btn_search_head).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(StationSearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StationSearchActivity.class, intent).setup().get();
	}

	/** Hands the screen's result back to MainActivity as request 20000. */
	private void returnToMain(StationSearchActivity search) {
		ShadowActivity s = shadowOf(search);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, StationSearchActivity.class), s.getResultCode(), s.getResultIntent());
		idle();
	}

	private static void type(StationSearchActivity search, String text) {
		search.searchEdit.setText(text);
		idle();
	}

	@Test
	public void chosenStationMovesMapAndIsKeptInHistory() {
		StationSearchActivity search = openSearch();
		type(search, "중앙");
		ListView list = search.searchListView;
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(3333, shadowOf(search).getResultCode());
		returnToMain(search);
		String moveTo187 = MapWebInterface.buildSearchStationScript("187", StationLineData.toTypeCode(2));
		assertEquals(moveTo187, shadowOf(main.mapController.webView).getLastLoadedUrl());

		// the next search lists it under recent stations; choosing it moves the map again
		main.mapController.webView.loadUrl("about:blank");
		search = openSearch();
		ListView history = search.favoriteListView;
		assertEquals(2, history.getAdapter().getCount());   // section title + 중앙
		history.getAdapter().getView(1, null, history).findViewById(R.id.rl_history_row).performClick();
		assertEquals(2222, shadowOf(search).getResultCode());
		returnToMain(search);
		assertEquals(moveTo187, shadowOf(main.mapController.webView).getLastLoadedUrl());
	}

	@Test
	public void initialsFindStationAndUnknownNameFindsNone() {
		StationSearchActivity search = openSearch();
		type(search, "ㅈㅇ");
		assertEquals(1, search.searchListView.getAdapter().getCount());
		type(search, "없는역");
		assertEquals(0, search.searchListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.noSearchText.getVisibility());
		type(search, "");
		assertEquals(View.VISIBLE, search.favoriteListView.getVisibility());
	}

	@Test
	public void recentStationIsRemovedAndNotKeptWhenHistoryIsOff() {
		StationSearchActivity search = openSearch();
		type(search, "시청");
		search.searchListView.performItemClick(null, 0, 0);
		search = openSearch();
		ListView history = search.favoriteListView;
		history.getAdapter().getView(1, null, history).findViewById(R.id.btn_history_trash).performClick();
		assertEquals(0, history.getAdapter().getCount());

		PrefsHelper.putData(main, "IS_SAVE_HISTORY", "N");
		type(search, "시청");
		search.searchListView.performItemClick(null, 0, 0);
		assertEquals(0, openSearch().favoriteListView.getAdapter().getCount());
	}
}
