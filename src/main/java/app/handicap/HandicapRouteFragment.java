/*
 * Builds a route-result screen from two JSON objects that the host supplies. routeInfo fills a
 * header with duration, card and cash fares, stop count, transfers and departure and arrival
 * times. routeDetail is parsed by loadRoute into per-station groups of movement-path entries,
 * which HandicapListAdapter displays. The setters must all be called before initView, which reads
 * the fields at once and ends by calling loadRoute. Tapping an entry that has detail items opens
 * HandicapDetailActivity; tapping the departure row, unless lastTimeCheck is set, opens
 * StartTimeDialog and sends the chosen time to the SubwayFragment for a new search. The outcome is
 * reported to the parent listener with action code 190 or 1900.
 */
package app.handicap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;
import com.renbevan.safetykeeper.data.HandicapFindDataVO;
import com.renbevan.safetykeeper.view.HandicapDetailActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.HandicapListAdapter;
import app.base.BaseFragment;
import app.core.IntentFactory;
import app.dialog.AppConfig;
import app.dialog.Logger;
import app.sollaria.DateFormatter;
import app.sollaria.StationUtil;
import app.station.train.SubwayFragment;

/**
 * Displays accessibility route results.
 * <p>
 * A header shows total time, prices, stop count, transfers and departure/arrival
 * times; the list below shows the movement paths grouped by station.
 * </p>
 */
public class HandicapRouteFragment extends BaseFragment implements AdapterView.OnItemClickListener,
	HandicapListAdapter.HandicapClickListener, Serializable {
	
	public final String logTag = getClass().getSimpleName();
	
	public final boolean routeFlag = false;
	
	public SlidingUpPanelLayout slidingPanel;
	public View headerView;
	public PinnedSectionListView listView;
	public HandicapListAdapter adapter;
	
	public boolean lastTimeCheck = false; // true면 출발시간 선택을 막는다

	// 경로 목록 리스트
	public ArrayList pathGroups = null;
	/**
	 * Kept parallel to pathGroups: entry i is the station name heading group i.
	 */
	public ArrayList pathTitles = null;
	// 빈 리스트만 생성되고 데이터 없음 - adapter 전달용
	public ArrayList transferGroups = null;
	/**
	 * Station codes of entries whose errNm is neither null nor the text "null", each code stored
	 * once; sent to the parent with action code 190.
	 */
	public ArrayList pathIds = null;
	
	/**
	 * Created in initView and filled by loadRoute, so loadRoute needs initView to have run first.
	 */
	public ArrayList<HandicapFindDataVO> startPathList, endPathList;
	public String startStationCode, endStationCode, viaStationCode;
	
	/**
	 * routeInfo must be non-null before initView; routeDetail may be null, in which case loadRoute
	 * reports action code 1900.
	 */
	public JSONObject routeInfo, routeDetail;
	
	/**
	 * Must be set before the user confirms a departure time, since the dialog callback calls it
	 * without a null check.
	 */
	public SubwayFragment routeListener;

	public HandicapRouteFragment() {
		super(R.layout.fragment_handicap_route);
	}
	
	public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
		this.slidingPanel = slidingPanel;
	}
	
	public void setRouteDetail(JSONObject routeDetail) {
		this.routeDetail = routeDetail;
	}
	
	public void setLastTimeCheck(boolean lastTimeCheck) {
		this.lastTimeCheck = lastTimeCheck;
	}
	
	public void setRouteInfo(JSONObject routeInfo) {
		this.routeInfo = routeInfo;
	}
	
	public void setRouteListener(SubwayFragment orderListener) {
		this.routeListener = orderListener;
	}
	
	@Override
	public void onAttachContext(Context context) {
		
	}

	@Override
	public void onRelease() {
		
	}
	
	@Override
	public void onItemClick2(int position, HandicapFindDataVO dataVo) {
		if (dataVo.getItems() != null) {
			Intent intent = IntentFactory.getInstance().createClearTaskIntent(getActivity(), HandicapDetailActivity.class);
			intent.putExtra("dataVo", dataVo);
			intent.putParcelableArrayListExtra("dataDetail", dataVo.getItems());
			startActivity(intent);
		}
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(logTag, "mIsLastTimeCheck :: " + routeFlag);
		// Inflated with no parent because it is attached later as the list header.
		headerView = inflater.inflate(R.layout.find_result_header, null, false);
		
		// A missing key in routeInfo throws JSONException, which stops header filling at that
		// point and is only logged; the list below is still built.
		try {
			startStationCode = routeInfo.getString("startStationCode");
			endStationCode = routeInfo.getString("endStationCode");
			// Absent or JSON-null via codes become "" rather than null, so the later time search
			// always receives a string.
			viaStationCode = routeInfo.isNull("viaStationCode") ? "" : routeInfo.getString("viaStationCode");
			
			String transfer = routeInfo.getString("transferNum");
			String time = routeInfo.getString("totalTime");
			String card = routeInfo.getString("price");
			String cash = routeInfo.getString("price2");
			
			TextView totalTime = (TextView)headerView.findViewById(R.id.tv_time);
			int formatTime = Integer.parseInt(time);
			totalTime.setText(DateFormatter.formatDuration(getContext(), formatTime));
			
			TextView priceCard = (TextView)headerView.findViewById(R.id.tv_price);
			priceCard.setText(getString(R.string.handicap_route_card) + " " + DateFormatter.formatPrice(card));
			
			TextView priceCash = (TextView)headerView.findViewById(R.id.tv_price_cash);
			priceCash.setText(getString(R.string.handicap_route_cash) + " " + DateFormatter.formatPrice(cash));
			
			JSONArray sPathArray = routeInfo.getJSONObject("sPath").getJSONArray("pathList");
			
			// 정차역
			int stopCount = 0;
			// Counts only entries whose pathType is spath or vpath; for example, a list of spath,
			// spath, vpath and one entry of another type gives 3.
			for (int i = 0; i < sPathArray.length(); i++) {
				JSONObject obj = (JSONObject)sPathArray.get(i);
				String pathType = obj.getString("pathType");
				if (pathType.equals("spath") || pathType.equals("vpath")) {
					stopCount ++;
				}
			}
			
			TextView stopStation = (TextView)headerView.findViewById(R.id.tv_txt_stop_station);
			stopStation.setText(stopCount + "개역 정차");
			
			// 환승횟수
			TextView txtTransfer = (TextView)headerView.findViewById(R.id.tv_txt_transfer);
			// transferNum is compared as text: "0" hides the label, and any other value is parsed
			// to an int for the count format.
			if (transfer.equals("0")) {
				txtTransfer.setText(getString(R.string.transfer_none));
				txtTransfer.setVisibility(View.GONE);
			} else {
				txtTransfer.setText(getString(R.string.transfer_count_format, Integer.parseInt(transfer)));
				txtTransfer.setVisibility(View.VISIBLE);
			}
			
			// 출발, 도착 시간
			JSONObject firstObj = (JSONObject)sPathArray.get(0);
			// Departure time comes from the first path entry and arrival time from the last; an
			// empty pathList makes get(0) throw JSONException, caught below.
			JSONObject lastObj = (JSONObject)sPathArray.get(sPathArray.length() - 1);
			String startTime = firstObj.getString("startTime"),
				   endTime = lastObj.getString("endTime");
			
			// Android's org.json returns a JSON null read through getString as the text "null", so
			// such times are shown as 00:00.
			startTime = "null".equals(startTime) ? "00:00" : startTime;
			endTime = "null".equals(endTime) ? "00:00" : endTime;
			
			TextView startLabel = (TextView)headerView.findViewById(R.id.tv_start_time);
			startLabel.setText(getString(R.string.station_departure) + " " + DateFormatter.formatTime(startTime));
			
			TextView endLabel = (TextView)headerView.findViewById(R.id.tv_end_time);
			endLabel.setText(getString(R.string.station_arrival) + " " + DateFormatter.formatTime(endTime));
			
			// When set, the drop-down icon is hidden and the departure row gets no click listener,
			// so the time cannot be changed.
			if (lastTimeCheck) {
				ImageView drop = (ImageView)headerView.findViewById(R.id.iv_drop_img);
				drop.setVisibility(View.GONE);
			} else {
				RelativeLayout currentLayout = (RelativeLayout)headerView.findViewById(R.id.rl_chul_layout);
				currentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openStartTimeDialog();
					}
				});
			}
			
		} catch (JSONException e) {
			Logger.error(logTag, "error 228 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
		}
		
		// These are fresh each time the view is built; loadRoute also replaces pathGroups,
		// pathTitles and transferGroups, but it keeps appending to startPathList and endPathList.
		pathGroups = new ArrayList();
		pathTitles = new ArrayList();
		transferGroups = new ArrayList();
		startPathList = new ArrayList();
		endPathList = new ArrayList();
		
		// The adapter is given this fragment as its click listener, which is how entry taps reach
		// onItemClick2.
		adapter = new HandicapListAdapter(getContext(), android.R.layout.simple_list_item_1, this);
		
		listView = (PinnedSectionListView)view.findViewById(R.id.lv_handicap_list);
		// The header is added before setAdapter because ListView on older platform versions
		// rejects headers added after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		
		if (slidingPanel != null) {
			slidingPanel.setScrollableView(listView);
		}
		
		loadRoute();
	}
	
	private void openStartTimeDialog() {
		Context context = getContext();
		// Returns when getContext() gives null, which happens when the fragment is not attached.
		if (context == null) {
			return;
		}
		
		StartTimeDialog startTimeDialog = new StartTimeDialog(context, new StartTimeDialog.StartTimeListener() {
			@Override
			public void onTimeSelected(Bundle arrStation) {
				Logger.debug(logTag, "[길찾기] 출발시간: " + arrStation);
				String sTime = arrStation.getString("sTime");
				String weekTag = arrStation.getString("weekTag");

				Logger.debug(logTag,
						"[길찾기] " + startStationCode + " , " +
								viaStationCode + " , " + endStationCode);
				// Reuses the station codes read in initView. sTime is HHmmss, so 2:05 PM arrives
				// as "140500", and weekTag is "1", "2" or "3" for the three day types.
				routeListener.searchRouteWithTime(startStationCode, viaStationCode,
						endStationCode, sTime, weekTag);
			}
		});
		startTimeDialog.show();
	}
	
	/**
	 * Groups are built in route order (start, transfers, end); groupIndex holds the next insert
	 * slot, so order holds even when the start block is absent.
	 */
	public final void loadRoute() {
		Logger.debug(logTag, "교통약자 길찾기---- ::   " + routeDetail);
		
		try {
			// Lists are replaced here, so calling loadRoute again drops the previous groups and
			// ids.
			pathIds = new ArrayList<>();
			pathGroups = new ArrayList<>();
			pathTitles = new ArrayList<>();
			transferGroups = new ArrayList();
			
			if (routeDetail != null) {
				int groupIndex = 0;
				// 1. 출발
				if (!routeDetail.isNull("startPathInfoVO")) {
					JSONObject obj = routeDetail.getJSONObject("startPathInfoVO");
					String sCode = obj.getString("stationCd");
					String sName = obj.getString("stationNm");
					
					// The start group is added only when body is present; an empty body yields one
					// placeholder entry marked unselected, so the station still gets a section.
					if (!obj.isNull("body")) {
						JSONArray array = obj.getJSONArray("body");
						
						if (array.length() == 0) {
							HandicapFindDataVO dataVo = new HandicapFindDataVO();
							dataVo.setSelected(false);
							startPathList.add(dataVo);
						} else {
							for (int i=0; i<array.length(); i++) {
								JSONObject temp = (JSONObject)array.get(i);
								
								int mvPathMgNo = temp.getInt("mvPathMgNo");
								String stMovePath = temp.getString("stMovePath");
								String edMovePath = temp.getString("edMovePath");
								String imgPath = temp.getString("imgPath");
								String errNm = temp.getString("errNm");
								JSONArray mvContDtlVOList = temp.getJSONArray("mvContDtlVOList");
								
								HandicapFindDataVO dataVo = new HandicapFindDataVO();
								dataVo.setCount(mvPathMgNo);
								dataVo.setName(stMovePath);
								dataVo.setAddress(edMovePath);
								dataVo.setCode(imgPath);
								dataVo.setPhone(errNm);
								dataVo.setNote(sName);
								dataVo.setCategory(sCode);
								dataVo.setItems(StationUtil.parseErrorList(mvContDtlVOList));
								dataVo.setSelected(true);
								startPathList.add(dataVo);
								
								// Keyed by station code rather than path, so several error entries
								// at one station add that code once.
								if (errNm != null &&
										!errNm.equals("null") && !pathIds.contains(dataVo.getCategory())) {
									pathIds.add(dataVo.getCategory());
								}
							}
						}
						// Inserted at index 0 so the start station always heads the list.
						pathGroups.add(0, startPathList);
						pathTitles.add(0, sName);
						
						groupIndex ++;
					}
				}
				
				// 2. 환승
				if (!routeDetail.isNull("transferPathInfoVOList")) {
					JSONArray array = routeDetail.getJSONArray("transferPathInfoVOList");
					
					for (int i=0; i<array.length(); i++) {
						JSONObject startObj = array.getJSONObject(i);
						
						String sCode = startObj.getString("stationCd"); 
						String name = startObj.getString("stationNm");
						// Transfer station names are expanded through
						// StationUtil.toFullStationName; start and end names are used as received.
						name = StationUtil.toFullStationName(getContext(), name);
						JSONArray body = startObj.getJSONArray("body");
						
						// Each transfer station gets its own new list, whereas the start and end
						// groups use the shared startPathList and endPathList.
						ArrayList list = new ArrayList();
						if (body.length() == 0) {
							HandicapFindDataVO dataVo = new HandicapFindDataVO();
							dataVo.setSelected(false);
							list.add(dataVo);
						} else {
							for (int j=0; j<body.length(); j++) {
								JSONObject obj = body.getJSONObject(j);
								
								int mvPathMgNo = Integer.parseInt(obj.getString("mvPathMgNo"));
								String stMovePath = obj.getString("stMovePath");
								String edMovePath = obj.getString("edMovePath");
								String imgPath = obj.getString("imgPath");
								String errNm = obj.getString("errNm");
								JSONArray mvContDtlVOList = obj.getJSONArray("mvContDtlVOList");
								
								HandicapFindDataVO dataVo = new HandicapFindDataVO();
								dataVo.setCount(mvPathMgNo);
								dataVo.setName(stMovePath);
								dataVo.setAddress(edMovePath);
								dataVo.setCode(imgPath);
								dataVo.setSelected(true);
								dataVo.setPhone(errNm);
								dataVo.setNote(name);
								dataVo.setCategory(sCode);
								dataVo.setItems(StationUtil.parseErrorList(mvContDtlVOList));
								list.add(dataVo);
								
								if (errNm != null &&
										!errNm.equals("null") && !pathIds.contains(dataVo.getCategory())) {
									pathIds.add(dataVo.getCategory());
								}
							}
						}
						
						// Example: with a start group and two transfers, the transfers go to slots
						// 1 and 2 and the end group to 3; without a start group they go to 0, 1
						// and 2.
						pathGroups.add(groupIndex, list);
						pathTitles.add(groupIndex, name);
						
						groupIndex ++;
					}
				}
				
				// end
				if (!routeDetail.isNull("endPathInfoVO")) {
					JSONObject endObj = routeDetail.getJSONObject("endPathInfoVO");
					
					String sCode = endObj.getString("stationCd"); 
					String sName = endObj.getString("stationNm");
					
					if (!endObj.isNull("body")) {
						JSONArray array = endObj.getJSONArray("body");
						
						if (array.length() == 0) {
							HandicapFindDataVO dataVo = new HandicapFindDataVO();
							dataVo.setSelected(false);
							endPathList.add(dataVo);
						} else {
							for (int i=0; i<array.length(); i++) {
								JSONObject obj = (JSONObject)array.get(i);
								
								int mvPathMgNo = Integer.parseInt(obj.getString("mvPathMgNo"));
								String stMovePath = obj.getString("stMovePath");
								String edMovePath = obj.getString("edMovePath");
								String imgPath = obj.getString("imgPath");
								String errNm = obj.getString("errNm");
								JSONArray mvContDtlVOList = obj.getJSONArray("mvContDtlVOList");
								
								HandicapFindDataVO dataVo = new HandicapFindDataVO();
								dataVo.setCount(mvPathMgNo);
								dataVo.setName(stMovePath);
								dataVo.setAddress(edMovePath);
								dataVo.setCode(imgPath);
								dataVo.setPhone(errNm);
								dataVo.setNote(sName);
								dataVo.setCategory(sCode);
								dataVo.setItems(StationUtil.parseErrorList(mvContDtlVOList));
								endPathList.add(dataVo);
								
								if (errNm != null &&
										!errNm.equals("null") && !pathIds.contains(dataVo.getCategory())) {
									pathIds.add(dataVo.getCategory());
								}
							}
						}
						
						pathGroups.add(groupIndex, endPathList);
						pathTitles.add(groupIndex, sName);
					}
				}
				
				// The adapter is collapsed before rebuilding; transferGroups is passed empty.
				adapter.setExpanded(false);
				adapter.rebuild(pathGroups, pathTitles, transferGroups);
				
				// The path ids are reported only when the departure time can still be changed.
				if (!lastTimeCheck) {
					getParentListener().onMainAction(190,
							pathIds, null);
				}
			} else {
				getParentListener().onMainAction(1900, null, null);
			}
			
		} catch (JSONException e) {
			Logger.error(logTag, "error 531 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
			
			// On a parse failure the adapter is not rebuilt, so groups read before the error are
			// not shown; AppConfig.updated is cleared and 1900 is reported.
			AppConfig.updated = false;
			getParentListener().onMainAction(1900, null, null);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long arg3) {

	}
}
