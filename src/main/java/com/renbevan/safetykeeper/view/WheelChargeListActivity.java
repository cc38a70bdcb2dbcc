/*
 * Shows stations that have one accessibility facility, grouped into list sections by line, with a
 * header that can show the nearest such station. The facility code arrives as the "state" intent
 * extra: code "30" loads facility status from TransitApiClient, and any other code loads facility
 * items through HttpRequest. Both loaders fill the same shared lists, where sectionGroups and
 * groupKeys share an index, and then hand them to the section adapter. After a non-empty non-"30"
 * load, location tracking starts, and onLocation matches the nearest stations within 1500 m
 * against allItems to fill the header. Row actions either return the nearest and chosen stations
 * to the caller with result code 7001, or call the station's phone number.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import app.adapter.NearStationAdapter2;
import app.adapter.WheelChangeSectionAdapter;
import app.network.TransitApiClient;
import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.core.LocationTracker;
import app.model.SavedLine;
import app.model.StationLineData;
import app.model.WheelChargeData;
import app.sollaria.ActivityHelper;
import app.sollaria.LineListHelper;
import app.sollaria.StationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 편의시설 목록화면 >> 휠체어충전기 액티비티
 */
@Deprecated
public class WheelChargeListActivity extends BaseActivity
		implements AdapterView.OnItemClickListener,WheelChangeSectionAdapter.OnWheelItemActionListener,LocationTracker.LocationListener,
		View.OnClickListener,NearStationAdapter2.OnNearItemActionListener{
	/**
	 * 로그 태그
	 */
	public final String tag = "" + this.getClass().getSimpleName();
	
	/**
	 * Dialog 관리 헬퍼
	 */
	public CustomDialog customDialog = null;
	
	/**
	 * 프로그레스다이얼로그 헬퍼
	 */
	public ProgressHelper progressHelper = null;
	
	/**
	 * 편의시설 상세 및 앱에서 사용하는 key값.
	 * 이걸로 API 호출
	 */
	public String state = "";
	
	/**
	 * Adapter for the main list; both loaders rebuild it, and a line selection rebuilds it with a
	 * single section.
	 */
	public WheelChangeSectionAdapter wheelAdapter = null;
	public NearStationAdapter2 nearAdapter = null;
	public PinnedSectionListView listView;
	public TextView errorView;
	
	/**
	 * 노선별 분리할 데이터(Region List)  
	 */
	public ArrayList sections = null;
	/**
	 * Every line group from the last load, kept whole even when sections is narrowed to one group,
	 * so any selector position can still reach its group.
	 */
	public ArrayList sectionGroups;
	/**
	 * Group being filled while a response is parsed; each change of line code replaces it with a
	 * new list.
	 */
	public ArrayList currentGroup;
	
	/**
	 * Every parsed item in response order, across all groups; findNearStation searches it.
	 */
	public ArrayList allItems;
	
	/**
	 * Line code of each group, in the same order as sectionGroups; it stays null until a response
	 * carries an item list, and onClick narrows the line selector only when it is set.
	 */
	public ArrayList groupKeys;
	
	/**
	 * 1.5km 이내 역 목록
	 */
	public ArrayList nearbyStations;
	/**
	 * Stations within 1500 m, sorted nearest first; while it is empty, returnToRoute shows a toast
	 * instead of returning a route.
	 */
	public ArrayList nearbyStationList;
	/**
	 * Facility items matched to nearby stations; findNearStation puts at most one item here.
	 */
	public ArrayList nearItems;
	
	/**
	 * 헤더뷰에 추가할 표현 
	 */
	public View headerView ;
	public LayoutInflater inflater;
	/**
	 * Header views are looked up again on every setupListView call, so these fields always point
	 * into headerView.
	 */
	public RelativeLayout lineSelectLayout;
	public TextView lineNameView;
	public LinearLayout nearLayout;
	public ListView nearStationListView;
	/**
	 * Started only after a wheel-charge load with items, and stopped at the first location
	 * callback.
	 */
	public LocationTracker locationTracker = null;
	
	public WheelChargeListActivity() {
		super(R.layout.activity_wheel_charge_list);
	}
	
	@Override
	public void initLayout(Bundle bundle) {
		
		customDialog = new CustomDialog(this);
		progressHelper = new ProgressHelper(this);
		
		// The listener is registered here, before any tracking can start in loadWheelChargeInfo.
		locationTracker = new LocationTracker(this);
		locationTracker.setListener(this);// 리스너 
		
		// 주변 역 정보
		nearbyStationList = new ArrayList();

		// Stays hidden until a load finishes with no items.
		errorView = (TextView) findViewById(R.id.tv_err);
		errorView.setVisibility(View.GONE);// 표현을 숨김.
		
		wheelAdapter = new WheelChangeSectionAdapter(this,
				android.R.layout.simple_list_item_1,this);
		
		nearAdapter = new NearStationAdapter2(this,this);
		currentGroup = new ArrayList();
		allItems = new ArrayList();

		inflater = LayoutInflater.from(this);
		headerView = inflater.inflate(R.layout.wheel_list_header, null, false);
		
		// setupListView looks up its views inside headerView, so the header must be inflated
		// first, and nearLayout is only assigned there, which is why hiding it must come after
		// this call.
		setupListView(getString(R.string.list_all));//뷰에 대한 설정값 
		nearLayout.setVisibility(View.GONE);
		sections = new ArrayList();
		sectionGroups = new ArrayList();		
		
		Intent oldIntent = getIntent();
		// With no extra, state stays null: no title is set and nothing loads.
		state = oldIntent.getStringExtra("state");
		
		if (state != null) {
			if(state.equals("30")){// 승강기
				super.setToolbarTitle(getFacilityName(state));
			}else{
				super.setToolbarTitle(getFacilityName(state));
			}

			Logger.info(tag, "[편의시설] state:: "+state);
			// Code "30" uses the status API and never starts location tracking; every other code
			// loads with area "CA" and the facility code.
			if(state.equals("30")){// 승강기
				loadFacilityStatus();
			}else{
				// Tracking starts once the facility response has been loaded, so the nearby match
				// in onLocation uses the loaded allItems.
				progressHelper.showMessage("현재 위치를 조회중입니다.");
				loadWheelChargeInfo("CA",state);
			}
		}
	}
	
	@Override
	public void onAppResume() {
		
	}

	@Override
	public void onAppDestroy() {
		
	}
	
	/**
	 * Keeps every line entry with a GPS point within 1500 metres, storing the nearest such point's distance
	 * and index on the entry. A NullPointerException stops the scan and returns what was collected
	 * so far.
	 */
	private ArrayList findNearbyStations(Location location) {
		
		// A NullPointerException from any lookup or parse ends the scan early; the list built so
		// far is returned, and it is unsorted if the failure came before the sort.
		try {
			// A new list on every call, so results from an earlier fix never carry over.
			nearbyStations = new ArrayList();
			// 가까운 정보 거르기 ( 1.5km 이내 )
			StationLineData stationData = new StationLineData();
			ArrayList linesTemp = stationData.queryLines(this, DisplayStrings.defaultAreaCode);

			for (int i = 0; i < linesTemp.size(); i++) {

				StationLineData compareStationLine = (StationLineData) linesTemp.get(i);
				// Ensures an entry with several points in range is added once, while its distance
				// and index still move to its closest point; with points at 1200 m and then 800 m,
				// it is added at 1200 m with index 0 and then updated to 800 m with index 1.
				boolean isAdded = false;

				for (int index = 0; index < compareStationLine.getGpsX().length; index++) {
					if (compareStationLine.getGpsX().length == 1) {
						index = 0;
					}

					// Coordinates are stored as strings; a null value throws NullPointerException,
					// which is caught below, while a non-numeric value throws
					// NumberFormatException, which is not caught here.
					double sAlatitude = Double.parseDouble(compareStationLine.getGpsX()[index]);
					double sAlongitude = Double.parseDouble(compareStationLine.getGpsY()[index]);

					float dist = locationTracker.distanceBetween(
							location.getLatitude(), location.getLongitude(), sAlatitude,
							sAlongitude);

					// 1.5km
					if (dist <= 1500 && (!isAdded || dist < compareStationLine.distance)) {
						// The stored index picks which of the entry's codes and points is the near
						// one; findNearStation and returnToRoute read the code at this index.
						Logger.debug(tag, "GPS OK station:: "+ compareStationLine.copyStationLine()[index]+","+compareStationLine.getStationName()+" , " + dist);
						compareStationLine.distance = dist;
						compareStationLine.setStationIndex(index);
						if (!isAdded) {
							nearbyStations.add(compareStationLine);
							isAdded = true;
						}
					}

				}// for
			}// for

			// 거리순 정렬
			Collections.sort(nearbyStations, new Comparator<StationLineData>() {
				@Override
				public int compare(StationLineData s0, StationLineData s1) {
					// Sorts ascending by distance in metres.
					return Double.compare(s0.distance, s1.distance);
				}
			});
		} catch (NullPointerException e) {
			Logger.error(tag, "error 600=======================\n" + e);
		}
		
		return nearbyStations;
	}

	/**
	 * 
	 * @param category : 카테고리 
	 * @param uri : 구분 세부 uri
	 */
	public final void loadWheelChargeInfo(String category, final String uri) {
		
		// Every error path and every valid-response path closes this message again.
		progressHelper.showMessage("불러오는중...");
		
		// data api 서버 통신
		Hashtable<String, String> cmd = new Hashtable<String,String>();
		cmd.put("areaCd", category);
		cmd.put("amenityCd", uri);
		
		// 교통약자 서버 통신
		HttpRequest http = new HttpRequest(this);
		// The request carries the area code and facility code as parameters.
		http.request("4080", cmd, true);
		http.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public void onError(HttpResponse error) {
				// Transport errors close the loading message and show the error text in an alert.
				progressHelper.dismissLoading();
				
				Logger.info(tag,"[교통약자] 전송 에러 > "+ error.toString());
				customDialog.showMessage(getString(R.string.dialog_alert_title), error.toString(), 1);
			}

			@Override
			public void onFailure(HttpResponse response) {
				progressHelper.dismissLoading();
				
				Logger.info(tag,"[교통약자] 서버 에러 > "+ response.toString());
				customDialog.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
			}

			@Override
			public boolean onResponse(String category, HttpResponse response) {
				if(response.isSuccess()){
					
					try {
						if(response.isValid()){
							// Item List
							
							sections = new ArrayList();
							sectionGroups = new ArrayList();		
							currentGroup = new ArrayList();
							allItems = new ArrayList();
							groupKeys = new ArrayList();
							
							JSONObject jo = response.getJson();
							// A missing "amenityVOList" throws JSONException, which aborts the
							// whole load in the catch below.
							JSONArray array = (JSONArray)jo.get("amenityVOList");
							
							String compareCode = "";
							boolean isFirst = false;
							Logger.info(tag, "[편의시설][교통약자] array :: "+ array);
							
							// Items are grouped by consecutive line code only, with no sorting;
							// codes A, A, B, A give groups [A, A], [B], [A] and keys A, B, A.
							for(int i =0; i < array.length(); i++){
								JSONObject json = (JSONObject)array.get(i);
							
								String line = null;
								String stationName = null;
								String stationCode = null;
								String phone = null;
								String elevatorInfo = null;
								String telephoneInfo = null;
								String safeZoneInfo =null;
								
								// A missing key here throws JSONException and drops the whole
								// response; the optional description fields below fall back to an
								// empty string instead.
								line = json.getString("lineNumCd");
								stationCode = json.getString("stationCd");
								
								// The station name is resolved from the station code rather than
								// read from the response.
								stationName = StationLineData.findNameByCode(stationCode);
								phone = json.getString("phoneNum");
								elevatorInfo = (json.isNull("wheelchairChargerDesc"))? "" : json.getString("wheelchairChargerDesc");
								telephoneInfo = (json.isNull("videoPhoneDesc"))? "" : json.getString("videoPhoneDesc");// 영상전화기
								safeZoneInfo = (json.isNull("safePlatformDesc")) ? "" : json.getString("safePlatformDesc");
								
								String toFullstationName = StationUtil.toFullStationName(WheelChargeListActivity.this,stationName);// with Suffix
								WheelChargeData data = new WheelChargeData();
								data.setLineNumCode(line);
								data.setStationCode(stationCode);
								data.setStationName(toFullstationName);
								data.setPhoneNumber(phone);
								data.setWheelchairChargerDesc(elevatorInfo);
								data.setVideoPhoneDesc(telephoneInfo);
								data.setTroubleInfoDesc("");// 없는 정보는 지우자  
								data.setSafePlatformDesc(safeZoneInfo);// 안전승차 
								
								// The first item seeds compareCode, so the check below does not
								// close an empty group before anything is added.
								if (!isFirst) {
									compareCode = data.getLineNumCode();
									groupKeys.add(data.getLineNumCode());
									isFirst = true;
								}

								// A change of line closes the current group into both sections and
								// sectionGroups (the same list object) and records the new code,
								// keeping the two index-aligned.
								if (data.getLineNumCode() != null
										&& !data.getLineNumCode().equals(compareCode)) {

									// 노선이 변경된 경우 섹션 추가
									sections.add(currentGroup);
									sectionGroups.add(currentGroup);
									groupKeys.add(data.getLineNumCode());

									currentGroup = new ArrayList();
								}

								// The item is added after any group switch, so it starts the new
								// group.
								allItems.add(data);
								currentGroup.add(data);
								compareCode = data.getLineNumCode();

							}// for

							// An empty array leaves currentGroup empty, so the no-data text is
							// shown and location tracking never starts.
							if (currentGroup.size() > 0) {
								sections.add(currentGroup);
								sectionGroups.add(currentGroup);
								
								// 리스트에 표현
								wheelAdapter.rebuildList(sections, groupKeys);
								wheelAdapter.setFilterType(uri);
								// Tracking starts only once allItems is filled, so the nearby
								// match has data to search.
								locationTracker.startTracking(2000);

							} else {
								errorView.setText(getNoDataMessage(state));
								errorView.setVisibility(View.VISIBLE);//데이터가 없을경우
							}
							
							progressHelper.dismissLoading();
						}
						
					} catch (JSONException e) {
						progressHelper.dismissLoading();
						Logger.error(tag, "error 393=======================\n" + e);
						customDialog.showMessage(getString(R.string.dialog_alert_title), e.toString(), 1);
					}
					
				}
				return false;
			}
		});
	}
	
	/**
	 * 고장정보 API
	 */
	public final void loadFacilityStatus(){
		// The lists are cleared before the request, but groupKeys is only replaced once a status
		// list arrives.
		sections = new ArrayList();
		sectionGroups = new ArrayList();		
		currentGroup = new ArrayList();	
		allItems = new ArrayList();//현재 항목 
		
		Hashtable<String, String> param = new Hashtable<String,String>();
		TransitApiClient client = new TransitApiClient();
		client.postMobileApi(this,"facility/facilityStatusList",param);
		client.setListener(new TransitApiClient.ResponseListener() {
			
			@Override
			public void onResponse(String url, int statusCode, Object response) {
				Logger.info(tag, "고장정보"+url+" , "+ statusCode+" , "+response);
				
				// The listener's response is used as a JSONObject, with an "isValid" flag and a
				// "facilityStatusList" array.
				JSONObject job = (JSONObject)response;
				
				try {
					if(job.getBoolean("isValid")){
						
						if(!job.isNull("facilityStatusList")){
							
							groupKeys = new ArrayList();
	
							JSONArray array = job.getJSONArray("facilityStatusList");
							
							boolean isFirst = false;
							String compareCode = "";
							
							for(int i =0;i<array.length();i++){
								JSONObject json = array.getJSONObject(i);
								Logger.info(tag,"고장정보 :: "+json);
								
								// Each field falls back to an empty string when it is null.
								String lineNumCode = json.isNull("line") ? "" : json.getString("line");
								String stationCode = json.isNull("stationCd") ? "" : json.getString("stationCd");
								String stationName = json.isNull("stationNm") ? "" : json.getString("stationNm");
								
								String phoneNumber = json.isNull("phoneNum") ? "" : json.getString("phoneNum");
								
								WheelChargeData data = new WheelChargeData();
								data.setLineNumCode(lineNumCode);
								data.setStationCode(stationCode);
								// Here the station name comes from the response itself, unlike the
								// other loader, which looks it up by code.
								data.setStationName(StationUtil.toFullStationName(WheelChargeListActivity.this, stationName));
								data.setPhoneNumber(phoneNumber);
								
								// The whole JSON object is kept on the item so the adapter can
								// read the status details.
								data.setFacilityDesc(json);// 데이터 설정
								
								data.setVideoPhoneDesc("");// 영상 데이터 전달
								data.setTroubleInfoDesc("");// 고장 데이터 전달
								data.setSafePlatformDesc("");// 안전 승차 Zone
									
								// Grouping works the same as in loadWheelChargeInfo: consecutive
								// items with the same line code share a group and one key.
								if (!isFirst) {
									compareCode = data.getLineNumCode();
									groupKeys.add(data.getLineNumCode());
									isFirst = true;
								}
								
								if (data.getLineNumCode() != null
										&& !data.getLineNumCode().equals(compareCode)) {
									
									// 노선이 변경된 경우 섹션 추가
									sections.add(currentGroup);
									sectionGroups.add(currentGroup);
									// 키값 추가 
									groupKeys.add(data.getLineNumCode());
									currentGroup = new ArrayList();
								}// if
								
								allItems.add(data);
								currentGroup.add(data);
								compareCode = data.getLineNumCode();
								
							}// for
							
							if (currentGroup.size() > 0) {
								sections.add(currentGroup);
								sectionGroups.add(currentGroup);
								wheelAdapter.rebuildList(sections, groupKeys);
								// No tracking starts on this path, so the nearby header stays
								// hidden and the route action keeps showing the lookup toast.
								wheelAdapter.setFilterType(state);

							} else {
								errorView.setText(getNoDataMessage(state));
								errorView.setVisibility(View.VISIBLE);//데이터가 없을경우
							}
							
							// 로딩 다이얼로그 닫기 
							progressHelper.dismissLoading();
						}
					}
					
				} catch (JSONException e) {
					// JSON errors are only logged here.
					Logger.error(tag, "exception error 258\n" + e);
				}
				
			}
			
			@Override
			public void onError(String url, String msg) {
				Logger.error(tag, "고장정보"+url);
			}
		});
	}
	/**
	 * 편의시설 데이터가 없을시 해당 No Data 판별.
	 */
	public final String getNoDataMessage(String code){
		// Code "30" gets the elevator-status message; any other code gets the generic no-data
		// text.
		String noData = "";
		
		if(code.equals("30")){
			noData = "승강기 고장정보 내역이 없습니다.";
		}else{
			noData = "데이터가 없습니다.";
		}
		
		return noData;
	}

	/**
	 * 사용자 위치 기반 , 부가 역만 결과값을 추출해 냄
	 * 
	 * @param datas
	 * @param types
	 * @return
	 */
	public final ArrayList findNearStation(ArrayList datas,ArrayList types) {
		
		// Stations are walked nearest first, and the method returns at the first station that has
		// a matching item, so the result holds zero or one item; with S1 at 300 m and no item, and
		// S2 at 900 m with an item, the result is [S2's item].
		ArrayList nears = new ArrayList();
		
		// 근처역 비교 
		for(int i = 0;i<types.size();i++){
			StationLineData station = (StationLineData)types.get(i);
			
			// Uses the code at the index findNearbyStations stored, which belongs to the entry's
			// closest point.
			String stationCode = station.copyStationCodes()[station.getStationIndex()];
			boolean isFind = false;
			for(int index = 0;index < datas.size(); index++){
				WheelChargeData item = (WheelChargeData)datas.get(index);
															
				if (item.getStationCode() != null && item.getStationCode().equals(stationCode)) {
					
					nears.add(item);
					isFind = true;
					Logger.error(tag, "getNearStation - add "+ item.getStationName());
					// Only the first matching item counts, even when the same station code appears
					// in several line groups.
					break;
				}

			}// For 2
			
			if(isFind){
				// 근처역 정보 한개만 가져오면 된다고 상정
				return nears;
			}
		}// for 1
		
		return nears;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int pos, long id) {
		
		 	// The row's tag carries location text; rows without it, or with an empty tag, do
		 	// nothing.
		 	String location = (String)view.getTag();
		 	if (location != null && !location.isEmpty()) {
		 		customDialog.showMessage(this.getString(R.string.dialog_location_info),
						location, -1);
		 		
		 	}
	}

	@Override
	public void onItemAction(int id, WheelChargeData data) {
		
		// Action 0 returns a route and action 1 offers a call; any other id is ignored.
		switch(id){
		case 0:
			returnToRoute(data);
			break;
		case 1:
			showStationConnectDialog(data);
			break;
		}// switch
		
	}
	
	/**
	 * 가장 가까운 역을 출발역으로, 선택된 역을 도착역으로 하여 경로찾기 결과를 돌려준다.
	 * 가까운 역 정보가 아직 없으면 조회중 안내를 띄운다.
	 */
	public final void returnToRoute(final WheelChargeData data){
		
		Logger.info(tag, "[전동휠체어] 경로찾기 , "+ nearbyStationList.size());
		// The nearest station (index 0) becomes the start and the chosen item becomes the end; the
		// caller receives both names and codes with result code 7001, and this screen closes.
		if(nearbyStationList.size() > 0){
			// 인덱스값 가장 가까운 역을 선택
			StationLineData station = (StationLineData)nearbyStationList.get(0);
			
			Intent intent = new Intent();
			intent.putExtra("endStnName", data.getStationName());
			intent.putExtra("startStnName", station.getStationName());
			intent.putExtra("endStnCd", data.getStationCode());
			intent.putExtra("startStnCd", station.copyStationCodes()[station.getStationIndex()]);
			
			setResult(7001, intent);
			finish();
		}else{
			// Shown until a location fix has filled nearbyStationList.
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast(WheelChargeListActivity.this, "가까운 역 조회중 입니다.");
				}
			});
			
		}

	}
	
	/**
	 * 선택한 전화번호확인
	 * @param data
	 */
	public final void showStationConnectDialog(final WheelChargeData data){
		
		// The confirm text uses the short form of the station name.
		customDialog.showConfirmDialog(getString(R.string.dialog_alert_title), 
				getString(R.string.station_connect_confirm, StationUtil.toShortStationName(this, data.getStationName())),"");
		
		// Each call replaces the dialog listener, so only the latest item's number is dialled, and
		// only when the result is 10001.
		customDialog.setListener(new CustomDialog.DialogCallback() {
			
			@Override
			public void onResult(DialogInterface dialog, int which, int sid, Object data2) {
				if(which == 10001){
					// Hyphens are removed from the number before the call intent is built.
					startActivity((new ActivityHelper(getApplicationContext())).createCallIntent(data.getPhoneNumber().replace("-", "")));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// Only the header's line selector is handled here.
		if(v.getId() == R.id.rl_wheel_list_line){
			SavedLine lines = new SavedLine();// 새로운 인스턴스 작성
			lines.lineName = getString(R.string.list_all);
			
			LineListHelper lineHelper = new LineListHelper(getApplicationContext());
			
			// The SavedLine labelled "all" is passed with area "CA" to build the selector entries.
			ArrayList alllines = lineHelper.buildLineList(this, lines, "CA");
			
			// Once data has loaded, the choices become the entries with a null lineCode plus the
			// lines present in groupKeys, in groupKeys order. The full list stays when nothing
			// beyond those null-code entries matched.
			if(groupKeys != null){
				
				ArrayList newalllines = new ArrayList();
				for(int i =0; i < alllines.size(); i++){
					SavedLine line = (SavedLine)alllines.get(i);
					
					if(line.lineCode==null){
						newalllines.add(line);
					}
				}
				
				for(int i =0; i < groupKeys.size(); i++){
					String line1 = (String)groupKeys.get(i);
					
					for(int j =0; j < alllines.size(); j++){
						SavedLine line2 = (SavedLine)alllines.get(j);
						
						// A line that forms two groups adds its entry twice; keys A, B, A give the
						// selector rows A, B, A after the null-code entries.
						if(line2.lineCode!=null && line2.lineCode.equals(line1)){
							newalllines.add(line2);
						}
					}//for
				}//for
				
				if(newalllines.size() > 1){
					alllines = newalllines;// 재설정
				}
			}
			
			
			// Any selector position n other than 0 is read as group n-1 in sectionGroups and
			// groupKeys.
			LineSelectDialog selectDialog = new LineSelectDialog();
			selectDialog.setData(alllines, new LineSelectDialog.OnLineSelectListener() {
				@Override
				public void onLineSelected(int n) {
					// line은 전체보기를 포함
					Logger.info(tag, "[편의시설] "+ n);
					// Position 0 resets the header title and reloads everything from the server.
					if (n == 0) {
						
						setupListView(getString(R.string.list_all));
						if(state!=null){
							if(state.equals("30")){// 승강기
								loadFacilityStatus();
							}else{
								loadWheelChargeInfo("CA",state);
							}
						}
						
					} else {// 특정 노선을 선택함.

						try {
							// Only sections is narrowed to one group; sectionGroups stays whole
							// for later selections.
							sections = new ArrayList(); // 비워줌.
							ArrayList tempData = (ArrayList) sectionGroups.get(n - 1);
							
							if( tempData == null && tempData.size() <=0 ){
								customDialog.showMessage(getString(R.string.dialog_alert_title), getFacilityName(state)+" 정보가 없습니다", 2);
								return;
							}else{
								sections.add(tempData);
								String lineTitle = (String) groupKeys.get(n - 1);
								Logger.debug(tag, "드롭박스 데이터 선택: "+(n - 1)+" ., "+lineTitle);
								// 선택된 노선명을 헤더에 표시
								setupListView(lineTitle);
								// 그 값을 갖는 데이터 값 출력
								ArrayList group = new ArrayList();// 새로운 리스트
								// The adapter gets one key to match the one section.
								group.add(lineTitle);
								wheelAdapter.setSelectedPosition(n-1);
								wheelAdapter.rebuildList(sections, group);
							}
							
						} catch (NullPointerException | IndexOutOfBoundsException ex) {
							customDialog.showMessage(getString(R.string.dialog_alert_title), getFacilityName(state)+" 정보가 없습니다", 2);
							Logger.error(tag, "error 695=======================\n" + ex);
						}

					}
				}});
			selectDialog.show(getSupportFragmentManager(), selectDialog.getTag());
			
		}
		
	}
	
	/**
	 * 리스트 설정
	 * @param title
	 */
	public final void setupListView(String title){
		
		// Runs on every load and every line selection, so the listeners and header views are set
		// again each time.
		listView = (PinnedSectionListView) findViewById(R.id.lv_wheel_charge_list);
		listView.setOnItemClickListener(this);
		
		nearStationListView = (ListView) headerView.findViewById(R.id.lv_near_station);
		nearLayout = (LinearLayout) headerView.findViewById(R.id.ll_near_txt_lv);
		lineNameView = (TextView) headerView.findViewById(R.id.tv_wheel_list_line);
		
		// The "all" label is shown as it is; a line code is turned into a display label.
		lineNameView.setText(title.equals(getString(R.string.list_all)) == true ? (title) : (DisplayStrings.lineLabel(this, title)));
		lineSelectLayout = (RelativeLayout) headerView.findViewById(R.id.rl_wheel_list_line);
		lineSelectLayout.setOnClickListener(this);// 선택 이벤트
		
		// The header is added only while the list has no child views, which holds on the first
		// call; later calls skip it so the same header is not added again.
		if (listView.getChildCount() == 0) { 
            listView.addHeaderView(headerView);
        }

		listView.setAdapter(wheelAdapter);
	}

	@Override
	public void onNearItemAction(int id, WheelChargeData data) {
		
		switch(id){
		case 0:
			returnToRoute(data);
			break;
		case 1:
			showStationConnectDialog(data);
			break;
		}
	}

	@Override
	public void onLocation(int type, Location loc) {
		// Updates stop on any callback type, so each startTracking call gives at most one result.
		locationTracker.stopUpdates();
		
		switch (type) {
		case 0:
			Logger.debug(tag, "GPS OK :: " + loc.getLatitude() + " , " + loc.getLongitude());
			break;
		case -1:
			
			showToast(WheelChargeListActivity.this, "현재 위치를 찾을 수 없습니다.[2]");
			break;
		case 1:
			
			try{
				Logger.debug(tag, "GPS OK_UPDATE :: " + loc.getLatitude() + " , " + loc.getLongitude());
				// The nearby list is replaced on each fix, so the route start always comes from
				// the latest location.
				nearbyStationList = findNearbyStations(loc);
				
				// 1.5km 이내 역 중 시설이 있는 역을 가져온다.
				nearItems = findNearStation(allItems, nearbyStationList);

				if(nearItems.size() > 0){
					nearLayout.setVisibility(View.VISIBLE);
					nearAdapter.setItems(nearItems);
					
					// The adapter is also given the nearest station.
					wheelAdapter.setSelectedPath((StationLineData)nearbyStationList.get(0));

					nearStationListView.setAdapter(nearAdapter);
					
				}else{
					// With no match, a toast names the facility and says no nearby station has it.
					String stateName = getFacilityName(state);
					// 해당 시설이 근처에 없다는 경고 표시
					stateName = stateName + "가 설치된 역이 없습니다.";
					if(!stateName.equals("")){
						showToast(WheelChargeListActivity.this, "근처에 " + stateName);
					}
					

				}
			}catch(NullPointerException ex){
				// A null location or missing data on this path is only logged.
				Logger.error(tag, "error 519=======================\n" + ex);
			}
			break;
		}
		
	}

	@Override
	public void onError(int type, int code) {
		// Location failures close the loading message and show a toast; the list itself is
		// unaffected.
		progressHelper.dismissLoading();
		Logger.error(tag, "GPS OK_FAIL :: " + type + " , " + code);
		showToast(this, "현재 위치를 조회에 실패하였습니다.");
	}
	
	/**
	 * 편의시설 코드에 해당하는 시설명
	 * @param state - system key param
	 * @return facilityName
	 */
	public final String getFacilityName(String state){
		
		// Unknown codes give an empty name, which also leaves the toolbar title empty.
		String facilityName = "";
		
		if(state.equals("6")){
			facilityName = "전동휠체어 급속충전기";
		}else if(state.equals("7")){
			facilityName = "영상전화기";
		}else if(state.equals("9")){
			facilityName = "전동휠체어 안전승하차";
		}else if(state.equals("10")){
			facilityName = "휠체어리프트 설치역";
		}else if(state.equals("8")){
			facilityName = "게이트 내 화장실";
		}else if(state.equals("1")){
			facilityName = "수유실";
		}else if(state.equals("2")){
			facilityName = "무인민원 발급기";
		}else if(state.equals("4")){
			facilityName = "주차장";
		}else if(state.equals("30")){
			facilityName = "승강기 고장 정보";
		}
		
		return facilityName;
	}
	
}
