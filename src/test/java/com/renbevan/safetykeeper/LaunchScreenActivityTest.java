package com.renbevan.safetykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.model.StationLineData;
import app.sollaria.PrefsHelper;
import app.sollaria.SubwayStorage;
import com.renbevan.safetykeeper.view.IntroAgreeActivity;
import com.renbevan.safetykeeper.view.MainSettingActivity;
import com.renbevan.safetykeeper.view.TutorialActivity;
import server.StandInServer;
import testing.FirstRun;
import testing.Screens;

/** The launcher's gates, login (1000), the downloads, the version check and the offline start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void stopServer() throws Exception {
		FirstRun.stop(server);
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** What the consent, permission and settings screens leave, with the phone permissions granted. */
	private void settingsDone() {
		for (String key : new String[]{"AGREEMENT2", "PERMISSION_AGREE", "SAVE_PHONE_SETTING"}) PrefsHelper.putData(app, key, true);
		PrefsHelper.putData(app, "USER_PHONE_NUM", "01012345678");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE);
	}

	private Activity launch() {
		return Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void firstStartGoesToTheTermsConsent() throws Exception {
		Activity launch = launch();
		assertTrue(launch.findViewById(R.id.root_launch).isShown());
		assertEquals(IntroAgreeActivity.class.getName(), name(Screens.nextStarted()));
		assertTrue(launch.isFinishing());
	}

	@Test
	public void phonePermissionsAfterTheExplanationLeadToTheSettings() throws Exception {
		PrefsHelper.putData(app, "AGREEMENT2", true);
		PrefsHelper.putData(app, "PERMISSION_AGREE", true);
		Activity launch = launch();
		Screens.dialog(R.id.tv_dialog_content).findViewById(R.id.btn_ok).performClick();   // "전화번호 전송"
		Screens.grant(launch);
		Intent settings = Screens.nextStarted();
		assertEquals(MainSettingActivity.class.getName(), name(settings));
		assertTrue(settings.getBooleanExtra("appStart", false));
		assertEquals("Y", PrefsHelper.getString2(app, "IS_PUSH_UPDATE"));
	}

	@Test
	public void firstLoginDownloadsTheStationDbAndRouteMapThenShowsTheTutorial() throws Exception {
		settingsDone();
		Activity launch = launch();
		Screens.grant(launch);   // notifications
		assertEquals(TutorialActivity.class.getName(), name(Screens.nextStarted()));

		StandInServer.Call login = server.calls("1000").get(0);
		assertEquals("01012345678", login.param("userPhone"));
		assertEquals(PrefsHelper.getString2(app, "FCM_TOCKEN"), login.param("regId"));
		assertFalse(login.param("regId").isEmpty());
		assertEquals(server.data.stationDbVersion, PrefsHelper.getInt2(app, "DB_VER"));
		assertEquals(server.data.routeMapVersion, PrefsHelper.getInt2(app, "OFF_MAP_VER"));
		assertTrue(new File(SubwayStorage.getSubwayDir(app), "svgMap/subwaymap_ko.html").isFile());
		assertFalse(new StationLineData().queryLines(app, "CA").isEmpty());   // the downloaded renbevan.db
	}

	@Test
	public void newerAppVersionAsksToUpdateAndLaterGoesOn() throws Exception {
		server.data.appVersion = 2;
		settingsDone();
		Screens.grant(launch());
		Dialog dialog = Screens.dialog(R.id.tv_dialog_content);
		assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString().contains("업데이트"));
		dialog.findViewById(R.id.btn_cancel).performClick();   // later
		assertEquals(TutorialActivity.class.getName(), name(Screens.nextStarted()));
	}

	@Test
	public void forcedUpdateOffersOnlyTheStore() throws Exception {
		server.data.appVersion = 2;
		server.data.minAppVersion = 2;
		settingsDone();
		Activity launch = launch();
		Screens.grant(launch);
		Dialog dialog = Screens.dialog(R.id.tv_dialog_content);
		assertTrue(dialog.findViewById(R.id.btn_cancel) == null || !dialog.findViewById(R.id.btn_cancel).isShown());
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent store = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains(app.getPackageName()));
		assertTrue(launch.isFinishing());
		assertTrue(server.calls().stream().noneMatch(c -> c.path.startsWith("/upload/")));
	}

	@Test
	public void secondStartGoesFromLoginStraightToMain() throws Exception {
		FirstRun.install();
		server = StandInServer.current();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
		launch();
		Intent next = Screens.nextStarted();
		assertEquals(MainActivity.class.getName(), name(next));
		assertEquals(1, server.calls("1000").size());
		assertTrue(server.calls().stream().noneMatch(c -> c.path.startsWith("/upload/")));
		assertFalse(Screens.open(next).isFinishing());
	}

	@Test
	public void newerStationDbKeepsTheSavedSearches() throws Exception {
		FirstRun.install();
		server = StandInServer.current();
		PrefsHelper.putData(app, "DB_VER", server.data.stationDbVersion - 1);
		SQLiteDatabase saved = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("subway.db"), null);
		saved.execSQL("CREATE TABLE kept (x)");
		saved.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
		launch();
		Screens.nextStarted();
		assertEquals(server.data.stationDbVersion, PrefsHelper.getInt2(app, "DB_VER"));
		saved = SQLiteDatabase.openDatabase(app.getDatabasePath("subway.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(saved, "sqlite_master", "name = 'kept'"));
		saved.close();
	}

	@Test
	public void offlineWithDownloadedDataGoesOn() throws Exception {
		FirstRun.install();
		server = StandInServer.current();
		PrefsHelper.putData(app, "DATA_DOWNLOAD", true);
		offline();
		launch();
		assertEquals(MainActivity.class.getName(), name(Screens.nextStarted()));
		assertTrue(server.calls().isEmpty());
	}

	@Test
	public void offlineWithoutDataAsksToCheckTheInternet() throws Exception {
		offline();
		Activity launch = launch();
		Dialog dialog = Screens.dialog(R.id.tv_dialog_content);
		assertEquals("인터넷 상태를 확인해 주세요.", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(launch.isFinishing());
	}
}
