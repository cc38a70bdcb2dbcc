package com.renbevan.safetykeeper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/**
 * The start (README, "The start"): runs the app as Android would on a fresh install, under Robolectric,
 * against the backend stand-in. It plays only the host's part (launcher, activity stack, permission
 * grants) and the user's (the taps in TAPS); for each screen and dialog it prints the visible texts and
 * writes a PNG to <build dir>/start/. Not a test: its name keeps it out of `mvn test`; run it with
 * `-Dtest=AppStart`. It fails when the flow stops before MainActivity, naming the cause.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xhdpi")
public class AppStart {

	/** What a user taps to go on, first match first, one tap per quiet moment: accept the terms, OK, save settings, close the tutorial and the notice. */
	private static final String[] TAPS = {"sw_agree_all", "btn_agree_ok", "btn_permi_ok", "btn_set_save", "btn_tutorial_close", "popup_l_ok_btn", "btn_ok", "android:id/button1"};

	private final Application app = RuntimeEnvironment.getApplication();
	private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();   // top first
	private final Set<Activity> stopped = new HashSet<>();
	private final Set<View> tapped = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	private final List<String> faults = Collections.synchronizedList(new ArrayList<>());
	private final List<String> path = new ArrayList<>();
	private File out;
	private int shots, calls, toasts, logs;
	private Dialog dialog;
	private ShadowActivity.PermissionsRequest granted;
	private StandInServer server;

	@Test
	public void start() throws Exception {
		out = new File(buildDir(), "start");
		out.mkdirs();
		for (File f : out.listFiles()) f.delete();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> fault("thread " + t.getName(), e));
		server = StandInServer.start(0);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");   // the phone's own number
		String end;
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			say("host: the launcher starts " + launch.getComponent().getClassName());
			open(launch);
			end = run();
		} finally {
			server.stop();
		}
		say("\n== the start: " + String.join(" -> ", path));
		say("   " + end);
		for (String f : faults) say("   fault: " + f);
		say("   screens: " + out);
		assertTrue(end, end.startsWith("reached"));
	}

	/** Waits for what the app does next and answers it as the host or the user would. */
	private String run() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		while (!stack.isEmpty()) {
			if (step()) {
				quietSince = System.currentTimeMillis();
				continue;
			}
			long quiet = System.currentTimeMillis() - quietSince;
			Activity top = stack.getFirst().get();
			if (top instanceof MainActivity && quiet > 3000) {
				report(top.getClass().getSimpleName() + " (settled)", top.getWindow().getDecorView());
				return "reached MainActivity";
			}
			if (quiet > 1500 && tap()) quietSince = System.currentTimeMillis();
			else if (quiet > 20000) return "stopped: " + top.getClass().getSimpleName() + " waits 20 s with nothing to tap" + (open(dialog) ? " (a dialog is open)" : "");
		}
		return "stopped: no activity left";
	}

	/** One turn of the main looper; true when something happened that the host answers. */
	private boolean step() throws InterruptedException {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} catch (RuntimeException e) {
			fault("main looper on " + name(), e);
		}
		Thread.sleep(20);
		boolean acted = news();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			open(next);
			return true;
		}
		if (closeFinished()) return true;
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != dialog && open(d)) {
			dialog = d;
			report("dialog over " + name(), d.getWindow().getDecorView());
			return true;
		}
		Activity top = stack.getFirst().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
		if (asked != null && asked != granted) {
			granted = asked;
			say("host: grants " + Arrays.toString(asked.requestedPermissions).replace("android.permission.", ""));
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			int[] results = new int[asked.requestedPermissions.length];
			try {
				top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
			} catch (RuntimeException e) {
				fault("onRequestPermissionsResult of " + name(), e);
			}
			return true;
		}
		return acted;
	}

	/** Starts an activity of the app as the host would (CLEAR_TOP/SINGLE_TOP, CLEAR_TASK); other intents are reported only. */
	private void open(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) say("host: " + intent + " leaves the app (not followed)");
			return;
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) destroy(stack.getFirst());
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
				if (c.get().getClass() == type && !c.get().isFinishing()) {
					while (stack.getFirst() != c) destroy(stack.getFirst());
					if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						say("host: brings back " + type.getSimpleName() + " (onNewIntent)");
						c.newIntent(intent);
						resumeTop();
						return;
					}
					destroy(c);
					break;
				}
			}
		}
		if (!stack.isEmpty() && !stopped.contains(stack.getFirst().get())) {
			stack.getFirst().pause().stop();
			stopped.add(stack.getFirst().get());
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		path.add(type.getSimpleName());
		try {
			c.setup();
		} catch (RuntimeException e) {
			fault(type.getSimpleName() + " does not start", e);
			closeFinished();
			return;
		}
		stack.addFirst(c);
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			fault("main looper on " + name(), e);
		}
		report(type.getSimpleName(), c.get().getWindow().getDecorView());
	}

	private boolean closeFinished() {
		boolean any = false;
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing() || c.get().isDestroyed()) {
				destroy(c);
				any = true;
			}
		}
		if (any) resumeTop();
		return any;
	}

	private void destroy(ActivityController<? extends Activity> c) {
		stack.remove(c);
		try {
			if (!stopped.remove(c.get())) c.pause().stop();
			if (!c.get().isDestroyed()) c.destroy();
		} catch (RuntimeException e) {
			fault("closing " + c.get().getClass().getSimpleName(), e);
		}
	}

	private void resumeTop() {
		if (stack.isEmpty() || !stopped.remove(stack.getFirst().get())) return;
		say("host: back to " + name());
		try {
			stack.getFirst().restart().resume();
		} catch (RuntimeException e) {
			fault("resuming " + name(), e);
		}
	}

	/** A dialog that shows over the top screen (one left by a finished activity is gone on a phone). */
	private boolean open(Dialog d) {
		if (d == null || !d.isShowing() || stack.isEmpty()) return false;
		Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return !(c instanceof Activity) || c == stack.getFirst().get();
	}

	/** The user's part: taps the first view named in TAPS that the open dialog, else the top screen, shows. */
	private boolean tap() {
		View root = open(dialog) ? dialog.getWindow().getDecorView() : stack.getFirst().get().getWindow().getDecorView();
		for (String id : TAPS) {
			View v = root.findViewById(id.startsWith("android:") ? app.getResources().getIdentifier(id, null, null) : app.getResources().getIdentifier(id, "id", app.getPackageName()));
			if (v != null && v.isShown() && v.isEnabled() && !tapped.contains(v)) {
				tapped.add(v);
				say("user: taps " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
				try {
					v.performClick();
				} catch (RuntimeException e) {
					fault("tap on " + id + " in " + name(), e);
				}
				return true;
			}
		}
		return false;
	}

	/** Prints what came in since the last turn: backend calls, toasts, logged exceptions. */
	private boolean news() {
		List<StandInServer.Call> all = server.calls();
		for (; calls < all.size() && all.get(calls).status != 0; calls++) {
			StandInServer.Call c = all.get(calls);
			say("  backend: " + c.method + " " + c.host + c.path + " -> " + c.status);
		}
		boolean acted = false;
		for (; toasts < ShadowToast.shownToastCount(); toasts++, acted = true) say("  toast: " + ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> log = ShadowLog.getLogs();
		for (; logs < log.size(); logs++) {
			if (log.get(logs).throwable != null) say("  log " + log.get(logs).tag + ": " + log.get(logs).msg + ": " + log.get(logs).throwable);
		}
		return acted;
	}

	/** Prints the visible texts of a window and writes its PNG. */
	private void report(String title, View root) {
		String file = String.format("%02d-%s.png", ++shots, title.replaceAll("[^A-Za-z0-9]+", "_"));
		say("\n== " + title + "  [" + png(root, new File(out, file)) + "]");
		List<String> texts = new ArrayList<>();
		texts(root, texts);
		for (String t : texts) say("   | " + t);
	}

	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return;
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) s = "(" + ((EditText) v).getHint() + ")";
			String t = s.toString().trim().replace("\n", " / ");
			if (t.length() > 90) t = t.substring(0, 90) + "...";
			if (v instanceof Checkable) t = (((Checkable) v).isChecked() ? "[on] " : "[off] ") + t;
			if (!t.isEmpty()) out.add(t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private String png(View root, File file) {
		try {
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				DisplayMetrics m = app.getResources().getDisplayMetrics();
				root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(dialog != null && root == dialog.getWindow().getDecorView() ? Color.GRAY : Color.WHITE);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream s = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
			}
			return file.getName();
		} catch (Exception e) {
			fault("drawing " + file.getName(), e);
			return "no PNG";
		}
	}

	private String name() {
		return stack.isEmpty() ? "(no activity)" : stack.getFirst().get().getClass().getSimpleName();
	}

	/** Records a fault with its root cause and the first frame of the app's own code. */
	private void fault(String where, Throwable e) {
		Throwable root = e;
		while (root.getCause() != null && root.getCause() != root) root = root.getCause();
		String at = "";
		for (StackTraceElement f : root.getStackTrace()) {
			if (f.getClassName().startsWith("com.renbevan.") || f.getClassName().startsWith("app.")) {
				at = " at " + f;
				break;
			}
		}
		String line = where + ": " + root + at;
		faults.add(line);
		say("  FAULT " + line);
	}

	private static void say(String line) {
		System.out.println(line);
	}

	/** The build folder (target/ or -Dtarget.dir): where Robolectric's test_config.properties stands. */
	private static File buildDir() throws Exception {
		URL u = AppStart.class.getClassLoader().getResource("com/android/tools/test_config.properties");
		if (u == null || !"file".equals(u.getProtocol())) return new File("target");
		return new File(u.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
	}
}
