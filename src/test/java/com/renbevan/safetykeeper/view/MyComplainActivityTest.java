package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;

import server.StandInServer;
import testing.FirstRun;

/** My complaints, listed (2030); a finished one is deleted (2050) and gone from the list, one in hand is not. */
@RunWith(RobolectricTestRunner.class)
public class MyComplainActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	/** Taps the delete button of a row, then OK on the dialog that follows. */
	private static void delete(ListView list, int row) {
		list.getAdapter().getView(row, null, list).findViewById(R.id.img_com_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String kind(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_com_result)).getText().toString();
	}

	@Test
	public void listsAndDeletesAFinishedComplaint() throws Exception {
		server.data.inTrain.file("01012345678", "1011", "1", "200", "010", "중앙");
		server.data.clock = Clock.offset(server.data.clock, Duration.ofMinutes(10));
		server.data.inTrain.file("01012345678", "1012", "1", "600", "030", "시장");
		MyComplainActivity a = Robolectric.buildActivity(MyComplainActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_my_comp);
		FirstRun.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("객실환기 요청", kind(list, 0));

		delete(list, 0);   // still being handled: refused, nothing sent
		assertEquals(0, server.calls("2050").size());

		delete(list, 1);   // finished ten minutes later
		FirstRun.await(() -> server.calls("2030").size() == 2 && list.getAdapter().getCount() == 1);
		assertEquals(1, server.calls("2050").size());
		assertEquals("객실환기 요청", kind(list, 0));
	}
}
