package com.renbevan.safetykeeper.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.LineSelectDialog;
import com.renbevan.safetykeeper.view.SubwaySettingActivity2;
import com.renbevan.safetykeeper.view.WheelChargeListActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;
import testing.FirstRun;

/** The developer screens run when started; the old settings screen; the line picker where the facility list shows it. */
@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {

	@Test
	public void developerScreensRunThroughTheirLifecycle() {
		ActivityController<DevActivity> dev = Robolectric.buildActivity(DevActivity.class).setup();
		assertTrue(dev.get().findViewById(R.id.btn_ttc).performClick());
		dev.pause().resume().pause().stop().destroy();   // its resume and destroy overrides end in the base screen's
		assertTrue(dev.get().isDestroyed());
		Robolectric.buildActivity(TestActivity.class).setup().pause().stop().destroy();
	}

	@Test
	public void oldSettingsScreenShowsItsPreferenceAndAnswers3OnBack() {
		SubwaySettingActivity2 a = Robolectric.buildActivity(SubwaySettingActivity2.class).setup().get();
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("Y", ((ListPreference) f.findPreference("SUBWAY_SAC_CHECK")).getValue());
		a.onBackPressed();
		assertEquals(3, shadowOf(a).getResultCode());
	}

	@Test
	public void facilityListPicksALineInTheLineDialog() throws Exception {
		StandInServer server = FirstRun.install();
		try {
			Intent toilets = new Intent(RuntimeEnvironment.getApplication(), WheelChargeListActivityKt.class).putExtra("state", "8");
			WheelChargeListActivityKt list = Robolectric.buildActivity(WheelChargeListActivityKt.class, toilets).setup().get();
			FirstRun.await(() -> !server.calls("4080").isEmpty() && server.calls("4080").get(0).status == 200);
			shadowOf(Looper.getMainLooper()).idle();
			list.findViewById(R.id.rl_wheel_list_line).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			LineSelectDialog dialog = (LineSelectDialog) list.getSupportFragmentManager().getFragments().stream()
					.filter(f -> f instanceof LineSelectDialog).findFirst().get();
			ListView lines = dialog.getDialog().findViewById(R.id.lv_line_select);
			lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_title).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isAdded());
			assertNotEquals(list.getString(R.string.list_all), ((TextView) list.findViewById(R.id.tv_wheel_list_line)).getText().toString());
		} finally {
			FirstRun.stop(server);
		}
	}
}
