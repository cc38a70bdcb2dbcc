package com.renbevan.safetykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.renbevan.safetykeeper.component.CustomWebView;
import com.renbevan.safetykeeper.view.AgreeActivity;
import com.renbevan.safetykeeper.view.MainSettingActivity;
import com.renbevan.safetykeeper.view.NoticeActivity;

import com.google.android.gms.location.LocationResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.dialog.MapWebInterface;
import server.DataSet;
import server.StandInServer;
import testing.Beacons;
import testing.FirstRun;
import testing.Screens;

/** The drawer's items, the in-app browser and its bridge, the "nearby" page, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class MainActivityLinksTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();   // e.g. the notice pop-up of an earlier login
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	private Intent tap(int item) {
		NavigationView nav = main.findViewById(R.id.nav_view);
		nav.getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	@Test
	public void drawerItemsStartWhatTheCodeSays() throws Exception {
		assertEquals(NoticeActivity.class.getName(), screen(tap(R.id.nav_notice)));
		assertEquals("Y", tap(R.id.nav_tutorial).getStringExtra("tutorial"));
		Intent terms = tap(R.id.nav_privacy);
		assertEquals(AgreeActivity.class.getName(), screen(terms));
		assertEquals("privacy", terms.getStringExtra("agree"));
		assertEquals("location", tap(R.id.nav_location).getStringExtra("agree"));
		tap(R.id.nav_setting);
		assertEquals(3, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		assertEquals(MainSettingActivity.class.getName(), screen(shadowOf(main).getNextStartedActivityForResult().intent));
		TextView version = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_version);
		assertEquals("1.0", version.getText().toString());

		// an app that is not installed opens its store page; an installed one starts
		assertEquals("market://details?id=com.renbevan.talk", tap(R.id.nav_talk).getDataString());
		String rplus = "com.mic.set.hce.railpluscardserviceandroid";
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = rplus;
		app.activityInfo.name = rplus + ".Main";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(rplus), app);
		assertEquals(rplus, tap(R.id.nav_rplus).getComponent().getPackageName());

		// a site opens in the browser, or in the in-app browser when no browser takes it
		assertEquals("https://www.grtc.co.kr/cyber", tap(R.id.nav_gwangju).getDataString());
		shadowOf(main.getApplication()).checkActivities(true);
		Intent inApp = tap(R.id.nav_daejun);
		assertEquals(CustomWebView.class.getName(), screen(inApp));
		TextView title = Robolectric.buildActivity(CustomWebView.class, inApp).setup().get().findViewById(R.id.tv_title);
		assertEquals(main.getString(R.string.common_station_daejeon_short), title.getText().toString());

		// lost property: with the phone permission, a notice, then the police portal
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		tap(R.id.nav_lost);
		Screens.dialog(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
		assertEquals(CustomWebView.class.getName(), screen(inApp = shadowOf(main).getNextStartedActivity()));
		assertEquals("https://m.lost112.go.kr/find/findList.do", inApp.getStringExtra("url"));
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {   // what the page loads, through the proxy
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void nearbyOpensTourPageInTheInAppBrowser() throws Exception {
		Beacons.ready();   // the device: permissions granted
		main.findViewById(R.id.rl_menu_notice).performClick();
		Beacons.runPermissionScreen();

		// Play services' location is missing here: the tracker fails and the page opens without a position
		Intent intent = Screens.nextStarted();
		assertEquals("tour", intent.getStringExtra("category"));
		String url = intent.getStringExtra("url");
		assertEquals("http://web.service.example:20310/mobile/nearBy/tourInfo.do", url);
		CustomWebView web = Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
		assertTrue(fetch(url).contains("현재 위치를 알 수 없습니다."));
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url + "?page=2");   // a link on the page
		assertEquals(url + "?page=2", shadowOf(web.webView).getLastLoadedUrl());

		// the page's bridge: a car's beacon heard during the scan's first window is reported to the page
		MapWebInterface bridge = (MapWebInterface) shadowOf(web.webView).getJavascriptInterface("JAppInfoInterface");
		bridge.startScan(10000);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);   // the scan's report timer runs on its own thread
		shadowOf(Looper.getMainLooper()).idle();
		Beacons.advertise("C2:76:EA:02:03:04", 3, 1, 90);
		Screens.await(() -> shadowOf(web.webView).getLastLoadedUrl().startsWith("javascript:onBeaconScan"));
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("javascript:onBeaconScanOk("));

		// finish() closes the browser
		bridge.finish();
		assertTrue(web.isFinishing());
	}

	@Test
	public void nearbyAsksForThePlacesAroundTheLastKnownPosition() throws Exception {
		Beacons.ready();
		main.findViewById(R.id.btn_fab_location).performClick();   // "my location": no car beacon, so GPS
		shadowOf(Looper.getMainLooper()).idle();
		Beacons.advertise("C2:76:EA:09:99:09", 3, 9999, 87);   // a beacon that no car carries
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		DataSet.Station centre = server.data.stations.get("187");
		Location here = new Location("gps");
		here.setLatitude(Double.parseDouble(centre.lat()));
		here.setLongitude(Double.parseDouble(centre.lon()));
		main.locationTracker.locationCallback.onLocationResult(LocationResult.create(List.of(here)));
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.rl_menu_notice).performClick();
		Beacons.runPermissionScreen();
		String url = Screens.nextStarted().getStringExtra("url");
		assertEquals("http://web.service.example:20310/mobile/nearBy/tourInfo.do?lon=" + here.getLongitude() + "&lat=" + here.getLatitude(), url);
		assertTrue(fetch(url).contains("중앙역"));
	}

	@Test
	public void updateCheckFailsWithoutTheStoreAndNothingStarts() throws Exception {
		Screens.await(() -> main.appUpdateInfoTask.isComplete());
		assertFalse(main.appUpdateInfoTask.isSuccessful());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}
}
