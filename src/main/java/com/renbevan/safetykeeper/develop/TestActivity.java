/*
 * Screen that only hands the activity_test layout to BaseActivity; its layout setup and both app
 * lifecycle hooks are empty.
 */
package com.renbevan.safetykeeper.develop;

import android.os.Bundle;

import app.base.BaseActivity;

import com.renbevan.safetykeeper.R;

public class TestActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	public final String tag = this.getClass().getSimpleName();

	
	public TestActivity() {
		super(R.layout.activity_test);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
	}

	@Override
	public void onAppResume() {
	}

	@Override
	public void onAppDestroy() {
	}
}
