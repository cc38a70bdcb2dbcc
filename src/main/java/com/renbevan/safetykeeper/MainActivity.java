package com.renbevan.safetykeeper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.NearStationAdapter;
import app.base.BaseActivity;
import app.ble.BleScanResult;
import app.ble.BleScanner;
import app.ble.listener.BleScanListener;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.core.PermissionLists;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.dialog.ProgressHelper;
import app.dialog.StationInfo;
import app.handicap.BeaconNotAlertDialog;
import app.handicap.BottomMenuFragment;
import app.handicap.ComplainMenuFragment;
import app.handicap.FacilityMenuFragment;
import app.handicap.FindResultFragment;
import app.handicap.HandicapMenuFragment;
import app.handicap.MyLocationFragment;
import app.handicap.NearStationFragment;
import app.handicap.RealTimeTrainFragment2;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import app.listener.AppBackKeyListener;
import app.model.RouteInfo;
import app.model.StationHistoryVo;
import app.model.StationLineData;
import app.model.TransitAgencies;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.NetManager;
import app.network.NetworkErrorMessageUtil;
import app.sollaria.ActivityHelper;
import app.sollaria.ActivityUtils;
import app.sollaria.AlarmUtil;
import app.sollaria.LocaleHelper;
import app.sollaria.LocaleUtil;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;
import app.sollaria.SubwayStorage;
import app.sollaria.ToastHelper;
import app.sollaria.TrainActionUtil;
import app.sollaria.TrainNameFormatter;
import app.station.train.SubwayFragment;
import app.station.train.TrainInfoFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.renbevan.safetykeeper.component.CustomWebView;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.service.ArriveAlarmService;
import com.renbevan.safetykeeper.view.AgreeActivity;
import com.renbevan.safetykeeper.view.BusActivity;
import com.renbevan.safetykeeper.view.CallCenterActivity;
import com.renbevan.safetykeeper.view.ComplainReportActivity;
import com.renbevan.safetykeeper.view.EasyBuildDetailActivity;
import com.renbevan.safetykeeper.view.FavoriteListActivity;
import com.renbevan.safetykeeper.view.MainSettingActivity;
import com.renbevan.safetykeeper.view.MyComplainActivity;
import com.renbevan.safetykeeper.view.NoticeActivity;
import com.renbevan.safetykeeper.view.NoticePopupActivity;
import com.renbevan.safetykeeper.view.StationSearchActivity;
import com.renbevan.safetykeeper.view.SubwayAreaActivityKt;
import com.renbevan.safetykeeper.view.TutorialActivity;
import com.renbevan.safetykeeper.view.WheelChargeListActivityKt;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments get this activity through setMainActionListener and report back through onMainAction.
 * As a View.OnClickListener it handles its own buttons in onClick. As a
 * LocationTracker.LocationListener it receives the fixes and errors of locationTracker in
 * onLocation and onError.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    // Shows or hides the arrive-alarm button when the alarm service reports its state
    public class ArriveAlarmReceiver extends BroadcastReceiver {
        /**
         * Registered with LocalBroadcastManager in registerActionReceiver for
         * "action.alarm.receiver" and removed in unregisterLocalReceiver. ARRIVE_ALARM_YN defaults
         * to false, so a broadcast without the extra hides the button. applyRegion, which
         * registers the receiver, is called by initLayout after arriveAlarmInfoButton has been
         * found, so the button exists by the time a broadcast can arrive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.debug(logTag, "[도착알람] 리시버 : 메인: " + action);
            if (action.equals("action.alarm.receiver")) {
                boolean result = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
                if (result) {
                    // 알람이 동작하고 있다고 알림
                    arriveAlarmInfoButton.setVisibility(View.VISIBLE);
                } else {
                    // 알람이 동작하고 있지 않다고 알림
                    arriveAlarmInfoButton.setVisibility(View.GONE);
                }
            }
        }
    }

    // List
    public static ArrayList routeStops;
    public static ArrayList routeNames;
    public static ArrayList routeTimes;
    public static ArrayList routeCodes;
    public static ArrayList routeMarkers;
    public static ArrayList routeHistory;
    public ActivityHelper activityHelper;
    public com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    public ImageButton complainCloseButton;
    /**
     * Last GPS fix stored by onLocation code 1. The notice (tour) menu uses it to skip a fresh
     * location lookup, and onAppDestroy clears it.
     */
    public Location currentLocation;
    /**
     * Most prompts in this class show through this one instance and then call setListener, so the
     * callback of the latest prompt is the one attached. onAppResume creates it when it is null,
     * and onStop dismisses it and sets it to null.
     */
    public CustomDialog alertDialog;
    public StationInfo stationInfo;
    public SubwayFragment subwayFragment;
    public TrainInfoFragment trainInfoFragment;
    /**
     * Created on the UI thread in initLayout. The network callbacks post their alerts through it,
     * and loadInitialData and the history replay in handleActivityResult schedule their work on
     * it.
     */
    public Handler handler;
    /**
     * Intent from the last station-search or favorites result, kept with selectedIndex so
     * handleActivityResult can be replayed after changeSubway reloads the map.
     * handleActivityResult sets it back to null.
     */
    public Intent launchIntent;
    /**
     * Line index of each nearby match, kept in step with the list getNearbyStations returns.
     * onLocation creates a new list before each search, and NearStationAdapter reads it together
     * with the stations.
     */
    public ArrayList nearStations;
    public SlidingUpPanelLayout subwayPanel;
    public SubwayRepository subwayRepository;
    public RelativeLayout confirmLayout = null;
    public Button btnBookmark;
    public SlidingUpPanelLayout nearStationPanel;
    public Button btnSearch;
    public NearStationFragment nearStationFragment;
    public Button btnRoute;
    public Button btnMap;
    public SlidingUpPanelLayout areaPanel;
    public SlidingUpPanelLayout realTimePanel;
    public Button facilityButton = null;
    public FrameLayout realTimeContainer;
    public Button bottomButton = null;
    public ImageView realTimeDimView;
    public TextView infoText;
    public LinearLayout bottomLayout = null;
    public FrameLayout handicapContainer;
    public ImageView handicapDimView;
    public SlidingUpPanelLayout complainPanel;
    public FrameLayout complainContainer;
    public ImageView complainDimView;
    public TransitAgencies transitAgencies;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout facilityContainer;
    public ImageView facilityDimView;
    /**
     * Name of the station last opened by onStationClick.
     */
    public String currentRouteId;
    public FacilityMenuFragment facilityMenuFragment;
    public StationLineData stationLineData;
    public SlidingUpPanelLayout myLocationPanel;
    public TextToSpeech textToSpeech;
    public FrameLayout myLocationContainer;
    /**
     * Result code of the last search or favorites screen, used as the request code
     * handleActivityResult branches on (3333, 2222 or 4444). It is reset to 0 once a result has
     * been handled.
     */
    public int selectedIndex = 0;
    public ImageView myLocationDimView;
    public ProgressHelper progressHelper;
    public MyLocationFragment myLocationFragment;
    public FrameLayout frameDetail = null;
    public Button arriveAlarmInfoButton;
    public TextView arriveAlarmLabel;
    public TextView endStationView;
    public ImageButton backButton;
    public RelativeLayout infoBar;
    public ArriveAlarmReceiver alarmReceiver;
    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode = 5000;
    public final int mapRequestCode = 30000;
    public final int activityRequestCode = 366;
    public final int alarmRequestCode = 8000;
    public final int extraLongDelayMs = 10000;
    public final int timeoutMs = 20000;
    /**
     * Status passed to the TextToSpeech init listener. sendTrainNoticeRequest speaks only when it
     * is not -1. Until init reports, the field holds the int default 0, the same value as
     * TextToSpeech.SUCCESS.
     */
    public int lastState;
    /**
     * True while a beacon scan runs. startScanTimer sets it and stopBeaconScan clears it, and the
     * BLE result callback drops results while it is false.
     */
    public boolean isLocationReady = false;
    public HistoryDatabase historyDatabase;
    public BottomMenuFragment bottomMenuFragment;
    public FindResultFragment findResultFragment;
    public FrameLayout findResultDragView;
    /**
     * True while a train number typed into the report dialog is being handled. While it is set,
     * requestTrainInfo answers a failure with the train-check message instead of the report
     * dialog. The beacon result handler and showTrainCheckMessage clear it.
     */
    public boolean isSearching = false;
    public boolean isFragmentShown = false;
    public DrawerLayout drawerLayout = null;
    public FrameLayout subwayContainer;
    public FrameLayout nearStationContainer;
    public RealTimeTrainFragment2 realTimeTrainFragment;
    public boolean isDialogShown = false;
    public HandicapMenuFragment handicapMenuFragment;
    public ComplainMenuFragment complainMenuFragment;
    public FrameLayout fragmentContainer;
    public RelativeLayout altContentLayout = null;
    public RelativeLayout contentLayout;
    public LinearLayout trainInfoLayout;
    public View dimView = null;
    public ImageView imgLogo;
    /**
     * The location feature behind the current scan: MY_LOCATION, INFO_BRODCAST or one of the
     * COMPLAIN_* menu types. setSelectedMessage sets it and a permission denial clears it.
     * handleState and both BLE callbacks branch on it.
     */
    public String currentAction = "";
    public String lastBeaconMenu = "";
    public LocationTracker mTracker;
    /**
     * True from startGps until stopGps; onLocation ignores every callback while it is false.
     */
    public boolean gpsActive = false;
    /**
     * Rows from the last beacon lookup. It is set from the database query and reset to null once
     * its first row has been passed on.
     */
    public LinkedList arriveList = null;
    public BleScanner bleScanner;
    /**
     * True while one of the menu or train panels is DRAGGING. bottomMenuListener drops clicks
     * while it is set, and the settled states of those panels clear it.
     */
    public boolean isBusy;
    public RouteInfo routeInfo;
    /**
     * Anchor point that event 200 gives mainPanel when the selected station supports congestion
     * data; otherwise event 200 uses bottomRatio.
     */
    public float expandedOffset = 0.385f;
    /**
     * Anchor point that anchorPanel gives mainPanel when the selected station does not support
     * congestion data.
     */
    public final float minPanelRatio = 0.32f;
    public final float fullRatio = 0.8f;
    public final float alphaMax = 0.31f;
    public JSONObject routeJson = null;
    /**
     * Toggled by btn_switch_find. While it is true the route was searched from end to start, and
     * showPathResult swaps the two header labels. It is reset to false when subwayPanel collapses.
     */
    public boolean alarmActive = false;
    public JSONObject stationJson = null;
    public JSONObject busJson = null;
    public Button btnRefresh;
    public Button actionButton;
    public RelativeLayout bottomBarLayout;
    public String guideMessage;
    public String searchMessage;
    public String routeMessage;
    public String mapMessage;
    public String voiceMessage;
    public String callMessage;
    public int permissionRequestCode;
    /**
     * Line index from the last favorite result. A non-zero value overrides the station index that
     * onStationClick gets from the lookup.
     */
    public int lineIndex;
    // 바텀 메뉴 클릭 이벤트
    public final BottomMenuFragment.MenuItemListener bottomMenuListener = new BottomMenuFragment.MenuItemListener() {

        @Override
        public void onMenuItemSelected(int menuId) {
            Logger.debug(logTag, "bottom menu click :: " + isBusy + " , : " + menuId);
            if (isBusy) return;

            refreshScreen();
            // The network check runs after refreshScreen, so that call happens even when the
            // offline message ends the click.
            if (ActivityUtils.getNetworkStatus(getApplicationContext()) == ActivityUtils.NOT_CONNECTED) {
                alertDialog.showMessage(getString(R.string.dialog_alert_title),
                        "인터넷 연결을 확인해주세요..", 2);
                return;
            }

            if (menuId == R.id.rl_menu_realtime) { // 실시간 지하철
                addRealTrain();
            } else {
                TedPermission.Builder builder;
                if (menuId == R.id.rl_menu_handicap) { // 승하차 지원 신청
                    String[] permissions = {"android.permission.CALL_PHONE"};
                    builder = ((TedPermission.Builder) TedPermission.create().
                            setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Logger.warn("Log", "#####################onPermissionGranted#########################");
                                    initHandicapPanel();
                                }

                                @Override
                                public void onPermissionDenied(List denied) {
                                    Logger.warn("Log", "#####################onPermissionDenied#########################");
                                    showPermissionDialog();
                                }
                            }))
                            .setPermissions(permissions);
                } else if (menuId == R.id.rl_menu_complain) {

                    if(!calculator.isUsimAvailable()){
                        alertDialog.showMessage(getString(R.string.dialog_alert_title),
                                "사용하신 단말기의  USIM 을 확인 할 수 없습니다.", 1);
                        alertDialog.setListener(null);
                        return;
                    }

                    String[] permissions = PermissionLists.getPhoneNumberPermissions();
                    builder = ((TedPermission.Builder) TedPermission.create().setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            String pNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");
                            Logger.info("Log", "#####################권한허용 phone #########################"+pNum);
                            if (pNum.equals("00000000000")) {
                                alertDialog.showConfirmDialog(
                                        "전화번호 전송",
                                        getString(R.string.phone_permi_msg2),
                                        ""
                                );
                                alertDialog.setListener(new CustomDialog.DialogCallback() {
                                    @Override
                                    public void onResult(DialogInterface dialog, int result, int index, Object extra) {
                                        // Only result 10001 stores the number and calls
                                        // openComplain. Any other result leaves the preferences
                                        // unchanged.
                                        if (result == 10001) {
                                            String phone = calculator.getPhoneNumber();
                                            PrefsHelper.putData(getApplicationContext(), "USER_PHONE_NUM", phone);
                                            PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING", true);
                                            PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING_JUMP", false);
                                            openComplain();
                                        }
                                    }
                                });
                            } else {
                                openComplain();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List denied) {
                            Logger.warn("Log", "#####################거절#########################");
                            alertDialog.showMessage(getString(R.string.dialog_alert_title),
                                    "전화번호를 확인할 수 없습니다.", 1);
                            alertDialog.setListener(null);
                        }
                    })).setPermissions(permissions);
                } else {
                    if (menuId == R.id.rl_menu_facilities) {//역시설물 접수
                        openFacility();
                        return;
                    }
                    if (menuId != R.id.rl_menu_notice) {
                        return;
                    }
                    // 주변관광정보
                    // 알림 실행시 초기화
                    TrainActionUtil.reset(MainActivity.this);
                    builder = ((TedPermission.Builder) ((TedPermission.Builder) TedPermission.create().
                            setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Logger.warn("Log", "주변정보gps #####################onPermissionGranted#########################");
                                    final Intent intent = new Intent(getApplicationContext(), CustomWebView.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("category", "tour");

                                    final LocationTracker tracker = new LocationTracker(MainActivity.this);
                                    final String baseUrl = NetManager.getServerUrl();

                                    if (currentLocation == null) {
                                        progressHelper.showMessage("현재 위치");//위치 조회 로딩 다이얼로그
                                        tracker.startTracking(1000L);
                                        tracker.setListener(new LocationTracker.LocationListener() {
                                            @Override
                                            public void onLocation(int i, Location location) {
                                                tracker.stopUpdates();
                                                progressHelper.dismissLoading();
                                                intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do?" + "lon=" + location.getLongitude() + "&" + "lat=" + location.getLatitude());
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onError(int i, int i1) {
                                                tracker.stopUpdates();
                                                //주변 관광 정보
                                                progressHelper.dismissLoading();
                                                intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do");
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        tracker.stopUpdates();
                                        intent.putExtra("url", baseUrl + "/mobile/nearBy/tourInfo.do?" + "lon=" + currentLocation.getLongitude() + "&" + "lat" + "=" + currentLocation.getLatitude());
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(List denied) {
                                    Logger.warn("Log", "#####################onPermissionDenied#########################gps");
                                    currentAction = "";
                                    showAlert(MainActivity.this, "권한을 허용해야, 해당 기능을 사용할 수 있습니다.");
                                    showPermissionDialog();
                                }
                            })).setPermissions(PermissionLists.getBasicLocationPermissions()))
                            .setGotoSettingButton(true);
                }
                ((TedPermission.Builder) builder).check();
            }
        }
    };
    public final BroadcastReceiver alarmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_OFF) {
                    new CustomDialog(MainActivity.this).showMessage(getString(R.string.dialog_alert_title),
                            "블루투스가 꺼졌습니다. \n 앱 사용이 원할하지 못할 수 있습니다. \n 블루투스를 다시 켜주시기 바랍니다.", 2);
                }
            }
        }
    };
    public final ArrayList markerList = new ArrayList();
    public boolean isAnchorEnabled = false;
    /**
     * anchorPanel gives mainPanel this anchor when congestion data is supported, and event 200
     * uses it when congestion data is not supported.
     */
    public float bottomRatio = 0.31f; //bottom layout height vs window height  (0~1)
    public float slideOffset;
    public final ArrayList actionList = new ArrayList();
    /**
     * Update type passed to isUpdateTypeAllowed and startUpdateFlowForResult. In the Play Core
     * library, 0 is AppUpdateType.FLEXIBLE.
     */
    public int pendingIndex = 0;
    /**
     * Per-area station line lists that applyRegion fills lazily. Being static, they outlive this
     * activity within the process.
     */
    public static ArrayList listGj;
    public static ArrayList listDj;
    public static ArrayList listBs;
    public static ArrayList listDg;
    public SlidingUpPanelLayout mainPanel;
    /**
     * Fragment shown in dragView and tied to mainPanel. initSearchPanel replaces it,
     * onStationClick feeds it the picked station, and onAppDestroy drops it.
     */
    public TrainInfoFragment routeController;
    public SlidingUpPanelLayout panelBus;
    public SlidingUpPanelLayout handiPanel;
    public FrameLayout handicapDragView;
    public SlidingUpPanelLayout locationNearPanel;
    public ImageView iconView;
    public LogManager logger;
    public RelativeLayout bottomLayout2;
    public FrameLayout dragView;
    /**
     * The HandicapMenuFragment created by initHandicapPanel. The handiPanel slide listener resets
     * it on close and focuses its routeOneLayout when the panel is anchored.
     */
    public HandicapMenuFragment busRepository;
    /**
     * Tracker whose listener is this activity. startGps and stopGps drive it, and
     * getNearbyStations uses its distanceBetween.
     */
    public LocationTracker locationTracker = null;
    public boolean isMenuOpen;
    public float anchorPointSmall;
    public float anchorPointMedium;
    public float anchorPointLarge;
    public Button menuButton;
    public final String changeGpsAction = "SUBWAY_CHANGE_GPS";
    public final String changeSearchAction = "SUBWAY_CHANGE_SEARCH";
    public final String actionName = "SUBWAY_CHANGE_LOCATION";
    public Button expressChangeButton;
    public Button locationFabButton;
    /**
     * Map fragment shown in container. It is created once in initLayout, and route searches,
     * station page loads and web-view scripts all go through it, so most methods here need it set.
     */
    public SubwayFragment mapController = null;
    public ComplainMenuFragment complainFragment = null;
    public FacilityMenuFragment facilityFragment;
    public final float expandedHeight = 0.43f;
    /**
     * ActivityHelper created in initLayout. It converts panel ratios to anchor points, reads the
     * phone number, checks the USIM and dials.
     */
    public ActivityHelper calculator;
    /**
     * Receives load results from the map fragment. Work is posted with runOnUiThread, so it runs
     * on the UI thread whatever thread calls. Code 100 carries a JSON object whose node is opened
     * as a station 100 ms later; code 200 collapses anchored panels and clears selectedStation.
     * Other codes are ignored.
     */
    public final SubwayFragment.LoadResultListener mapListener = new SubwayFragment.LoadResultListener() {
        @Override
        public void onLoadResult(int what, final Object extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                        case 100:
                            // The offline check comes first here, unlike the bottom menu, so while
                            // offline neither refreshScreen nor the station click runs.
                            if (ActivityUtils.getNetworkStatus(getApplicationContext()) == ActivityUtils.NOT_CONNECTED) {
                                alertDialog.showMessage(getString(R.string.dialog_alert_title),
                                        "인터넷 연결을 확인해주세요..", 2);
                                return;
                            }
                            refreshScreen();

                            JSONObject object = (JSONObject) extra;
                            try {
                                // A missing node key throws JSONException, which is logged under
                                // error 4717, and no station opens.
                                final String nodeName = object.getString("node");
                                Handler handler = new Handler();
                                // This Handler is created on the UI thread, so onStationClick runs
                                // there 100 ms later, after the current pass has finished.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onStationClick(nodeName);
                                    }
                                }, 100);
                            } catch (JSONException e) {
                                Logger.warn(logTag,
                                        "error 4717 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n" + e);
                                logger.logWithTag("SubwayVectorFragment.IOnWebReceiveFragmentResult",
                                        "error 4717 : " + e.toString());
                            }
                            break;
                        case 200:
                            // Unlike collapsePanels, this list leaves out subwayPanel, so an
                            // anchored route result stays open when the map reports code 200.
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
                            // Clearing the station matters to anchorPanel, which reads
                            // selectedStation when anchoring mainPanel.
                            selectedStation = null;
                            break;
                    }
                }
            });
        }
    };
    public SlidingUpPanelLayout slidingPanel;
    public TextView statusText;
    public FrameLayout stationMainLayout;
    public FrameLayout fragmentMainLayout;
    public RelativeLayout stationTextLayout;
    /**
     * Same text as the action that changeSubway treats as a plain map switch, which reapplies the
     * region when loading finishes.
     */
    public final String changeAction = "SUBWAY_CHANGE";
    public static ArrayList stationList;
    /**
     * Static reference set in initLayout to the activity that ran it.
     */
    public static MainActivity instance;
    public Task<AppUpdateInfo> appUpdateInfoTask;
    public ImageButton favoriteButton;
    public SubwayRepository dbHelper;
    public Button btnComplainCall;
    public Button btnComplainMy;
    public Button btnEmergencyMain;
    public Button btnEmergencyTitle;
    public Button btnTemple;
    public Button btnOrder;
    public FrameLayout realTrainDragView;
    public ImageView trainDimView;
    public TextView noticeAlarmText;
    public LinearLayout noticeBackground;
    /**
     * Station shown in the detail panel. onStationClick sets it, the sts 3 branch of
     * sendTrainNoticeRequest replaces it, and map code 200 clears it. anchorPanel reads its
     * congestion flag when anchoring mainPanel.
     */
    public StationLineData selectedStation;
    public FrameLayout locationNearDragView;
    public ImageButton switchFindButton;
    public BottomMenuFragment bottomMenu = null;
    public FrameLayout container;
    public FrameLayout locationDragView;
    public HandicapMenuFragment handicapMenu;
    public Button sideMenuButton;
    public FrameLayout menuFrame;
    public LinearLayout areaLayout;
    public ImageView complainDiffView;
    public float maxPanelRatio;
    public RelativeLayout searchHeadLayout;
    public final String changeFindPathAction = "SUBWAY_CHANGE_FIND_PATH";
    public float panelRatio;
    public SlidingUpPanelLayout lastPanel;
    public MyLocationFragment infoView;
    public ImageView subwayDimView;
    public RealTimeTrainFragment2 realTrainFragment = null;
    /**
     * True while panelBus is EXPANDED. Its ANCHORED branch uses the flag to decide whether
     * realTrainFragment releases its resources.
     */
    public boolean tracking;
    public static ArrayList allAreaStations;
    /**
     * Last non-null panel passed to anchorPanel.
     */
    public SlidingUpPanelLayout anchoredPanel;
    public StationLineData stationData;
    public final int locationRequestCode = 7000;
    public String stopName;
    public JSONObject segmentJson;
    public final String changeScanAction = "SUBWAY_CHANGE_SCAN";
    public NearStationFragment cityRepository;
    public int loadCount = 0;
    public boolean isLoading = false;
    public FindResultFragment locationRepository = null;
    public FrameLayout frameNearby = null;
    public HandicapMenuFragment handicapFragment = null;
    public RelativeLayout routeLayout = null;
    public ImageView statusIcon = null;
    /**
     * Each panel's current slide listener is kept so its opener can remove it before adding a new
     * one. Without that, every reopen would stack another listener on the same panel.
     */
    private SlidingUpPanelLayout.PanelSlideListener handiSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener complainSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener facilitySlideListener;
    private SlidingUpPanelLayout.PanelSlideListener nearSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener areaSlideListener;
    private SlidingUpPanelLayout.PanelSlideListener busSlideListener;

    /**
     * Checks the location providers and mode before a beacon scan. With both the GPS and network
     * providers off, it asks for location to be turned on. With the mode reported as 3 it starts
     * the scan. Any other mode gets a request to change the location method. Both prompts open the
     * system location settings, with request codes 7000 and 8000.
     */
    private void checkLocationSettings() { // LocationManager 객체를 얻어온다.
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isnetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // A local ActivityHelper is made here instead of using the field, so this method also
        // works before initLayout has set calculator.
        ActivityHelper calculator = new ActivityHelper(this);
        int mode = calculator.getLocationMode();
        Logger.info(logTag, "isGps :: " + isGpsEnabled + " , mode ::" + mode + " , " + isnetworkEnabled);
        if (!isGpsEnabled && !isnetworkEnabled) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.showConfirmDialog(getString(R.string.dialog_alert_title), "해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.", "gps_setting");
            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int selected, Object obj) {
                    // Only result 100001 opens the settings screen; any other button closes the
                    // prompt without starting a scan.
                    if (which == 100001) {
                        Intent it = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        MainActivity.this.startActivityForResult(it, 7000);

                    }
                }
            });
        } else if (mode == 3) {
            // The scan itself starts only from this branch, so both provider checks and the mode
            // check must pass first.
            startScanTimer();
        } else {
            CustomDialog dialog = new CustomDialog(this);
            dialog.showConfirmDialog(getString(R.string.dialog_alert_title), "정확도 향상을 위해 GPS 위치인식방식을 '높은 정확도' 또는 wifi, 블루투스 찾기 모두 체크해주시기 바랍니다.", "gps_setting");

            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int selected, Object obj) {
                    if (which == 100001) {
                        Intent it = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        MainActivity.this.startActivityForResult(it, 8000);
                    }
                }
            });
        }
    }

    /**
     * Route types stored in AppConfig.routeType. In this file the field is only ever set to
     * SUBWAY, and only BUS is tested against it.
     */
    public enum MenuType {
        SUBWAY, BUS, TRAFIC_ROW, WHEEL_CHARGE, HANDICAP_FIND, SUBWAY_TROUBLE, EVENT;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static MenuType[] getAll() {
            return new MenuType[]{SUBWAY, BUS, TRAFIC_ROW, WHEEL_CHARGE,
                    HANDICAP_FIND, SUBWAY_TROUBLE, EVENT};
        }

    }

    /**
     * Sends request 3020 for the train in a beacon row and turns the reply into a spoken and
     * toasted station announcement. The row's train_c and battery are cast to String. The reply's
     * trainVOList is scanned for the first entry with a non-empty trainC, and that entry alone is
     * announced.
     */
    public final void sendTrainNoticeRequest(final LinkedHashMap map) {

        HttpRequest httpRequest = new HttpRequest(MainActivity.this);
        Hashtable<String, String> hashtable = new Hashtable<>();
        // Hashtable rejects null values, so a row without train_c or battery throws
        // NullPointerException here, before any request is sent.
        hashtable.put("trainC", (String) map.get("train_c"));
        hashtable.put("type", "Location");
        hashtable.put("battery", (String) map.get("battery"));
        Logger.info(logTag, "3020 " + " : " + hashtable);

        httpRequest.request("3020", hashtable, true);
        httpRequest.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse httpResponse) {
                try {
                    Logger.error(logTag, "안내방송 onHttpPostErr");
                    // The shared dialog is dismissed before the message is read, so any open
                    // prompt closes even when the reply has no message to show.
                    alertDialog.dismiss();
                    // A response without invalidMsg throws JSONException, which is only logged. In
                    // that case no alert is shown, although the dialog was already dismissed.
                    String invalidMsg = (String) httpResponse.getJson().get("invalidMsg");
                    // The alert is posted to the UI handler instead of running inside the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(MainActivity.this, invalidMsg);
                        }
                    });

                } catch (NullPointerException nullPointerException) {
                    Logger.error(logTag, "null point : " + nullPointerException);
                    logger.logWithTag("infoBroadMent", "onHttpPostErr : " + nullPointerException.toString());
                } catch (JSONException e) {
                    Logger.error(logTag, "json parse err : " + e);
                    logger.logWithTag("infoBroadMent", "onHttpPostErr : " + e.toString());
                }
            }

            @Override
            public boolean onResponse(String cmd, HttpResponse httpResponse) {
                try {
                    // isValid is read first; a reply without it throws JSONException and ends in
                    // the code 4 alert.
                    boolean isValid = (boolean) httpResponse.getJson().get("isValid");
                    Logger.info(logTag, isValid + "  API receive 3020 " + "안내방송 :: " + httpResponse.getJson());

                    // There are three outcomes: a null or missing trainVOList shows an alert with
                    // the raw response, an isValid of false shows one with code 3, and a JSON
                    // error shows one with code 4.
                    if (!httpResponse.getJson().isNull("trainVOList")) {
                        JSONArray jsonArray2 = httpResponse.getJson().getJSONArray("trainVOList");
                        Logger.debug(logTag, jsonArray2 + " , " + isValid);
                        if (isValid) {
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                // Each list entry must be a JSON object; the cast is not guarded.
                                JSONObject jsonObject = (JSONObject) jsonArray2.get(i);
                                // Null or missing text fields become "" so the equals checks and
                                // concatenations cannot fail. sts and dir have no such default, so
                                // a missing key throws JSONException and ends in the code 4 alert.
                                String trainC = jsonObject.isNull("trainC") ? "" : (String) jsonObject.get("trainC");
                                String trainP = jsonObject.isNull("trainP") ? "" : (String) jsonObject.get("trainP");
                                String trainY = jsonObject.isNull("trainY") ? "" : (String) jsonObject.get("trainY");
                                Logger.error(logTag, "trainP :: " + trainP + " ., " + (String) map.get("train_p") + " ,  " + trainY + "," + trainC);
    
                                // trainC
                                if (!trainC.equals("")) {
                                    String message;
                                    // When the TTS init status (lastState) is -1, nothing is spoken and
                                    // only the failure toast is shown. The loop still stops at this entry.
                                    if (lastState != -1) {
    
                                        // Station code, names and line use the same null-to-empty
                                        // default as the train fields above.
                                        String stnCd = jsonObject.isNull("stnCd") ? "" : (String) jsonObject.get("stnCd");
                                        String stnNm = jsonObject.isNull("stnNm") ? "" : (String) jsonObject.get("stnNm");
                                        String dstStnNm = jsonObject.isNull("dstStnNm") ? "" : (String) jsonObject.get("dstStnNm");
                                        // sts and dir are read as integers without a default.
                                        int sts = (int) jsonObject.get("sts");
                                        int dir = (int) jsonObject.get("dir");
                                        String line = jsonObject.isNull("line") ? "" : (String) jsonObject.get("line");
                                        // For sts 3 the announced name is swapped for a
                                        // neighbouring station. selectedStation must be set from
                                        // stnCd first, because the pre and next node arrays below
                                        // are read at its station index.
                                        if (sts == 3) {
                                            selectedStation = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stnCd);
                                            // Both neighbour nodes are taken at the found
                                            // station's own index. For example, with index 2 they
                                            // are element 2 of its copied previous-node and
                                            // next-node arrays.
                                            String preNode = selectedStation.copyPreNode()[selectedStation.getStationIndex()];
                                            String nextNode = selectedStation.copyNextNode()[selectedStation.getStationIndex()];
                                            StationLineData findStation;
                                            // lines 7 and 8 run with the opposite direction code
                                            if (line.equals("7") || line.equals("8")) {
                                                // Example: on line "2" with dir 1 the announced
                                                // station is the one at preNode; on line "7" with
                                                // dir 1 it is the one at nextNode.
                                                if (dir == 1) {
                                                    // Neighbour stations are looked up by node name
                                                    // (mode 1), while the current station above was
                                                    // looked up by code (mode 2), the same split used
                                                    // elsewhere in this file.
                                                    findStation = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, nextNode);
                                                } else {
                                                    findStation = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, preNode);
                                                }
                                            } else {
                                                if (dir == 1) {
                                                    findStation = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, preNode);
                                                } else {
                                                    findStation = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, nextNode);
                                                }
                                            }
                                            Logger.debug(logTag, "안내방송  다음역 : " + findStation.getStationName() + ", " + dir + " . " + line);
                                            stnNm = findStation.getStationName();
                                        }
                                        // This longer form, with the station name said twice, goes
                                        // only to speakText. The variable is then overwritten
                                        // with a two-line form that only the toast uses, so the
                                        // two statements must stay in this order.
                                        message = "이번역은 " + stnNm + ", " +stnNm + " 입니다. 종착역은 " + dstStnNm + " 입니다.";

                                        speakText(message);
                                        message = "이번역은 " + stnNm + "입니다. \n" + "종착역은 " + dstStnNm + "입니다.";
                                    } else {
                                        message = "모듈 초기화 실패";
                                    }
                                    ToastHelper.show(MainActivity.this, message);
                                    // The loop ends at the first entry whose trainC is not empty,
                                    // whether or not speech was possible; later entries are not
                                    // read.
                                    break;
                                }
                            }
                        } else {
                            // A reply with a train list but isValid false shows code 3 and
                            // announces nothing.
                            showAlert(MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 3);
                        }
                    } else {
                        // A reply without a train list shows the whole response text with the
                        // suffix " code f".
                        showAlert(MainActivity.this, httpResponse.toString() + " code f");
                    }
    
                } catch (JSONException e) {
                    showAlert(MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 4);
                    logger.logWithTag("infoBroadMent", "해당 열차정보를 찾을 수 없습니다. code:" + 4 + " : " + e.toString());
                }
    
                // Reached after every outcome of the response, including the JSON error, so the
                // shared dialog is closed once per response.
                alertDialog.dismiss();
                return false;
            }

            @Override
            public void onFailure(HttpResponse httpResponse) {
                try {
                    // Whatever the response holds, a network failure always ends in the alert with
                    // code 5.
                    Logger.error(logTag, "안내방송 에러 onNetErr");
                    // The dismiss runs directly in the callback, and the alert is posted to the UI
                    // handler afterwards.
                    alertDialog.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 5);
                        }
                    });
                } catch (NullPointerException nullPointerException) {
                    Logger.error(logTag, "null err : " + nullPointerException);
                    logger.logWithTag("infoBroadMent", "onNetErr : " + nullPointerException.toString());
                }
            }
        });
    }

    /**
     * A new fragment is created on every call, bound to mainPanel and shown in dragView.
     */
    public final void initSearchPanel() {
        routeController = new TrainInfoFragment();

        // The panel and action listener are set before showFragment, so both are in place when the
        // fragment is shown.
        routeController.setSlidingPanel(mainPanel);
        routeController.setMainActionListener(this);
        showFragment(dragView, routeController);
    }
    
    // 3333: station search, 2222: search history, 4444: favorite
    public final void handleActivityResult(final int requestCode, Intent data) {
        // A null intent returns before the reset at the end, so selectedIndex and launchIntent
        // keep their values in that case.
        if (data == null) return;
        Logger.debug(logTag, "[역검색] " + requestCode + " " + data);
      
        // A station search result opens the node on the map. lineLen is -1 when the extra is
        // absent and is passed on unchanged.
        if (requestCode == 3333) {
            String stationName = data.getStringExtra("stationName");
            String areaCd = data.getStringExtra("areaCd");
            String lineCode = data.getStringExtra("lineCode");
            final int lineLen = data.getIntExtra("lineLen", -1);
            final String node = data.getStringExtra("node");
            new StringBuilder().append("[검색]: ").append(stationName).append(" , ").append(areaCd)
                    .append(" , ").append(lineCode).append(" , ").append(lineLen).append(" , ").append(node);
       
            // Route type returns to SUBWAY in every branch here, so the map handles the result as
            // a subway result.
            AppConfig.routeType = MenuType.SUBWAY;
 
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapController.loadStationPage(node, lineLen);
                }
            });
        } else if (requestCode == 2222) {
            // The history record decides the action: saveType "path" reruns a route search by its
            // start and end codes, and any other type opens the station by its label.
            final StationHistoryVo historyVo = (StationHistoryVo) data.getSerializableExtra("historyVo");
            new StringBuilder().append("[검색][히스토리]: ").append(historyVo);
            AppConfig.routeType = MenuType.SUBWAY;
            // The history replay runs 10 ms later through handler instead of immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (historyVo.saveType.equals("path")) {
                        mapController.searchRouteByCodes(historyVo.startStnCd, historyVo.endStnCd);
                    } else {
                        // 지하철 검색
                        int lineIndex = countSubwayNodes(historyVo.label);
                        // The line argument comes from countSubwayNodes, the number of
                        // SUBWAY_DATA2 rows for the label.
                        mapController.loadStationPage(historyVo.label, lineIndex);
                    }
                }
            }, 10L);
        } else if (requestCode == 4444) {
            try {
                final String stationName = data.getStringExtra("stationName");
                String stationCode = data.getStringExtra("stationCd");
                final String startStationCode = data.getStringExtra("startStnCd");
                final String endStationCode = data.getStringExtra("endStnCd");
                final String node = data.getStringExtra("node");
                // index defaults to 0 when the extra is absent. It is stored in the lineIndex
                // field, but the runnable below uses its own local lineIndex from countSubwayNodes.
                final int index = data.getIntExtra("index", 0);

                // Stored for onStationClick, which applies a non-zero value to the next station
                // opened.
                lineIndex = index;
                new StringBuilder().append("[검색][즐겨찾기]: ").append(stationName)
                        .append(" , node: ").append(node).append(" , index: ").append(index).append(" , ")
                        .append(stationCode).append("  , ").append(startStationCode).append(" , ").append(endStationCode);

                AppConfig.routeType = MenuType.SUBWAY;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The node extra decides between a saved route and a saved station.
                        if (node.equals("")) {
                            // 경로검색만 하도록..
                            String startStnCd = data.getStringExtra("startStnCd");
                            String endStnCd = data.getStringExtra("endStnCd");
                            mapController.searchRouteByCodes(startStnCd, endStnCd);

                        } else {
                            // 지하철 검색
                            int lineIndex = countSubwayNodes(node);

                            mapController.loadStationPage(node, lineIndex);
                        }
                    }
                });

            } catch (NullPointerException e) {
                Logger.error(logTag, "error 3717" + "==============================================\n " + e);
                logger.logWithTag("intentSearchFavoriteResult", "error 3717 : " + e.toString());
            }

        } else if (requestCode == 5555) {

            Logger.info(logTag, "onActivityResult: " + "FavoriteListActivity.RESULT_FAVORITE_LONG");

        } else if (requestCode == 200) {

            Logger.info(logTag, "onActivityResult: " + "200");

        }
        // Reset after every request code, including the ones that only log, so a replay through
        // changeSubway uses the stored values once.
        selectedIndex = 0;
        launchIntent = null;
    }

    // updateAvailability() == 2 means an update is available
    public final void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Called from the success listener added in initLayout, once the first update check
        // completes.
        Logger.debug(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == 2) {
            // A pending update is requested only when pendingIndex is allowed for it. Otherwise
            // nothing happens.
            if (appUpdateInfo.isUpdateTypeAllowed(pendingIndex)) {
                requestUpdate(appUpdateInfo);

            }
        }
    }

    /**
     * onAppResume adds this as another success listener on the task each time the screen resumes;
     * a Play services Task that has already succeeded calls a newly added listener with its stored
     * result.
     */
    public final void onAppUpdateInfoRefresh(AppUpdateInfo appUpdateInfo) {
        Logger.debug(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == 2) {
            if (appUpdateInfo.isUpdateTypeAllowed(pendingIndex)) {
                // Current version is stale. Indicate to the user they should update.
                requestUpdate(appUpdateInfo);
            }
        }

    }

    /**
     * Only ANCHORED panels are collapsed; expanded, dragging and hidden panels keep their state.
     * All eight panel fields must be set, since the loop calls each of them.
     */
    public final void collapsePanels() {
        SlidingUpPanelLayout[] pulls = new SlidingUpPanelLayout[]{mainPanel, panelBus, handiPanel, complainPanel, facilityPanel, areaPanel, locationNearPanel, subwayPanel};

        for (SlidingUpPanelLayout pull : pulls) {
            if (pull.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)
                pull.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    }

    /**
     * Opens the wheelchair list screen with the given state. Request code 7001 brings back start
     * and end station codes, which onActivityResult turns into a route search.
     */
    public final void openWheelChargeList(String state) {
        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(
                getApplicationContext(),
                WheelChargeListActivityKt.class);

        newIntent.putExtra("state", state);

        startActivityForResult(newIntent, 7001);
    }

    /**
     * Registers the slide listener, creates the handicap menu fragment, shows it in handicapDragView and
     * anchors the panel. A null view or field aborts the rest of the setup, which is then logged
     * as error 2205.
     */
    public final void initHandicapPanel() {
        try {

            handiPanel.setVisibility(View.VISIBLE);
            // With touch off the panel moves only through code: anchorPanel, the back key, a
            // dim-view click or its fragment.
            handiPanel.setTouchEnabled(false);

            // Removing the previous listener before adding the new one keeps a single listener on
            // the panel across reopens.
            handiPanel.removePanelSlideListener(handiSlideListener);
            handiPanel.addPanelSlideListener(handiSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // The dim view fades with the panel offset through applyPanelAlpha.
                    applyPanelAlpha(handicapDimView, slideOffset);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    Logger.debug(logTag, "[슬라이딩] 교통약자:: " + previousState + " >>> " + newState);
                    // Collapsing or hiding resets the fragment, hides the panel, clears its
                    // shadow, deselects bottom item 1 and makes the bottom menu items accessible
                    // again. Anchored and expanded states hide them from accessibility.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        // 패널을 내렸을때
                        if (busRepository != null) {
                            busRepository.reset();
                        }
                        handiPanel.setVisibility(View.GONE);
                        handiPanel.setShadowHeight(0);
                        bottomMenu.deselectItem(1);
                  
                        isBusy = false;
                        setMenuItemsAccessible(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        handiPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                        LocaleHelper.focusForAccessibility(busRepository.routeOneLayout);
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        handiPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        // Only dragging marks the screen busy (bottom menu clicks are dropped). Every
                        // settled state clears it.
                        isBusy = true;
                    }
               
                }

            });
            // A new fragment replaces the previous one on every open, so the menu starts from a
            // fresh state.
            busRepository = new HandicapMenuFragment();
            busRepository.setListener(new HandicapMenuFragment.HandicapMenuListener() {
                @Override
                public void onHandicapSelected(int menuId) {
         
                    // Event 70 collapses the detail panel. Event 140 closes the route result and
                    // resets the bottom menu through updateBottomMenu, which collapses every
                    // ANCHORED panel, this one included when it is anchored.
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    switch (menuId) {
                        case 0:
                            TrainActionUtil.logMenu(MainActivity.this, "handicap1");
                            // Each menu id opens the wheelchair list with its own state: 0 with "30",
                            // 1 with "6" and 2 with "10".
                            ensureLocationPermission(30 + "");
                            break;
          
                        case 1:
                            TrainActionUtil.logMenu(MainActivity.this, "handicap2");
                            ensureLocationPermission(6 + "");
                            break;
                        case 2:
                            TrainActionUtil.logMenu(MainActivity.this, "handicap3");
                            ensureLocationPermission(10 + "");
                            break;
                    }
                }
            });
            // The fragment gets its panel and action listener before showFragment, as the other
            // panel openers do.
            busRepository.setSlidingPanel(handiPanel);
            busRepository.setMainActionListener(this);
            showFragment(handicapDragView, busRepository);
            // anchorPanel collapses the other seven panels at once and anchors this one at
            // toAnchorPoint(0.34f) 50 ms later.
            anchorPanel(handiPanel);
        } catch (NullPointerException ex) {
            Logger.error(logTag, "error 2205 " + ex);
            logger.logWithTag("moveHandicapMan", "error 2205 : " + ex.toString());
        }

    }

    /**
     * Shows alertDialog as a confirm dialog; its positive button opens this app's settings screen.
     */
    public final void showPermissionDialog() {
        alertDialog.setCode(R.mipmap.ic_launcher);
        // The settings and close button labels are set on the shared dialog before it is shown.
        alertDialog.setExtra(getString(R.string.btn_setting));
        alertDialog.setContent(getString(R.string.btn_close));
        alertDialog.showConfirmDialog(getString(R.string.permission_dialog_title), getString(R.string.permission_required_msg), "");

        alertDialog.setListener(new CustomDialog.DialogCallback() {
            @Override
            public void onResult(DialogInterface dialogInterface, int selectedIndex, int clickButtonCode, Object resultData) {
                switch (clickButtonCode) {

                    // positive button
                    case 10001:
                        Intent setting = new Intent();
                        setting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:com.renbevan.safetykeeper");
                        setting.setData(uri);
                        // Request code 10000 makes onActivityResult call checkLocationPermission
                        // on return, whichever feature asked for the permission.
                        startActivityForResult(setting, 10000);
                        break;

                    // negative button
                    case 20001:
                        // Cancelling closes the prompt without changing any permission or clearing
                        // currentAction.
                        dialogInterface.cancel();
                        break;
                }
            }
        });

    }

    //        [begin] 콤플레인 열기
    public final void openComplain() {
        // Opens the complaint panel with the same steps as initHandicapPanel: visible, touch off,
        // one slide listener, a new fragment in complainContainer, and an anchor at
        // toAnchorPoint(0.52f) from anchorPanel. A null view or field ends in the logged error
        // 2296.
        try {
            complainPanel.setVisibility(View.VISIBLE);
            complainPanel.setTouchEnabled(false);
            complainPanel.removePanelSlideListener(complainSlideListener);
            complainPanel.addPanelSlideListener(complainSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    applyPanelAlpha(complainDimView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // COLLAPSED and HIDDEN both count as closed: the panel is removed from layout,
                    // its shadow is dropped, its bottom menu item is deselected and the bottom
                    // menu items are accessible again.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (complainFragment != null) {
                            complainFragment.hidePanel();
                        }
                        complainPanel.setVisibility(View.GONE);
                        complainPanel.setShadowHeight(0);
                        bottomMenu.deselectItem(2);
                        isBusy = false;
                        setMenuItemsAccessible(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        complainPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                        // Anchoring moves accessibility focus to the fragment's tempButton, so
                        // complainFragment must be set before the panel settles.
                        LocaleHelper.focusForAccessibility(complainFragment.tempButton);

                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        complainPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        isBusy = true;
                    }
                }


            });

            complainFragment = new ComplainMenuFragment();
            complainFragment.setListener(new ComplainMenuFragment.ComplainListener() {
                @Override
                public void onComplainSelected(String menuType) {
                    Logger.debug(logTag, "불편신고 메뉴타입 : " + menuType);
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    TrainActionUtil.logMenu(MainActivity.this, "complain");
                    // COLLAPSED or HIDDEN reaching the complaint listener calls
                    // complainFragment.hidePanel first. Here, COMPLAIN_MY and COMPLAIN_CALL_CENTER
                    // open screens directly. The six report types start a scan, and a train found
                    // by it later opens the report screen. Unknown types do nothing beyond the two
                    // events and the log.
                    switch (menuType) {
                        case "COMPLAIN_MY":
                            // Anchored panels are collapsed before the complaint history screen is started.
                            collapsePanels();
                            startActivity(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MyComplainActivity.class));
                            break;
                        case "COMPLAIN_TEMPLE":
                        case "COMPLAIN_ENVIR":
                        case "COMPLAIN_ORDER":
                        case "COMPLAIN_EMERGENCY":
                        case "COMPLAIN_FACILITY":
                        case "COMPLAIN_BROAD_CAST":
                            // The loading message goes up before the scan starts; stopBeaconScan
                            // and stopGps dismiss it.
                            progressHelper.showMessage("민원");
                            // The menu type becomes currentAction, which handleState later matches
                            // against the six report types to call requestTrainInfo.
                            setSelectedMessage(menuType);
                            break;
                        case "COMPLAIN_CALL_CENTER":
                            // The call-center choice collapses the anchored panels and opens the call
                            // center screen. It shows no alert.
                            collapsePanels();
                            startCallCenter();
                            break;
                        default:
                            break;
                    }
                }
            });

            complainFragment.setSlidingPanel(complainPanel);
            complainFragment.setMainActionListener(this);

            showFragment(complainContainer, complainFragment);
            anchorPanel(complainPanel);

        } catch (NullPointerException e) {
            Logger.error(logTag, "error 2296`` " + e);
            logger.logWithTag("openComplain","error 2296 : "+e.toString());
        }

    }
    //        [end] 콤플레인 열기

    //        [begin] 장애인 열기
    public final void openFacility() {
        // Opens the facility panel with the same steps as the other menu panels. Items 0 to 3 open
        // the wheelchair list screen with state "8", "1", "2" and "4", after the check in
        // ensureLocationPermission. The panel anchors at toAnchorPoint(0.48f) through anchorPanel.
        try {
            facilityPanel.setVisibility(View.VISIBLE);
            facilityPanel.setTouchEnabled(false);
            facilityPanel.removePanelSlideListener(facilitySlideListener);
            facilityPanel.addPanelSlideListener(facilitySlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    applyPanelAlpha(facilityDimView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // When closed, this panel is hidden, its shadow is dropped, bottom menu item 3
                    // is deselected and the bottom menu items are accessible again. The busy flag is
                    // cleared further down.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (facilityFragment != null) {
                            facilityFragment.hidePanel();
                        }
                        facilityPanel.setShadowHeight(0);
                        facilityPanel.setVisibility(View.GONE);
                        bottomMenu.deselectItem(3);
                        setMenuItemsAccessible(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        facilityPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                        LocaleHelper.focusForAccessibility(facilityFragment.facilityItem1);
                        return;

                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        facilityPanel.setShadowHeight(8);
                        setMenuItemsAccessible(false);
                    } else {
                        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                            isBusy = true;
                        }
                        return;
                    }
                    // COLLAPSED/HIDDEN and EXPANDED fall through to here and clear the busy flag.
                    // ANCHORED clears it itself and returns early. DRAGGING sets it and returns,
                    // and any other state returns untouched.
                    isBusy = false;
                }


            });

            // A new fragment on every open; it gets its panel and action listener before its item
            // listener and before showFragment.
            facilityFragment = new FacilityMenuFragment();
            facilityFragment.setSlidingPanel(facilityPanel);
            facilityFragment.setMainActionListener(this);

            facilityFragment.setListener(new FacilityMenuFragment.FacilityListener() {
                @Override
                public void onFacilitySelected(int menuIndex) {
                    // The same two events as in the other menus collapse the detail panel and
                    // close the route result before the list opens.
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    switch (menuIndex) {
                        case 0:
                            TrainActionUtil.logMenu(MainActivity.this, "wheel");
                            ensureLocationPermission("8");
                            break;
                        case 1:
                            TrainActionUtil.logMenu(MainActivity.this, "traffic");
                            ensureLocationPermission("1");
                            break;
                        case 2:
                            TrainActionUtil.logMenu(MainActivity.this, "visit");
                            ensureLocationPermission("2");
                            break;
                        case 3:
                            TrainActionUtil.logMenu(MainActivity.this, "facility");
                            ensureLocationPermission("4");
                            break;
                    }
                }
            });

            // A null container, panel or dim view raises NullPointerException, which ends here in
            // the logged error 2483 and leaves the rest unset.
            showFragment(facilityContainer, facilityFragment);
            anchorPanel(facilityPanel);

        } catch (NullPointerException e) {
            Logger.error(logTag, "error 2483==============================================\n " + e);
            logger.logWithTag("openFacility","error 2483 : "+e.toString());
        }
    }
    //        [end] 장애인 열기

    //        [begin] 근처역 표시
    public final void openNearStation(final ArrayList<StationLineData> stationList) {
        // Fills the nearby-station list and sizes its panel to the number of entries. The adapter
        // gets the line indexes collected in nearStations alongside the stations, so both lists
        // must come from the same getNearbyStations call. Tapping a row collapses the panel and
        // loads that station on the map.
        try {
            locationNearPanel.setVisibility(View.VISIBLE);
            locationNearPanel.setTouchEnabled(false);
            locationNearPanel.removePanelSlideListener(nearSlideListener);
            locationNearPanel.addPanelSlideListener(nearSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    applyPanelAlpha(iconView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (complainFragment != null) {
                            complainFragment.hidePanel();
                        }
                        locationNearPanel.setVisibility(View.GONE);
                        locationNearPanel.setShadowHeight(0);
                        bottomMenu.deselectItem(2);
                        isBusy = false;
                        setMenuItemsAccessible(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        locationNearPanel.setShadowHeight(8);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        isBusy = true;
                    }

                }


            });
            // A new adapter is built on each open; the list view itself is reused.
            NearStationAdapter adapter = new NearStationAdapter(this);
            adapter.setLineIndexes(nearStations);
            adapter.setStations(stationList);
            ListView stationListView = findViewById(R.id.lv_near_list);
            stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes stationList directly, so it must be the same list given to
                    // the adapter.
                    StationLineData station = stationList.get(position);

                    locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    // The station is loaded by name and country through the map fragment, not
                    // through onStationClick.
                    mapController.loadStationData(station.getStationName(),station.getCountry());

                }
            });
            stationListView.setAdapter(adapter);

            // One to three stations get a fixed anchor sized for their rows (0.15, 0.23 or 0.32
            // before toAnchorPoint) and are anchored directly with the dim view at alpha 0.43,
            // leaving other panels as they are. For four or more the 0.42 anchor is set, but
            // anchorPanel replaces it with toAnchorPoint(0.48f) 50 ms later. Example: two stations
            // anchor at toAnchorPoint(0.23f).
            if (stationList.size() == 1) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.setAnchorPoint(calculator.toAnchorPoint(0.15f));
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (stationList.size() == 2) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.setAnchorPoint(calculator.toAnchorPoint(0.23f));
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (stationList.size() == 3) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.setAnchorPoint(calculator.toAnchorPoint(0.32f));
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else {
                locationNearPanel.setAnchorPoint(calculator.toAnchorPoint(0.42f));
                anchorPanel(locationNearPanel);
            }


        } catch (NullPointerException e) {
            Logger.error(logTag, "error 2391 " + e);
            logger.logWithTag("openLocationNearStn","error 2391 : "+e.toString());
        }
    }
    //        [end] 근처역 표시

//  Intent 필터 등록
    public final void registerActionReceiver() {
        // Called from applyRegion, so it runs each time a region is applied;
        // unregisterLocalReceiver removes it in onAppDestroy.
        IntentFilter filter = new IntentFilter("action.alarm.receiver");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(alarmReceiver, filter);
    }

    /**
     * Closes the route result: the panel collapses, the express and location buttons show again,
     * and the route header is hidden. Event 140, the back key and the panel's own COLLAPSED
     * listener all end up here.
     */
    public final void collapseSearchPanel() {
        subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        expressChangeButton.setVisibility(View.VISIBLE);
        locationFabButton.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);
        isDialogShown = false;
    }

//_______________________________________[begin] 접근성 개선 사항_________________________________________

    public final void setSideMenuAccessible(boolean enable) {
        // The side menu, search bar, favorite button and area picker are switched together, so a
        // screen reader skips them while a panel covers the map. Every id must exist in the
        // layout, since the lookups are not null-checked.
        findViewById(R.id.fl_menu_frame).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.btn_side_menu).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_search_head).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.btn_search_head).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.btn_main_favorite).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_area).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_area_top).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);


    }

    public final void closeAll() {
        collapseMainPanel();
        // Closing the detail panel also resets the route type, which the search click reads to
        // decide whether to close the panel.
        AppConfig.routeType = MenuType.SUBWAY;
        Logger.info(logTag, "전체 닫기 : " + AppConfig.routeType);
    }

    public final void setMenuItemsAccessible(boolean enable) {
        // The five bottom menu containers followed by their five labels, in the order of bottom
        // items 0 to 4.
        findViewById(R.id.rl_menu_realtime).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_menu_handicap).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_menu_complain).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_menu_facilities).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.rl_menu_notice).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_menu_realtime).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_menu_handicap).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_menu_complain).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_menu_facilities).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.tv_menu_notice).setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void resetState() {
        // Clears the route shown on the map and routeJson, and resets the flag that showPathResult
        // sets to true.
        AppConfig.updated = false;
        if (mapController != null)
            mapController.resetRoute();

        routeJson = null;
    }

    public final void setFabAccessible(boolean enable) {
        if (!enable) {
            findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // The map fragment's accessibility controls are hidden or shown only while
            // accessibility is on, so mapController must be set whenever it is on.
            if (LocaleHelper.isAccessibilityEnabled(this)) {
                mapController.accessControl.setVisibility(View.GONE);
                mapController.accInfoContainer.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (LocaleHelper.isAccessibilityEnabled(this)) {
                mapController.accessControl.setVisibility(View.VISIBLE);
                mapController.accInfoContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    public final void collapseMainPanel() {
        if (mainPanel != null) {
            mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * 업데이트 요청정보 수신
     */
    public final void requestUpdate(AppUpdateInfo appUpdateInfo) {
        // Starts the Play update flow with pendingIndex as the update type and request code 366.
        // When the flow returns RESULT_OK, onActivityResult registers the install listener. A
        // failure to start is only logged.
        try {
            //신규 업데이트 요청을 킴
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    pendingIndex,
                    this,
                    366);

        } catch (IntentSender.SendIntentException e) {
            Logger.error(logTag, "error 992 SendIntentException"+e);
            logger.logWithTag("requestUpdate","error 992 : "+e);
        }
    }

    public final void handleState(LinkedHashMap apiData) {
        // Dispatches a beacon or manual train row by currentAction. MY_LOCATION opens the location
        // panel, the six complaint types fetch train details for the report screen, and
        // INFO_BRODCAST requests the announcement. Any other action, including an empty one, does
        // nothing.
        Logger.debug(logTag, "상태값: " + currentAction + " , " + apiData);

        if (currentAction.equals("MY_LOCATION")) {
            addMyLocation(apiData);
        } else if (currentAction.equals("COMPLAIN_EMERGENCY") ||
                currentAction.equals("COMPLAIN_BROAD_CAST") ||
                currentAction.equals("COMPLAIN_ENVIR") ||
                currentAction.equals("COMPLAIN_FACILITY") ||
                currentAction.equals("COMPLAIN_ORDER") ||
                currentAction.equals("COMPLAIN_TEMPLE")) {

            requestTrainInfo(apiData);

        } else if (currentAction.equals("INFO_BRODCAST")) {
            sendTrainNoticeRequest(apiData);
        }

    }

    /**
     *  스크린 초기화
     */
    public final void refreshScreen() {
        // Runs before every menu click and view click, so a scan or GPS lookup started by an
        // earlier feature cannot deliver its result into a new one.
        stopBeaconScan();
        stopGps();
        setBottomButtonVisible(false);
    }

    /**
     * Entered when returning from the app settings screen (request 10000). Without location
     * permission a confirm dialog explains the need first. With it, the location settings are
     * checked, which can start the beacon scan.
     */
    public final void checkLocationPermission() {
        if (!PermissionLists.hasPermissions(this, PermissionLists.getLocationPermissions())) {
            alertDialog.showConfirmDialog(
                    getString(R.string.main_location_search),
                    getString(R.string.main_bt_search_msg),
                    "");

            alertDialog.setListener((dialog, buttonId, arg2, obj) -> {

                // Button 10001 starts the runtime permission request and button 20001 only clears
                // the current action. Any other button id does nothing.
                if (buttonId == 10001) {
                    TedPermission.create().setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Logger.error("Log", "위치 스캔 #####################onPermissionGranted#########################");
                            checkLocationSettings();
                        }

                        @Override
                        public void onPermissionDenied(List deniedPermissions) {
                            Logger.error("Log", "#####################onPermissionDenied#########################");

                            currentAction = "";

                            showAlert(MainActivity.this, getString(R.string.main_bt_req_permission));
                            showPermissionDialog();
                        }
                    }).setPermissions(PermissionLists.getLocationPermissions())
                            .setGotoSettingButton(true)
                            .check();
                } else if (buttonId == 20001) {

                    // Cancelling clears currentAction, so a late scan result would match no
                    // feature in handleState.
                    currentAction = "";

                }
            });
        } else {
            checkLocationSettings();
        }
    }
//_______________________________________[end] 접근성 개선사항_________________________________________


//_______________________________________[begin] 호선별 데이터 로드 아래_________________________________________

    public final void loadStationMap(final StationLineData stationData) {
        try {
            // Stations without line data are skipped silently.
            if(stationData != null && stationData.copyStationLine() != null) {
                // The type code comes from the number of lines the station has. For example, a
                // station on two lines passes 2 to toTypeCode.
                mapController.webView.loadUrl(MapWebInterface.buildSearchStationScript(stationData.getNode(), StationLineData.toTypeCode(stationData.copyStationLine().length)));

            }

        } catch (NullPointerException e) {
            Logger.error(logTag, "line info null");
            logger.logWithTag("searchStation","line info null : "+e.toString());
        }

    }

    /**
     * Hides the issue button, labels four drawer items for screen readers, shows the version name
     * in the header and maps each drawer item to a screen or external app. Every handled item
     * returns false, so NavigationView does not show it as checked.
     */
    public final void setDrawer() {

        Button btnIssue = findViewById(R.id.btn_issue);
        btnIssue.setVisibility(View.GONE);


        NavigationView navigationView = findViewById(R.id.nav_view);

        // 접근성 플래그 추가
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The check is needed because MenuItem.setContentDescription exists only from API 26.
            navigationView.getMenu().findItem(R.id.nav_talk).setContentDescription("가온톡, 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_rplus).setContentDescription("레일플러스(Rail+), 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_gwangju).setContentDescription("광주, 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_daejun).setContentDescription("대전, 새 앱 열림");
        }
        View headerView = navigationView.getHeaderView(0);
        String className = "";
        TextView tvVersion = headerView.findViewById(R.id.nav_version);
        String ver;
        PackageManager packageManager = this.getPackageManager();
        try {

            PackageInfo pi = packageManager.getPackageInfo(this.getPackageName(), 0);
            ver = pi.versionName;
            // Non-production builds show a "dev " prefix; version 3.1 would show as "dev 3.1".
            if (!NetworkErrorMessageUtil.IS_REAL_SERVICES) {
                ver = "dev " + ver;
            }
            tvVersion.setText(ver);
        } catch (PackageManager.NameNotFoundException e) {
            // 버전명 못찾을 때 예외처리 코드
            className = this.getClass().getSimpleName() + " NameNotFoundException Error!! ";
            Logger.error(logTag, className);
            // Without a version name the version text is hidden instead of left blank.
            tvVersion.setVisibility(View.GONE);
            logger.logWithTag("setDrawer", "PackageManager.NameNotFoundException : " + e.toString());
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_notice: {

                        Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return false;
                    }
                    case R.id.nav_talk:
                        // Launches the installed app when one exists; otherwise its store page
                        // opens through a market URI.
                        Intent _intent = getPackageManager().getLaunchIntentForPackage("com.renbevan.talk");
                        if (_intent == null) {
                            _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.renbevan.talk"));
                            startActivity(_intent);
                            return false;
                        } else {
                            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(_intent);
                            return false;
                        }
                    case R.id.nav_lost: {

                        // Without CALL_PHONE the item requests it with code 3000 and ends.
                        // onRequestPermissionsResult passes 3000 to the superclass, so nothing
                        // reopens this dialog after the grant.
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.CALL_PHONE};
                            requestPermissions(permissions, 3000);
                            return false;
                        } else {
                            alertDialog
                                    .showConfirmDialog("유실물", "가온철도에서는 유실물 발생 시 경찰청에서 운영하는 통합포탈(LOST112)로\n    일원화하여 유실물을 등록하고 이관하고 있습니다. \n유실물 발생 시 통합포탈\n    (LOST112)에서 \n검색하여 찾으시기 바랍니다.", "");


                            alertDialog.setListener(new CustomDialog.DialogCallback() {
                                @Override
                                public void onResult(DialogInterface dialog, int dialogId, int code, Object data) {
                                    switch (dialogId) {
                                        // Only button 10001 acts. An external app is tried first,
                                        // and when none can open the page the in-app web view
                                        // opens it with the category "lost".
                                        case 10001:
                                            try {
                                                Intent intent1 = IntentFactory.getInstance().createViewUrlIntent("https://m.lost112.go.kr/find/findList.do");
                                                startActivity(intent1);
                                            } catch (ActivityNotFoundException | SecurityException e) {
                                                Intent newIntent2 = IntentFactory.getInstance().createWebViewIntent(MainActivity.this, "https://m.lost112.go.kr/find/findList.do");
                                                newIntent2.putExtra("category", "lost");
                                                startActivity(newIntent2);
                                            }
                                            break;
                                    }

                                }
                            });

                        }
                        break;
                    }
                    case R.id.nav_rplus: {
                        PackageManager manager = getPackageManager();
                        // Same launch-or-store pattern as the talk item, for a different package.
                        Intent _intent1 = manager.getLaunchIntentForPackage("com.mic.set.hce.railpluscardserviceandroid");
                        if (_intent1 == null) {
                            _intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.mic.set.hce.railpluscardserviceandroid"));
                            startActivity(_intent1);
                            return false;
                        } else {
                            _intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(_intent1);
                            return false;
                        }

                    }
                    case R.id.nav_gwangju: {
                        // startExternalActivity tries an external viewer first and falls back to
                        // the in-app web view with the given category.
                        startExternalActivity("gj", "https://www.grtc.co.kr/cyber");
                        return false;
                    }
                    case R.id.nav_daejun: {
                        startExternalActivity("ds", "https://www.djtc.kr/kor/cyberStation.do?menuIdx=28");
                        return false;

                    }
                    case R.id.nav_delay: {
                        startExternalActivity("delay", "https://synctransp.onntapi.com/chatbot/openLink/platform_type=6512bd43d9caa6e02c990b0a82652dca&component_name=db82736d15edc3faad5c40a4bedfc534&lang=ko");
                        return false;

                    }
                    case R.id.nav_tutorial: {

                        // Reopens the tutorial screen with the "tutorial" extra set to "Y".
                        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), TutorialActivity.class);
                        newIntent.putExtra("tutorial", "Y");
                        startActivity(newIntent);
                        return false;
                    }
                    case R.id.nav_location: {

                        // The location and privacy items open the same agreement screen and differ
                        // only in the "agree" key.
                        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), AgreeActivity.class);
                        newIntent.putExtra("agree", AppConfig.LOCATION_KEY);
                        startActivity(newIntent);
                        return false;
                    }
                    case R.id.nav_privacy: {
                        Intent newIntent2 = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), AgreeActivity.class);
                        newIntent2.putExtra("agree", AppConfig.PRIVACY_KEY);
                        startActivity(newIntent2);
                        return false;
                    }
                    case R.id.nav_setting: {

                        // Request code 3 is only logged on return.
                        startActivityForResult(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MainSettingActivity.class), 3);
                        return false;
                    }
                    default:
                        return false;
                }
                return false;
            }
        });

        // Passing null turns off icon tinting, so the menu icons keep their own colors.
        navigationView.setItemIconTintList(null);


        drawerLayout = findViewById(R.id.drawer_layout);
        if (null != drawerLayout) {
            // Refreshes the options menu each time the drawer opens or closes.
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    super.onDrawerClosed(drawerView);

                    MainActivity.this.invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                }
            });
        }
    }



    /**
     * Picks the express-map button icon by search state and language. For example, Korean while
     * searching gives ico_56_speed, and another language while not searching gives
     * ico_56_normal_en.
     */
    public final void updateButtonIcon(boolean isSearching) {

        boolean korean = LocaleUtil.isKorean(this);
        int iconRes;
        if (isSearching) {
            iconRes = korean ? R.mipmap.ico_56_speed : R.mipmap.ico_56_speed_en;
        } else {
            iconRes = korean ? R.mipmap.ico_56_normal : R.mipmap.ico_56_normal_en;
        }


        expressChangeButton.setBackgroundResource(iconRes);


    }

    /**
     * Shown when no train could be found for a report. The shared dialog and loading view are
     * closed first, so only this fragment dialog remains on screen. Action 1 dials the number
     * given in the code. Action 2 treats the value as a typed train number and runs it through
     * handleState as a synthetic beacon row.
     */
    public final void showReportDialog(String message) {

        if (null != alertDialog) {
            alertDialog.dismiss();
        }

        if (null != progressHelper) {
            progressHelper.dismissLoading();
        }

        setBottomButtonVisible(false);
        BeaconNotAlertDialog dialog = new BeaconNotAlertDialog();
        dialog.setMessage(message);
        dialog.setListener(new BeaconNotAlertDialog.BeaconAlertListener() {
            @Override
            public void onAction(int type, String value) {
                Logger.debug(logTag, "불편신고 수동 : " + type + " ,d" + value);

                if (type == 1) {
                    calculator.dial(getApplicationContext(), "1500-0000");
                } else if (type == 2) {

                    LinkedHashMap<String, String> beaconData = new LinkedHashMap<>();
                    String trainC_idx = "0";
                    // train_c_idx is one digit of the typed number: the fourth character for six
                    // digits, the second for four digits, and "0" otherwise. For example, "123456"
                    // gives "4" and "1234" gives "2".
                    if (value.length() == 6) {
                        trainC_idx = value.substring(3, 4);
                    } else if (value.length() == 4) {
                        trainC_idx = value.substring(1, 2);
                    }


                    // The row copies the shape of a beacon lookup result, with blank beacon fields
                    // and a fixed battery of "50", the same value loadNodeInfo writes.
                    beaconData.put("line", "");
                    beaconData.put("train_c", value);
                    beaconData.put("train_p", "0000");
                    beaconData.put("train_c_idx", trainC_idx);
                    beaconData.put("train_c_cnt", "0");

                    beaconData.put("mac", "");
                    beaconData.put("major", "");
                    beaconData.put("minor", "");
                    beaconData.put("battery", "50");

                    // The manual-entry flag is switched on before this entry is handled.
                    isSearching = true;

                    handleState(beaconData);
                }

            }
        });

        // The fragment manager shows the dialog, so it can outlive a configuration change, unlike
        // the shared alertDialog.
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }


    /**
     * Maps a panel's slide offset to its dim view. At 0.7 or below the view shows with alpha equal
     * to the offset; at 0.1 or below it is hidden; above 0.7 it keeps its last state. Example: 0.5
     * gives a visible view at alpha 0.5, 0.05 runs both branches and ends hidden, and 0.9 changes
     * nothing.
     */
    public final void applyPanelAlpha(View v, float value) {
        if (value <= 0.7f) {
            v.setVisibility(View.VISIBLE);
            v.setAlpha(value);
        }
        if (value <= 0.1f) {
            v.setVisibility(View.GONE);
            v.setAlpha(0f);
        }
    }


    public final void startCallCenter() {

        // The call center screen is started with the base context through the shared intent
        // factory.
        Intent intent = IntentFactory.getInstance().createClearTaskIntent(getBaseContext(), CallCenterActivity.class);
        startActivity(intent);
    }


    /**
     * bottomButton is null until initLayout finds it, so earlier calls do nothing.
     */
    public final void setBottomButtonVisible(boolean isVisible) {
        if (bottomButton != null) {
            bottomButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the screen in order: insets, helpers, text-to-speech, BLE callbacks, view lookups,
     * panel listeners, the map and bottom menu fragments, region data, notices, favorite sync and
     * the update check. Later steps depend on earlier ones; for example, switchContentLayout needs
     * infoBar and altContentLayout found first. The loading message shown near the start is
     * dismissed near the end.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Pads the drawer, the main panel and the navigation view by the system insets.
        ViewCompat.setOnApplyWindowInsetsListener(drawer, new OnApplyWindowInsetsListener() {
            // System bars and the IME are combined, so the same padding also leaves room for the
            // keyboard. Returning CONSUMED stops these insets from reaching child views.
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                SlidingUpPanelLayout area = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
                area.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                NavigationView navView = (NavigationView) v.findViewById(R.id.nav_view);
                navView.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                return WindowInsetsCompat.CONSUMED;
            }
        });
        // From API 35 the status bar gets the light appearance, which draws dark icons on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }
        instance = this;

        // logger must be set before setDrawer and every catch block that logs through it.
        logger = LogManager.getInstance(this);

        calculator = new ActivityHelper(this);

        AlarmUtil.queryArriveAlarm(this);

        // A leftover routeMap.zip in the subway directory is deleted on each start.
        File delFile = new File(SubwayStorage.getSubwayDir(this).getPath() + "/routeMap.zip");
        if (delFile.exists()) {
            delFile.delete();
        }

        stationInfo = new StationInfo();

        alarmReceiver = new ArriveAlarmReceiver();
        locationTracker = new LocationTracker(this);
        // The activity is this tracker's listener, so its onLocation and onError receive the GPS
        // results that startGps requests.
        locationTracker.setListener(this);
        progressHelper = new ProgressHelper(this);
        // The loading message stays up until progressHelper.dismissLoading near the end of this
        // method.
        progressHelper.showMessage("준비중..");

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Logger.debug(this.logTag, Build.MODEL + " , width :: " + width + " :: " + height);

        this.textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                lastState = status;
                if (status == TextToSpeech.SUCCESS) {
                    // A missing or unsupported Korean voice only shows a toast; speaking is still
                    // attempted later.
                    int result = textToSpeech.setLanguage(Locale.KOREAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.common_language_supply), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.common_language_tts), Toast.LENGTH_SHORT).show();
                }
                // lastState holds the raw init status. TextToSpeech.ERROR is -1, so Korean is set
                // again for every status except a plain failure.
                if (lastState != -1) {
                    textToSpeech.setLanguage(Locale.KOREAN);
                }
            }
        });
        this.container = (FrameLayout) findViewById(R.id.container);
        this.dragView = (FrameLayout) findViewById(R.id.drag_view);
        this.locationDragView = (FrameLayout) findViewById(R.id.drag_location_view);
        // A found beacon is handled on the main looper. The scan stops, a major-3 beacon is looked
        // up in the local database, and a found row goes to handleState with the beacon's battery.
        // If nothing is found, the six complaint menus show the report dialog, and other actions
        // fall back to startGps.
        this.bleScanner = new BleScanner(getApplicationContext(), new BleScanListener() {
            @Override
            public void onBleScanResult(BleScanResult result) {
                // Beacon results are dropped entirely unless a beacon scan is running; nothing is
                // queued for later.
                if (!isLocationReady) {
                    // Checked before the post, so a scan stopped in between cannot queue a result.
                    return;
                }
                // The handling shows dialogs and changes views, so it is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "[비콘] beacon scan --> " + result.toString() + " , " + currentAction + " , " + NetworkErrorMessageUtil.testTrainCode);
                        // The manual-search flag is cleared because a beacon answer replaces any
                        // typed train number.
                        isSearching = false;
                        stopBeaconScan();

                        // Only major 3 is looked up in the local beacon data. With no testTrainCode
                        // set, the lookup uses this beacon's major and minor; once a code is set,
                        // it uses that code and ignores the scanned minor.
                        if (result.getMajor() == 3) {
                            // Both branches set the same activity reference; they differ only in
                            // the lookup used.
                            MainActivity activity;
                            LinkedList list;
                            if (NetworkErrorMessageUtil.testTrainCode.equals("")) {
                                activity = MainActivity.this;
                                list = dbHelper.getBeaconByMajorMinor(result.getMajor(), result.getMinor());
                            } else {
                                activity = MainActivity.this;
                                list = dbHelper.getBeaconByTrainCode(NetworkErrorMessageUtil.testTrainCode);
                            }
                            // The lookup result is kept in arriveList; a null result falls through
                            // to the complaint check or to GPS.
                            arriveList = list;
                            Logger.debug(logTag, "[비콘] db " + arriveList);

                            if (arriveList != null) {
                                setBottomButtonVisible(false);
                                // Only the first stored row is used; the battery reported by the
                                // beacon replaces the stored value, as a string.
                                LinkedHashMap item = (LinkedHashMap) arriveList.get(0);
                                item.put("battery", String.valueOf(result.getBattery()));
                                handleState(item);
                                // arriveList is cleared once the row has been handed on.
                                arriveList = null;
                                return;
                            }
                            // For the complaint menus, a failed lookup shows a status message and
                            // collapses the complaint panel instead of starting GPS. Any other
                            // action falls through to startGps.
                            if (currentAction.equals("COMPLAIN_EMERGENCY")
                                    || currentAction.equals("COMPLAIN_BROAD_CAST")
                                    || currentAction.equals("COMPLAIN_ENVIR")
                                    || currentAction.equals("COMPLAIN_FACILITY")
                                    || currentAction.equals("COMPLAIN_ORDER")
                                    || currentAction.equals("COMPLAIN_TEMPLE")) {
                                // The complaint panel is collapsed along with the message, since
                                // no train was found to report on.
                                showReportDialog("apdb 에 정보 없음");
                                MainActivity.this.complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                return;
                            }
                        } else {
                            Logger.warn(logTag, "비콘 정보 없는 비콘.................>>>>>>>>>>>>>>>>>>>>>>>." + result.getMajor());
                            // For a beacon with a major other than 3, the complaint menus only
                            // show a status message. All other actions still start GPS.
                            if (currentAction.equals("COMPLAIN_EMERGENCY")
                                    || currentAction.equals("COMPLAIN_BROAD_CAST")
                                    || currentAction.equals("COMPLAIN_ENVIR")
                                    || currentAction.equals("COMPLAIN_FACILITY")
                                    || currentAction.equals("COMPLAIN_ORDER")
                                    || currentAction.equals("COMPLAIN_TEMPLE")) {
                                showReportDialog("메트로 비콘 일 수 있음.");
                                return;
                            }
                        }
                        startGps();
                    }
                });
            }

            // Reached when a scan reports an error code or finds no beacon. The scan is stopped
            // first in every case, which also dismisses the loading message.
            @Override
            public void onBleNotScanResult(int errorCode, final String message) {
                LinkedHashMap item;
                Logger.debug(logTag, "onBleNotScanResult -> " + currentAction + " , " + errorCode + " , " + message);
                stopBeaconScan();
                // A non-zero error code always ends in an alert, whatever the current action is.
                // Code 0 is handled per action, and an action not listed here does nothing beyond
                // stopping the scan.
                if (errorCode != 0) {
                    alertDialog.showMessage(MainActivity.this.getString(R.string.dialog_alert_title), message, 2);
                } else if (currentAction.equals("COMPLAIN_EMERGENCY")
                        || currentAction.equals("COMPLAIN_BROAD_CAST")
                        || currentAction.equals("COMPLAIN_ENVIR")
                        || currentAction.equals("COMPLAIN_FACILITY")
                        || currentAction.equals("COMPLAIN_ORDER")
                        || currentAction.equals("COMPLAIN_TEMPLE")) {
                    // The fallback that looks up the stored testTrainCode runs only when the phone
                    // number contains "+1555". Otherwise the complaint menus just report that no
                    // beacon signal was found.
                    if (!calculator.getPhoneNumber().contains("+1555")) {
                        showReportDialog("비콘 신호 없음");
                        return;
                    }
                    // The stored testTrainCode is looked up like a typed train number; with no
                    // row, the report dialog shows "1555".
                    item = loadNodeInfo(NetworkErrorMessageUtil.testTrainCode);
                    if (item == null) {
                        showReportDialog("1555");
                        return;
                    }
                    setBottomButtonVisible(false);
                    handleState(item);
                } else if (currentAction.equals("MY_LOCATION")) {
                    // For MY_LOCATION a phone without that number goes straight to GPS. With it,
                    // the stored code is tried first, and GPS is still the fallback when no row is
                    // found.
                    if (!calculator.getPhoneNumber().contains("+1555")) {
                        startGps();
                        return;
                    }
                    setBottomButtonVisible(false);
                    item = loadNodeInfo(NetworkErrorMessageUtil.testTrainCode);
                    if (item == null) {
                        startGps();
                        return;
                    }
                    handleState(item);
                } else if (currentAction.equals("INFO_BRODCAST")) {
                    // The announcement feature has no GPS fallback; it ends with an alert.
                    setBottomButtonVisible(false);
                    MainActivity activity = MainActivity.this;
                    showAlert(activity, "탑승 정보를 찾을 수 없습니다.");
                }
            }

            @Override
            public void onBleScanBatchResult(BleScanResult bleScanResult) {
            }
        });
        this.favoriteButton = (ImageButton) findViewById(R.id.btn_main_favorite);
        this.favoriteButton.setOnClickListener(this);
        this.sideMenuButton = (Button) findViewById(R.id.btn_side_menu);
        this.sideMenuButton.setOnClickListener(this);
        this.menuFrame = (FrameLayout) findViewById(R.id.fl_menu_frame);
        this.menuFrame.setOnClickListener(this);
        this.arriveAlarmInfoButton = (Button) findViewById(R.id.btn_arrive_alarm_info);
        this.arriveAlarmInfoButton.setOnClickListener(this);
        this.arriveAlarmLabel = (TextView) findViewById(R.id.btn_find_header_start);
        this.endStationView = (TextView) findViewById(R.id.btn_find_header_end);
        this.bottomLayout2 = (RelativeLayout) findViewById(R.id.rl_find_header);
        this.switchFindButton = (ImageButton) findViewById(R.id.btn_switch_find);
        this.switchFindButton.setOnClickListener(this);
        this.bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_complain_menu_layout);
        this.btnComplainCall = (Button) findViewById(R.id.btn_call_center);
        this.btnComplainCall.setOnClickListener(this);
        this.btnComplainMy = (Button) findViewById(R.id.btn_my_complain);
        this.btnComplainMy.setOnClickListener(this);
        this.btnEmergencyMain = (Button) findViewById(R.id.btn_emergency_main);
        this.btnEmergencyMain.setOnClickListener(this);
        this.btnEmergencyTitle = (Button) findViewById(R.id.btn_emergency_main_title);
        this.btnEmergencyTitle.setOnClickListener(this);
        this.btnTemple = (Button) findViewById(R.id.btn_temple);
        this.btnTemple.setOnClickListener(this);
        this.btnOrder = (Button) findViewById(R.id.btn_order);
        this.btnOrder.setOnClickListener(this);
        this.noticeAlarmText = (TextView) findViewById(R.id.tv_notice_alarm);
        // Selected so that the notice text scrolls as a marquee.
        this.noticeAlarmText.setSelected(true);
        this.noticeBackground = (LinearLayout) findViewById(R.id.ll_notice_bg);
        this.findResultDragView = (FrameLayout) findViewById(R.id.drag_find_result_view);
        this.locationFabButton = (Button) findViewById(R.id.btn_fab_location);
        this.locationFabButton.setOnClickListener(this);
        // The location button icon follows the language, as the express button icon does in
        // updateButtonIcon.
        this.locationFabButton.setBackgroundResource(LocaleUtil.isKorean(this) ? R.mipmap.ico_56_myplace : R.mipmap.ico_56_myplace_en);
        this.bottomButton = (Button) findViewById(R.id.bg_location_search);
        this.searchHeadLayout = (RelativeLayout) findViewById(R.id.rl_search_head);
        searchHeadLayout.setOnClickListener(this);
        infoBar = (RelativeLayout) findViewById(R.id.rl_main_title);
        altContentLayout = (RelativeLayout) findViewById(R.id.rl_detail_title);
        areaLayout = (LinearLayout) findViewById(R.id.rl_area);
        areaLayout.setOnClickListener(this);
        dimView = findViewById(R.id.v_dim);
        // Needs infoBar and altContentLayout, which are found just above.
        switchContentLayout(false);
        this.trainDimView = (ImageView) findViewById(R.id.ll_train_dim);
        this.trainDimView.setOnClickListener(this);
        this.mainPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        this.panelBus = (SlidingUpPanelLayout) findViewById(R.id.sl_real_train_layout);
        this.realTrainDragView = (FrameLayout) findViewById(R.id.drag_real_view);
        this.subwayPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_find_result_layout);
        this.areaPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_location_layout);
        this.handicapDimView = (ImageView) findViewById(R.id.ll_handi_dim);
        this.handicapDimView.setOnClickListener(this);
        this.handiPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_handicap_menu);
        this.handicapDragView = (FrameLayout) findViewById(R.id.drag_handi_view);

        this.complainDimView = (ImageView) findViewById(R.id.ll_complain_dim);
        this.complainDimView.setOnClickListener(this);
        // Panel Complain
        this.complainPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_complain_menu);
        this.complainContainer = (FrameLayout) findViewById(R.id.drag_complain_view);

        this.facilityDimView = (ImageView) findViewById(R.id.ll_facility_dim);
        this.facilityDimView.setOnClickListener(this);
        this.facilityPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_facility_menu);
        this.facilityContainer = (FrameLayout) findViewById(R.id.drag_facility_view);

        this.iconView = (ImageView) findViewById(R.id.ll_location_near_dim);
        this.iconView.setOnClickListener(this);
        this.locationNearPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_location_near);
        this.locationNearDragView = (FrameLayout) findViewById(R.id.drag_location_near_view);
        Button btnSearchHead = (Button) findViewById(R.id.btn_search_head);
        btnSearchHead.setOnClickListener(this);
        this.complainDiffView = (ImageView) findViewById(R.id.bg_compalin_diff);
        this.complainDiffView.setOnClickListener(this);
        // Handler 생성
        this.handler = new Handler();
        // Repositories are created before setDrawer and loadInitialData, which use
        // historyDatabase, and before any BLE result can reach dbHelper.
        this.dbHelper = new SubwayRepository(this);
        this.historyDatabase = new HistoryDatabase(this);
        this.transitAgencies = new TransitAgencies();
        this.arriveList = new LinkedList<>();
        setDrawer();

        // A height of 0 hides the collapsed strip, so a collapsed panel takes no screen space.
        this.areaPanel.setPanelHeight(0);
        this.areaPanel.setShadowHeight(0);
        this.mainPanel.setPanelHeight(0);
        this.mainPanel.setShadowHeight(0);
        // Above an offset of 0.31 the detail title fades in with alpha equal to the offset.
        // COLLAPSED and ANCHORED bring back the main title and, with accessibility on, fall
        // through to show the map's accessibility controls. EXPANDED shows the detail title and
        // hides those controls. Other states do nothing.
        this.mainPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset > 0.31f) {
                    altContentLayout.setVisibility(View.VISIBLE);
                    altContentLayout.setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                new StringBuilder().append("[역상세] onPanelStateChanged bottom ").append(newState).append(" , ");
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    switchContentLayout(false);
                    altContentLayout.setVisibility(View.INVISIBLE);
                    // Collapsing hides the map's station info and stops the detail fragment's
                    // refresh.
                    mapController.setInfoVisible(false);
                    AppConfig.routeType = MenuType.SUBWAY;
                    if (routeController != null) {
                        routeController.stopRefresh();
                    }
                    mapController.setAccessibilityImportant(true);
                    setSideMenuAccessible(true);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // Without accessibility the method returns before the map's accessibility
                    // controls are shown.
                    if (!LocaleHelper.isAccessibilityEnabled(MainActivity.this)) {
                        return;
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    altContentLayout.setVisibility(View.INVISIBLE);
                    switchContentLayout(false);
                    mapController.setAccessibilityImportant(true);
                    setSideMenuAccessible(false);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // While anchored, the express button stays reachable but the location button
                    // is hidden from accessibility.
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (!LocaleHelper.isAccessibilityEnabled(MainActivity.this)) {
                        return;
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    MainActivity activity = MainActivity.this;
                    // Expanding sets the toolbar title to the station-detail text.
                    activity.setToolbarTitle(activity.getString(R.string.base_title_station_detail));
                    switchContentLayout(true);
                    mapController.setAccessibilityImportant(false);
                    setSideMenuAccessible(false);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (LocaleHelper.isAccessibilityEnabled(MainActivity.this)) {
                        mapController.accessControl.setVisibility(View.GONE);
                        mapController.accInfoContainer.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    return;
                }
                // Reached only from COLLAPSED or ANCHORED with accessibility on.
                mapController.accessControl.setVisibility(View.VISIBLE);
                mapController.accInfoContainer.setVisibility(View.VISIBLE);
            }
        });
        subwayPanel.setPanelHeight(0);
        subwayPanel.setShadowHeight(0);
        subwayPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Same title fade as mainPanel, with a threshold of 0.32.
                if (slideOffset > 0.32f) {
                    altContentLayout.setVisibility(View.VISIBLE);
                    altContentLayout.setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Collapsing the find-result panel ends the route view. It resets the last
                // notified alarm id to -1, clears the swapped-direction flag and makes the
                // buttons, bottom menu and top bar accessible again.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // The route is cleared before the header and buttons are reset, so a collapsed
                    // result panel leaves no route on the map.
                    resetState();
                    collapseSearchPanel();
                    altContentLayout.setVisibility(View.INVISIBLE);
                    MainActivity.this.subwayPanel.setShadowHeight(0);
                    ArriveAlarmService.lastNotifyId = -1;
                    alarmActive = false;
                    setFabAccessible(true);
                    setMenuItemsAccessible(true);
                    setSideMenuAccessible(true);
                    return;
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    // ANCHORED and EXPANDED fall through to hide the express and location buttons
                    // and to take the three groups out of accessibility. DRAGGING only sets the
                    // shadow.
                    altContentLayout.setVisibility(View.INVISIBLE);
                    MainActivity.this.subwayPanel.setShadowHeight(8);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    MainActivity.this.subwayPanel.setShadowHeight(0);
                } else {
                    if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        MainActivity.this.subwayPanel.setShadowHeight(8);
                    }
                    return;
                }
                expressChangeButton.setVisibility(View.GONE);
                MainActivity.this.locationFabButton.setVisibility(View.GONE);
                setFabAccessible(false);
                setMenuItemsAccessible(false);
                setSideMenuAccessible(false);
            }
        });
        new StringBuilder().append("[메인] 노선 타입>>>>>>>>>>>>>>>>>: ").append(AppConfig.routeType).append(" , map: ").append(SubwayWebView.currentMap);
        // The result listener and sliding panel are set before showFragment, so they are in
        // place before the fragment is shown.
        this.mapController = new SubwayFragment();
        this.mapController.setMainActionListener(this);
        this.mapController.setSlidingPanel(this.mainPanel);
        this.mapController.setSubwayMode(0);
        this.mapController.resultListener = this.mapListener;
        showFragment(this.container, this.mapController);
        this.bottomMenu = new BottomMenuFragment();
        this.bottomMenu.setMenuListener(this.bottomMenuListener);
        // The bottom menu gets its listener before it is shown, as the map fragment does.
        showFragment((ViewGroup) findViewById(R.id.fl_bottom_menu), this.bottomMenu);
        this.expressChangeButton = (Button) findViewById(R.id.btn_express_change);
        this.expressChangeButton.setOnClickListener(this);
        Logger.warn(this.logTag, "접근성 사용 ==========================" + LocaleHelper.isAccessibilityEnabled(this));

        // initSearchPanel needs mainPanel and dragView, both found above.
        initSearchPanel();
        // Index 0 shows the bottom menu and location button with the speed icon and collapses
        // anchored panels.
        updateBottomMenu(0);
        // Loads the stations of area "CA" once per process, with map mode 0, and registers the
        // Bluetooth and alarm receivers.
        applyRegion("CA", 0);
        String noticeCheck = PrefsHelper.getString2(this, "NOTICE_TODAY_OPEN");
        JSONArray notices = AppConfig.notices;
        // The notice strip ends hidden in every branch. Notices only decide whether the daily
        // popup can open: with none it does not. Each notice needs a content field; a missing one
        // ends the loop in the catch.
        if (notices == null || notices.length() <= 0) {
            this.noticeBackground.setVisibility(View.GONE);
        } else {
            String tempMsg = "";
            int i = 0;
            try {
                while (i < AppConfig.notices.length()) {
                    JSONObject notice = (JSONObject) AppConfig.notices.get(i);
                    i++;
                    tempMsg = tempMsg + i + ". " + notice.getString("content") + "     ";
                }
                this.noticeBackground.setVisibility(View.GONE);
            } catch (JSONException e) {
                Logger.warn(this.logTag, "error 872 : Exception");
                logger.logWithTag("appCreate", "error 872 : Exception : " + e);
                this.noticeBackground.setVisibility(View.GONE);
            }
            // The notice popup opens unless it was already opened today.
            if (noticeCheck == null) {
                startActivity(new Intent(this, NoticePopupActivity.class));
            } else {
                // The stored value is compared with the current time formatted as yyyy-MM-dd; the
                // popup opens when they differ.
                if (!noticeCheck.equals(TrainNameFormatter.formatDate("yyyy-MM-dd", "" + System.currentTimeMillis()))) {
                    startActivity(new Intent(this, NoticePopupActivity.class));
                }
            }
        }

        // Favorite sync is posted 10 ms later through handler rather than run here.
        loadInitialData();
        historyDatabase.migrateLegacyHistory();
        PrefsHelper.putData(getApplicationContext(), "DATA_DOWNLOAD", Boolean.TRUE);
        if (AppConfig.debugMode) {
            this.arriveAlarmInfoButton.setVisibility(View.VISIBLE);
        }
        // The loading message from the start of this method is dismissed before the update check
        // starts.
        progressHelper.dismissLoading();
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        // The success listener calls onAppUpdateInfo; onAppResume later adds
        // onAppUpdateInfoRefresh to this same task.
        this.appUpdateInfoTask.addOnSuccessListener(info -> onAppUpdateInfo((AppUpdateInfo) info));
        // The phone-setting jump flag starts false on each creation.
        PrefsHelper.putData(this, "SAVE_PHONE_SETTING_JUMP", Boolean.FALSE);
    }

    /**
     * Switches between the main title bar and the alternate detail title; after a call exactly one
     * of the two is visible.
     */
    public final void switchContentLayout(boolean showAlternate) {
        if(showAlternate) {
            infoBar.setVisibility(View.INVISIBLE);
            altContentLayout.setVisibility(View.VISIBLE);
        } else {
            infoBar.setVisibility(View.VISIBLE);
            altContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets static state shared through AppConfig, NetworkErrorMessageUtil and
     * ArriveAlarmService, so the next activity starts from default values. Text-to-speech is shut
     * down, the BLE scanner is released and both receivers are unregistered.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; here that is only logged.
     */
    @Override
    public void onAppDestroy() {
        AppConfig.updated = false;
        NetworkErrorMessageUtil.testTrainCode = "";
        ArriveAlarmService.lastNotifyId = -1;
        lastPanel = null;

        if(textToSpeech !=null) {
            // Stopping before shutdown ends any announcement still playing; the field is then
            // cleared.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        routeController = null;

        bleScanner.release();
        currentLocation = null;

         try {
            unregisterReceiver(alarmBroadcastReceiver);
        } catch (IllegalArgumentException e) {
             Logger.error(logTag, "error 1327 :" + e.toString());
            logger.logWithTag("appDestory", "error 1327 : " +e.toString());
        }

        try {
            unregisterLocalReceiver();
        } catch (IllegalArgumentException e) {
             Logger.error(logTag, "error 1333 :" + e.toString());
            logger.logWithTag("appDestory", "error 1333 : " +e.toString());
        }
    }

    /**
     * Entry point for location features once currentAction is set. With
     * NetworkErrorMessageUtil.hasError set, the train number is asked for by hand instead of
     * scanning. Otherwise permissions and Bluetooth are checked before the scan.
     */
    public final void refreshScanStatus() {
        resetSubwayMode();
        Logger.info(logTag, "[메인] 스캔 상태값 :: " + currentAction);
        if(NetworkErrorMessageUtil.hasError) {
            showTrainNumberDialog();
        } else {
            checkPermissionsAndScan();
        }
    }

    /**
     * Recreates alertDialog, which onStop sets to null, and the loading helper if needed. It also
     * clears the push counter and the launcher badge, deselects bottom item 4 and rechecks for an
     * app update.
     */
    @Override
    public void onAppResume() {
        PrefsHelper.putData(MainActivity.this, "PUSH_ADMIN_COUNT", 0);

        if(alertDialog == null) alertDialog = new CustomDialog(this);
        if(progressHelper == null) progressHelper = new ProgressHelper(this);

        bottomMenu.deselectItem(4);

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count_package_name", "com.renbevan.safetykeeper");
        badgeIntent.putExtra("badge_count_class_name", "com.renbevan.safetykeeper.LaunchScreenActivity");
        badgeIntent.putExtra("badge_count", 0);
        // The badge broadcast carries a count of 0 for this package and its launch screen class.
        sendBroadcast(badgeIntent);

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onAppUpdateInfoRefresh(appUpdateInfo));
    }

    /**
     * 권한 및 블루투스 확인 후 스캔 진행
     */
    public void checkPermissionsAndScan() {
        // Any button of the explanation dialog starts the runtime request with code 1000, unlike
        // checkLocationPermission, which reacts only to 10001. onRequestPermissionsResult receives
        // the result and calls checkBluetooth when the permission is granted.
        final String[] permissions = PermissionLists.getLocationPermissions();

        if(!PermissionLists.hasPermissions(this, permissions)) {
            alertDialog.showConfirmDialog(getString(R.string.main_location_search), getString(R.string.main_bt_search_msg), "");
            alertDialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int type, int code, Object data) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1000);
                }
            });
        } else {
            checkBluetooth();
        }
    }

    /**
     * Handles numeric events from the fragments and from this activity. 20, 60 and 70 collapse the
     * detail panel; 30 stops location lookups; 90 and 190 anchor panels; 100, 110 and 220 collapse
     * anchored panels; 120 and 310 open detail screens; 130 shows a route; 140 closes the route
     * result; 150 and 170 start location features; 160 searches a station; 200 sets the detail
     * anchor; 999 closes open panels; 1900 and 2000 report route-search state. Unknown codes are
     * ignored.
     */
    @Override
    public void onMainAction(int eventType, Object result, Object data) {
        switch (eventType) {
            case 20: {
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            case 30: {
                Logger.info(logTag, "[메인] 드래그 : scan::: " + isLocationReady + " , gps::: " + gpsActive);

                // Each lookup is stopped only when its flag shows it is running.
                if(isLocationReady) {
                    stopBeaconScan();
                }
                if(gpsActive) stopGps();

                setBottomButtonVisible(false);

                break;
            }
            case 60: {
                collapseMainPanel();

                AppConfig.routeType = MenuType.SUBWAY;
                break;
            }
            case 70: {
                closeAll();
                break;
            }
            case 90: {
                AppConfig.routeType = MenuType.SUBWAY;
                new StringBuilder().append("onMainSendAction: >>>> 상세보기: ").append(mainPanel.getPanelState());
                // An anchored detail panel is first expanded, but anchorPanel sets it back to
                // ANCHORED 50 ms later, so event 90 ends as a re-anchor with the other panels
                // collapsed. selectedStation must be set for that step.
                if(mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                anchorPanel(mainPanel);
                break;
            }
            case 100: {
                collapsePanels();
                updateButtonIcon(true);
                break;
            }
            case 110:
            case 220: {
                collapsePanels();
                break;
            }
            case 120: {
                ArrayList arrBuild = (ArrayList) result;
                // A null list is only logged; otherwise the first entry's text becomes the station
                // name for the bus screen.
                if(arrBuild == null) {
                    Logger.error(logTag, "역정보 없음");
                    return;
                }

                Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this, BusActivity.class);
                intent.putExtra("stationName",  arrBuild.get(0).toString());
                startActivity(intent);

                AppConfig.routeType = MenuType.SUBWAY;
                Logger.info(logTag, "주변버스 클릭 후 노선클릭 : " + AppConfig.routeType);
                break;
            }
            case 130: {
                // result carries the route JSON and data the RouteInfo; both are stored before
                // showPathResult reads them.
                routeJson = (JSONObject) result;
                routeInfo = (RouteInfo) data;

                showPathResult();
                break;
            }
            case 140: {
                collapseSearchPanel();
                updateBottomMenu(SubwayWebView.TAB_FIND);
                break;
            }
            case 150: {
                closeAll();
                // Same as showMyLocation: closes the detail panel, then starts the MY_LOCATION
                // scan.
                setSelectedMessage("MY_LOCATION");
                break;
            }
            // The service button: the station announcement of the train the beacon is in.
            case 170: {
                closeAll();
                setSelectedMessage("INFO_BRODCAST");
                break;
            }
            case 160: {
                StationLineData station = (StationLineData) result;
                // The station is passed straight to loadStationMap, which skips a null station.
                loadStationMap(station);
                break;
            }
            case 190: {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 150 ms the route result is anchored only if it is collapsed or
                        // hidden, so a panel already opened keeps its state. For subwayPanel,
                        // anchorPanel ends in EXPANDED.
                        if(subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                            anchorPanel(subwayPanel);
                        }
                    }
                }, 150);

                Logger.info(logTag, "FrameContext.findDlg : " + progressHelper);
                if(progressHelper != null) progressHelper.dismissLoading();
                break;
            }
            case 200: {
                mainPanel.getPanelState();
                SlidingUpPanelLayout.PanelState expandedState = SlidingUpPanelLayout.PanelState.EXPANDED;
                // Example: a station with congestion data gets 0.385 and others 0.31. When
                // onStationClick anchors from COLLAPSED, anchorPanel sets the anchor again 50 ms
                // later, to 0.31 or 0.32.
                mainPanel.setAnchorPoint(((Boolean) result) ? expandedOffset : bottomRatio);
                break;
            }
            case 210: {
                subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            }
            case 310: {
                HashMap bulidInfo = (HashMap) result;
                // The map carries the station under "stationLineData" and the building list under
                // "build".
                StationLineData station = (StationLineData) bulidInfo.get("stationLineData");
                ArrayList arrBuild = (ArrayList) bulidInfo.get("build");

                Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this, EasyBuildDetailActivity.class);
                intent.putExtra("arrBuild", arrBuild);
                intent.putExtra("stationName",  station.getStationName());
                startActivity(intent);
                break;
            }
            case 320: {
                // The station JSON is only stored here; no other step in this method reads it.
                stationJson = (JSONObject) data;
                Logger.info(logTag, "[도착알람] ROUTE_ARRIVE_ALARM :: " + AppConfig.debugMode);
                break;
            }
            case 999: {
                // Both the detail panel and the route result are closed when expanded or anchored;
                // the route result closes through event 140.
                if(mainPanel != null && (mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    collapseMainPanel();
                }
                if(subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    onMainAction(140, null, null);
                }
                break;
            }
            case 1900: {
                if(progressHelper != null) progressHelper.dismissLoading();
                // Before the message, the loading view is dismissed; afterwards, the bottom menu
                // returns to the find tab.
                alertDialog.showMessage(getString(R.string.dialog_alert_title), "경로 정보가 없습니다.", 1);
                updateBottomMenu(SubwayWebView.TAB_FIND);
                break;
            }
            case 2000: {
                // true shows the route-search loading message, and dismissing that message resets
                // the map's navigation; false dismisses it.
                if((Boolean) result) {
                    progressHelper.showMessage("이동 경로탐색중 입니다.");
                    progressHelper.setListener(new ProgressHelper.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mapController.resetNavigation();
                        }
                    });
                } else {
                    progressHelper.dismissLoading();
                }
                break;
            }
        }
    }

    public final void startGps() {
        gpsActive = true;

        // Fixes are requested at a 100 ms interval. onLocation handles them only while gpsActive
        // is true, and code 1 stops tracking after the first handled fix.
        locationTracker.startTracking(100L);
    }

    public final void showMyLocation() {
        // Used by the location button and by a LOCATION map reload; it closes the detail panel and
        // starts a MY_LOCATION scan.
        closeAll();
        setSelectedMessage("MY_LOCATION");
    }

    @Override
    public void onLocation(int code, Location location) {
        Logger.debug(logTag, "[gps] " + " "+ gpsActive);

        if(!gpsActive) return;

        switch (code) {
            case -1: {
                showToast(this, "현재 위치를 찾을 수 없습니다.[22]");
                break;
            }
            case 0: {
                Logger.info(logTag, "GPS OK :: " + location.getLatitude() + " , " + location.getLongitude());
                break;
            }
            case 1: {
                try {
                    Logger.info(logTag, "[근처역]GPS OK_UPDATE :: " + location.getLatitude() + " , " + location.getLongitude() + " >>>> " + gpsActive);

                    currentLocation = location;
                    if(gpsActive) {
                        // nearStations is replaced before getNearbyStations appends line indexes
                        // to it, so the two lists stay index-aligned for the adapter.
                        nearStations = new ArrayList<>();
                        ArrayList arrNearStn = getNearbyStations(location);
                        if (arrNearStn.size() > 0) {
                            for (int i = 0; i < arrNearStn.size(); i++) {
                                StationLineData stnData = (StationLineData) arrNearStn.get(i);
                                Logger.debug(logTag, "근처arrNearStn :" + stnData.getStationName() + " , " + stnData.getStationIndex());
                            }

                            openNearStation(arrNearStn);
                        } else {
                            showToast(this, "주변역을 찾을 수 없음.");
                        }
                    }

                    // Tracking stops after one handled fix even when no station was near, and
                    // stopGps also dismisses any loading view.
                    stopGps();
                    setBottomButtonVisible(false);
                } catch (NullPointerException e) {
                    Logger.error(logTag, "error 4817" + "========================\n" + e);
                    logger.logWithTag("onGpsReceive2", "error 4817" +" : " + e.toString());
                } catch (IndexOutOfBoundsException e) {
                    Logger.error(logTag, "error 4819" + "========================\n" + e);
                    logger.logWithTag("onGpsReceive2", "error 4819" +" : " + e.toString());
                }

                break;
            }
        }
    }

    /**
     * Opens the area panel with a MyLocationFragment for the given train row. The panel is not
     * anchored here; the fragment anchors it by reporting load error type 1, and a loaded train
     * moves the map to that station.
     */
    public final void addMyLocation(final HashMap locInfo) {
                try {
                    // Stopping the scan and GPS first keeps a late result from reopening this
                    // flow.
                    refreshScreen();

                    areaPanel.setVisibility(View.VISIBLE);
                    areaPanel.removePanelSlideListener(areaSlideListener);
                    areaPanel.addPanelSlideListener(areaSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                        @Override
                        public void onPanelSlide(View view, float v) {
                            // The area panel's title fades in only above an offset of 0.43.
                            if(v > 0.43f) {
                                altContentLayout.setVisibility(View.VISIBLE);
                                altContentLayout.setAlpha(v);
                            }
                        }

                        @Override
                        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState oldState, SlidingUpPanelLayout.PanelState newState) {
                            if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                                areaPanel.setShadowHeight(0);
                                switchContentLayout(false);
                                areaPanel.setShadowHeight(0);
                                // infoView is assigned further down; this listener runs only on
                                // later state changes, by which time it is set.
                                infoView.stopUpdates();
                                mapController.setInfoVisible(false);
                                altContentLayout.setVisibility(View.INVISIBLE);
                                setSideMenuAccessible(true);
                                setMenuItemsAccessible(true);
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            } else if(newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                altContentLayout.setVisibility(View.INVISIBLE);
                                switchContentLayout(false);
                                areaPanel.setShadowHeight(8);
                                setSideMenuAccessible(false);
                                setMenuItemsAccessible(false);
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            } else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                // Expanding sets the toolbar title to the my-location text and
                                // shows the detail title.
                                setToolbarTitle(getString(R.string.base_title_my_location));

                                switchContentLayout(true);
                                areaPanel.setShadowHeight(0);
                                setSideMenuAccessible(false);
                                setMenuItemsAccessible(false);
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            } else if(newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                                areaPanel.setShadowHeight(8);
                            }
                        }
                    });

                    // A new fragment is made on every call and gets its panel, action listener and
                    // the train row before showFragment.
                    infoView = new MyLocationFragment();
                    infoView.setSlidingPanel(areaPanel);
                    infoView.setMainActionListener(MainActivity.this);

                    infoView.setLocationInfo(locInfo);
                    infoView.setLocationListener(new MyLocationFragment.LocationListener() {
                        @Override
                        public void onTrainLoaded(StationLineData station) {
                            AppConfig.loaded = true;
                            // Moves the map to the loaded station through a script built from its
                            // node; the loaded flag is set first.
                            mapController.webView.loadUrl(MapWebInterface.buildMoveStationScript(station.getNode()));
                        }

                        @Override
                        public void onLoadError(int errorType, String message) {
                            // Type 0 shows an alert with the message tagged "-L", and type 1
                            // anchors the area panel. Other types are ignored.
                            switch (errorType) {
                                case 0: {
                                    showAlert(MainActivity.this, "["+message+"]-L");
                                    Logger.error(logTag, "["+message+"]-L");
                                    break;
                                }
                                case 1: {
                                    anchorPanel(areaPanel);
                                    break;
                                }
                            }
                        }
                    });
                    showFragment(locationDragView, infoView);

                } catch (NullPointerException e) {
                    Logger.error(logTag, "error 2037 :" + e.toString());
                    logger.logWithTag("addMyLocation", "error 2037 : " +e.toString());
                }
    }

    /**
     * Marks the scan as running and starts a BLE scan with the arguments 3000 and 0. For
     * MY_LOCATION the search button shows while the scan runs.
     */
    public final void startScanTimer() {
        isLocationReady = true;

        bleScanner.startScan(3000, 0);

        if(currentAction.equals("MY_LOCATION")) bottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the real-time train panel. Unlike the menu panels, touch stays enabled, and
     * anchorPanel opens it EXPANDED at toAnchorPoint(0.85f). The line grid is shown 100 ms after
     * the fragment is handed to showFragment.
     */
    public final void addRealTrain() {
        try {
            panelBus.setVisibility(View.VISIBLE);
            panelBus.removePanelSlideListener(busSlideListener);
            panelBus.addPanelSlideListener(busSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                    // Here the title fades at every offset, with no threshold.
                    altContentLayout.setVisibility(View.VISIBLE);
                    altContentLayout.setAlpha(v);
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState from, SlidingUpPanelLayout.PanelState to) {
                    Logger.debug(logTag, "[슬라이딩] 실시간열차:: " + from + " >>> " + to);
                    if(to == SlidingUpPanelLayout.PanelState.COLLAPSED || to == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        // Closing stops the fragment's updates and deselects bottom item 0.
                        if(realTrainFragment != null) realTrainFragment.stopUpdates();
                        panelBus.setVisibility(View.GONE);
                        panelBus.setShadowHeight(0);
                        bottomMenu.deselectItem(0);
                        tracking = false;
                        switchContentLayout(false);
                        altContentLayout.setVisibility(View.INVISIBLE);
                        isBusy = false;
                        setMenuItemsAccessible(true);
                    }  else if(to == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        panelBus.setShadowHeight(8);
                        // tracking is true only after an EXPANDED state, so resources are released
                        // only when the panel comes down from expanded to anchored.
                        if(tracking) realTrainFragment.releaseResources();
                        tracking = false;
                        switchContentLayout(false);
                        isBusy = false;
                        setMenuItemsAccessible(false);
                        LocaleHelper.focusForAccessibility(realTrainFragment.titleText);
                    } else if(to == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        panelBus.setShadowHeight(8);
                        realTrainFragment.onPanelCollapsed();
                        // Expanding shows the detail title with the real-time text and marks the
                        // panel as tracking.
                        tracking = true;
                        switchContentLayout(true);
                        setToolbarTitle(getString(R.string.base_title_realtime_train));
                        isBusy = false;
                        setMenuItemsAccessible(false);
                    } else if(to == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        isBusy = true;
                    }
                }
            });

            realTrainFragment = new RealTimeTrainFragment2();
            realTrainFragment.setSlidingPanel(panelBus);
            realTrainFragment.setMainActionListener(this);

            showFragment(realTrainDragView, realTrainFragment);

            // The grid call runs 100 ms later, after this method has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    realTrainFragment.showLineGrid();
                }
            }, 100);

            anchorPanel(panelBus);
        } catch (NullPointerException e) {
            Log.e(logTag, "error 2116 " + e);
            logger.logWithTag("addRealTrain", "error 2116 : " +e.toString());
        }
    }

    public final void stopGps() {
        Logger.info(logTag,"[메인] gps stop::: " + gpsActive);
        // The flag is cleared first, so a fix already in flight is ignored by onLocation.
        gpsActive = false;

        if (locationTracker != null) locationTracker.stopUpdates();
        if(progressHelper != null) progressHelper.dismissLoading();
    }

    /**
     * Opens a station by node name in the current area. A pending favorite line index is applied,
     * the detail panel is anchored if it was collapsed, previous and next station data are filled
     * and the detail fragment is refreshed. An unknown name resets the map route and shows a
     * toast.
     */
    public final void onStationClick(final String keyword) {
        TrainActionUtil.reset(this);
        Logger.info(logTag, "[역클릭] " + keyword + " , " + DisplayStrings.defaultAreaCode);

        // Mode 1 looks the station up by its node name; the result decides everything below.
        selectedStation = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, keyword);

        if(selectedStation == null) {
            mapController.resetRoute();
            ToastHelper.show(this, "[ 역정보 없음 ]");
            return;
        }

        // Any non-zero lineIndex from the last favorite result overrides the station index; only
        // handleActivityResult writes the field.
        if(lineIndex != 0) {
            selectedStation.setStationIndex(lineIndex);
        }

        currentRouteId = selectedStation.getStationName();
        if(selectedStation != null) {
            // In area "CA" an open route result is closed first.
            if(DisplayStrings.defaultAreaCode.equals("CA")) {
                collapseSearchPanel();
            }

            // Anchors only when the panel is COLLAPSED; an anchored or expanded panel keeps its
            // state.
            if(mainPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                anchorPanel(mainPanel);
            }
            // Previous and next station data are filled before the fragment is told about the
            // change.
            StationUtil.setStationPreNextData(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), selectedStation);
            if(routeController != null) {
                routeController.scrollToTop();
                routeController.onStationChanged(selectedStation);
                // Event 200 sets the detail anchor from the station's congestion flag.
                onMainAction(200, selectedStation.isCongestionSupported(), null);
            }
        }
    }

    public final void stopBeaconScan() {
        Logger.debug(logTag, "[메인] scan stop::: " + isLocationReady);
        // The flag is cleared before the scanner stops, so results arriving meanwhile are dropped.
        isLocationReady = false;
        BleScanner scanner = bleScanner;
        if (scanner != null) {
            scanner.stopScan();
        }
        ProgressHelper helper = progressHelper;
        if (helper != null) {
            helper.dismissLoading();
        }
    }

    /**
     * Both codes are ignored; every error shows the same not-found message.
     */
    @Override
    public void onError(int ev, int message) {
        // The alert is moved onto the UI thread, whatever thread reports the location error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(MainActivity.this, "현재 위치를 찾을 수 없습니다.");
            }
        });
    }

    /**
     * Registered after the update flow returns RESULT_OK. In Play Core install status terms, 11
     * (DOWNLOADED) completes the update; 4 (INSTALLED) and 5 (FAILED) show an alert and unregister
     * the listener; 2 (DOWNLOADING) and other statuses are ignored.
     */
    public final void registerInstallStateListener() {
        this.appUpdateManager.registerListener(new com.google.android.play.core.install.InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                onInstallState(state);
            }

            public void onInstallState(InstallState state) {
                Logger.info(logTag, "InstallStateUpdatedListener: state: " + state.installStatus());
                if (state.installStatus() != 2) {
                    if (state.installStatus() == 11) {
                        if (appUpdateManager != null) {
                            appUpdateManager.completeUpdate();
                        }
                    } else {
                        if (state.installStatus() == 4) {
                            showAlert(MainActivity.this, "설치완료");
                            if (appUpdateManager == null) {
                                return;
                            }
                        } else {
                            if (state.installStatus() != 5) {
                                return;
                            }
                            showAlert(MainActivity.this, "설치실패");
                            if (appUpdateManager == null) {
                                return;
                            }
                        }
                        // Reached only after the installed or failed alert, and only when
                        // appUpdateManager is set.
                        appUpdateManager.unregisterListener(this);
                    }
                }
            }
        });
    }

    /**
     * Sets the area code and map mode shared through static fields, loads that area's stations
     * once, then registers the Bluetooth state receiver and the alarm receiver. It runs at
     * startup, on each area pick and after each plain map switch.
     */
    public final void applyRegion(String areaCode, int mapMode) {
        DisplayStrings.defaultAreaCode = areaCode;
        SubwayWebView.mapMode = mapMode;
        if (DisplayStrings.defaultAreaCode.equals("CA")) {
            // Each area's line list is held in a static field and queried only while that field is
            // null, so it is loaded once per process. Any code other than the five listed loads
            // into allAreaStations with a null area.
            if (stationList == null) {
                StationLineData subwayStnData = new StationLineData();
                stationList = subwayStnData.queryLines(this, "CA");
            }
        } else if (DisplayStrings.defaultAreaCode.equals("BS")) {
            if (listBs == null) {
                StationLineData subwayStnData = new StationLineData();
                listBs = subwayStnData.queryLines(this, "BS");
            }
        } else if (DisplayStrings.defaultAreaCode.equals("DG")) {
            if (listDg == null) {
                StationLineData subwayStnData = new StationLineData();
                listDg = subwayStnData.queryLines(this, "DG");
            }
        } else if (DisplayStrings.defaultAreaCode.equals("GJ")) {
            if (listGj == null) {
                StationLineData subwayStnData = new StationLineData();
                listGj = subwayStnData.queryLines(this, "GJ");
            }
        } else if (DisplayStrings.defaultAreaCode.equals("DJ")) {
            if (listDj == null) {
                StationLineData subwayStnData = new StationLineData();
                listDj = subwayStnData.queryLines(this, "DJ");
            }
        } else if (allAreaStations == null) {
            StationLineData subwayStnData = new StationLineData();
            allAreaStations = subwayStnData.queryLines(this, null);
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Both registrations run on every call, including when the area's stations were already
        // loaded.
        registerReceiver(this.alarmBroadcastReceiver, filter);
        registerActionReceiver();
    }

    /**
     * Checks that Bluetooth LE is present, that BLUETOOTH_CONNECT is granted on API 31 and later,
     * and that the adapter is on. A disabled adapter opens the system enable request with code
     * 5000, whose RESULT_OK continues with checkLocationSettings; an enabled one continues at
     * once. No LE feature or no adapter ends in one alert with the matching message.
     */
    public final void checkBluetooth() {
        String errorMessage;
        int errorMessageId = R.string.main_ble_not_surport;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                // 이 디바이스는 블루투스를 지원하지 않음.
                errorMessageId = R.string.main_bt_not_surport;
            } else {
                // 블루투스 권한 체크 (Android 12 이상)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Without BLUETOOTH_CONNECT the enable request is not started; an alert shows
                    // and the method returns.
                    if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Logger.error(logTag,
                                "ERROR: BLUETOOTH_CONNECT 권한 없이 REQUEST_ENABLE 시도 방지.");
                        errorMessageId = R.string.main_bt_not_permitted;
                        errorMessage = getString(errorMessageId);
                        showAlert(MainActivity.this, errorMessage);
                        return;
                    }
                }

                if (!btAdapter.isEnabled()) {
                    // 블루투스가 꺼져있으면 사용자에게 블루투스 활성화를 권유
                    startActivityForResult(IntentFactory.getInstance().createBluetoothEnableIntent(), 5000);
                } else {
                    // 블루투스가 켜져있으면 스캔 시작
                    Logger.info(logTag, "Bluetooth 활성화 확인. 비콘 스캔 로직 시작.");
                    // With Bluetooth on, location settings are checked next; the scan starts from
                    // there.
                    checkLocationSettings();
                }
                // 마지막의 에러 메시지를 표시하지 않도록 종료
                return;
            }
        }

        // 에러 메시지 처리
        errorMessage = getString(errorMessageId);
        showAlert(MainActivity.this, errorMessage);
    }

    /**
     * Asks for a train number by hand when hasError is set. The text is uppercased and looked up
     * as a train code, and a stored row runs through handleState with currentAction unchanged.
     */
    public final void showTrainNumberDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("차량번호를 입력하세요.");
        final EditText input = new EditText(this);
        // The input accepts numbers only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                final String fCode = input.getText().toString().toUpperCase();
                LinkedHashMap locationRow = loadNodeInfo(fCode);
                // With no stored row for the entered number an error alert is shown; the dialog is
                // closed in either case.
                if (locationRow == null) {
                    showAlert(MainActivity.this, "db열차정보 없음");
                } else {
                    handleState(locationRow);
                }
                arg0.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Index 0 shows the speed icon and 1 the normal icon; both show the bottom menu and the
     * location button. Any other index only collapses anchored panels. changeSubway passes
     * SubwayWebView.mapMode here, so the icon follows the map mode.
     */
    public final void updateBottomMenu(int index) {
        if (index == 0) {
            findViewById(R.id.fl_bottom_menu).setVisibility(View.VISIBLE);
            locationFabButton.setVisibility(View.VISIBLE);
            updateButtonIcon(true);
        } else if (index == 1) {
            findViewById(R.id.fl_bottom_menu).setVisibility(View.VISIBLE);
            updateButtonIcon(false);
            locationFabButton.setVisibility(View.VISIBLE);
        }
        collapsePanels();
    }

    public final void showTrainCheckMessage() {
        showAlert(this, getString(R.string.train_check_msg));
        // The manual-search flag is cleared once the train-check message has been shown.
        this.isSearching = false;
    }

    /**
     * Makes one panel the open one. Every other panel collapses at once, and 50 ms later the
     * target gets its anchor point and state. A null argument collapses all eight. areaPanel
     * anchors at 0.58 unless already expanded; mainPanel uses bottomRatio or minPanelRatio by
     * congestion support, with touch off outside area "CA"; panelBus (0.85) and subwayPanel (0.34)
     * end EXPANDED; facility and nearby use 0.48, handicap 0.34 and complaint 0.52.
     */
    public final void anchorPanel(final SlidingUpPanelLayout panel) {
        final SlidingUpPanelLayout[] panels = {
                mainPanel, panelBus, handiPanel, complainPanel, facilityPanel, areaPanel, locationNearPanel, subwayPanel
        };
        if (panel == null) {
            for (SlidingUpPanelLayout p : panels) {
                p.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            return;
        }
        // Recorded before the other panels collapse, and only for a non-null panel.
        anchoredPanel = panel;
        Logger.info(logTag, " [메인] anchor :: " + panel);
        for (SlidingUpPanelLayout p : panels) {
            if (p != panel) {
                p.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
        // Each call posts its own runnable bound to its own panel, so two quick calls both run
        // their anchoring in order.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (panel == areaPanel) {
                    if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        return;
                    }
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.58f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == mainPanel) {
                    if (DisplayStrings.defaultAreaCode.equals("CA") == false) {
                        panel.setTouchEnabled(false);
                    }
                    float ratio = bottomRatio;
                    // selectedStation must be set whenever mainPanel is anchored, because its
                    // congestion flag picks the anchor.
                    if (selectedStation.isCongestionSupported() == false) {
                        ratio = minPanelRatio;
                    }
                    panel.setAnchorPoint(ratio);
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == panelBus) {
                    // The bus panel opens fully expanded.
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.85f));
                    // The bus panel's anchor is set even though the panel is put in EXPANDED.
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else if (panel == facilityPanel) {
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.48f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == handiPanel) {
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.34f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == complainPanel) {
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.52f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == locationNearPanel) {
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.48f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else if (panel == subwayPanel) {
                    panel.setAnchorPoint(calculator.toAnchorPoint(0.34f));
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        }, 50);
    }

    /**
     * Speaks at pitch 1.0 and rate 0.9. Queue mode 0 is TextToSpeech.QUEUE_FLUSH, which drops
     * anything still being spoken. The utterance id is the activity's hash code, the same on every
     * call.
     */
    public final void speak(String speechText) {
        String utteranceId = "" + hashCode();
        this.textToSpeech.setPitch(1.0f);
        this.textToSpeech.setSpeechRate(0.9f);
        this.textToSpeech.speak(speechText, 0, null, utteranceId);
    }

    /**
     * 노선도 전환
     **/
    public final void changeSubway(String code, int mode, final String action) {
        // Reloads the map in the given mode. When the page finishes, the follow-up named by action
        // runs: FIND_PATH shows the route result, SEARCH replays the stored activity result,
        // LOCATION opens my location, and plain SUBWAY_CHANGE reapplies the region. Any other
        // action clears the map's subway data.
        progressHelper.showMessage("변경중..");
        mapController.webView.loadMap(MainActivity.this, code, mode, new SubwayWebView.PageListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only a plain map switch hides the web view while loading; after loading, every
                // action makes it visible again.
                if (action.equals("SUBWAY_CHANGE")) {
                    mapController.webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(logTag, "[노선도] 로드완료 :: >>>> " + action);
                if (action.equals("SUBWAY_CHANGE_FIND_PATH")) {
                    showPathResult();
                } else if (action.equals("SUBWAY_CHANGE_SEARCH")) {
                    // Replays the result stored by onActivityResult for requests 20000 and 30000.
                    handleActivityResult(selectedIndex, launchIntent);
                } else if (action.equals("SUBWAY_CHANGE_LOCATION")) {
                    showMyLocation();
                } else if (action.equals("SUBWAY_CHANGE")) {
                    // mode is the captured method argument, so the region is reapplied with the
                    // mode just loaded.
                    applyRegion(DisplayStrings.defaultAreaCode, mode);
                } else {
                    if (mapController != null) {
                        mapController.clearSubwayData();
                    }
                }
                mapController.webView.setVisibility(View.VISIBLE);
                /* 컨트롤러 정보 복원 */
                updateBottomMenu(SubwayWebView.mapMode);

                progressHelper.dismissLoading();
                Logger.error(logTag, "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MAIN " + url);
            }
        });
        // The fragment's mode is updated right after loading starts, before the page finishes.
        mapController.setSubwayMode(mode);
        // Anchored panels close while the new map loads.
        collapsePanels();
    }

    public final void speakText(String text) {
        speak(text);
    }

    /**
     * currentAction must be set before refreshScanStatus, because every later step of the scan
     * branches on it.
     */
    public final void setSelectedMessage(String action) {
        this.currentAction = action;
        refreshScanStatus();
    }

    public final void unregisterLocalReceiver() {
        try {
            // LocalBroadcastManager removes the receiver from every filter it was registered with.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.alarmReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(logTag, "error 1375 :" + e.toString());
            logger.logWithTag("unregisterLocalReceiver", "error 1375 : " + e);
        }
    }

    public final void resetSubwayMode() {
        AppConfig.routeType = MenuType.SUBWAY;
    }

    /**
     * After 10 ms, restores server favorites into the local history. This happens only when a
     * phone number other than "00000000000" or "" is stored, server favorites exist and the local
     * table has no favorite rows, so existing local favorites are not duplicated.
     */
    public final void loadInitialData() {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                String fPhone = PrefsHelper.getString2(MainActivity.this.getApplicationContext(), "USER_PHONE_NUM");
                if (fPhone != null && !fPhone.equals("00000000000") && !fPhone.equals("")) {
                    if (AppConfig.favorites == null) {
                        return;
                    }
                    Hashtable<String, String> findBy = new Hashtable<>();
                    findBy.put("save_type", "favorite");
                    // A count of zero local favorite rows is what allows the copy.
                    LinkedList localFavorites = historyDatabase.queryRows("HISTORY_MST2", findBy, null);
                    if (localFavorites.size() == 0) {
                        for (int k = 0; k < AppConfig.favorites.length(); k++) {
                            try {
                                JSONObject row = (JSONObject) AppConfig.favorites.get(k);
                                Logger.debug(logTag, "[백업 북마크동기화] 서버북마크 :: " + row);
                                String stationNm = row.getString("stationNm");
                                String isPush = row.getString("isPush");
                                String lineNumCd = row.getString("lineNumCd");
                                String stationCd = row.getString("stationCd");
                                // Each favorite is matched by station code in the current area;
                                // label and line index come from the matched station, and the
                                // start and end fields stay empty.
                                StationLineData station = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stationCd);
                                StationHistoryVo favorite = new StationHistoryVo();
                                favorite.label = station.getNode();
                                favorite.stnCd = stationCd;
                                favorite.stnName = stationNm;
                                favorite.startStnCd = "";
                                favorite.startStnName = "";
                                favorite.endStnCd = "";
                                favorite.endStnName = "";
                                favorite.lineName = lineNumCd;
                                favorite.lineIdx = station.getStationIndex();
                                favorite.favoriteYn = "Y";
                                favorite.saveType = "favorite";
                                favorite.isPush = isPush;
                                favorite.area = DisplayStrings.defaultAreaCode;
                                historyDatabase.saveHistory(favorite);
                            } catch (JSONException e) {
                                Logger.error(logTag, "json parse err2 : " + e.toString());
                                logger.logWithTag("favoriteSync", "json parse err2 : " + e.toString());
                            }
                        }
                    }
                }
            }
        }, 10l);
    }

    /**
     * Fetches train details for a report. A valid trainVO fills train_c, train_p, line and express
     * into the row, changing the given map in place, and the report screen opens with
     * currentAction as its state and the row as its extra. Each failure shows the train-check
     * message when the train was typed in, and the report dialog with the reason otherwise.
     */
    public final void requestTrainInfo(final LinkedHashMap config) {
        HttpRequest request = new HttpRequest(this);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("trainC", (String) config.get("train_c"));
        params.put("battery", (String) config.get("battery"));
        Logger.debug(logTag, "3020  : " + params);
        request.request("3020", params, true);
        request.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onFailure(HttpResponse ev) {
                // For a manually entered train a failure only shows the train-check message;
                // otherwise the error text is shown in the report dialog.
                if (isSearching) {
                    showTrainCheckMessage();
                } else {
                    showReportDialog("onNetErr " + ev.toString());
                }
            }

            @Override
            public void onError(HttpResponse ev) {
                Logger.error(logTag, "열차정보 에러 onHttpPostErr");
                if (isSearching) {
                    showTrainCheckMessage();
                } else {
                    showReportDialog("onHttpPostErr " + ev.toString());
                }
            }

            @Override
            public boolean onResponse(String cd, HttpResponse ev) {
                try {
                    boolean isValid = (boolean) ev.getJson().get("isValid");
                    Logger.debug(logTag, isValid + "  API receive 3020 불편신고 :: " + ev.getJson());
                    if (!ev.getJson().isNull("trainVO")) {
                        if (isValid) {
                            JSONObject trainVO = (JSONObject) ev.getJson().get("trainVO");
                            // Missing or null fields become "" before they overwrite the row's
                            // values.
                            String trainC = (String) (trainVO.isNull("trainC") ? "" : trainVO.get("trainC"));
                            String trainP = (String) (trainVO.isNull("trainP") ? "" : trainVO.get("trainP"));
                            String line = (String) (trainVO.isNull("line") ? "" : trainVO.get("line"));
                            String express = (String) (trainVO.isNull("express") ? "" : trainVO.get("express"));

                            config.put("train_c", trainC);
                            config.put("train_p", trainP);
                            config.put("line", line);
                            config.put("express", express);

                            // currentAction is read when the reply arrives, not when the request
                            // was sent.
                            Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this.getBaseContext(), ComplainReportActivity.class);
                            intent.putExtra("state", currentAction);
                            intent.putExtra("locationRow", config);
                            MainActivity.this.startActivity(intent);

                        } else {
                            if (!isSearching) {
                                showReportDialog("isValid false");
                            } else {
                                showTrainCheckMessage();
                            }
                        }
                    } else {
                        if (!isSearching) {
                            showReportDialog("is not trainVo");
                        } else {
                            showTrainCheckMessage();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the error text with code 4 and is logged.
                    showAlert(MainActivity.this, MainActivity.this.getString(R.string.error_code, Integer.valueOf(4)));
                    logger.logWithTag("findComplain", "onData code : " + 4 + " : " + e.toString());
                }
                // The shared dialog is dismissed after every response, whether the report screen
                // opened or not.
                alertDialog.dismiss();
                return false;
            }
        });
    }

    public MainActivity() {
        super(R.layout.activity_main);
    }

    /**
     * routeInfo, routeJson, mapController, historyDatabase and the views must be set before this call.
     */
    public final void showPathResult() {
        Logger.debug(logTag, "findPathResult - mSubwayRoutingDataVo : " + routeJson);
        Logger.debug(logTag, "findPathResult - mSubwayRouteVo : " + routeInfo);
        // The route header is shown before the names are filled, and the detail panel collapses
        // before the result panel opens.
        bottomLayout2.setVisibility(View.VISIBLE);
        String str_start = "";
        String str_end = "";

        // Korean shows the stations' own names; other languages use getStationNameLanguage.
        if (LocaleUtil.isKorean(this)) {
            str_start = routeInfo.getStartStation().getStationName();
        } else {
            str_start = routeInfo.getStartStation().getStationNameLanguage();
        }

        if (LocaleUtil.isKorean(this)) {
            str_end = routeInfo.getEndStation().getStationName();
        } else {
            str_end = routeInfo.getEndStation().getStationNameLanguage();
        }

        Logger.info(logTag, "findPathResult - start : " + str_start + ", end : " + str_end);
        // While reversed, the labels swap so the header follows the search direction: the start
        // label shows the end station and the end label shows the start station.
        if (alarmActive) {
            arriveAlarmLabel.setText(str_end);
            endStationView.setText(str_start);
        } else {
            arriveAlarmLabel.setText(str_start);
            endStationView.setText(str_end);
        }
        // Screen readers hear each header label with its role word before the name.
        arriveAlarmLabel.setContentDescription("출발역 " + arriveAlarmLabel.getText());
        endStationView.setContentDescription("도착역 " + endStationView.getText());

        collapseMainPanel();

        try {
            // History is saved only when IS_SAVE_HISTORY is exactly "Y" and the reply has
            // sRouteVO; the station fields stay empty and the start and end codes are stored with
            // their names.
            if (PrefsHelper.getString2(this, "IS_SAVE_HISTORY").equals("Y")) {

                if (!routeJson.isNull("sRouteVO")) {
                    busJson = routeJson.getJSONObject("sRouteVO");

                    StationHistoryVo stationInfoVo = new StationHistoryVo();
                    stationInfoVo.label = "";
                    stationInfoVo.stnCd = "";
                    stationInfoVo.stnName = "";
                    stationInfoVo.lineName = "";

                    stationInfoVo.area = DisplayStrings.defaultAreaCode;
                    stationInfoVo.saveType = "path";
                    stationInfoVo.isPush = "N";

                    stationInfoVo.startStnCd = busJson.getString("startStationCode");
                    stationInfoVo.startStnName = StationLineData.getNameByStationCode(this, stationInfoVo.startStnCd);
                    stationInfoVo.endStnCd = busJson.getString("endStationCode");
                    stationInfoVo.endStnName = StationLineData.getNameByStationCode(this, stationInfoVo.endStnCd);
                    stationInfoVo.favoriteYn = "N";


                    historyDatabase.saveHistory(stationInfoVo);
                }
            }

            // 경로조회 결과
            subwayPanel.setVisibility(View.VISIBLE);
            // With accessibility on, the panel opens EXPANDED right away.
            if (LocaleHelper.isAccessibilityEnabled(this)) {
                subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }

            // A new result fragment is made each time and given the map web view, the route JSON,
            // its panel and the map fragment as route listener.
            locationRepository = new FindResultFragment();
            locationRepository.setMainActionListener(this);
            locationRepository.setWebView(mapController.webView);
            locationRepository.setPathInfo(routeJson);
            locationRepository.setSlidingPanel(subwayPanel);
            locationRepository.setRouteListener(mapController);
            showFragment(findResultDragView, locationRepository);
            // Set once the result is on screen; resetState, onPause and onAppDestroy clear it.
            AppConfig.updated = true;
        } catch (JSONException e) {
            Logger.error(logTag, "error 3162==============================================\n " + e.toString());
            logger.logWithTag("findPathResult", "error 3162 : " + e.toString());
        }
    }

    /**
     * Looks up a train code in the beacon table and returns its first row with battery set to
     * "50", or null when no rows come back. The change is made to the row object held in the query
     * result list.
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
            // The area's lines are queried fresh on each call instead of using the static lists.
            final ArrayList stationList = new StationLineData().queryLines(this, DisplayStrings.defaultAreaCode);

            for (int j = 0; j < stationList.size(); j++) {
                StationLineData station = ((StationLineData) stationList.get(j));

                for (int i = 0; i < station.copyStationLine().length; i++) {

                    // With a single coordinate pair, the coordinate index is 0 on every pass, so each line
                    // of the station is measured against that one point. A match then adds the
                    // station once per line, not once per station.
                    int gpsIndex = i;
                    if (station.getGpsX().length == 1) {
                        gpsIndex = 0;
                    }

                    double tempX = Double.parseDouble(station.getGpsX()[gpsIndex]);
                    double tempY = Double.parseDouble(station.getGpsY()[gpsIndex]);

                    // gpsX is passed where the fix's latitude goes and gpsY where its longitude
                    // goes.
                    float distance = locationTracker.distanceBetween(location.getLatitude(), location.getLongitude(), tempX, tempY);
                    // Stations within 1000 of the location, as measured by distanceBetween, are
                    // kept. Every match overwrites distance and station index on the same
                    // StationLineData object, so a station added twice carries the values of its last
                    // match. nearStations is only appended to here, never cleared.
                    if (distance <= 1000) {
                        station.distance = distance;
                        station.setStationIndex(i);

                        newList.add(station);
                        // Each match appends its line index next to its station, so nearStations
                        // and the returned list keep the same order.
                        nearStations.add(i);

                        Logger.info(logTag, "[근처역]GPS OK station:: " + station.copyStationLine()[i] + "," + station.getStationName() + " , " + distance + " , " + station.getStationIndex());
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
     * Counts the SUBWAY_DATA2 rows whose node matches; callers pass the count to loadStationPage.
     * A node with two rows gives 2.
     */
    public final int countSubwayNodes(String opLineCode) {
        final Hashtable tempTable = new Hashtable();
        tempTable.put("node", opLineCode);
        return dbHelper.queryTable("SUBWAY_DATA2", tempTable, null).size();
    }

    public final void startExternalActivity(String category, String url) {
        try {
            // 1순위 : 외부 브라우저/앱으로 URL 열기
            startActivity(IntentFactory.getInstance().createViewUrlIntent(url));
        } catch (ActivityNotFoundException | SecurityException e1) {
            // 2순위 : 내부 웹뷰로 URL 열기
            Intent webIntent = IntentFactory.getInstance().createWebViewIntent(this, url);
            // The category reaches only the in-app web view fallback.
            webIntent.putExtra("category", category);
            startActivity(webIntent);
        }
    }

    /**
     * With basic location permission held, this opens the wheelchair list with kind as its state.
     * Otherwise a confirm dialog hands kind to LocationSearchListener.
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

    /**
     * Handled in two passes: first by request code, then, when data is present, by result code
     * alone. Request 5000 returns after the first pass. Requests 20000 and 30000 store the result
     * and replay it at once, or after switching the map back to mode 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(logTag, "onActivityResult : " + requestCode + " :: " + resultCode + " :: " + data);

        switch (requestCode) {
            case 7001:
                if (data != null) {
                    // An anchored handicap panel is closed before the route from the wheelchair
                    // list is searched.
                    if (handiPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        handiPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }

                    String startCode = data.getStringExtra("startStnCd");
                    String endCode = data.getStringExtra("endStnCd");
                    mapController.searchRouteByCodes(startCode, endCode);
                }
                break;
            case 10000:
                checkLocationPermission();
                break;
            case 3:
                Logger.verbose(logTag, "onActivityResult : SETTING_REQUEST");
                break;
            case 5000:
                // RESULT_OK continues to the location settings check; any other result shows a
                // toast.
                if (resultCode == Activity.RESULT_OK) {
                    checkLocationSettings();
                } else {
                    showToast(this, "블루투스가 켜져 있어야 해당 기능을 사용할 수 있습니다.");
                }
                return;
            case 366:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.info(logTag, "확인: " + resultCode);
                    registerInstallStateListener();
                }
                break;
            case 900:
                // Returning from the area screen sets the area code back to "CA" without reloading
                // its data.
                DisplayStrings.defaultAreaCode = "CA";
                break;
            case 911:
                if (locationRepository != null) {
                    locationRepository.setMainActionListener(this);
                }
                break;
            case 20000:
            case 30000:
                if (data == null) {
                    return;
                }

                // resultCode serves as the request code handleActivityResult branches on (3333,
                // 2222, 4444), so those screens return that value as their result.
                selectedIndex = resultCode;
                launchIntent = data;
                int mapType = mapController.getSubwayModeValue();

                Logger.debug(logTag, "[노선도] 맵타입 :: " + mapType);

                // A mode-1 map is switched to mode 0 first; the SEARCH action then replays the
                // stored result when the page finishes.
                if (mapType == 1) {
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE_SEARCH");
                } else {
                    handleActivityResult(selectedIndex, launchIntent);
                }
                break;
        }

        if (data == null) {
            return;
        }

        // The superclass sees only results that carry data.
        super.onActivityResult(requestCode, resultCode, data);

        String stationName;
        // This switch runs for every request that returned data, including those already handled
        // above.
        switch (resultCode) {
            case 0:
                AppConfig.routeType = MenuType.SUBWAY;
                data.getStringExtra("areaCd");
                break;
            case 1:
                AppConfig.routeType = MenuType.SUBWAY;
                break;
            case 2:
                AppConfig.routeType = MenuType.SUBWAY;
                stationName = data.getStringExtra("stationName");
                int i = 0;
                // Result 2 opens the bus screen for the first station in the "CA" list whose name
                // matches; with no match nothing opens.
                while (i < stationList.size()) {
                    StationLineData stationLineData = (StationLineData) stationList.get(i);

                    if (stationLineData == null) {
                        i++;
                        continue;
                    }

                    String currentSearchStationName = stationLineData.getStationName();
                    if (currentSearchStationName.equals(stationName)) {
                        //동일한 정류소명
                        Intent intent = IntentFactory.getInstance().createClearTaskIntent(this, BusActivity.class);
                        intent.putExtra("stationName", currentSearchStationName);
                        startActivity(intent);
                        return;
                    }
                    i++;
                }
                break;
            case 111:
                String startCd = data.getStringExtra("startCd");
                String passCd = data.getStringExtra("passCd");
                String arriveCd = data.getStringExtra("arriveCd");
                // Start, via and arrival codes are each looked up by code (mode 2) in the current
                // area.
                StationLineData stationFirst = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, startCd);
                StationLineData stationPass = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, passCd);
                StationLineData stationLast = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, arriveCd);
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.setStartCode(startCd);
                routeInfo.setStartStation(stationFirst);
                routeInfo.setViaCode(passCd);
                routeInfo.setViaStation(stationPass);
                routeInfo.setEndCode(arriveCd);
                routeInfo.setEndStation(stationLast);
                if (facilityButton != null) facilityButton.setFocusable(false);
                break;
        }
    }

    /**
     * Runs the back logic, then resets the route type.
     */
    @Override
    public void onAppBackKey(View v) {
        onBackPressed();
        AppConfig.routeType = MenuType.SUBWAY;
    }

    @Override
    public void onAppHomeKey(View v) {
        super.onAppHomeKey(v);
    }

    /**
     * Back closes one thing at a time in a fixed order: drawer, real-time panel, detail panel,
     * route result (expanded to anchored, anchored closed through event 140), then the handicap,
     * complaint, facility, area and nearby panels. A visible complaint bar resets the route type.
     * Only when nothing is open does the activity go back.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (panelBus != null && (panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                panelBus.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (mainPanel != null && (mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                collapseMainPanel();
            } else if (subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                onMainAction(140, null, null);
            } else if (panelBus != null && panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                panelBus.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (panelBus != null && panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                panelBus.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (handiPanel != null && handiPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                handiPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (handiPanel != null && handiPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                handiPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (handiPanel != null && handiPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                handiPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (complainPanel != null && complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (complainPanel != null && complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (complainPanel != null && complainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (facilityPanel != null && facilityPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                facilityPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (facilityPanel != null && facilityPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                facilityPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (facilityPanel != null && facilityPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                facilityPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (areaPanel != null && areaPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                areaPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (areaPanel != null && areaPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                areaPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (areaPanel != null && areaPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                areaPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (locationNearPanel != null && locationNearPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (locationNearPanel != null && locationNearPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (locationNearPanel != null && locationNearPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                resetSubwayMode();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {

        refreshScreen();

        if (ActivityUtils.getNetworkStatus(getApplicationContext()) == ActivityUtils.NOT_CONNECTED && view.getId() != R.id.btn_side_menu) {
            alertDialog.showMessage(getString(R.string.dialog_alert_title), NetworkErrorMessageUtil.getErrorMessage(getApplicationContext()), 1);
            return;
        }

        switch (view.getId()) {
            case R.id.btn_side_menu:
            case R.id.fl_menu_frame:
                // Opening the drawer also closes the detail panel and resets the route type.
                drawerLayout.openDrawer(GravityCompat.START);
                resetSubwayMode();
                closeAll();
                break;
            case R.id.rl_search_head:
            case R.id.btn_search_head:
                Intent stationIntent;
                // The detail panel stays open only when the route type is BUS.
                if (AppConfig.routeType != MenuType.BUS) {
                    closeAll();
                }

                // A shown route is cleared before a new search starts.
                if (routeJson != null) {
                    resetState();
                }

                Context context = getApplicationContext();
                stationIntent = IntentFactory.getInstance().createClearTaskIntent(context, StationSearchActivity.class);
                startActivityForResult(stationIntent, 20000);
                break;
            case R.id.btn_main_favorite:
                if (routeJson != null) {
                    resetState();
                }

                closeAll();
                Intent favoriteIntent = IntentFactory.getInstance().createClearTaskIntent(this, FavoriteListActivity.class);
                // Favorites come back as request 30000, handled like a search result.
                startActivityForResult(favoriteIntent, 30000);
                break;
            case R.id.btn_switch_find:
                // Each press flips the flag, so presses alternate between end→start and start→end
                // over the same via code.
                alarmActive = !alarmActive;
                // Example: with start A, via V and end B, the first press searches B, V, A and the
                // next press searches A, V, B again.
                if (alarmActive) {
                    mapController.searchRoute(routeInfo.getEndCode(), routeInfo.getViaCode(), routeInfo.getStartCode());
                } else {
                    mapController.searchRoute(routeInfo.getStartCode(), routeInfo.getViaCode(), routeInfo.getEndCode());
                }
                break;
            case R.id.btn_fab_location:
                int mode = mapController.getSubwayModeValue();
                SubwayWebView webView = mapController.webView;

                // A mode-1 map switches to mode 0 before my location opens; otherwise it opens at
                // once.
                if (mode == 1) { //급행역
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE_LOCATION");
                } else {
                    showMyLocation();
                }
                break;
            case R.id.btn_arrive_alarm_info:
                // The arrive-alarm button acts only in debug mode, where the confirm button
                // cancels the alarm.
                if (AppConfig.debugMode) {
                    alertDialog.showConfirmDialog(getString(R.string.dialog_alert_title), "이미 도착 알람이 실행 중 입니다. 등록된 도착역 알람을 해제 하시겠습니까?", "");
                    alertDialog.setListener(new CustomDialog.DialogCallback() {
                        @Override
                        public void onResult(DialogInterface dialogInterface, int buttonIndex, int viewId, Object eventObject) {

                            if (buttonIndex == 10001) {
                                MainActivity mainActivity = MainActivity.this;
                                showAlert(mainActivity, "역 도착알람이 종료되었습니다.");
                                AlarmUtil.cancelArriveAlarm(MainActivity.this);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_express_change:
                int mapMode = mapController.getSubwayModeValue();
                mapController.setFirstLoad(false);
                // Toggles the map between modes 0 and 1; any other mode does nothing, though
                // setFirstLoad(false) has already run.
                if (mapMode == 1) {
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE");
                } else if (mapMode == 0) {
                    changeSubway(DisplayStrings.defaultAreaCode, 1, "SUBWAY_CHANGE");
                }
                break;
            case R.id.ll_train_dim:
                // Clicking a dim view collapses its panel, which then runs that panel's COLLAPSED
                // branch.
                panelBus.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.ll_handi_dim:
                handiPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.ll_location_near_dim:
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.ll_complain_dim:
                complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.ll_facility_dim:
                facilityPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.bg_compalin_diff:
                resetSubwayMode();
                break;
            case R.id.rl_area:
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.showLinePicker(new CustomDialog.DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialogInterface, int buttonIndex, int viewId, Object eventObject) {
                        // A picked area collapses all eight panels, is applied with map mode 0 and
                        // opens the area screen with request 900, whose return sets the area back
                        // to "CA".
                        anchorPanel(null);
                        String areaCd = (String) eventObject;
                        applyRegion(areaCd, 0);
                        Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this.getApplicationContext(), SubwayAreaActivityKt.class);
                        intent.putExtra("areaCd", areaCd);
                        MainActivity.this.startActivityForResult(intent, 900);
                    }
                });
                break;
        }
    }

    @Override
    public void onPause() {
        Logger.info(logTag, "==================onPause");
        // AppConfig.updated is cleared each time the screen pauses.
        super.onPause();
        AppConfig.updated = false;
    }

    /**
     * Only request 1000, from checkPermissionsAndScan, is handled here; when granted, the flow
     * continues at checkBluetooth. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Logger.verbose(logTag, "권한 " + requestCode + " :: " + permissions + "::" + grantResults);

        switch (requestCode) {
            case 1000:
                if (PermissionLists.hasPermissions(this, PermissionLists.getLocationPermissions())) {
                    checkBluetooth();
                } else {
                    showToast(this, getString(R.string.main_bt_denied_permission));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onStop() {
        Logger.info(logTag, "==================onStop");
        super.onStop();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (progressHelper != null) {
            progressHelper.dismissLoading();
            alertDialog = null;
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
