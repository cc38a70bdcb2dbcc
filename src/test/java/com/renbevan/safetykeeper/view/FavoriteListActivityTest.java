package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.dialog.AppConfig;
import app.dialog.MapWebInterface;
import app.model.StationLineData;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.sollaria.PrefsHelper;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** Favourites from the login's bookmarks, push switch (1020) and removal (1030). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

	private StandInServer server;
	private DataSet.User user;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		user = server.data.user(PrefsHelper.getString2(RuntimeEnvironment.getApplication(), "USER_PHONE_NUM"));
		user.bookmarks.add(new DataSet.Bookmark("0204", "CA", "N"));   // 중앙 on line 2
		user.bookmarks.add(new DataSet.Bookmark("0107", "CA", "Y"));   // 강변 on line 1
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		AppConfig.favorites = null;
		FirstRun.stop(server);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Login (1000) as LaunchScreenActivity sends it, keeping its bookmarks in AppConfig.favorites. */
	private void login() throws InterruptedException {
		AppConfig.favorites = null;
		Hashtable<String, String> params = new Hashtable<>();
		params.put("userPhone", user.phone);
		params.put("osType", "A");
		params.put("appVer", "1");
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
		request.request("1000", params, true);
		request.setCallback(new HttpRequest.ApiCallback() {
			public boolean onResponse(String code, HttpResponse response) {
				AppConfig.favorites = response.getJson().optJSONArray("userBookVOList");
				return false;
			}

			public void onError(HttpResponse response) {
			}

			public void onFailure(HttpResponse response) {
			}
		});
		await(() -> AppConfig.favorites != null);
	}

	private FavoriteListActivity openFavourites() {
		main.findViewById(R.id.btn_main_favorite).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FavoriteListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FavoriteListActivity.class, intent).setup().get();
	}

	private static View row(FavoriteListActivity list, String name) {
		ListView view = list.listView;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			if (name.equals(((TextView) row.findViewById(R.id.tv_station_name)).getText().toString())) return row;
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void loginBookmarksAreListedAndChosenOneMovesMap() {
		FavoriteListActivity list = openFavourites();
		assertEquals(2, list.listView.getAdapter().getCount());
		assertTrue(((Switch) row(list, "강변").findViewById(R.id.sw_favorite_push)).isChecked());
		row(list, "중앙").findViewById(R.id.ll_favorite_row).performClick();

		assertEquals(4444, shadowOf(list).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, FavoriteListActivity.class), 4444, shadowOf(list).getResultIntent());
		idle();
		assertEquals(MapWebInterface.buildSearchStationScript("187", StationLineData.toTypeCode(2)),
				shadowOf(main.mapController.webView).getLastLoadedUrl());
	}

	@Test
	public void pushSwitchAndRemovalReachServer() throws InterruptedException {
		FavoriteListActivity list = openFavourites();
		((Switch) row(list, "중앙").findViewById(R.id.sw_favorite_push)).setChecked(true);
		await(() -> "Y".equals(user.bookmarks.get(0).isPush) && list.favoriteDb.getFavorites().stream()
				.anyMatch(r -> "0204".equals(((Map) r).get("station_cd")) && "Y".equals(((Map) r).get("is_push"))));

		row(list, "강변").findViewById(R.id.btn_favorite_trash).performClick();
		await(() -> user.bookmarks.size() == 1);
		await(() -> list.listView.getAdapter().getCount() == 1);
	}

	@Test
	public void noPhoneNumberSendsNothing() {
		PrefsHelper.putData(main, "USER_PHONE_NUM", "00000000000");
		FavoriteListActivity list = openFavourites();
		row(list, "강변").findViewById(R.id.btn_favorite_trash).performClick();
		((Switch) row(list, "중앙").findViewById(R.id.sw_favorite_push)).setChecked(true);
		idle();
		assertEquals(0, server.calls("1030").size() + server.calls("1020").size());
		assertEquals(2, list.listView.getAdapter().getCount());
	}
	@Test
	public void favouriteRemovedInSearchScreenIsRemovedOnServerFirst() throws InterruptedException {
		main.findViewById(R.id.btn_search_head).performClick();
		StationSearchActivity search = Robolectric.buildActivity(StationSearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView history = search.favoriteListView;
		assertEquals(3, history.getAdapter().getCount());   // favourites title + 2 stations
		history.getAdapter().getView(1, null, history).findViewById(R.id.btn_history_trash).performClick();
		await(() -> user.bookmarks.size() == 1 && history.getAdapter().getCount() == 2);
	}
	@Test
	public void pushRefusedByServerKeepsLocalFlag() throws InterruptedException {
		user.bookmarks.clear();    // removed on another phone
		FavoriteListActivity list = openFavourites();
		((Switch) row(list, "중앙").findViewById(R.id.sw_favorite_push)).setChecked(true);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
		assertEquals("즐겨찾기에 없는 역입니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		assertTrue(list.favoriteDb.getFavorites().stream().allMatch(r -> !"0204".equals(((Map) r).get("station_cd"))
				|| "N".equals(((Map) r).get("is_push"))));
	}
}
