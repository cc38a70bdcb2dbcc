/*
 * Shows where the user's train is, how crowded each car is and the upcoming stops, and refreshes
 * this every ten seconds. A caller supplies the location map with setLocationInfo and a
 * LocationListener before initView runs. initView builds the views and two child fragments, then
 * submitLocationData copies the map into a MetroDatabaseVO through applyTrainInfo and sends
 * request "3040". LocationLoadCallback fills lastTrainInfo from the reply, draws the congestion
 * row and the schedule list, then showTrainInfo renders the station and arms a one-shot timer that
 * calls requestSchedule again. cancelTimers breaks this loop and unregisters the local alarm
 * receiver.
 */
package app.handicap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.CallCenterActivity;
import com.renbevan.safetykeeper.view.ComplainReportActivity;
import com.renbevan.safetykeeper.view.StationTitleFragment;
import com.renbevan.safetykeeper.view.TimeScheduleActivity;
import com.renbevan.safetykeeper.view.TrainInfoActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.adapter.ArriveAlarmAdapter;
import app.adapter.EasyBuildAdapter;
import app.base.BaseFragment;
import app.ble.BleScanner;
import app.core.IntentFactory;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.LineButtonFactory;
import app.sollaria.StationUtil;
import app.metro.MetroDatabaseVO;
import app.model.ScheduleItem;
import app.model.StationLineData;
import app.network.TransitApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocationFragment extends BaseFragment implements OnClickListener {
	/**
	 * Used as the tag by every Logger call here, including those in the inner classes.
	 */
	public final String logTag = "" + getClass().getSimpleName();

	public View rootView;
	public LayoutInflater inflater;

	//my loc view
	public View congestionLayout;

	public SubwayRepository locationRepo = null;
	public final BleScanner bleScanner = null;
	public final EasyBuildAdapter easyBuildAdapter = null;
	/**
	 * Set only by buildTrainView. The two title click handlers check it for null, so they do
	 * nothing until a reply has been rendered.
	 */
	public StationLineData currentTrain = null;
	public ArriveAlarmAdapter scheduleAdapter;
	public LocationListener locationListener;
	/**
	 * Created in initData, registered in initView and unregistered by cancelTimers.
	 */
	public ArrivalAlarmReceiver arriveAlarmReceiver;

	/**
	 * Raw map from setLocationInfo. If it is still null when initView runs, no request is sent and
	 * the screen never loads. It is also passed whole to the complaint screen.
	 */
	public HashMap locationInfo;
	/**
	 * A new object is made by applyTrainInfo, and each reply then updates it in place.
	 * requestSchedule reads its train code, so it must be set before any request.
	 */
	public MetroDatabaseVO lastTrainInfo = null;
	public TransitApiClient apiClient = null;

	public CustomDialog appPrefs;
	public ScrollView scrollView;
	public SlidingUpPanelLayout slidingUpPanelLayout;
	public StationTitleFragment lyfStationTitle;
	public FrameLayout frameStationTitle;
	public FrameLayout frameMyTrain;
	public ProgressBar progressBar;
	public TrainLocationFragment myTrainFragment;
	public LinearLayout layoutMyTime;
	public ListView nextScheduleList;
	public TextView tvTimeError;
	public Button btnCommEmerg, btnCommTemp, btnCommInfo, btnCommOrder,
		btnCommFaci, btnCommEnvir;
	public ImageButton btnCommCall;
	public RelativeLayout rlCurTrainStateLayout;

	public LinearLayout lineButtonSlot;

	public Timer timer;
	public TimerTask refreshTask;
	public Handler handler;
	/**
	 * Volatile because scheduleRefresh, which reads it, may run on whatever thread delivers the
	 * reply, while cancelTimers and applyTrainInfo write it.
	 */
	private volatile boolean updatesStopped;

	public ArrayList<ScheduleItem> scheduleList;
	public final ArrayList dataList = null;
	public final LinkedList dataQueue = null;
	/**
	 * Holds the same value as the literal request code used in openComplainReport.
	 * onActivityResult only logs the result.
	 */
	public final int reportRequestCode;
	public boolean instance_state;

	public MyLocationFragment() {
		super(R.layout.fragment_my_location_pop);
		reportRequestCode = 2000;
		instance_state = false;
	}

	/**
	 * onTrainLoaded gets the resolved station from buildTrainView. onLoadError reports failures
	 * with code 0 and a message, and also success as code 1 with "COMPLETE". Neither call is
	 * null-checked, so a listener must be set before the first reply.
	 */
	public interface LocationListener {
		void onTrainLoaded(StationLineData station);
		void onLoadError(int loc, String error);
	}

	/**
	 * On the alarm action, makes the schedule adapter reload its alarm stations and redraw. The
	 * ARRIVE_ALARM_YN extra is only logged.
	 */
	public class ArrivalAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(logTag, "[도착알람] 리시버 : 스케쥴 도착알람 결과: " + action);
			if (action.equals("action.alarm.receiver")) {
				boolean isAlarm = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
				Logger.debug(logTag, "[도착알람] 리시버 : 스케쥴 도착알람 결과: isAlarm " + isAlarm);
				scheduleAdapter.loadAlarmStation();
				scheduleAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registers with LocalBroadcastManager, so only broadcasts sent inside the app reach the
	 * receiver.
	 */
	private void registerAlarmReceiver() {
		IntentFilter intentFilter = new IntentFilter("action.alarm.receiver");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(arriveAlarmReceiver, intentFilter);
	}

	/**
	 * cancelTimers can run more than once, through onRelease and stopUpdates, so an
	 * IllegalArgumentException from unregistering is logged instead of thrown.
	 */
	private void unregisterAlarmReceiver() {
		try {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(arriveAlarmReceiver);
		} catch (IllegalArgumentException e) {
			Logger.error(logTag, "error 1131 >>>>>>>>>>>>>>>>>>>>>>>\n"+e);
		}
	}

	/**
	 * new Handler() binds to the Looper of the calling thread, and ScheduleListUpdater later runs
	 * on that thread.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		scheduleList = new ArrayList<ScheduleItem>();
		appPrefs = new CustomDialog(getActivity());

		//서버 통신을 위해
		apiClient = new TransitApiClient();

		locationRepo = new SubwayRepository(getContext());
		appPrefs = new CustomDialog(getContext());
		handler = new Handler();
		arriveAlarmReceiver = new ArrivalAlarmReceiver();
	}

	/**
	 * The child fragments are added before submitLocationData, because the reply path calls
	 * lyfStationTitle.showStation and myTrainFragment.bindTrain.
	 */
	@Override
	public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		registerAlarmReceiver();
		rootView = view;
		this.inflater = inflater;
		scrollView = (ScrollView) view.findViewById(R.id.scr_my_location);
		scrollView.setVisibility(View.INVISIBLE);

		// Works only if setSlidingPanel was called before initView. Otherwise the panel is never
		// told about the scroll view.
		if(slidingUpPanelLayout!=null) slidingUpPanelLayout.setScrollableView(scrollView);
		progressBar = (ProgressBar) view.findViewById(R.id.pro_loading);
		frameStationTitle = (FrameLayout) view.findViewById(R.id.fl_line_title_location);
		frameMyTrain = (FrameLayout) view.findViewById(R.id.fl_my_train_container);
		congestionLayout = (View) view.findViewById(R.id.ll_conggest_layout);
		layoutMyTime = (LinearLayout) view.findViewById(R.id.ll_time_my_layout);
		layoutMyTime.setOnClickListener(this);
		nextScheduleList = (ListView) view.findViewById(R.id.lv_time_next_schedule);
		// The adapter is attached to the list only later, by ScheduleListUpdater, once a reply
		// with schedule entries arrives.
		scheduleAdapter = new ArriveAlarmAdapter(getContext());
		tvTimeError = (TextView)view.findViewById(R.id.tv_time_error);

		//button define
		btnCommEmerg = (Button)view.findViewById(R.id.btn_com_emer);
		btnCommEmerg.setOnClickListener(this);

		btnCommTemp = (Button)view.findViewById(R.id.btn_com_temp);
		btnCommTemp.setOnClickListener(this);

		btnCommInfo = (Button)view.findViewById(R.id.btn_com_info);
		btnCommInfo.setOnClickListener(this);

		btnCommOrder = (Button)view.findViewById(R.id.btn_com_order);
		btnCommOrder.setOnClickListener(this);

		btnCommFaci = (Button)view.findViewById(R.id.btn_com_faci);
		btnCommFaci.setOnClickListener(this);

		btnCommEnvir = (Button)view.findViewById(R.id.btn_com_envir);
		btnCommEnvir.setOnClickListener(this);

		btnCommCall = (ImageButton) view.findViewById(R.id.btn_com_call);
		btnCommCall.setOnClickListener(this);

		rlCurTrainStateLayout = (RelativeLayout) view.findViewById(R.id.rl_cur_train_state_layout);

		lineButtonSlot = (LinearLayout) view.findViewById(R.id.ll_line_container);

		TextView tvDetailText = (TextView) view.findViewById(R.id.tv_title_detail);
		tvDetailText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(currentTrain != null) {
					Intent it = IntentFactory.getInstance().createClearTaskIntent(getContext(), TrainInfoActivity.class);
					it.putExtra("stationName", currentTrain.getStationName());
					it.putExtra("node", currentTrain.getNode());
					// The line code is the entry of the station's line array at the station's own
					// index.
					it.putExtra("lineCd", currentTrain.copyStationLine()[currentTrain.getStationIndex()]);
					startActivity(it);
				}
			}
		});
		TextView tvMore = (TextView) view.findViewById(R.id.tv_timeschedule_more);
		tvMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// lastTrainInfo is not checked here. A non-null currentTrain means buildTrainView
				// has run, and that method already reads lastTrainInfo.
				if(currentTrain != null) {
					String lineCode = currentTrain.copyStationLine()[currentTrain.getStationIndex()];
					Intent it = IntentFactory.getInstance().createClearTaskIntent(getContext(), TimeScheduleActivity.class);
					it.putExtra("line", lineCode);
					it.putExtra("trainNo", lastTrainInfo.getTrainNo());
					it.putExtra("orgStnNm", lastTrainInfo.getOrgStationName());
					it.putExtra("dstStnNm", lastTrainInfo.getDstStationName());
					it.putExtra("stnCd", lastTrainInfo.getStationCode());
					it.putExtra("dir", lastTrainInfo.toggleDirection() + "");
					Logger.info(logTag, "[내위치] 열차스케쥴 데이터 전달 : "+ lineCode + " , " + lastTrainInfo.toString());
					startActivity(it);
				}
			}
		});

		// A static value shared with other classes. buildTrainView reads it to pick the line list.
		DisplayStrings.defaultAreaCode = "CA";

		lyfStationTitle = new StationTitleFragment();
		addFragment(frameStationTitle, lyfStationTitle);
		myTrainFragment = new TrainLocationFragment();
		addFragment(frameMyTrain, myTrainFragment);
		// Starts the first request. The scroll view hidden above is shown again right after the
		// call returns.
		submitLocationData();

		if(scrollView != null) scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttachContext(Context context) {
		instance_state= false;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug(logTag, "[내위치] activity result :req: "+requestCode+" ,ret: "+resultCode+" ,  "+data);

	}	//activity result

	/**
	 * Stops the refresh loop and the alarm receiver. stopUpdates does the same.
	 */
	@Override
	public void onRelease() {
		cancelTimers();
	}

	/**
	 * Each complaint button sends its own type string as the "state" extra. The call-center button
	 * does not need location data.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
			case R.id.btn_com_emer : //emergency
				openComplainReport("COMPLAIN_EMERGENCY");
				break;
			case R.id.btn_com_temp :
				openComplainReport("COMPLAIN_TEMPLE");
				break;
			case R.id.btn_com_info : //information
				openComplainReport("COMPLAIN_BROAD_CAST");
				break;
			case R.id.btn_com_order : //order
				openComplainReport("COMPLAIN_ORDER");
				break;
			case R.id.btn_com_faci : //facility
				openComplainReport("COMPLAIN_FACILITY");
				break;
			case R.id.btn_com_envir : //environment
				openComplainReport("COMPLAIN_ENVIR");
				break;
			case R.id.btn_com_call : //call center
				Intent it = IntentFactory.getInstance().createClearTaskIntent(getContext(), CallCenterActivity.class);
				startActivity(it);
				break;
		}
	}

	/**
	 * Needs locationInfo. Without it the user only gets a toast, and no screen opens.
	 */
	public final void openComplainReport(String type) {
		Logger.info(logTag, "[내위치불편신고]: " + locationInfo);

		if(locationInfo !=null) {
			Intent it = IntentFactory.getInstance().createClearTaskIntent(getContext(), ComplainReportActivity.class);
			it.putExtra("locationRow", locationInfo);
			it.putExtra("state", type);
			startActivityForResult(it, 2000);
		} else {
			showToast("노선 또는 칸 번호가 유효하지 않습니다.");
		}
	}

	public void stopUpdates() {
		cancelTimers();
	}

	/**
	 * Copies ten known keys into an insertion-ordered map, and absent keys become null values.
	 * applyTrainInfo casts each value to String, so a value of another type throws
	 * ClassCastException.
	 */
	public final void submitLocationData() {
		Logger.info(logTag, "[내위치]: apdb " + locationInfo);

		if(locationInfo !=null) {
			LinkedHashMap locationTrainInfo = new LinkedHashMap();
			locationTrainInfo.put("area_cd", locationInfo.get("area_cd"));
			locationTrainInfo.put("mac", locationInfo.get("mac"));
			locationTrainInfo.put("train_c_idx", locationInfo.get("train_c_idx"));    //칸 인덱스
			locationTrainInfo.put("major", locationInfo.get("major"));
			locationTrainInfo.put("minor", locationInfo.get("minor"));
			locationTrainInfo.put("line", locationInfo.get("line"));
			locationTrainInfo.put("train_p", locationInfo.get("train_p"));    //열차 위치
			locationTrainInfo.put("battery", locationInfo.get("battery"));
			locationTrainInfo.put("train_c_cnt", locationInfo.get("train_c_cnt"));
			locationTrainInfo.put("train_c", locationInfo.get("train_c"));
			applyTrainInfo(locationTrainInfo);
		}
	}


	/**
	 * Schedules a single run 10000 ms from now, not a repeating one. The loop continues only
	 * because each successful reply reaches showTrainInfo, which calls this again. After onError,
	 * a JSONException or an exception thrown before this call, no further refresh is scheduled.
	 */
	public final void scheduleRefresh() {
		if(updatesStopped) return;
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				requestSchedule();

			}
		};
		// The previous timer is cancelled and replaced here, so cancelTimers acts on the most recently
		// scheduled timer and task. requestSchedule then runs on this Timer's own thread.
		if(timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(refreshTask, 10000);
	}	//scheduleRefresh

	public void setSlidingPanel(SlidingUpPanelLayout slpanel) {
		slidingUpPanelLayout = slpanel;
	}

	/**
	 * Status 1 means approaching, 2 means arrived, and any other value, for example 3, gives the
	 * departed text. The message combines line label, destination, train number and station.
	 */
	public final void updateTrainText(StationLineData station, MetroDatabaseVO trainInfo) {
		TextView tvDirection = (TextView) rootView.findViewById(R.id.tv_my_train_loc);
		String lineName = DisplayStrings.lineLabel(getContext(), trainInfo.getLine());
		String stationName = trainInfo.getStationName();
		String stateText = "";
		if (trainInfo.getStatus() == 1) {
			stateText = "역에 접근 중 입니다.";
		} else if (trainInfo.getStatus() == 2) {
			stateText = "역에 도착하였습니다.";
		} else {
			stateText = "역에서 출발하였습니다.";
		}
		tvDirection.setText(
			"탑승하신 " + lineName + " " + trainInfo.getDstStationName() + "행("
				+ trainInfo.getTrainNo() + ") 열차가\n" + stationName + stateText
		);
	}

	public void setLocationListener(LocationListener listener) {
		locationListener = listener;
	}

	public void setLocationInfo(HashMap info) {
		this.locationInfo = info;
	}

	/**
	 * Looks up the station by the code from the last reply, then adds its previous and next
	 * stations using the line list for DisplayStrings.defaultAreaCode. A null currentTrain makes
	 * the following calls throw NullPointerException, which showTrainInfo catches. The line slot
	 * is cleared each time, so it holds exactly one button.
	 */
	public final void buildTrainView() {
		String code = lastTrainInfo.getStationCode();
		currentTrain = StationUtil.findStation(getContext(), MainActivity.stationList, 2, code);
		currentTrain = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), currentTrain);
		lyfStationTitle.showStation(currentTrain);
		locationListener.onTrainLoaded(currentTrain);
		String[] lineCodes = currentTrain.copyStationLine();
		String currentLine = lineCodes[currentTrain.getStationIndex()];
		LineButtonFactory lineButtonFactory = new LineButtonFactory(getContext());
		View button = lineButtonFactory.setupStationButton(currentTrain.getCountry(), new Button(getContext()), currentLine, 0.9f, false,true);
		button.setClickable(true);
		button.setContentDescription(currentTrain.getStationName());
		lineButtonSlot.removeAllViews();
		lineButtonSlot.addView(button);
	}

	/**
	 * The steps run in order, and a NullPointerException skips the ones after it, including
	 * scheduleRefresh. In that case the loop stops and the listener gets code 0.
	 */
	public final void showTrainInfo() {
		try {
			buildTrainView();
			myTrainFragment.bindTrain(currentTrain, lastTrainInfo);
			scheduleRefresh();
			updateTrainText(currentTrain, lastTrainInfo);
			locationListener.onLoadError(1, "COMPLETE");
		}catch(NullPointerException nx) {
			Logger.error(logTag, "error 693 >>>>>>>>>>>>>>>>>>>>>>>\n"+nx);
			locationListener.onLoadError(0, nx.toString());
		}
	}

	/**
	 * Starts from defaults: frontGbn -1, status 1 and direction 1, which the next reply replaces
	 * for status and direction. Clearing updatesStopped lets a loop stopped by cancelTimers start
	 * again.
	 */
	public final void applyTrainInfo(LinkedHashMap locationTrainInfo) {
		lastTrainInfo = new MetroDatabaseVO();
		lastTrainInfo.setTrainCode((String) locationTrainInfo.get("train_c"));
		lastTrainInfo.setTrainPosition((String) locationTrainInfo.get("train_p"));
		lastTrainInfo.setTrainIndex((String) locationTrainInfo.get("train_c_idx"));
		lastTrainInfo.setTrainCount((String) locationTrainInfo.get("train_c_cnt"));
		lastTrainInfo.setMac((String) locationTrainInfo.get("mac"));
		lastTrainInfo.setMajor((String) locationTrainInfo.get("major"));
		lastTrainInfo.setMinor((String) locationTrainInfo.get("minor"));
		lastTrainInfo.setBattery((String) locationTrainInfo.get("battery"));
		lastTrainInfo.setFrontGbn(-1);
		lastTrainInfo.setStatus(1);
		lastTrainInfo.setDirection(1);
		updatesStopped = false;
		progressBar.setVisibility(View.VISIBLE);
		requestSchedule();
	}

	/**
	 * The flag is set first, so a reply still in flight renders but its scheduleRefresh returns at
	 * once. Both the timer and the task are cancelled. The request already sent is not stopped.
	 */
	public final void cancelTimers() {
		updatesStopped = true;
		if(timer!= null) {
			timer.cancel();
			timer.purge();
		}
		if(refreshTask!=null) {
			refreshTask.cancel();
		}

		unregisterAlarmReceiver();
	}

	/**
	 * Sends API code "3040" with only the train code. Each call creates its own list and callback,
	 * so replies never share a list. On refresh this runs on the Timer thread.
	 */
	public final void requestSchedule() {
		Hashtable postHash = new Hashtable();
		postHash.put("trainC", lastTrainInfo.getTrainCode());
		Logger.info(logTag, "[내위치]정보조회 : 3040  : " + postHash);
		ArrayList<ScheduleItem> list = new ArrayList<>();
		LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_my_loc_layout);
		LocationLoadCallback cb = new LocationLoadCallback(this, layout, list);
		TransitApiClient client = new TransitApiClient(cb);
		client.postMobileApi(getContext(), "3040", postHash);
	}

	/**
	 * Keeps the layout that receives the accessibility description and the list that
	 * ScheduleListUpdater later hands to the adapter.
	 */
	public class LocationLoadCallback implements TransitApiClient.ResponseListener {
		private final MyLocationFragment obj;
		private final LinearLayout layout;
		private final ArrayList list;

		public LocationLoadCallback(MyLocationFragment fragment, LinearLayout layout, ArrayList list) {
			obj = fragment;
			this.layout = layout;
			this.list = list;
		}
		@Override
		public void onError(String reqCode, String msg) {
			Logger.error(logTag, "[" + msg + "-T]");
			progressBar.setVisibility(View.GONE);
			locationListener.onLoadError(0, msg);
		}

		@Override
		public void onResponse(String type, int reqCode, Object data) {
			progressBar.setVisibility(View.GONE);
			try {
				JSONObject root = (JSONObject)data;
				JSONObject trainVO = root.getJSONObject("trainVO");
				lastTrainInfo.setLine(trainVO.getString("line"));
				lastTrainInfo.setTrainNo(trainVO.getString("trainY"));
				lastTrainInfo.setTrainPosition(trainVO.getString("trainP"));
				lastTrainInfo.setTrainCode(trainVO.getString("trainC"));
				lastTrainInfo.setStationCode(trainVO.getString("stnCd"));
				lastTrainInfo.setStationName(trainVO.getString("stnNm"));
				lastTrainInfo.setExpress(trainVO.getString("express"));
				lastTrainInfo.setOrgStation(trainVO.getString("orgStn"));
				lastTrainInfo.setOrgStationName(trainVO.getString("orgStnNm"));
				lastTrainInfo.setDstStation(trainVO.getString("dstStn"));
				lastTrainInfo.setDstStationName(trainVO.getString("dstStnNm"));
				lastTrainInfo.setStatus(Integer.parseInt(trainVO.getString("sts")));
				lastTrainInfo.setDirection(Integer.parseInt(trainVO.getString("dir")));

				// Congestion is replaced only when the array is non-empty. An empty array keeps
				// the values from an earlier reply.
				JSONArray congestionList = root.getJSONArray("congestionList");
				if(congestionList.length() > 0) {
					lastTrainInfo.setConfusions(congestionList);
				}

				if(lastTrainInfo.getConfusions() == null) {
					congestionLayout.setVisibility(View.GONE);
				} else {

					//실제 혼잡정보
					LinearLayout llConggestTrainContainer = (LinearLayout) rootView.findViewById(R.id.ll_cong_train_container);
					llConggestTrainContainer.removeAllViews();
					//현열차 위치표시
					LinearLayout llMyLocConggestTrainContainer = (LinearLayout) rootView.findViewById(R.id.ll_my_loc_icon);
					llMyLocConggestTrainContainer.removeAllViews();
					// Walks from the last car to the first, so with 4 entries the views are
					// labelled 4, 3, 2, 1. The marker uses the zero-based index, so a train index
					// of 2 marks the car labelled 3.
					for (int i = lastTrainInfo.getConfusions().length()-1; i>= 0; i--) {
						try {
							int bck = lastTrainInfo.getConfusions().getInt(i);
							RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.conggestion_train_item_layout, null);
							ImageView ivCongTrain = (ImageView) layout.findViewById(R.id.iv_cong_train);
							TextView tvCongTrainCount = (TextView) layout.findViewById(R.id.tv_cong_train_count);
							RelativeLayout trainLayout = (RelativeLayout) inflater.inflate(R.layout.conggestion_train_my_location, null);
							trainLayout.setVisibility(View.INVISIBLE);
							// Levels 0 to 3 each get their own color, and any other value, for
							// example 5, gets the unknown color.
							GradientDrawable drawable = (GradientDrawable) ivCongTrain.getBackground().getCurrent();
							//congestion circle background by level 0, 1, 2, 3, other
							drawable.setColor(bck ==0 ? ContextCompat.getColor(obj.getActivity(), R.color.color_congestion0) :
								(bck ==1 ?  ContextCompat.getColor(obj.getActivity(), R.color.color_congestion1) :
									(bck ==2 ?  ContextCompat.getColor(obj.getActivity(), R.color.color_congestion2) :
										(bck ==3 ? ContextCompat.getColor(obj.getActivity(), R.color.color_congestion3) :
											 ContextCompat.getColor(obj.getActivity(), R.color.color_congestion_unknwon)))));
							tvCongTrainCount.setText((i + 1 )+ "");
							llConggestTrainContainer.addView(layout);
							if (lastTrainInfo.getTrainIndex() == i ) trainLayout.setVisibility(View.VISIBLE);

							llMyLocConggestTrainContainer.addView(trainLayout);
							// Runs inside the loop, so the section becomes visible only if at
							// least one car was read without error.
							congestionLayout.setVisibility(View.VISIBLE);
						} catch (JSONException jx) {
							Logger.error(logTag, "error 444 >>>>>>>>>>>>>>>>>>>>>>>\n"+jx);
							locationListener.onLoadError(0, jx.toString());
						}
					}	//end for
					layout.setContentDescription("내 열차 위치 " + lastTrainInfo.getTrainIndex()
							+ " of " + lastTrainInfo.getConfusions().length()
							+ " congestion: "
							+ lastTrainInfo.getConfusion());
				}

				// Each entry becomes a ScheduleItem in this callback's list. An empty array hides
				// the list and shows the no-information text.
				JSONArray tmArray = root.getJSONArray("timeScheduleList");
				if(tmArray.length() > 0) {
					tvTimeError.setVisibility(View.GONE);
					nextScheduleList.setVisibility(View.VISIBLE);
					//schedule list
					for(int i= 0; i<tmArray.length(); i++) {
						JSONObject t = (JSONObject)tmArray.get(i);
						Logger.debug(logTag, "[내위치] 열차스케쥴 >>> " + t);
						ScheduleItem item = new ScheduleItem();
						item.arriveTime = t.getString("arriveTime");
						item.line = t.getString("line");
						item.frontCode = t.getString("frCod");
						item.stationCode =  t.getString("stationCd");
						item.stationName =  t.getString("stationNm");
						item.arriveTime = t.getString("arriveTime");

						list.add(item);
					}
					// The adapter update is posted to the handler created in initData, so it runs
					// on that handler's thread and not on the thread delivering the reply.
					handler.post(new ScheduleListUpdater(this));
				} else {
					tvTimeError.setVisibility(View.VISIBLE);
					nextScheduleList.setVisibility(View.GONE);
					tvTimeError.setText(getString(R.string.schedule_no_info));
				}

				// Runs only after both sections succeed, and it is what arms the next ten-second
				// refresh.
				showTrainInfo();

				Logger.info(logTag, "[내위치] 조회결과: 3040  : " + root);

			} catch (JSONException jx) {
				Logger.error(logTag, "error 491 >>>>>>>>>>>>>>>>>>>>>>>\n"+jx);
				locationListener.onLoadError(0, jx.toString());
			}
		}
	}

	/**
	 * Gives the adapter this reply's list together with the current train code, then attaches the
	 * adapter to the list view again on every reply.
	 */
	public class ScheduleListUpdater implements Runnable {
		private final LocationLoadCallback locationLoadCallback;

		public ScheduleListUpdater(LocationLoadCallback locationLoadCallback) {
			this.locationLoadCallback = locationLoadCallback;
		}

		@Override
		public void run() {
			scheduleAdapter.setItems(locationLoadCallback.list, lastTrainInfo.getTrainCode());
			nextScheduleList.setAdapter(scheduleAdapter);
		}
	}
}
