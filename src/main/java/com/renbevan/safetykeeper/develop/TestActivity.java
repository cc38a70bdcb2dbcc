package com.renbevan.safetykeeper.develop;

import android.os.Bundle;

import base.BaseActivity;

import com.renbevan.safetykeeper.R;

/**
 * Empty screen. It only hands activity_test to the base class, and its popup hooks do nothing.
 */
public class TestActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	public final String tag = this.getClass().getSimpleName();

	
	public TestActivity() {
		super(R.layout.activity_test);
	}

	@Override
	public void onCreatePopup(Bundle savedInstanceState) {
	}

	@Override
	public void onStartPopup() {
	}

	@Override
	public void onStopPopup() {
	}
}
