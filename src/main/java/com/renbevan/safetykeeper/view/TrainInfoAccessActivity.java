/*
 * Lets the user take the station named in the "stationName" extra as a start, pass-through or
 * arrival point. Each choice finishes the activity with a result that names the role. The three
 * role buttons are shown only when the default area code is "CA".
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.sollaria.StationUtil;
import app.model.StationLineData;

import app.base.BaseActivity;

@Deprecated
public class TrainInfoAccessActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = getClass().getSimpleName();

	private String stationName;

	private Button startButton;
	private Button passButton;
	private Button arriveButton;
	private Button callButton;

	private StationLineData trainInfo;

	public TrainInfoAccessActivity() {
		super(R.layout.activity_train_info_access);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		startButton = (Button) findViewById(R.id.btn_acc_start);
		startButton.setOnClickListener(this);
		passButton = (Button) findViewById(R.id.btn_acc_pass);
		passButton.setOnClickListener(this);
		arriveButton = (Button) findViewById(R.id.btn_acc_arrive);
		arriveButton.setOnClickListener(this);
		callButton = (Button) findViewById(R.id.btn_acc_call);
		callButton.setOnClickListener(this);

		stationName = getIntent().getStringExtra("stationName");
		// Finds the station by name in the default area's line list, then fills its previous and
		// next station data from that same list.
		trainInfo = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 0, stationName);
		StationUtil.setStationPreNextData(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), trainInfo);
		setToolbarTitle(stationName);


		// Each content description joins the station name with the action, so a screen reader
		// announces both.
		startButton.setContentDescription(stationName + "출발역 지정");
		passButton.setContentDescription(stationName + "경유역 지정");
		arriveButton.setContentDescription(stationName + "도착역 지정");
		callButton.setContentDescription(stationName + "역 으로 전화걸기");
		final FrameLayout container = (FrameLayout) findViewById(R.id.fl_train_container);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);

		if(!DisplayStrings.defaultAreaCode.equals("CA")){
			startButton.setVisibility(View.GONE);
			passButton.setVisibility(View.GONE);
			arriveButton.setVisibility(View.GONE);
		} else {
			startButton.setVisibility(View.VISIBLE);
			passButton.setVisibility(View.VISIBLE);
			arriveButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAppResume() {

	}

	@Override
	public void onAppDestroy() {

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			// The result code tells the caller which role was chosen: 1 for start, 2 for
			// pass-through, 3 for arrival. Every case returns the same stationName extra.
			case R.id.btn_acc_start:
				intent = new Intent();
				intent.putExtra("stationName", stationName);
				setResult(1, intent);
				finish();
				break;
			case R.id.btn_acc_pass:
				intent = new Intent();
				intent.putExtra("stationName", stationName);
				setResult(2, intent);
				finish();
				break;
			case R.id.btn_acc_arrive:
				intent = new Intent();
				intent.putExtra("stationName", stationName);
				setResult(3, intent);
				finish();

				break;
			case R.id.btn_acc_call:

				break;
		}
	}

}
