package app.station.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.StationSearchActivity;
import com.renbevan.safetykeeper.view.SubwayAreaActivityKt;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialog.AppConfig;
import app.dialog.DisplayStrings;
import app.dialog.MapWebInterface;
import app.model.StationLineData;
import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** The route map in MainActivity; the page's part is played through MapWebInterface. */
@RunWith(RobolectricTestRunner.class)
public class SubwayFragmentTest {

	private StandInServer server;
	private MainActivity main;
	private SubwayFragment map;
	private final HandlerThread bridge = new HandlerThread("JavaBridge");
	private final Throwable[] failed = new Throwable[1];

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = main.mapController;
		bridge.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
		bridge.start();
	}

	@After
	public void tearDown() throws Exception {
		bridge.quit();
		AppConfig.loaded = false;
		FirstRun.stop(server);
	}

	/** What the page sends for a station of the stand-in's map: {node, name, position{left, top}}. */
	private String page(String node) {
		DataSet.Station s = server.data.stations.get(node);
		return "{\"node\":\"" + node + "\",\"name\":\"" + s.name() + "\",\"position\":{\"left\":" + s.x() + ",\"top\":" + s.y() + "}}";
	}

	/** The page calls the bridge on the WebView's "JavaBridge" thread, a thread with its own looper. */
	private void fromPage(Runnable call) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(() -> {
			call.run();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		Thread.sleep(150);    // what the app posts back to the bridge thread (panToPosition: 50 ms)
		if (failed[0] != null) throw new AssertionError(failed[0]);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void stationTappedOnMapOpensStationPanel() throws InterruptedException {
		String url = shadowOf(map.webView).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/svgMap/subwaymap_ko.html?area=CA&mode=0"));
		assertTrue(new File(url.substring("file://".length(), url.indexOf('?'))).isFile());
		pageLoaded();
		assertEquals(MapWebInterface.buildMoveStationScript("187 "), shadowOf(map.webView).getLastLoadedUrl());

		fromPage(() -> map.webView.webInterface.openView(page("187")));
		assertEquals(View.VISIBLE, map.infoContainer.getVisibility());
		assertEquals("중앙", main.selectedStation.getStationName());
		assertEquals(PanelState.ANCHORED, main.mainPanel.getPanelState());

		fromPage(() -> map.webView.webInterface.closeView());
		assertNull(main.selectedStation);
	}

	@Test
	public void movedStationShowsItsBubbleOnlyOnceLocated() throws InterruptedException {
		fromPage(() -> map.webView.webInterface.moveStation(page("195")));
		assertEquals(View.INVISIBLE, map.infoContainer.getVisibility());
		assertEquals(MapWebInterface.buildRemoveHighlightScript(), shadowOf(map.webView).getLastLoadedUrl());

		AppConfig.loaded = true;    // MyLocationFragment found the train
		fromPage(() -> map.webView.webInterface.moveStation(page("195")));
		assertEquals(View.VISIBLE, map.infoContainer.getVisibility());
		assertEquals(MapWebInterface.buildShowHighlightScript("195"), shadowOf(map.webView).getLastLoadedUrl());
	}

	@Test
	public void routeMarkersFollowThePage() throws InterruptedException {
		String route = "{\"start\":" + page("183") + ",\"end\":" + page("203")
				+ ",\"bound\":{\"top\":400,\"left\":80,\"bottom\":700,\"right\":600},\"transfer\":[{\"node\":\"187\",\"door\":\"3-2\",\"position\":{\"left\":560,\"top\":440}}]}";
		fromPage(() -> map.webView.webInterface.routeTransferMarker(route));
		assertEquals(View.VISIBLE, map.startMarker.getVisibility());
		assertEquals(View.VISIBLE, map.endMarker.getVisibility());
		assertEquals("3-2", map.transferText.getText().toString());
	}

	@Test
	public void unknownOrBrokenStationOpensNoPanel() throws InterruptedException {
		fromPage(() -> map.webView.webInterface.openView("not json"));
		fromPage(() -> map.webView.webInterface.openView("{\"node\":\"999\",\"position\":{\"left\":1,\"top\":1}}"));
		assertNull(main.selectedStation);
		assertEquals("[ 역정보 없음 ]", ShadowToast.getTextOfLatestToast());

		AppConfig.loaded = true;   // a station without its place on the map shows no bubble
		fromPage(() -> map.webView.webInterface.moveStation("{\"node\":\"195\"}"));
		fromPage(() -> map.webView.webInterface.openView("{\"node\":\"195\"}"));
		assertEquals(View.INVISIBLE, map.infoContainer.getVisibility());
	}

	@Test
	public void regionPickerOpensRegionMap() {
		main.findViewById(R.id.rl_area).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = picker.findViewById(R.id.lv_line_select);
		list.getAdapter().getView(2, null, list).findViewById(R.id.ck_area_check).performClick();
		picker.findViewById(R.id.btn_ok_custom).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SubwayAreaActivityKt.class.getName(), intent.getComponent().getClassName());
		assertEquals("BS", intent.getStringExtra("areaCd"));
		SubwayAreaActivityKt area = Robolectric.buildActivity(SubwayAreaActivityKt.class, intent).setup().get();
		String url = shadowOf((WebView) area.findViewById(R.id.wv_subway)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/svgMap/subwaymap_ko.html?area=BS&mode=0"));
		assertEquals("BS", DisplayStrings.defaultAreaCode);

		area.finish();    // back on the capital-area map
		shadowOf(main).receiveResult(intent, 900, null);
		assertEquals("CA", DisplayStrings.defaultAreaCode);
	}
	/** The WebView's part: Robolectric's WebView reports no page loads. */
	private void pageLoaded() {
		shadowOf(map.webView).getWebViewClient().onPageFinished(map.webView, shadowOf(map.webView).getLastLoadedUrl());
		idle();
	}

	@Test
	public void expressMapTogglesAndSearchReturnsToFullMap() {
		main.findViewById(R.id.btn_express_change).performClick();
		assertTrue(shadowOf(map.webView).getLastLoadedUrl().endsWith("area=CA&mode=1"));
		pageLoaded();
		assertEquals(1, map.getSubwayModeValue());

		main.findViewById(R.id.btn_search_head).performClick();
		Intent found = new Intent().putExtra("node", "187").putExtra("lineLen", 2);
		shadowOf(main).receiveResult(new Intent(main, StationSearchActivity.class), 3333, found);
		assertTrue(shadowOf(map.webView).getLastLoadedUrl().endsWith("area=CA&mode=0"));
		pageLoaded();
		assertEquals(MapWebInterface.buildSearchStationScript("187", StationLineData.toTypeCode(2)),
				shadowOf(map.webView).getLastLoadedUrl());
	}
}
