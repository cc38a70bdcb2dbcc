/*
 * Shows where the user's own metro car is on its line, and on which neighbouring stations. The
 * activity is opened with a serialized row map under "locationRow". An empty map shows a station
 * map fragment instead. A non-empty map fills a MetroDatabaseVO and calls requestTrainLocation,
 * which queries API "3020" and schedules handler message 3000 ten seconds later, so the query
 * repeats until onAppDestroy clears the handler. The response finds the device's entry, which
 * updates trainInfo, resolves currentNode and rebuilds the up and down neighbour maps in
 * refreshStationInfo. The train list and those maps then go to
 * StationTrainRenderer.drawTrainMarkers.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renbevan.safetykeeper.R;

import app.base.BaseActivity;
import app.core.IntentFactory;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import androidx.core.graphics.Insets;
import com.bumptech.glide.Glide;
import app.sollaria.StationUtil;
import app.metro.MetroDatabaseVO;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.net.HttpRequest;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import app.net.HttpResponse;
import app.station.train.StationTrainRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [내위치 나타내기]
 *
 */
public class MyLocationActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	/**
	 * Tag for every Logger call here; getClass() is evaluated at runtime, so a subclass would log
	 * under its own simple name.
	 */
	public final String logTag = getClass().getSimpleName();

	/**
	 * Recreated in onStart and dismissed and set to null in onStop, which is why onFailure checks
	 * it for null before use.
	 */
	public CustomDialog alertDialog;
	/**
	 * Created only on the non-empty location path in initLayout; every HttpRequest callback
	 * dismisses it.
	 */
	public ProgressHelper loadingDialog;

	/**
	 * The top row shows the up line: slot 1 holds the current station and slots 2 to 4 hold the
	 * stations before it, moving outward; slot 0 is only put into the selected state.
	 */
	public TextView       stationName0;
	public TextView       stationName1;
	// 1번째 상행선
	public TextView       stationName2;
	// 2번째 상행선
	public TextView       stationName3;
	// 3번째 상행선
	public TextView       stationName4;

	/**
	 * The bottom row mirrors the top: slot 1 holds the current station and slots 2 to 4 hold the
	 * following stations, moving outward.
	 */
	public TextView       bottomStationName0;
	public TextView       bottomStationName1;
	// 1번째 하행선
	public TextView       bottomStationName2;
	// 2번째 하행선
	public TextView       bottomStationName3;
	// 3번째 하행선
	public TextView       bottomStationName4;
	
	/**
	 * These four views are only passed to drawTrainMarkers, in the order right cycle, right
	 * arrive, left cycle, left arrive.
	 */
	public TextView       cycleLeftText;
	public TextView       cycleRightText;
	public TextView       arriveLeftText;
	public TextView       arriveRightText;
	
	public LinearLayout   trainLocationLayout;
	public LinearLayout   trainParentLayout;
	public RelativeLayout upLineContainer;
	public RelativeLayout downLineContainer;
	
	public RelativeLayout myLayout;
	
	public TextView       lineLocationText;
	public TextView       errorText;

	public FrameLayout        mapContainer;
	public StationMapFragment mapFragment;
	public LinearLayout       locationContainer;

	/**
	 * Station code ("stnCd") of the device's train from the latest response; used to look up
	 * currentNode.
	 */
	public String         stationCode;
	/**
	 * Station used as the reference for both neighbour walks; it stays null until a response entry
	 * matches the device.
	 */
	public StationLineData              currentNode;
	public Button         shareButton;
	/**
	 * The device's own train record, seeded from the intent row and overwritten by the matching
	 * response entry; inside onResponse it is shadowed by a local TrainInfo, so it is reached
	 * there as MyLocationActivity.this.trainInfo.
	 */
	public MetroDatabaseVO    trainInfo;
	
	/**
	 * Full names of up to three stations before and after currentNode; refreshStationInfo resets
	 * them to empty on each call.
	 */
	public String upLineFirstStation  = "";
	public String upLineSecondStation = "";
	public String upLineThirdStation  = "";
	
	public String downLineFirstStation  = "";
	public String downLineSecondStation = "";
	public String downLineThirdStation  = "";
	
	public String currentStationName = "";	
	public String currentStationCode = "";	
	
	/**
	 * Both are set only in onError from the response's "isValid" and "invalidMsg"; onClick shows
	 * invalidMsg instead of sharing when trainValid is true.
	 */
	public boolean        trainValid   = false;
	public String         invalidMsg   = "";
	
	/**
	 * Keyed by marker slot: upLineMap uses 0 for the current station and 1 to 3 for the preceding
	 * stations, while downLineMap uses 3 for the current station and 2, 1, 0 for the following
	 * stations; "-" marks a slot with no station.
	 */
	public HashMap        upLineMap;
	public HashMap        downLineMap;

	/**
	 * Uses this activity as its Callback, so message 3000 arrives at handleMessage.
	 */
	public Handler        refreshHandler;

	/**
	 * Used only as the message code in removeMessages, where it matches the what value 3000; the
	 * delay actually posted is 10000 ms.
	 */
	public final int refreshDelayMs = 3000;

	/**
	 * Read from the intent and, in the code shown, only logged.
	 */
	public String mapState = "";

	public MyLocationActivity() {
		super(R.layout.activity_my_loaction);
	}
	
	@Override
	public void initLayout(Bundle bundle) {
		// Pads the root by the system bar and cutout insets; returning CONSUMED stops the children
		// from receiving the same insets again.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_location), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
				Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

				view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return WindowInsetsCompat.CONSUMED;
			}
		});

		// On API 35 and above, passing the same flag as both value and mask turns on dark status
		// bar icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			WindowInsetsController wic = getWindow().getInsetsController();
			if (wic != null) {
				// Make status bar icons dark (for light backgrounds)
				wic.setSystemBarsAppearance(
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS // Flag to change
				);
			}
		}

		mapContainer = (FrameLayout)findViewById(R.id.nmap_container_my);

		// Created before requestTrainLocation runs, so the very first request can schedule the
		// next poll.
		refreshHandler = new Handler(this);
		
		Intent  intent      = getIntent();
		// The extra must be present: the size() call in the log line below throws on a null map.
		HashMap hmLocationRow = (HashMap) intent.getSerializableExtra("locationRow");

		mapState = intent.getStringExtra("mapState");
		
		Logger.info(logTag, "hmLocationRow :: " + hmLocationRow + " :: " + hmLocationRow.size() + " ,  " + mapState);

		cycleLeftText    = (TextView)findViewById(R.id.tv_cycle_left);
		arriveLeftText   = (TextView)findViewById(R.id.tv_arrive_left);
		// The selected state is what a TextView needs for marquee scrolling.
		arriveLeftText.setSelected(true);
		
		cycleRightText   = (TextView)findViewById(R.id.tv_cycle_right);
		arriveRightText  = (TextView)findViewById(R.id.tv_arrive_right);
		arriveRightText.setSelected(true);

		// Set before any lookup, because refreshStationInfo reads this area code when it resolves
		// neighbour ids.
		DisplayStrings.defaultAreaCode = "CA";
		
		// A non-empty row means live tracking of the device's car; an empty row falls through to
		// map mode.
		if (hmLocationRow.size() > 0) {
			shareButton = (Button)findViewById(R.id.btn_complain_share);
			shareButton.setOnClickListener(this);
			
			stationName0 = (TextView)findViewById(R.id.tv_station_name0);
			stationName0.setSelected(true);

			stationName1 = (TextView)findViewById(R.id.tv_station_name1);
			stationName1.setSelected(true);
			
			stationName2 = (TextView)findViewById(R.id.tv_station_name2);
			stationName2.setSelected(true);
			
			stationName3 = (TextView)findViewById(R.id.tv_station_name3);
			stationName3.setSelected(true);
			
			stationName4 = (TextView)findViewById(R.id.tv_station_name4);
			stationName4.setSelected(true);

			bottomStationName0 = (TextView)findViewById(R.id.tv_station_bottom_name0);
			bottomStationName0.setSelected(true);
			
			bottomStationName1 = (TextView)findViewById(R.id.tv_station_bottom_name1);
			bottomStationName1.setSelected(true);
			
			bottomStationName2 = (TextView)findViewById(R.id.tv_station_bottom_name2);
			bottomStationName2.setSelected(true);

			bottomStationName3 = (TextView)findViewById(R.id.tv_station_bottom_name3);
			bottomStationName3.setSelected(true);
			
			bottomStationName4 = (TextView)findViewById(R.id.tv_station_bottom_name4);
			bottomStationName4.setSelected(true);

			trainLocationLayout = (LinearLayout)findViewById(R.id.rl_train_location);
			trainParentLayout = (LinearLayout)findViewById(R.id.ll_train_parent);
			
			upLineContainer = (RelativeLayout)findViewById(R.id.rl_up_line_container);
			downLineContainer = (RelativeLayout)findViewById(R.id.rl_down_line_container);
			myLayout = (RelativeLayout)findViewById(R.id.rl_my_layout);
			
			lineLocationText  = (TextView)findViewById(R.id.tv_line_location);
			errorText         = (TextView)findViewById(R.id.tv_error);
			
			alertDialog = new CustomDialog(this);
	        loadingDialog = new ProgressHelper(this);
			
			trainInfo = new MetroDatabaseVO();
			// The values are cast straight from the serialized map, so each key must map to a
			// String or be absent (giving null).
			trainInfo.setLine((String)hmLocationRow.get("line"));
			trainInfo.setTrainCode((String)hmLocationRow.get("train_c"));
			trainInfo.setTrainPosition((String)hmLocationRow.get("train_p"));
			trainInfo.setTrainIndex((String)hmLocationRow.get("train_c_idx"));
			trainInfo.setTrainCount((String)hmLocationRow.get("train_c_cnt"));
			trainInfo.setMac((String)hmLocationRow.get("mac"));
			trainInfo.setMajor((String)hmLocationRow.get("major"));
			// A battery value of "-1" is later left out of the request parameters.
			trainInfo.setMinor((String)hmLocationRow.get("minor"));
			// 배터리 수준 설정
			trainInfo.setBattery((String)hmLocationRow.get("battery"));
						
			// Stays visible until onResponse, onError or onFailure dismisses it.
			loadingDialog.showMessage("조회중...");
			
			requestTrainLocation();
		}
		else {
			locationContainer = (LinearLayout)findViewById(R.id.ll_location_conatiner);
			locationContainer.setVisibility(View.GONE);

			mapContainer.setVisibility(View.VISIBLE);

			mapFragment = new StationMapFragment();
			// The map fragment fills the container that the hidden location layout would otherwise
			// sit beside.
			mapFragment.setMapMode(1);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.nmap_container_my, mapFragment);
			ft.commit();
		}

		try {

			final ArrayList<JSONObject> jsonObjList = new ArrayList<>();

			ImageView img_btn_banner1;
			if(AppConfig.banners != null) {

				for (int i = 0; i < AppConfig.banners.length(); i++) {

					// Each banner must have idx, title, linkUrl and imgUrl; a missing key throws
					// before any image is loaded, so the catch below skips every banner. For
					// example, if the second of three banners lacks imgUrl, no banner is shown at
					// all.
					JSONObject jsonObject = (JSONObject) AppConfig.banners.get(i);
					// 필수 항목이 없으면 JSONException 발생
					jsonObject.getString("idx");
					jsonObject.getString("title");
					jsonObject.getString("linkUrl");
					jsonObject.getString("imgUrl");

					jsonObjList.add(jsonObject);

				}

				// At most the first two valid banners are shown; any later ones are ignored.
				if(jsonObjList.size() > 0) {
					img_btn_banner1 = findViewById(R.id.img_banner1);

					 Glide.with(img_btn_banner1.getContext())
							 .load(jsonObjList.get(0).getString("imgUrl"))
							 .dontAnimate()
							 .into(img_btn_banner1);

					// The list is final so these click listeners can read the link when they are
					// tapped.
					img_btn_banner1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(IntentFactory.getInstance().createViewUrlIntent(jsonObjList.get(0).getString("linkUrl")));
							} catch (JSONException e) {
								Logger.error(logTag,"json parse err 1 : " + e);
							}
						}
					});

					// The second banner view is only filled when a second entry exists; otherwise
					// it keeps its layout default.
					if (jsonObjList.size() > 1) {
					ImageView img_btn_banner2;
					img_btn_banner2 = findViewById(R.id.img_banner2);

					Glide.with(img_btn_banner2.getContext())
							.load(jsonObjList.get(1).getString("imgUrl"))
							.dontAnimate()
							.into(img_btn_banner2);

					img_btn_banner2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(IntentFactory.getInstance().createViewUrlIntent(jsonObjList.get(1).getString("linkUrl")));
							} catch (JSONException e) {
								Logger.error(logTag,"json parse err 2: " + e);
							}
						}
					});
					}

				}

			}

		} catch (JSONException e) {
			Logger.error(logTag,"json parse err 3: " + e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onAppResume() {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (null == alertDialog) {
			alertDialog = new CustomDialog(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (null != alertDialog) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		if (null != loadingDialog) {
			loadingDialog.dismissLoading();
			alertDialog = null;
		}
	}
	
	@Override
	public void onAppDestroy() {
		// Removes the pending poll and nulls the handler; requestTrainLocation checks for null, so
		// a callback still in flight will not schedule another poll.
		refreshHandler.removeMessages(3000);
		refreshHandler = null;
	}
	
	@Override
	public void onClick(View v) {
		// When trainValid is false, the current location line plus the app name goes to a chooser,
		// and the train fields travel as a "TRAIN_DATA" bundle; the second EXTRA_TEXT put replaces
		// the empty one.
		if (v.getId() == R.id.btn_complain_share) {
			if( trainValid ) {
				alertDialog.showMessage(getString(R.string.dialog_alert_title), invalidMsg, 1);
			}
			else {
				String textToShare = (String)lineLocationText.getText();
				String appName     = this.getApplicationContext().getResources().getString(R.string.app_name);
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.addCategory(Intent.CATEGORY_DEFAULT);
				share.putExtra(Intent.EXTRA_SUBJECT, appName);
				share.putExtra(Intent.EXTRA_TEXT, "");
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "내위치 공유 : "+ textToShare + " \n\n[" + appName + "]\nhttps://play.google.com/store/apps/details?id=com.renbevan.safetykeeper");

				Bundle bundle = new Bundle();
				bundle.putString("TRAIN_C",   trainInfo.getTrainCode());
				bundle.putString("TRAIN_P",   trainInfo.getTrainPosition());
				bundle.putString("LINE",      DisplayStrings.lineLabel(this,trainInfo.getLine()));
				bundle.putString("TRAIN_CNT", trainInfo.getTrainCount() + "");
				bundle.putString("TRAIN_INX", trainInfo.getTrainIndex() + "");

				share.putExtra("TRAIN_DATA", bundle);

				startActivity(Intent.createChooser(share, "내 위치 공유"));
			}
		}
	}

	/*****************************************************************
	 * 기준 역의 상행/하행 역 이름을 구해 화면에 표시
	 * 
	 * @param stationItem 기준 역
	 */
	private void refreshStationInfo(StationLineData stationItem) {
		// Fills the previous and next station arrays of stationItem; both walks below read those
		// arrays.
		StationUtil.setStationPreNextData(this, StationUtil.getLineList("CA"), stationItem);
		
		// Clears the names and labels from the previous poll so that a shorter walk does not leave
		// stale stations showing.
		upLineFirstStation   = "";
		upLineSecondStation  = "";
		upLineThirdStation   = "";
		downLineFirstStation = "";
		downLineSecondStation= "";
		downLineThirdStation = "";

		stationName2.setText("-");
		stationName3.setText("-");
		stationName4.setText("-");
		bottomStationName2.setText("-");
		bottomStationName3.setText("-");
		bottomStationName4.setText("-");

		currentStationName   = "";
		
		currentNode = stationItem;

		upLineMap    = new HashMap();
		downLineMap  = new HashMap();

		// 현재역 (선택된 역)
		upLineMap.put(0,currentNode.getStationName().split("[(]")[0]);
		// The name is cut at its first "(", for example "Central(2)" becomes "Central"; the
		// current station is slot 0 on the up map and slot 3 on the down map.
		downLineMap.put(3,currentNode.getStationName().split("[(]")[0]);

		Logger.debug(logTag,"현재역 : " + currentNode.getStationName() + " , node : " + currentNode.getNode() + ", code : " + currentNode.copyStationCodes()[currentNode.getStationIndex()] + " , " + currentNode.getStationIndex() );

		currentStationName = currentNode.getStationName();
		// getStationIndex selects which of the station's per-line entries belongs to the line
		// being tracked.
		currentStationCode = currentNode.copyStationCodes()[currentNode.getStationIndex()];
		
		String fullStationName = StationUtil.toFullStationName(this, currentNode.getStationName());
		stationName1.setText(fullStationName);
		bottomStationName1.setText(fullStationName);
		
		// Up-line walk, one station at a time: each step reads the previous station at the current
		// station index, and a missing step marks its slot "-".
		if( currentNode.copyPrevStations() != null && currentNode.copyPrevStations()[currentNode.getStationIndex()] != null ) {
			StationLineData prevStation = currentNode.copyPrevStations()[currentNode.getStationIndex()];
			
			upLineFirstStation = StationUtil.toFullStationName(this, prevStation.getStationName());
			upLineMap.put(1,upLineFirstStation.split("[(]")[0]);

			// 1번째 역
			Logger.debug(logTag,"상행 이전역 : " + upLineFirstStation);

			stationName2.setText(upLineFirstStation);

			// 두번째 역 구하기
			if( prevStation.copyNextNode() != null ) {
				// Gives prevStation its own previous array by looking up each id in its
				// copyNextNode with findStation mode 1, then points its index at the entry whose
				// line matches the current station's line; if no line matches, the index is left
				// as it was.
				StationLineData[] stationItems = new StationLineData[prevStation.copyNextNode().length];
				for( int i=0; i<prevStation.copyNextNode().length; i++) {
					stationItems[i] = new StationLineData();
					stationItems[i] = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, prevStation.copyNextNode()[i]);
				}
				
				prevStation.setPrevStations(stationItems);
				
				for (int idx1 = 0;idx1<prevStation.copyStationCodes().length;idx1++) {
					if( prevStation.copyStationLine()[idx1].equals(currentNode.copyStationLine()[currentNode.getStationIndex()])) {
						prevStation.setStationIndex(idx1);
						break;
					}
				}
			}
			
			// If no previous array exists after the step above, the second and third up slots stay
			// "-".
			if( prevStation.copyPrevStations() != null ) {
				StationLineData ppStation = prevStation.copyPrevStations()[prevStation.getStationIndex()];
				
				upLineSecondStation = StationUtil.toFullStationName(this, ppStation.getStationName());
				upLineMap.put(2,upLineSecondStation.split("[(]")[0]);

				stationName3.setText(upLineSecondStation);

				// 2번째 역
				Logger.debug(logTag,"상행 전전역 : " + upLineSecondStation + ",");

				// 3번째 역 구하기
				if( ppStation.copyNextNode() != null ) {
					// Same resolution as for prevStation, one station further out.
					StationLineData[] stationItems = new StationLineData[ppStation.copyNextNode().length];
					for( int i=0; i<ppStation.copyNextNode().length; i++) {
						stationItems[i] = new StationLineData();
						stationItems[i] = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, ppStation.copyNextNode()[i]);
					}
					
					ppStation.setPrevStations(stationItems);
					
					for (int idx1 = 0;idx1<ppStation.copyStationCodes().length;idx1++) {
						if( ppStation.copyStationLine()[idx1].equals(currentNode.copyStationLine()[currentNode.getStationIndex()])) {
							ppStation.setStationIndex(idx1);
							break;
						}
					}
				}
				
				if( ppStation.copyPrevStations() != null ) {
					StationLineData pppStation = ppStation.copyPrevStations()[ppStation.getStationIndex()];
				
					// A null third station gives "-" in slot 3.
					if( pppStation != null ) {
						Logger.debug(logTag, "상행 전전전역 :: " + pppStation.getStationName());
						upLineThirdStation = pppStation.getStationName();
						stationName4.setText(upLineThirdStation);
						upLineMap.put(3,upLineThirdStation.split("[(]")[0]);
					}
					else {
						stationName4.setText("-");
						upLineMap.put(3,"-");
					}
				}
			}
			else {
				stationName3.setText("-");
				upLineMap.put(2,"-");
			}
		}
		else {
			stationName2.setText("-");
			upLineMap.put(1,"-");
		}
		
		// Down-line walk, mirroring the up-line walk with next arrays; the map slots count down
		// from 2 to 0 as the walk moves outward.
		if( currentNode.copyNextStations() != null && currentNode.copyNextStations()[currentNode.getStationIndex()] != null ) {
			StationLineData nextStation = currentNode.copyNextStations()[currentNode.getStationIndex()];
			// 하행 전역
			downLineFirstStation = nextStation.getStationName();
			// The stored name is the raw station name, while the label below shows the full name.
			downLineMap.put(2,downLineFirstStation.split("[(]")[0]);
			String nextStationName = StationUtil.toFullStationName(this, nextStation.getStationName());

			// 1번째 역
			bottomStationName2.setText(nextStationName);
			
			Logger.debug(logTag,"하행 전역 : " + nextStationName);

			StationLineData nextNode = (StationLineData)currentNode.copyNextStations()[currentNode.getStationIndex()];
			
			// This rebuilds nextNode's next array from its copyPreNode ids, except when the
			// current node is "289" or "140"; in those cases the array already on nextNode is
			// used.
			if( nextNode.copyPreNode() != null && !currentNode.getNode().equals("289") && !currentNode.getNode().equals("140") ) {
				StationLineData[] stationItems = new StationLineData[nextNode.copyPreNode().length];
				for( int i=0; i<nextNode.copyPreNode().length; i++) {
					stationItems[i] = new StationLineData();
					stationItems[i] = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, nextNode.copyPreNode()[i]);
				}
				
				nextNode.setNextStations(stationItems);
				for (int idx1 = 0;idx1<nextNode.copyStationCodes().length;idx1++) {
					if( nextNode.copyStationLine()[idx1].equals(currentNode.copyStationLine()[currentNode.getStationIndex()])) {
						nextNode.setStationIndex(idx1);
						break;
					}
				}
			}
			
			if( nextNode.copyNextStations() != null ) {
				StationLineData nextNextNode = (StationLineData)nextNode.copyNextStations()[nextNode.getStationIndex()];
				
				downLineSecondStation = nextNextNode.getStationName();
				downLineMap.put(1, downLineSecondStation.split("[(]")[0]);
				String nextNextStationName = StationUtil.toFullStationName(this, nextNextNode.getStationName());

				bottomStationName3.setText(nextNextStationName);
				
				Logger.debug(logTag,"하행 전전역 : " + downLineSecondStation);
				
				// Same rebuild as above, one station further out, with the same two node
				// exclusions.
				if( nextNextNode.copyPreNode() != null && !currentNode.getNode().equals("289") && !currentNode.getNode().equals("140") ) {
					StationLineData[] stationItems = new StationLineData[nextNextNode.copyPreNode().length];
					for( int i=0; i<nextNextNode.copyPreNode().length; i++) {
						stationItems[i] = new StationLineData();
						stationItems[i] = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, nextNextNode.copyPreNode()[i]);

					}
					
					nextNextNode.setNextStations(stationItems);
					
					for (int idx1 = 0;idx1<nextNextNode.copyStationCodes().length;idx1++) {
						if( nextNextNode.copyStationLine()[idx1].equals(currentNode.copyStationLine()[currentNode.getStationIndex()])) {
							nextNextNode.setStationIndex(idx1);
							break;
						}
					}
				}
				
				if( nextNextNode.copyNextStations() != null ) {
					StationLineData nextNextNextNode = (StationLineData)nextNextNode.copyNextStations()[nextNextNode.getStationIndex()];
					
					// A null third station gives "-" in down slot 0.
					if( nextNextNextNode != null ) {
						Logger.debug(logTag, "하행 전전전역 :: " + nextNextNextNode.getStationName());
						downLineThirdStation = nextNextNextNode.getStationName();
						bottomStationName4.setText(downLineThirdStation);
						// 3번째
						downLineMap.put(0, downLineThirdStation.split("[(]")[0]);
					}
					else {
						bottomStationName4.setText("-");
						downLineMap.put(0, "-");
					}
				}

			}
			else {
				bottomStationName3.setText("-");
				downLineMap.put(1,"-");
			}
		}
		else {
			bottomStationName2.setText("-");
			downLineMap.put(2,"-");
		}

		// Logged after both walks, showing every slot each map ended up with.
		Logger.debug(logTag,"상행선 : " + upLineMap);
		Logger.debug(logTag,"하행선 : " + downLineMap);

	}
	
	/*****************************************************************
	 * Device's Train Info Get
	 */
	private void requestTrainLocation() {
		// Cancels any pending poll and then schedules one 10 s ahead, so at most one is ever
		// queued; handleMessage calls back here, which makes a 10-second polling loop.
		if (null != refreshHandler) {
			refreshHandler.removeMessages(refreshDelayMs);

			refreshHandler.sendEmptyMessageDelayed(3000, 10000L);
		}

		HttpRequest requester = new HttpRequest(this);
		Hashtable param = new Hashtable();
		param.put("trainC", trainInfo.getTrainCode());
		param.put("type", "Location");
		// 배터리 수준 설정
		if( !trainInfo.getBattery().equals( "-1" ) ) {
			// The battery level is sent only when it is not "-1".
			param.put("battery", trainInfo.getBattery());
		}

		Logger.info(logTag, "3020  : "+param);

		// Parameters go as a Hashtable; the device's car code is "trainC" and the request type is
		// "Location".
		requester.request("3020", param, true);

		requester.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public void onError(HttpResponse response) {
				// The error response carries the message and the validity flag; the train strip is
				// hidden and the message is shown in errorText.
				try {
					loadingDialog.dismissLoading();

					invalidMsg = (String) response.getJson().get("invalidMsg");
					trainValid = (Boolean) response.getJson().get("isValid");

					errorText.setText(invalidMsg);
					errorText.setVisibility(View.VISIBLE);
					trainLocationLayout.setVisibility(View.GONE);

					// For train code "0000" the label shows the common line name with the message;
					// otherwise it shows the line label and the car number.
					if (trainInfo.getTrainCode().equals("0000")) {
						lineLocationText.setText(getString(R.string.common_line) + " - " + invalidMsg);
					} else {
						lineLocationText.setText(DisplayStrings.lineLabel(MyLocationActivity.this, trainInfo.getLine())
								+ " - " + trainInfo.getTrainCode() + "호차");
					}

					StationTrainRenderer stationTrainRenderer = new StationTrainRenderer(getApplicationContext());
					stationTrainRenderer.setActivity(MyLocationActivity.this);
					// The train is still drawn from the record seeded by the intent.
					stationTrainRenderer.drawLocationTrains(trainInfo, trainLocationLayout);
				} catch (JSONException e) {
					Logger.error(logTag, "my location json parse err : " + e);
				}
			}

			@Override
			public boolean onResponse(String apiId, HttpResponse response) {
				// A null "trainVOList" shows only invalidMsg; otherwise every entry is turned into
				// a TrainInfo for the markers.
				try {
					Logger.debug(logTag, response.getJson().toString());

					if (response.getJson().isNull("trainVOList")) {
						String invalidMsg = (String) response.getJson().get("invalidMsg");
						errorText.setText(invalidMsg);
						errorText.setVisibility(View.VISIBLE);
					} else {
						errorText.setVisibility(View.GONE);

						JSONArray trainArray = response.getJson().getJSONArray("trainVOList");

						ArrayList<TrainInfo> trainList = new ArrayList<TrainInfo>();

						// Stays false when no entry has both trainP and a non-empty trainC; in
						// that case the label below the loop falls back to the position and car
						// code from the intent.
						boolean isDevicePosition = false;

						// Train number of the last matching entry, passed to drawTrainMarkers;
						// null when none matched.
						String devicePosition = null;
						for (int idx = 0; idx < trainArray.length(); idx++) {
							JSONObject trainVo = (JSONObject) trainArray.get(idx);
							Logger.debug(logTag, "trainVo : " + trainVo);

							TrainInfo trainInfo = new TrainInfo();


							if( trainVo.isNull("trainP")) {
								Log.e(logTag, "내위치 편성번호없음 : " + trainInfo.getTrainP() + " , " + trainInfo.getTrainIndex() );
							} else {
								// 내위치 나타내기
								String trainInfoP = trainVo.getString("trainP");

								String trainInfoC = "";

								if (!trainVo.isNull("trainC")) {
									trainInfoC = (String) trainVo.get("trainC");
								}

								Logger.debug(logTag, "내위치 : " + trainInfoP + " , " + MyLocationActivity.this.trainInfo.getTrainPosition());

								// An entry with a non-empty trainC is taken as the device's own
								// train. If several match, each one overwrites trainInfo and
								// reruns refreshStationInfo, so the last match wins.
								if ( !trainInfoC.equals("") ) {
									// 내위치 추가
									stationCode = trainVo.getString("stnCd");

									// Copies the entry into the field record, not into the local
									// TrainInfo declared above.
									MyLocationActivity.this.trainInfo.setLine(trainVo.getString("line"));
									MyLocationActivity.this.trainInfo.setTrainCode(trainVo.getString("trainC"));
									MyLocationActivity.this.trainInfo.setTrainNo(trainVo.getString("trainY"));

									MyLocationActivity.this.trainInfo.setTrainPosition(trainVo.getString("trainP"));
									MyLocationActivity.this.trainInfo.setStationCode(trainVo.getString("stnCd"));

									MyLocationActivity.this.trainInfo.setStationName(trainVo.getString("stnNm"));

									MyLocationActivity.this.trainInfo.setStatus(Integer.parseInt(trainVo.getString("sts")));
									MyLocationActivity.this.trainInfo.setDirection(Integer.parseInt(trainVo.getString("dir")));

									isDevicePosition = true;

									devicePosition = MyLocationActivity.this.trainInfo.getTrainNo();
									// The text has two lines: the line label, train number and car
									// code, then the direction name and the station with its
									// state.
									lineLocationText.setText(
										DisplayStrings.lineLabel(MyLocationActivity.this, MyLocationActivity.this.trainInfo.getLine())
											+ " "
											+ MyLocationActivity.this.trainInfo.getTrainNo()
											+ " 열차 "
											+ MyLocationActivity.this.trainInfo.getTrainCode() + " 호차\n"
											+ DisplayStrings.directionNameByCode(MyLocationActivity.this, String.valueOf(MyLocationActivity.this.trainInfo.toggleDirection()), MyLocationActivity.this.trainInfo.getLine())
											+ " "
											+ DisplayStrings.appendStationState(MyLocationActivity.this, MyLocationActivity.this.trainInfo.getStationName(), MyLocationActivity.this.trainInfo.getStatus())
									);


									StationTrainRenderer stationTrainRenderer = new StationTrainRenderer(getApplicationContext());
									stationTrainRenderer.setActivity(MyLocationActivity.this);
									stationTrainRenderer.drawLocationTrains(MyLocationActivity.this.trainInfo, (LinearLayout) MyLocationActivity.this.trainLocationLayout);

									// Mode 2 looks the station up by the code from "stnCd", which
									// then becomes the reference for both neighbour walks.
									currentNode = StationUtil.findStation(MyLocationActivity.this, StationUtil.getLineList("CA"), 2, MyLocationActivity.this.stationCode);
									refreshStationInfo(currentNode);

								}
							}

							// Every entry, whether or not it is the device's, is added to
							// trainList with its line, number, station, express flag, destination,
							// status and direction.
							trainInfo.setLine(trainVo.getString("line"));
							trainInfo.setTrainNo(trainVo.getString("trainY"));
							trainInfo.setStationCode(trainVo.getString("stnCd"));
							trainInfo.setStationName(trainVo.getString("stnNm"));
							trainInfo.setExpress(trainVo.getString("express"));

							if (trainVo.isNull("dstStnNm")) {
								// A null destination name is stored as "없음" so later display
								// always has text.
								trainInfo.setDstStationName("없음");
							} else {
								trainInfo.setDstStationName(trainVo.getString("dstStnNm"));
							}

							trainInfo.setStatus(Integer.parseInt(trainVo.getString("sts")));
							trainInfo.setDirection(Integer.parseInt(trainVo.getString("dir")));

							trainList.add(trainInfo);
						}

						// 내 위치 정보를 서버에서 가져오지 못한 경우
						if (!isDevicePosition)
							lineLocationText.setText(
									DisplayStrings.lineLabel(MyLocationActivity.this, MyLocationActivity.this.trainInfo.getLine())
										+ " "
										+ MyLocationActivity.this.trainInfo.getTrainPosition()
										+ " 편성 "
										+ MyLocationActivity.this.trainInfo.getTrainCode() + " 호차"
								);

						// Runs after the loop, so currentNode and both maps come from the last
						// device match: from this response, from an earlier poll, or null if none
						// has matched yet.
						StationTrainRenderer stationTrainRenderer = new StationTrainRenderer(getApplicationContext());
						stationTrainRenderer.setActivity(MyLocationActivity.this);

						// Note the argument order: downLineMap comes before upLineMap, and the
						// right text pair comes before the left pair.
						stationTrainRenderer.drawTrainMarkers(trainList, currentNode,
								upLineContainer, downLineContainer,
								downLineMap, upLineMap,
							cycleRightText, arriveRightText,
							cycleLeftText, arriveLeftText, devicePosition
							);
					}
					// Dismissed on both branches, including the invalidMsg branch.
					loadingDialog.dismissLoading();

				} catch (JSONException e) {

					// On any JSON error, the device's own record is drawn as a fallback and the
					// loading dialog is still dismissed.
					StationTrainRenderer stationTrainRenderer = new StationTrainRenderer(getApplicationContext());
					stationTrainRenderer.setActivity(MyLocationActivity.this);
					stationTrainRenderer.drawLocationTrains(trainInfo, (LinearLayout) MyLocationActivity.this.trainLocationLayout);

					loadingDialog.dismissLoading();
				}

				return false;
			}

			@Override
			public void onFailure(HttpResponse response) {
				// A transport failure hides the train strip and shows the response text in an
				// alert.
				loadingDialog.dismissLoading();

				trainLocationLayout.setVisibility(View.GONE);
				if (null != alertDialog) {
					alertDialog.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
				}
			}



		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Message 3000 is the poll posted by requestTrainLocation, which queues the next one
		// itself.
		switch (msg.what) {
		case 3000:
			requestTrainLocation();
			break;
		}

		return false;
	}
}
