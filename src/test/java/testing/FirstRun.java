package testing;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.dialog.AppConfig;
import app.dialog.DisplayStrings;
import app.model.StationLineData;
import app.sollaria.PrefsHelper;
import app.sollaria.SubwayStorage;
import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import server.RouteMap;
import server.StandInServer;
import server.StationDb;

/** Starts the stand-in and puts in place what a finished first run leaves (LaunchScreenActivity). */
public final class FirstRun {

	private FirstRun() {
	}

	/** The stand-in's renbevan.db and route map where the downloads put them, the first-run prefs,
	 *  the capital-area station list that MainActivity.applyRegion("CA") loads, and no login answer yet. */
	public static StandInServer install() throws Exception {
		StandInServer server = StandInServer.start(0);
		Context c = RuntimeEnvironment.getApplication();
		File db = c.getDatabasePath(StationDb.FILE_NAME);
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), StationDb.build(server.data));
		File map = new File(SubwayStorage.getSubwayDir(c), "svgMap");
		map.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(RouteMap.zip(server.data)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				Files.write(new File(map, e.getName()).toPath(), zip.readAllBytes());
			}
		}
		for (String key : new String[]{"AGREEMENT2", "PERMISSION_AGREE", "TUTORIAL2", "SAVE_PHONE_SETTING"}) {
			PrefsHelper.putData(c, key, true);
		}
		for (String key : new String[]{"IS_PUSH_UPDATE", "IS_SAVE_HISTORY", "IS_START_LOCATION"}) {
			PrefsHelper.putData(c, key, "Y");
		}
		PrefsHelper.putData(c, "USER_PHONE_NUM", "01012345678");
		PrefsHelper.putData(c, "DB_VER", server.data.stationDbVersion);
		PrefsHelper.putData(c, "OFF_MAP_VER", server.data.routeMapVersion);
		DisplayStrings.defaultAreaCode = "CA";
		AppConfig.notices = null;   // a new process: no login answer (notices, bookmarks) kept from an earlier test
		AppConfig.favorites = null;
		MainActivity.stationList = new StationLineData().queryLines(c, "CA");
		return server;
	}

	/** Stops the stand-in once the app's calls in flight have answered (OkHttp names a thread after the call it runs)
	 *  and their callbacks have run, so that none lands in the next test. */
	public static void stop(StandInServer server) throws InterruptedException {
		try {
			await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
					&& Shadows.shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (answers of the stand-in arrive on other threads). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the CustomDialog shown last, or null (also while a loading spinner is the last dialog). */
	public static String dialogText() {
		TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
		return text == null ? null : text.getText().toString();
	}
}
