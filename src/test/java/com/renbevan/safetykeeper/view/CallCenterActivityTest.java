package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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

import server.DataSet;
import server.StandInServer;
import testing.FirstRun;

/** The call centres (4000), a call after the confirm dialog and an SMS straight away. */
@RunWith(RobolectricTestRunner.class)
public class CallCenterActivityTest {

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
	public void callsAndTextsAnOperator() throws Exception {
		CallCenterActivity a = Robolectric.buildActivity(CallCenterActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_call_list);
		FirstRun.await(() -> list.getAdapter() != null);
		// the list's header: 112 straight away
		assertEquals(1, list.getHeaderViewsCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_callcenter_call_h).performClick();
		assertEquals("tel:112", shadowOf(a).getNextStartedActivity().getDataString());
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int row = 0;
		while (adapter.getItem(row) instanceof Integer) row++;
		View item = adapter.getView(row, null, list);
		DataSet.Operator o = server.data.operators.get("R1");
		assertEquals(o.nameKo, ((TextView) item.findViewById(R.id.tv_station_name)).getText().toString());

		item.findViewById(R.id.btn_wheel_call_near).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + o.callNumber, call.getDataString());

		item.findViewById(R.id.btn_callcenter_sms_h).performClick();
		assertEquals("smsto:" + o.smsNumber, shadowOf(a).getNextStartedActivity().getDataString());
	}
}
