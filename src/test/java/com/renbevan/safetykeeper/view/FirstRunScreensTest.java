package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sollaria.PrefsHelper;
import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import server.StandInServer;
import testing.FirstRun;
import testing.Screens;

/** The screens of a first run between the launcher's gates. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void consentNeedsEveryTermThenRestartsTheLauncher() throws Exception {
		Activity agree = Robolectric.setupActivity(IntroAgreeActivity.class);
		assertTrue(text(agree, R.id.tv_agree1).startsWith("서비스 이용약관"));   // assets/data/agree11.txt, EUC-KR, "//" lines dropped
		assertTrue(text(agree, R.id.tv_agree12).startsWith("개인정보 수집 및 이용 동의"));

		agree.findViewById(R.id.sw_agree1).performClick();
		agree.findViewById(R.id.btn_agree_ok).performClick();
		assertEquals(app.getString(R.string.agreement_required_msg),
				((TextView) Screens.dialog(R.id.tv_dialog_content).findViewById(R.id.tv_dialog_content)).getText().toString());
		assertFalse(PrefsHelper.getBoolean2(app, "AGREEMENT2"));

		agree.findViewById(R.id.sw_agree_all).performClick();
		assertTrue(((Switch) agree.findViewById(R.id.sw_agree4)).isChecked());
		agree.findViewById(R.id.btn_agree_ok).performClick();
		assertTrue(PrefsHelper.getBoolean2(app, "AGREEMENT2"));
		assertEquals(LaunchScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(agree.isFinishing());
	}

	@Test
	public void permissionExplanationIsAcknowledgedOnce() throws Exception {
		Activity info = Robolectric.setupActivity(PermissionInfoActivity.class);
		info.findViewById(R.id.btn_permi_ok).performClick();
		assertTrue(PrefsHelper.getBoolean2(app, "PERMISSION_AGREE"));
		assertEquals(LaunchScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsKeepPhoneHistoryLanguageAndSendThePushChoice() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821098765432");
			for (String key : new String[]{"IS_PUSH_UPDATE", "IS_SAVE_HISTORY", "IS_START_LOCATION"}) PrefsHelper.putData(app, key, "Y");

			// first run (the launcher's goToSettings)
			Activity first = Robolectric.buildActivity(MainSettingActivity.class,
					new Intent(app, MainSettingActivity.class).putExtra("appStart", true)).setup().get();
			assertEquals("01098765432", text(first, R.id.tv_phone_num));
			first.findViewById(R.id.sw_history).performClick();
			first.findViewById(R.id.rb_lang_en).performClick();
			first.findViewById(R.id.btn_set_save).performClick();
			assertEquals("01098765432", PrefsHelper.getString2(app, "USER_PHONE_NUM"));
			assertTrue(PrefsHelper.getBoolean2(app, "SAVE_PHONE_SETTING"));
			assertEquals("N", PrefsHelper.getString2(app, "IS_SAVE_HISTORY"));
			assertEquals("en", PrefsHelper.getString2(app, "LANGUAGE"));
			assertEquals(LaunchScreenActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

			// later, from the drawer: push off goes to the server (1010)
			Activity later = Robolectric.setupActivity(MainSettingActivity.class);
			later.findViewById(R.id.sw_sns).performClick();
			Screens.await(() -> server.calls("1010").size() == 1 && server.calls("1010").get(0).status == 200);
			assertEquals("01098765432", server.calls("1010").get(0).param("userPhone"));
			assertEquals("N", server.calls("1010").get(0).param("isPush"));
			assertEquals("N", server.data.user("01098765432").isPush);
			assertEquals("N", PrefsHelper.getString2(app, "IS_PUSH_UPDATE"));
		} finally {
			FirstRun.stop(server);
		}
	}

	@Test
	public void tutorialLastPageOpensMainOnce() throws Exception {
		Activity tutorial = Robolectric.setupActivity(TutorialActivity.class);
		assertEquals("1/6", text(tutorial, R.id.tv_page));
		for (int page = 1; page < 6; page++) tutorial.findViewById(R.id.tv_next).performClick();
		Screens.await(() -> text(tutorial, R.id.tv_next).equals(app.getString(R.string.tutorial_finish)));
		assertFalse(PrefsHelper.getBoolean2(app, "TUTORIAL2"));
		tutorial.findViewById(R.id.tv_next).performClick();
		assertTrue(PrefsHelper.getBoolean2(app, "TUTORIAL2"));
		assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
