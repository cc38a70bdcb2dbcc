package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.dialog.AppConfig;
import app.sollaria.PrefsHelper;
import server.StandInServer;
import testing.FirstRun;

/** The notice board (5000) and the login's pop-up notices with "hide today". */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	@Test
	public void listsNoticesNewestFirstAndOpensOneAtATime() throws Exception {
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.lv_expan_list);
		FirstRun.await(() -> list.getExpandableListAdapter() != null);
		assertEquals("001", server.calls("5000").get(0).param("category"));
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		TextView title = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.notice_title_textview);
		assertEquals("노선도 새 버전 안내", title.getText().toString());
		list.expandGroup(0);
		list.expandGroup(1);
		assertTrue(list.isGroupExpanded(1) && !list.isGroupExpanded(0));
	}

	@Test
	public void popupShowsLoginNoticesUntilHiddenForToday() throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mobile/1000.do").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write("userPhone=01012345678&osType=A&appVer=1".getBytes(StandardCharsets.UTF_8));
		AppConfig.notices = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("noticeVOList");

		Intent next = popupStartedByMain();

		NoticePopupActivity popup = Robolectric.buildActivity(NoticePopupActivity.class, next).setup().get();
		assertEquals("1/1", ((TextView) popup.findViewById(R.id.comp_list_detail)).getText().toString());
		assertEquals("노선도 새 버전 안내", ((TextView) popup.findViewById(R.id.notice_title_textview)).getText().toString());
		popup.findViewById(R.id.popup_notice_checkbox_today).performClick();
		popup.findViewById(R.id.popup_l_ok_btn).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(java.time.LocalDate.now().toString(), PrefsHelper.getString2(popup, "NOTICE_TODAY_OPEN"));

		assertNull(popupStartedByMain());
	}

	/** Starts the main screen and returns the NoticePopupActivity intent it started, or null. */
	private static Intent popupStartedByMain() {
		Robolectric.buildActivity(MainActivity.class).setup();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(NoticePopupActivity.class.getName())) return i;
		}
		return null;
	}
}
