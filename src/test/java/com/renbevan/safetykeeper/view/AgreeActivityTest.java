package com.renbevan.safetykeeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import testing.FirstRun;

/** The terms viewer opened from the main screen's drawer shows the privacy and location terms. */
@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = FirstRun.install();
	}

	@After
	public void tearDown() throws Exception {
		FirstRun.stop(server);
	}

	/** Picks a drawer entry and opens the screen it starts. */
	private static AgreeActivity fromDrawer(MainActivity main, int item) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(AgreeActivity.class.getName())) { }
		return Robolectric.buildActivity(AgreeActivity.class, next).setup().get();
	}

	@Test
	public void drawerOpensPrivacyAndLocationTerms() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AgreeActivity privacy = fromDrawer(main, R.id.nav_privacy);
		assertEquals(privacy.getString(R.string.agree_privacy_title), ((TextView) privacy.findViewById(R.id.tv_detail_title)).getText().toString());
		LinearLayout lines = privacy.findViewById(R.id.ll_agree_container);
		assertEquals("개인정보 처리방침", ((TextView) lines.getChildAt(0)).getText().toString());   // the "//" note line is dropped
		boolean underlined = false;
		for (int i = 0; i < lines.getChildCount(); i++) {
			CharSequence t = ((TextView) lines.getChildAt(i)).getText();
			underlined |= t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), UnderlineSpan.class).length > 0;
		}
		assertTrue(underlined);

		AgreeActivity location = fromDrawer(main, R.id.nav_location);
		assertEquals(location.getString(R.string.agree_location_title), ((TextView) location.findViewById(R.id.tv_detail_title)).getText().toString());
		assertTrue(((LinearLayout) location.findViewById(R.id.ll_agree_container)).getChildCount() > 1);
	}
}
