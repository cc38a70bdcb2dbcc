package com.renbevan.safetykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sollaria.CrashHandler;

/** The issue report screen, and the crash handler that passes a crash on after logging it. */
@RunWith(RobolectricTestRunner.class)
public class IssueReportActivityTest {

	@Test
	public void reportOfATypeIsSentOnce() {
		IssueReportActivity a = Robolectric.buildActivity(IssueReportActivity.class).setup().get();
		Spinner type = a.findViewById(R.id.spinner_issue_type);
		type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition("경로검색"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("출발역/경유역/도착역 선택", ((Spinner) a.findViewById(R.id.spinner_priority)).getSelectedItem());
		type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition("약관"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("이용약관 동의", ((Spinner) a.findViewById(R.id.spinner_priority)).getSelectedItem());
		((EditText) a.findViewById(R.id.et_comment)).setText("동의 화면이 닫히지 않습니다.");
		a.findViewById(R.id.btn_report).performClick();
		assertFalse(a.findViewById(R.id.btn_report).isEnabled());   // sent once: the button is off
	}

	@Test
	public void crashHandlerPassesTheCrashToTheHandlerBeforeIt() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			CrashHandler.install(RuntimeEnvironment.getApplication());
			IllegalStateException crash = new IllegalStateException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, passed.size());
			assertSame(crash, passed.get(0));
			assertFalse(CrashHandler.handlingException);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
