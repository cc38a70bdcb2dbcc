package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import app.history.SubwayRepository;
import server.DataSet;
import server.StandInServer;
import testing.Beacons;
import testing.FirstRun;

/** A complaint about the car of a beacon: train position (3020), type, text, photo (2010), sent with 2000; emergencies go on to SMS 112. */
@RunWith(RobolectricTestRunner.class)
public class ComplainReportActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
		server.data.clock = Clock.fixed(Instant.parse("2026-12-16T01:00:00Z"), DataSet.ZONE);   // a Wednesday, 10:00
		Beacons.ready();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	/** The report screen as the my-location panel's complaint buttons open it: the beacon's row of renbevan.db. */
	private ComplainReportActivity open(String state) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComplainReportActivity.class);
		i.putExtra("state", state);
		i.putExtra("locationRow", (java.io.Serializable) new SubwayRepository(RuntimeEnvironment.getApplication()).getBeaconByMajorMinor(3, 1011).get(0));
		ComplainReportActivity a = Robolectric.buildActivity(ComplainReportActivity.class, i).setup().get();
		FirstRun.await(() -> server.calls("3020").size() == 1 && server.calls("3020").get(0).status != 0);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void boxes(View v, List<CheckBox> out) {
		if (v instanceof CheckBox) out.add((CheckBox) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) boxes(((ViewGroup) v).getChildAt(i), out);
	}

	/** Ticks the boxes, writes the text, sends, and closes the receipt of complaint No.00001. */
	private void send(ComplainReportActivity a, String text, int... ticks) throws Exception {
		List<CheckBox> boxes = new ArrayList<>();
		boxes(a.findViewById(R.id.fl_complain_container), boxes);
		for (int t : ticks) boxes.get(t).performClick();
		((EditText) a.findViewById(R.id.et_input)).setText(text);
		a.findViewById(R.id.img_compalin_ok).performClick();
		FirstRun.await(() -> receipt() != null);
		receipt().findViewById(R.id.btn_ok).performClick();
	}

	/** The open dialog that shows the receipt of complaint No.00001, or null. */
	private static Dialog receipt() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tv_dialog_content);
			if (d.isShowing() && t != null && t.getText().toString().contains("00001")) return d;
		}
		return null;
	}

	@Test
	public void emergencyWithPhotoGoesOnToSms112() throws Exception {
		ComplainReportActivity a = open("COMPLAIN_EMERGENCY");
		a.findViewById(R.id.btn_complain_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("1011", share.getBundleExtra("TRAIN_DATA").getString("TRAIN_C"));
		a.findViewById(R.id.ll_camera).performClick();
		Beacons.runPermissionScreen();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		File[] photos = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		try (FileOutputStream out = new FileOutputStream(photos[0])) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());   // a camera that answers with an empty intent
		send(a, "빨간 모자 남성", 0, 4);
		StandInServer.Call sent = server.calls("2000").get(0);
		assertEquals("100", sent.param("cate1Cd"));
		assertEquals("030", sent.param("cate2Cd"));
		assertEquals("S00", sent.param("svcCd"));
		assertEquals("빨간 모자 남성", sent.param("info112"));
		assertTrue(server.data.inTrain.complaint(server.calls("2010").get(0).param("cpNo")).picture.length > 0);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:112", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("[사진있음]"));
	}

	@Test
	public void emergencyWithAnEmptyTextIsStillReported() throws Exception {
		ComplainReportActivity a = open("COMPLAIN_EMERGENCY");
		send(a, "", 1);
		assertEquals("", server.calls("2000").get(0).param("info112"));
		assertEquals("040", server.calls("2000").get(0).param("cate2Cd"));
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:112", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("응급환자 [1호선"));
		assertEquals(0, server.calls("2010").size());
	}
}
