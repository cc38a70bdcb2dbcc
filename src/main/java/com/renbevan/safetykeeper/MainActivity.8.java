package com.renbevan.safetykeeper;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import base.BaseActivity;
import com.renbevan.safetykeeper.component.CustomWebView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.core.PermissionLists;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import app.handicap.BottomMenuFragment;
import app.handicap.ComplainMenuFragment;
import app.handicap.FindResultFragment;
import app.handicap.HandicapMenuFragment;
import app.handicap.NearStationFragment;
import app.handicap.RealTimeTrainFragment2;
import listener.AppBackKeyListener;
import app.station.train.SubwayFragment;
import app.model.RouteInfo;
import app.model.StationHistoryVo;
import app.dialog.StationInfo;
import app.model.TransitAgencies;
import app.net.NetManager;
import permission.PermissionBuilder;
import permission.PermissionCallback;
import request.PermissionRequester;
import app.ble.BleScanner;
import app.sollaria.ActivityHelper;
import app.sollaria.ActivityUtils;
import app.sollaria.LocaleUtil;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.TrainActionUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: the bottom menu, sliding panels, route results and location lookups, and it also
 * receives back-key and location callbacks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    public ActivityHelper calculator;
    public ImageButton backButton;
    public CustomDialog alertDialog;
    public SubwayRepository dbHelper;
    public HistoryDatabase gridAdapter;
    public ArrayList nearStations;
    public SlidingUpPanelLayout mainPanel;
    public SlidingUpPanelLayout areaPanel;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout panelBus;
    public LinearLayout areaLayout;
    public SlidingUpPanelLayout handiPanel;
    public SlidingUpPanelLayout complainPanel;
    public RouteInfo routeInfo;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout facilityContainer;
    public SlidingUpPanelLayout locationNearPanel;
    public FrameLayout fragmentContainer;
    public ImageView iconView;
    public NearStationFragment cityRepository;
    public FrameLayout findResultDragView;
    public TextView arriveAlarmLabel;
    public TextView endStationView;
    public LogManager logger;
    public RelativeLayout bottomLayout2;

    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode = 5000;
    public final int locationRequestCode = 7000;
    public final int alarmRequestCode = 8000;
    public final int extraLongDelayMs = 10000;
    public final int timeoutMs = 20000;
    public final int mapRequestCode = 30000;

    public int loadCount = 0;
    public boolean isLoading = false;

    public SubwayFragment mapController = null;
    public BottomMenuFragment bottomMenu = null;
    public FindResultFragment locationRepository = null;
    public FrameLayout frameNearby = null;
    public boolean isLocationReady = false;
    public boolean gpsActive = false;
    public DrawerLayout drawerLayout = null;
    public FrameLayout frameAlarm = null;
    public FrameLayout frameSetting = null;
    public RealTimeTrainFragment2 realTrainFragment = null;
    public boolean isFragmentShown = false;
    public ComplainMenuFragment complainFragment = null;
    public HandicapMenuFragment handicapFragment = null;
    public Button facilityButton = null;
    public FrameLayout frameDetail = null;
    public RelativeLayout routeLayout = null;
    public RelativeLayout altContentLayout = null;
    public LinearLayout bottomLayout = null;
    public View dimView = null;
    public ImageView statusIcon = null;
    public String lastBeaconMenu = "";
    public String currentAction = "";
    public LocationTracker bleScanManager = null;
    public boolean isDialogShown = false;
    public LinkedList arriveList = null;
    public BleScanner scanTimer = null;
    public boolean isSearching = false;
    public TransitAgencies mapHelper = null;

    public final float minPanelRatio = 0.32f;
    public final float alphaMax = 0.31f;
    public final float expandedHeight = 0.43f;
    public final float fullRatio = 0.8f;

    public JSONObject routeJson = null;
    public boolean alarmActive = false;
    public JSONObject stationJson = null;
    public JSONObject busJson = null;

    public Button confirmButton = null;
    public Button bottomButton = null;

    public RelativeLayout confirmLayout = null;

    public final String actionName = "SUBWAY_CHANGE_LOCATION";
    public final String changeScanAction = "SUBWAY_CHANGE_SCAN";
    public final String changeGpsAction = "SUBWAY_CHANGE_GPS";
    public final String changeFindPathAction = "SUBWAY_CHANGE_FIND_PATH";
    public final String changeSearchAction = "SUBWAY_CHANGE_SEARCH";
    public final String changeAction = "SUBWAY_CHANGE";

    public final int activityRequestCode = 366;
    public int pendingIndex = 0;

    // 바텀 메뉴 클릭 이벤트
    public final BottomMenuFragment.MenuItemListener bottomMenuListener = new BottomMenuFragment.MenuItemListener() {

        @Override
        public void onMenuItemSelected(int menuId) {
            Logger.debug(getLogTag(MainActivity.this), "bottom menu click :: " + isBusy(MainActivity.this) + " , : " + menuId);
            // A click during a busy state is dropped before any state changes.
            if (isBusy(MainActivity.this)) return;

            refreshStops(MainActivity.this);
            // The network check runs after refreshStops, so that call happens even when the
            // offline message ends the click.
            if (ActivityUtils.getNetworkState(getApplicationContext()) == ActivityUtils.NETWORK_DISCONNECTED) {
                getAlertDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                        "인터넷 연결을 확인해주세요..", 2);
                return;
            }

            if (menuId == R.id.rl_menu_realtime) { // 실시간 지하철
                resetState(MainActivity.this);
            } else {
                // Every branch that does not return assigns builder. The permission request starts
                // only at the check() call after the branches, so branches that return early never
                // request anything.
                PermissionBuilder builder;
                if (menuId == R.id.rl_menu_handicap) { // 승하차 지원 신청
                    String[] permissions = {"android.permission.CALL_PHONE"};
                    builder = ((PermissionRequester.Builder) PermissionRequester.getInstance().
                            withCallback(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Logger.warn("Log", "#####################onPermissionGranted#########################");
                                    startVoice(MainActivity.this);
                                }

                                @Override
                                public void onDenied(List denied) {
                                    Logger.warn("Log", "#####################onPermissionDenied#########################");
                                    stopVoice(MainActivity.this);
                                }
                            }))
                            .request(permissions);
                } else if (menuId == R.id.rl_menu_complain) {

                    // Without a USIM the phone permission is never requested. Clearing the
                    // listener means dismissing this message triggers no earlier callback.
                    if(!getCalculator(MainActivity.this).isUsimAvailable()){
                        getAlertDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                                "사용하신 단말기의  USIM 을 확인 할 수 없습니다.", 1);
                        getAlertDialog(MainActivity.this).setListener(null);
                        return;
                    }

                    String[] permissions = PermissionLists.getPhoneNumberPermissions();
                    builder = ((PermissionRequester.Builder) PermissionRequester.getInstance().withCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            String pNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");
                            Logger.info("Log", "#####################권한허용 phone #########################"+pNum);
                            // When the stored number is the eleven-zero value, the user must
                            // confirm before the number is read from the device and saved.
                            if (pNum.equals("00000000000")) {
                                getAlertDialog(MainActivity.this).showConfirmDialog(
                                        "전화번호 전송",
                                        getString(R.string.phone_permi_msg2),
                                        ""
                                );
                                getAlertDialog(MainActivity.this).setListener(new CustomDialog.DialogCallback() {
                                    @Override
                                    public void onResult(DialogInterface dialog, int result, int index, Object extra) {
                                        // Only result 10001 stores the number and calls
                                        // pauseRefresh. Any other result leaves the preferences
                                        // unchanged.
                                        if (result == 10001) {
                                            String phone = getCalculator(MainActivity.this).getPhoneNumber();
                                            // The number, the save flag and the jump flag are
                                            // written together, so later reads see a consistent
                                            // setting.
                                            PrefsHelper.putData(getApplicationContext(), "USER_PHONE_NUM", phone);
                                            PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING", true);
                                            PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING_JUMP", false);
                                            pauseRefresh(MainActivity.this);
                                        }
                                    }
                                });
                            } else {
                                pauseRefresh(MainActivity.this);
                            }
                        }

                        @Override
                        public void onDenied(List denied) {
                            Logger.warn("Log", "#####################거절#########################");
                            getAlertDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                                    "전화번호를 확인할 수 없습니다.", 1);
                            getAlertDialog(MainActivity.this).setListener(null);
                        }
                    })).request(permissions);
                } else {
                    // Facilities opens without a permission request. Any menu other than
                    // facilities and notice ends the click here.
                    if (menuId == R.id.rl_menu_facilities) {//역시설물 접수
                        resumeRefresh(MainActivity.this);
                        return;
                    }
                    if (menuId != R.id.rl_menu_notice) {
                        return;
                    }
                    // 주변관광정보
                    // 알림 실행시 초기화
                    TrainActionUtil.resetNotice(MainActivity.this);
                    // Basic location permissions are requested with a rationale shown. The notice
                    // reset above runs even if this request is denied.
                    builder = ((PermissionRequester.Builder) ((PermissionRequester.Builder) PermissionRequester.getInstance().
                            withCallback(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Logger.warn("Log", "주변정보gps #####################onPermissionGranted#########################");
                                    final Intent intent = new Intent(getApplicationContext(), CustomWebView.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("category", "tour");

                                    final LocationTracker tracker = new LocationTracker(MainActivity.this);
                                    final String baseUrl = NetManager.getServerUrl();

                                    // Without a cached location, the first fix is used once and
                                    // tracking stops. On error the page opens without coordinates,
                                    // so it still loads.
                                    if (getCurrentLocation(MainActivity.this) == null) {
                                        getPrefsHelper(MainActivity.this).showMessage("현재 위치");//위치 조회 로딩 다이얼로그
                                        tracker.startTracking(1000L);
                                        tracker.setListener(new LocationTracker.LocationListener() {
                                            @Override
                                            public void onLocation(int i, Location location) {
                                                tracker.stopUpdates();
                                                getPrefsHelper(MainActivity.this).dismissLoading();
                                                // Example query: baseUrl +
                                                // "/mobile/nearBy/tourInfo.do?lon=127.0&lat=37.5",
                                                // with longitude first.
                                                intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do?" + "lon=" + location.getLongitude() + "&" + "lat=" + location.getLatitude());
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onError(int i, int i1) {
                                                tracker.stopUpdates();
                                                //주변 관광 정보
                                                getPrefsHelper(MainActivity.this).dismissLoading();
                                                intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do");
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        // The tracker created above is never started on this path.
                                        // The cached location is used directly, in the same query
                                        // format.
                                        tracker.stopUpdates();
                                        intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do?" + "lon=" + getCurrentLocation(MainActivity.this).getLongitude() + "&" + "lat" + "=" + getCurrentLocation(MainActivity.this).getLatitude());
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onDenied(List denied) {
                                    Logger.warn("Log", "#####################onPermissionDenied#########################gps");
                                    setCurrentStopName(MainActivity.this, "");
                                    // A denial shows the message that the permission is required
                                    // for this feature.
                                    launchRatePage(MainActivity.this, MainActivity.this, "권한을 허용해야, 해당 기능을 사용할 수 있습니다.");
                                    stopVoice(MainActivity.this);
                                }
                            })).request(PermissionLists.getBasicLocationPermissions()))
                            .setShowRationale(true);
                }
                ((PermissionRequester.Builder) builder).check();
            }
        }
    };

    public final BroadcastReceiver alarmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a Bluetooth STATE_OFF change shows a message. A missing state extra falls back
            // to ERROR, which never matches.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_OFF) {
                    // A new dialog is created per event instead of the shared alertDialog, so this
                    // message does not replace that dialog's listener.
                    new CustomDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                            "블루투스가 꺼졌습니다. \n 앱 사용이 원할하지 못할 수 있습니다. \n 블루투스를 다시 켜주시기 바랍니다.", 2);
                }
            }
        }
    };

    public final ArrayList markerList = new ArrayList();
    public boolean isAnchorEnabled = false;
    public float expandedOffset = 0.385f;
    public float bottomRatio = 0.31f;

    public final ArrayList actionList = new ArrayList();
    public int selectedIndex = 0;

    public final SubwayFragment.LoadResultListener mapListener = new SubwayFragment.LoadResultListener() {
        @Override
        public void onLoadResult(int what, final Object extra) {
            // The callback may arrive off the UI thread, so views and dialogs are touched only
            // inside runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 100 selects a route by node name and code 200 collapses anchored
                    // panels. Any other code is ignored.
                    switch (what) {
                        case 100:
                            if (ActivityUtils.getNetworkState(getApplicationContext()) == ActivityUtils.NETWORK_DISCONNECTED) {
                                getAlertDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                                        "인터넷 연결을 확인해주세요..", 2);
                                return;
                            }
                            refreshStops(MainActivity.this);

                            // extra must be a JSONObject with a "node" string. Without it, the
                            // error is logged and no route is selected.
                            JSONObject object = (JSONObject) extra;
                            try {
                                final String nodeName = object.getString("node");
                                Handler handler = new Handler();
                                // This Handler is created on the UI thread, so selectRoute runs
                                // there 100 ms later, after the current pass has finished.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectRoute(MainActivity.this, nodeName);
                                    }
                                }, 100);
                            } catch (JSONException e) {
                                Logger.warn(getLogTag(MainActivity.this),
                                        "error 4717 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n" + e);
                                getLogger(MainActivity.this).logWithTag("SubwayVectorFragment.IOnWebReceiveFragmentResult",
                                        "error 4717 : " + e.toString());
                            }
                            break;
                        case 200:
                            // subwayPanel is not in this list and keeps its state. Only ANCHORED
                            // panels are collapsed, while EXPANDED or HIDDEN ones are left as they
                            // are.
                            SlidingUpPanelLayout[] panels = {mainPanel,
                                    panelBus,
                                    handiPanel,
                                    complainPanel,
                                    facilityPanel,
                                    areaPanel,
                                    locationNearPanel};

                            for (SlidingUpPanelLayout p : panels) {
                                // ANCHORED 상태일 경우에만 초기화
                                if (p.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                    p.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                }
                            }
                            setDataStore(MainActivity.this, null);
                            break;
                    }
                }
            });
        }
    };

    /**
     * The layout is handed to BaseActivity, which inflates it.
     */
    public MainActivity() {
        super(R.layout.activity_main);
    }

    /**
     * routeInfo, routeJson, mapController, gridAdapter and the views must be set before this call.
     */
    public final void showPathResult() {
        Logger.debug(logTag, "findPathResult - mSubwayRoutingDataVo : " + routeJson);
        Logger.debug(logTag, "findPathResult - mSubwayRouteVo : " + routeInfo);
        bottomLayout2.setVisibility(View.VISIBLE);
        String str_start = "";
        String str_end = "";

        if (LocaleUtil.isKorean(this)) {
            str_start = routeInfo.getStart().getStationName();
        } else {
            str_start = routeInfo.getStart().getStationNameLanguage();
        }

        if (LocaleUtil.isKorean(this)) {
            str_end = routeInfo.getEnd().getStationName();
        } else {
            str_end = routeInfo.getEnd().getStationNameLanguage();
        }

        Logger.info(logTag, "findPathResult - start : " + str_start + ", end : " + str_end);
        // With alarmActive the two labels are swapped: arriveAlarmLabel shows the end station and
        // endStationView the start station.
        if (alarmActive) {
            arriveAlarmLabel.setText(str_end);
            endStationView.setText(str_start);
        } else {
            arriveAlarmLabel.setText(str_start);
            endStationView.setText(str_end);
        }
        // The content descriptions are built from the label text after the swap above.
        arriveAlarmLabel.setContentDescription("출발역 " + arriveAlarmLabel.getText());
        endStationView.setContentDescription("도착역 " + endStationView.getText());

        collapseMainPanel();

        try {
            // The try block also covers showing the result, so a JSONException while saving
            // history (for example a missing "startStationCode") skips the panel and fragment
            // setup below as well. History is written only when IS_SAVE_HISTORY is "Y" and
            // sRouteVO is present and non-null.
            if (PrefsHelper.getString2(this, "IS_SAVE_HISTORY").equals("Y")) {

                if (!routeJson.isNull("sRouteVO")) {
                    busJson = routeJson.getJSONObject("sRouteVO");

                    StationHistoryVo stationInfoVo = new StationHistoryVo();
                    // Path entries have no single station, so the station fields are left empty.
                    // Only the start and end codes and names are filled.
                    stationInfoVo.label = "";
                    stationInfoVo.stnCd = "";
                    stationInfoVo.stnName = "";
                    stationInfoVo.lineName = "";

                    stationInfoVo.area = DisplayStrings.defaultAreaCode;
                    stationInfoVo.saveType = "path";
                    stationInfoVo.push = "N";

                    stationInfoVo.startStnCd = busJson.getString("startStationCode");
                    stationInfoVo.startStnName = StationInfo.getNameByStationCode(this, stationInfoVo.startStnCd);
                    stationInfoVo.endStnCd = busJson.getString("endStationCode");
                    stationInfoVo.endStnName = StationInfo.getNameByStationCode(this, stationInfoVo.endStnCd);
                    stationInfoVo.favoriteYn = "N";


                    gridAdapter.saveHistory(stationInfoVo);
                }
            }

            // 경로조회 결과
            subwayPanel.setVisibility(View.VISIBLE);
            // The result panel is expanded only when shouldExpandPanel allows it. Otherwise it
            // keeps its current state.
            if (calculator.shouldExpandPanel()) {
                subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }

            // A new FindResultFragment is built for every result and wired to the map's web view
            // and the subway panel before it is shown.
            locationRepository = new FindResultFragment();
            locationRepository.setActivity(this);
            locationRepository.setWebView(mapController.webView);
            locationRepository.setPathInfo(routeJson);
            locationRepository.setSlidingPanel(subwayPanel);
            locationRepository.setRouteListener(mapController);
            showFragment(findResultDragView, locationRepository);
            // The flag is set only after the fragment is shown. The catch below leaves it
            // unchanged.
            AppConfig.updated = true;
        } catch (JSONException e) {
            Logger.error(logTag, "error 3162==============================================\n " + e.toString());
            logger.logWithTag("findPathResult", "error 3162 : " + e.toString());
        }
    }

    /**
     * Returns the first beacon row with battery forced to "50", or null when the lookup returns
     * null. An empty list throws IndexOutOfBoundsException at get(0).
     */
    public final LinkedHashMap loadNodeInfo(String node){
        LinkedList lines = dbHelper.getBeaconByTrainCode(node);

        if(lines != null){
            LinkedHashMap data = (LinkedHashMap) lines.get(0);
            data.put("battery", "50");
            return data;
        }
        return null;
    }

    public final ArrayList getNearbyStations(Location location) {
        ArrayList newList = new ArrayList();
        try {
            final ArrayList stationList = new StationInfo().queryLines(this, DisplayStrings.defaultAreaCode);

            for (int j = 0; j < stationList.size(); j++) {
                StationInfo station = ((StationInfo) stationList.get(j));

                for (int i = 0; i < station.copyStationLine().length; i++) {

                    // With a single coordinate pair, i is reset to 0 on every pass, so each line
                    // of the station is measured against that one point. A match then adds the
                    // station once per line, not once per station.
                    if (station.getGpsX().length == 1) {
                        i = 0;
                    }

                    // Coordinates are parsed as doubles. A NumberFormatException is not caught
                    // here and leaves this method.
                    double tempX = Double.parseDouble(station.getGpsX()[i]);
                    double tempY = Double.parseDouble(station.getGpsY()[i]);

                    float distance = bleScanManager.distanceBetween(location.getLatitude(), location.getLongitude(), tempX, tempY);
                    // Stations within 1000 of the location, as measured by distanceBetween, are
                    // kept. Every match overwrites distance and station index on the same
                    // StationInfo object, so a station added twice carries the values of its last
                    // match. nearStations is only appended to here, never cleared.
                    if (distance <= 1000) {
                        ((StationInfo) stationList.get(j)).distance = distance;
                        ((StationInfo) stationList.get(j)).setStationIndex(i);

                        newList.add(((StationInfo) stationList.get(j)));
                        nearStations.add(i);

                        Logger.info(logTag, "[근처역]GPS OK station:: " + ((StationInfo) stationList.get(j)).copyStationLine()[i] + "," + ((StationInfo) stationList.get(j)).getStationName() + " , " + distance + " , " + ((StationInfo) stationList.get(j)).getStationIndex());
                    }
                }
            }

        } catch (NullPointerException e) {
            Logger.warn(logTag, "error 4772========================\n" + e);
            logger.logWithTag("getDistanceStatioin", "error 4772 : " + e.toString());
        }

        return newList;
    }

    /**
     * Counts the SUBWAY_DATA2 rows whose node equals the given line code.
     */
    public final int countSubwayNodes(String opLineCode) {
        final Hashtable tempTable = new Hashtable();
        tempTable.put("node", opLineCode);
        return dbHelper.queryTable("SUBWAY_DATA2", tempTable, null).size();
    }

    /**
     * The URL is opened externally first. On ActivityNotFoundException or SecurityException it
     * falls back to the in-app web view, and only that intent carries the category.
     */
    public final void startExternalActivity(String category, String url) {
        try {
            // 1순위 : 외부 브라우저/앱으로 URL 열기
            startActivity(IntentFactory.getInstance().createViewUrlIntent(url));
        } catch (ActivityNotFoundException | SecurityException e1) {
            // 2순위 : 내부 웹뷰로 URL 열기
            Intent webIntent = IntentFactory.getInstance().createWebViewIntent(this, url);
            webIntent.putExtra("category", category);
            startActivity(webIntent);
        }
    }

    /**
     * Without location permission, a confirm dialog is shown and LocationSearchListener carries
     * kind onward. With permission, the list opens at once.
     */
    public final void ensureLocationPermission(final String kind) {
        if (!PermissionLists.hasPermissions(this, PermissionLists.getBasicLocationPermissions())) {
            alertDialog.showConfirmDialog(
                    getString(R.string.main_location_search),
                    getString(R.string.main_location_search_msg),
                    ""
            );
            alertDialog.setListener(new LocationSearchListener(this, kind));
        } else {
            openWheelChargeList(kind);
        }
    }
}
