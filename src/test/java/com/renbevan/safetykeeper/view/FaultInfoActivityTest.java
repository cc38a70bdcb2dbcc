package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import com.renbevan.safetykeeper.R;

import app.handicap.HandicapInfoFragment;
import server.StandInServer;
import testing.FirstRun;

/** A station's step-free movement paths, as the station panel's btn_handicap opens FaultInfoActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class FaultInfoActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	private HandicapInfoFragment open(String stationName) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FaultInfoActivity.class)
				.putExtra("stationName", stationName).putExtra("isActivity", true);
		FaultInfoActivity a = Robolectric.buildActivity(FaultInfoActivity.class, i).setup().get();
		HandicapInfoFragment f = (HandicapInfoFragment) a.getSupportFragmentManager().findFragmentById(R.id.rl_fault_layout);
		FirstRun.await(() -> f.detailItems != null && f.progressBar.getVisibility() == View.GONE);
		return f;
	}

	@Test
	public void exitAndTransferPathsOpenTheDetailScreen() throws Exception {
		HandicapInfoFragment f = open("중앙");
		// exits 1 and 4 have elevators; one path to the other line's platform
		assertEquals(3, f.detailItems.size());
		assertEquals(5, f.exitListView.getAdapter().getCount());
		f.adapter.getView(2, null, f.exitListView).performClick();
		FirstRun.await(() -> f.progressBar.getVisibility() == View.GONE && f.scaleButton.getVisibility() == View.VISIBLE);
		f.scaleButton.performClick();

		Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
		HandicapDetailActivity d = Robolectric.buildActivity(HandicapDetailActivity.class, detail).setup().get();
		assertEquals("4번 출구", ((TextView) d.findViewById(R.id.tv_detail)).getText().toString());
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.ll_detail_txt_layout2)).getChildCount());
		FirstRun.await(() -> d.detailImage.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.videoButton.getVisibility());

		f.getView().findViewById(R.id.btn_back).performClick();   // one back closes the screen
		assertTrue(f.requireActivity().isFinishing());
	}

	@Test
	public void stationWithoutElevatorHasNoPath() throws Exception {
		HandicapInfoFragment f = open("새터");
		FirstRun.await(() -> f.noInfoMessage.equals(f.gojangText.getText().toString()));
		assertEquals(0, f.detailItems.size());
		f.requireActivity().getOnBackPressedDispatcher().onBackPressed();   // the system's back, once
		assertTrue(f.requireActivity().isFinishing());
	}
}
