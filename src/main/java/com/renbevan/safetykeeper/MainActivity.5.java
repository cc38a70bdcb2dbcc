package com.renbevan.safetykeeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.service.ArriveAlarmService;
import com.renbevan.safetykeeper.view.NoticePopupActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import base.BaseActivity;
import beacon.BeaconConfig;
import app.ble.BleScanResult;
import app.ble.BleScanner;
import app.dialog.AppConfig;
import common.LineConfig;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.dialog.StationInfo;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import listener.AppBackKeyListener;
import app.core.LocationTracker;
import app.handicap.BottomMenuFragment;
import app.handicap.HandicapMenuFragment;
import model.Station;
import app.model.TransitAgencies;
import scan.BleScanListener;
import app.station.train.SubwayFragment;
import app.sollaria.ActivityHelper;
import app.sollaria.AlarmUtil;
import app.sollaria.LocaleHelper;
import app.sollaria.LocaleUtil;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.SubwayStorage;
import app.sollaria.TrainNameFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen that hosts the subway map fragment, the bottom menu and the sliding panels. It also
 * receives beacon scan results, location updates and arrival alarm broadcasts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {
    public static ArrayList stationList;
    public ActivityHelper calculator;
    public AppUpdateManager appUpdateManager;
    public Task appUpdateInfoTask;
    public ImageButton favoriteButton;
    public ProgressHelper progressHelper;
    public SubwayRepository dbHelper;
    public HistoryDatabase historyDatabase;
    public Handler handler;
    public SlidingUpPanelLayout slidingLayout;
    public RelativeLayout complainMenuLayout;
    public Button btnComplainCall;
    public SlidingUpPanelLayout areaPanel;
    public Button btnComplainMy;
    public Button btnEmergencyMain;
    public Button btnEmergencyTitle;
    public SlidingUpPanelLayout findResultPanel;
    public Button btnTemple;
    public SlidingUpPanelLayout realTrainPanel;
    public Button btnOrder;
    public FrameLayout realTrainDragView;
    public Button expressChangeButton;
    public ImageView trainDimView;
    public TextView noticeAlarmText;
    public LinearLayout noticeBackground;
    public SlidingUpPanelLayout handicapPanel;
    public FrameLayout handicapDragView;
    public ImageView handicapDimView;
    public SlidingUpPanelLayout complainPanel;
    public FrameLayout complainDragView;
    public ImageView complainDimView;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout facilityDragView;
    public ImageView facilityDimView;
    public Station selectedStation;
    public SlidingUpPanelLayout locationNearPanel;
    public TextToSpeech textToSpeech;
    public FrameLayout locationNearDragView;
    public ImageView locationNearDimView;
    public StationInfo stationInfo;
    public FrameLayout findResultDragView;
    public Button arriveAlarmInfoButton;
    public TextView findHeaderStart;
    public TextView findHeaderEnd;
    public ImageButton switchFindButton;
    public LogManager logger;
    public RelativeLayout findHeaderLayout;
    public ArriveAlarmReceiver alarmReceiver;
    public final String logTag = MainActivity.class.getSimpleName();
    public SubwayFragment mapController;
    public BottomMenuFragment bottomMenu;
    public FrameLayout container;
    public boolean isFragmentShown;
    public FrameLayout dragView;
    public FrameLayout locationDragView;
    public boolean isLocationReady;
    public HandicapMenuFragment handicapMenu;
    public Button sideMenuButton;
    public FrameLayout menuFrame;
    public RelativeLayout mainTitleLayout;
    public RelativeLayout detailTitleLayout;
    public LinearLayout areaLayout;
    public View dimView;
    public ImageView complainDiffView;
    public String currentStopName;
    public String lastBeaconMenu;
    public LocationTracker locationTracker;
    public boolean isSearching;
    public LinkedList arriveList;
    public BleScanner bleScanner;
    public TransitAgencies transitAgencies;
    public final float minPanelRatio;
    public final float alphaMax;
    public final float maxPanelRatio;
    public JSONObject routeJson;
    public Button locationFabButton;
    public Button locationSearchButton;
    public RelativeLayout searchHeadLayout;
    public final String changeFindPathAction;
    public final String changeSearchAction;
    public final String changeAction;
    public final BottomMenuFragment.MenuItemListener bottomMenuListener;
    public final BroadcastReceiver alarmBroadcastReceiver;
    public final ArrayList markerList;
    public float panelRatio;
    public final SubwayFragment.OnSubwayResultListener mapListener;

    // Shows or hides the arrival alarm indicator when the alarm service reports its state.
    public class ArriveAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(MainActivity.getLogTag(MainActivity.this), "[도착알람] 리시버 : 메인: " + action);
            // Only the "action.alarm.receiver" action changes the label; any other action is just
            // logged.
            if (action.equals("action.alarm.receiver")) {
                // A missing ARRIVE_ALARM_YN extra counts as false and hides the label.
                if (intent.getBooleanExtra("ARRIVE_ALARM_YN", false)) {
                    MainActivity.getArriveAlarmLabel(MainActivity.this).setVisibility(View.VISIBLE);
                } else {
                    MainActivity.getArriveAlarmLabel(MainActivity.this).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * AppConfig.routeType is set back to SUBWAY whenever the station panel collapses.
     */
    public enum MenuType {
        SUBWAY,
        BUS,
        TRAFIC_ROW,
        WHEEL_CHARGE,
        HANDICAP_FIND,
        SUBWAY_TROUBLE,
        EVENT
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Pads the drawer, the main panel and the navigation view by the system insets.
        ViewCompat.setOnApplyWindowInsetsListener(drawer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // IME insets are included, so the drawer, the main panel and the navigation view
                // are padded above the soft keyboard as well as the system bars.
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                SlidingUpPanelLayout area = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
                area.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                NavigationView navView = (NavigationView) v.findViewById(R.id.nav_view);
                navView.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

                // CONSUMED stops the insets from reaching child views, so only the three views
                // padded here ever react to them.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // On API 35 and above, the same flag is passed as both value and mask. This switches on
        // only the light status bar appearance (dark icons) and leaves the other appearance flags
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }
        // The static instance is set before the helpers below are created.
        instance = this;

        logger = LogManager.getInstance(this);

        calculator = new ActivityHelper(this);

        AlarmUtil.queryArriveAlarm(this);

        // A leftover routeMap.zip in the subway directory is removed on every start.
        File delFile = new File(SubwayStorage.getSubwayDir(this).getPath() + "/routeMap.zip");
        if (delFile.exists()) {
            delFile.delete();
        }

        stationInfo = new StationInfo();

        alarmReceiver = new ArriveAlarmReceiver();
        locationTracker = new LocationTracker(this);
        locationTracker.setListener(this);
        progressHelper = new ProgressHelper(this);
        // The loading dialog stays up until dismissLoading near the end of this method. Every step
        // in between runs synchronously on the main thread.
        progressHelper.showLoading("준비중..");

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Logger.debug(this.logTag, Build.MODEL + " , width :: " + width + " :: " + height);

        // The engine initialises asynchronously. Anything that speaks before onInit runs, or after
        // a failed init, gets no voice.
        this.textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                MainActivity.setStopIndex(MainActivity.this, status);
                if (status == TextToSpeech.SUCCESS) {
                    // A missing or unsupported Korean voice only shows a toast. The engine is kept
                    // and used with whatever language it falls back to.
                    int result = MainActivity.getTextToSpeech(MainActivity.this).setLanguage(Locale.KOREAN);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.common_language_supply), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.common_language_tts), Toast.LENGTH_SHORT).show();
                }
                // stopIndex holds the raw init status. TextToSpeech.ERROR is -1, so Korean is set
                // again for every status except a plain failure.
                if (MainActivity.getStopIndex(MainActivity.this) != -1) {
                    MainActivity.getTextToSpeech(MainActivity.this).setLanguage(Locale.KOREAN);
                }
            }
        });
        this.container = (FrameLayout) findViewById(R.id.container);
        this.dragView = (FrameLayout) findViewById(R.id.drag_view);
        this.locationDragView = (FrameLayout) findViewById(R.id.drag_location_view);
        this.bleScanner = new BleScanner(getApplicationContext(), new BleScanListener() {
            @Override
            public void onBeaconFound(BleScanResult result) {
                // Beacon results are dropped entirely unless navigation mode is on; nothing is
                // queued for later.
                if (!MainActivity.isNavigating(MainActivity.this)) {
                    return;
                }
                // Scan callbacks are not assumed to arrive on the UI thread, so the map, panel and
                // marker updates below are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(MainActivity.getLogTag(MainActivity.this), "[비콘] beacon scan --> " + result.toString() + " , " + MainActivity.getCurrentStopName(MainActivity.this) + " , " + BeaconConfig.beaconCode);
                        MainActivity.setSearching(MainActivity.this, false);
                        MainActivity.resetMap(MainActivity.this);

                        // Only major 3 is looked up in the local beacon data. With no beaconCode
                        // set, the lookup uses this beacon's major and minor; once a code is set,
                        // it uses that code and ignores the scanned minor.
                        if (result.getMajor() == 3) {
                            MainActivity activity;
                            LinkedList list;
                            if (BeaconConfig.beaconCode.equals("")) {
                                activity = MainActivity.this;
                                list = MainActivity.getListAdapter(activity).getBeaconByMajorMinor(result.getMajor(), result.getMinor());
                            } else {
                                activity = MainActivity.this;
                                list = MainActivity.getListAdapter(activity).getBeaconByTrainCode(BeaconConfig.beaconCode);
                            }
                            MainActivity.setPendingQueue(activity, list);
                            Logger.debug(MainActivity.getLogTag(MainActivity.this), "[비콘] db " + MainActivity.getPendingQueue(MainActivity.this));

                            // A non-null result is assumed to hold at least one entry, because
                            // get(0) on an empty list throws. Only the first entry is used, and
                            // the scanned battery level is stored on it as a string. The queue is
                            // then cleared, so the next beacon starts a new lookup.
                            if (MainActivity.getPendingQueue(MainActivity.this) != null) {
                                MainActivity.setPanelEnabled(MainActivity.this, false);
                                LinkedHashMap item = (LinkedHashMap) MainActivity.getPendingQueue(MainActivity.this).get(0);
                                item.put("battery", String.valueOf(result.getBattery()));
                                MainActivity.updateStopMap(MainActivity.this, item);
                                MainActivity.setPendingQueue(MainActivity.this, null);
                                return;
                            }
                            // For the complaint menus, a failed lookup shows a status message and
                            // collapses the complaint panel instead of refreshing markers. Any
                            // other stop name falls through to refreshMarkers.
                            if (MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_EMERGENCY")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_BROAD_CAST")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ENVIR")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_FACILITY")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ORDER")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_TEMPLE")) {
                                MainActivity.showStatus(MainActivity.this, "apdb 에 정보 없음");
                                MainActivity.this.complainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                return;
                            }
                        } else {
                            Logger.warn(MainActivity.getLogTag(MainActivity.this), "비콘 정보 없는 비콘.................>>>>>>>>>>>>>>>>>>>>>>>." + result.getMajor());
                            // For a beacon with a major other than 3, the complaint menus only
                            // show a status message. All other stop names still refresh the
                            // markers.
                            if (MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_EMERGENCY")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_BROAD_CAST")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ENVIR")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_FACILITY")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ORDER")
                                    || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_TEMPLE")) {
                                MainActivity.showStatus(MainActivity.this, "메트로 비콘 일 수 있음.");
                                return;
                            }
                        }
                        MainActivity.refreshMarkers(MainActivity.this);
                    }
                });
            }

            @Override
            public void onScanError(int errorCode, final String message) {
                LinkedHashMap item;
                Logger.debug(MainActivity.getLogTag(MainActivity.this), "onBleNotScanResult -> " + MainActivity.getCurrentStopName(MainActivity.this) + " , " + errorCode + " , " + message);
                MainActivity.resetMap(MainActivity.this);
                // A non-zero error code always ends in an alert, whatever the current stop name
                // is. Code 0 is handled per stop name, and a name not listed here does nothing
                // beyond the map reset.
                if (errorCode != 0) {
                    MainActivity.getAlertHelper(MainActivity.this).showAlert(MainActivity.this.getString(R.string.dialog_alert_title), message, 2);
                } else if (MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_EMERGENCY")
                        || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_BROAD_CAST")
                        || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ENVIR")
                        || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_FACILITY")
                        || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_ORDER")
                        || MainActivity.getCurrentStopName(MainActivity.this).equals("COMPLAIN_TEMPLE")) {
                    // The fallback that looks up the stored beaconCode runs only when the phone
                    // number contains "+1555". Otherwise the complaint menus just report that no
                    // beacon signal was found.
                    if (!MainActivity.getPhoneInfo(MainActivity.this).getPhoneNumber().contains("+1555")) {
                        MainActivity.showStatus(MainActivity.this, "비콘 신호 없음");
                        return;
                    }
                    item = MainActivity.getStopMap(MainActivity.this, BeaconConfig.beaconCode);
                    if (item == null) {
                        MainActivity.showStatus(MainActivity.this, "1555");
                        return;
                    }
                    MainActivity.setPanelEnabled(MainActivity.this, false);
                    MainActivity.updateStopMap(MainActivity.this, item);
                } else if (MainActivity.getCurrentStopName(MainActivity.this).equals("MY_LOCATION")) {
                    if (!MainActivity.getPhoneInfo(MainActivity.this).getPhoneNumber().contains("+1555")) {
                        MainActivity.refreshMarkers(MainActivity.this);
                        return;
                    }
                    MainActivity.setPanelEnabled(MainActivity.this, false);
                    item = MainActivity.getStopMap(MainActivity.this, BeaconConfig.beaconCode);
                    if (item == null) {
                        MainActivity.refreshMarkers(MainActivity.this);
                        return;
                    }
                    MainActivity.updateStopMap(MainActivity.this, item);
                } else if (MainActivity.getCurrentStopName(MainActivity.this).equals("INFO_BRODCAST")) {
                    MainActivity.setPanelEnabled(MainActivity.this, false);
                    MainActivity activity = MainActivity.this;
                    MainActivity.launchHelpPage(activity, activity, "탑승 정보를 찾을 수 없습니다.");
                }
            }

            @Override
            public void onScanEmpty(BleScanResult bleScanResult) {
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
        this.findHeaderStart = (TextView) findViewById(R.id.btn_find_header_start);
        this.findHeaderEnd = (TextView) findViewById(R.id.btn_find_header_end);
        this.findHeaderLayout = (RelativeLayout) findViewById(R.id.rl_find_header);
        this.switchFindButton = (ImageButton) findViewById(R.id.btn_switch_find);
        this.switchFindButton.setOnClickListener(this);
        this.complainMenuLayout = (RelativeLayout) findViewById(R.id.rl_complain_menu_layout);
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
        // The location button icon follows the app locale, with one image for Korean and one for
        // every other language.
        this.locationFabButton.setBackgroundResource(LocaleUtil.isKorean(this) ? R.mipmap.ico_56_myplace : R.mipmap.ico_56_myplace_en);
        this.locationSearchButton = (Button) findViewById(R.id.bg_location_search);
        this.searchHeadLayout = (RelativeLayout) findViewById(R.id.rl_search_head);
        searchHeadLayout.setOnClickListener(this);
        mainTitleLayout = (RelativeLayout) findViewById(R.id.rl_main_title);
        detailTitleLayout = (RelativeLayout) findViewById(R.id.rl_detail_title);
        areaLayout = (LinearLayout) findViewById(R.id.rl_area);
        areaLayout.setOnClickListener(this);
        dimView = findViewById(R.id.v_dim);
        switchContentLayout(false);
        this.trainDimView = (ImageView) findViewById(R.id.ll_train_dim);
        this.trainDimView.setOnClickListener(this);
        this.slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        this.realTrainPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_real_train_layout);
        this.realTrainDragView = (FrameLayout) findViewById(R.id.drag_real_view);
        this.findResultPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_find_result_layout);
        this.areaPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_location_layout);
        this.handicapDimView = (ImageView) findViewById(R.id.ll_handi_dim);
        this.handicapDimView.setOnClickListener(this);
        this.handicapPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_handicap_menu);
        this.handicapDragView = (FrameLayout) findViewById(R.id.drag_handi_view);

        this.complainDimView = (ImageView) findViewById(R.id.ll_complain_dim);
        this.complainDimView.setOnClickListener(this);
        // Panel Complain
        this.complainPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_complain_menu);
        this.complainDragView = (FrameLayout) findViewById(R.id.drag_complain_view);

        this.facilityDimView = (ImageView) findViewById(R.id.ll_facility_dim);
        this.facilityDimView.setOnClickListener(this);
        this.facilityPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_facility_menu);
        this.facilityDragView = (FrameLayout) findViewById(R.id.drag_facility_view);

        this.locationNearDimView = (ImageView) findViewById(R.id.ll_location_near_dim);
        this.locationNearDimView.setOnClickListener(this);
        this.locationNearPanel = (SlidingUpPanelLayout) findViewById(R.id.sl_location_near);
        this.locationNearDragView = (FrameLayout) findViewById(R.id.drag_location_near_view);
        Button btnSearchHead = (Button) findViewById(R.id.btn_search_head);
        btnSearchHead.setOnClickListener(this);
        this.complainDiffView = (ImageView) findViewById(R.id.bg_compalin_diff);
        this.complainDiffView.setOnClickListener(this);
        // Handler 생성
        this.handler = new Handler();
        this.dbHelper = new SubwayRepository(this);
        this.historyDatabase = new HistoryDatabase(this);
        this.transitAgencies = new TransitAgencies();
        this.arriveList = new LinkedList<>();
        setupDrawer();

        // Zero panel and shadow height means nothing of the area and station panels peeks out
        // while they are collapsed.
        this.areaPanel.setPanelHeight(0);
        this.areaPanel.setShadowHeight(0);
        this.slidingLayout.setPanelHeight(0);
        this.slidingLayout.setShadowHeight(0);
        this.slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The header fades in only once the panel is more than 0.31 open, with alpha equal
                // to the offset (0.5 gives half opacity). Sliding back below the threshold does
                // not hide it; only the state changes do.
                if (slideOffset > 0.31f) {
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    MainActivity.getHeaderLayout(MainActivity.this).setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                new StringBuilder().append("[역상세] onPanelStateChanged bottom ").append(newState).append(" , ");
                // Collapsing the station panel resets the route type to SUBWAY, clears any drawn
                // route and gives accessibility focus back to the map controls.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    MainActivity.setMapVisible(MainActivity.this, false);
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                    MainActivity.getMapController(MainActivity.this).setInfoVisible(false);
                    AppConfig.routeType = MenuType.SUBWAY;
                    if (MainActivity.getRouteController(MainActivity.this) != null) {
                        MainActivity.getRouteController(MainActivity.this).clearRoute();
                    }
                    MainActivity.getMapController(MainActivity.this).setAccessibilityImportant(true);
                    MainActivity.applySearchingState(MainActivity.this, true);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // In COLLAPSED and ANCHORED, the accessibility control views are shown again
                    // only when accessibility is on; otherwise the method returns before reaching
                    // them.
                    if (!LocaleHelper.isAccessibilityOn(MainActivity.this)) {
                        return;
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                    MainActivity.setMapVisible(MainActivity.this, false);
                    MainActivity.getMapController(MainActivity.this).setAccessibilityImportant(true);
                    MainActivity.applySearchingState(MainActivity.this, false);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (!LocaleHelper.isAccessibilityOn(MainActivity.this)) {
                        return;
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    MainActivity activity = MainActivity.this;
                    activity.setToolbarTitle(activity.getString(R.string.base_title_station_detail));
                    MainActivity.setMapVisible(MainActivity.this, true);
                    MainActivity.getMapController(MainActivity.this).setAccessibilityImportant(false);
                    MainActivity.applySearchingState(MainActivity.this, false);
                    MainActivity.this.findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    MainActivity.this.findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (LocaleHelper.isAccessibilityOn(MainActivity.this)) {
                        MainActivity.getMapController(MainActivity.this).accessControl.setVisibility(View.GONE);
                        MainActivity.getMapController(MainActivity.this).accInfoContainer.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    return;
                }
                MainActivity.getMapController(MainActivity.this).accessControl.setVisibility(View.VISIBLE);
                MainActivity.getMapController(MainActivity.this).accInfoContainer.setVisibility(View.VISIBLE);
            }
        });
        findResultPanel.setPanelHeight(0);
        findResultPanel.setShadowHeight(0);
        findResultPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Same fade rule as the station panel, with a slightly higher threshold of 0.32.
                if (slideOffset > 0.32f) {
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    MainActivity.getHeaderLayout(MainActivity.this).setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Collapsing the find-result panel ends the route view. It resets the last
                // notified alarm id to -1, switches the arrival alarm off and turns navigation,
                // tracking and search back on.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    MainActivity.closeSettings(MainActivity.this);
                    MainActivity.openSettings(MainActivity.this);
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                    MainActivity.this.findResultPanel.setShadowHeight(0);
                    ArriveAlarmService.lastNotifyId = -1;
                    MainActivity.setAlarmOn(MainActivity.this, false);
                    MainActivity.applyNavigatingState(MainActivity.this, true);
                    MainActivity.applyTrackingState(MainActivity.this, true);
                    MainActivity.applySearchingState(MainActivity.this, true);
                    return;
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    // ANCHORED and EXPANDED fall through to hide the end-station view and the
                    // location button and to turn the three modes off. DRAGGING only sets the
                    // shadow.
                    MainActivity.getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                    // A shadow is drawn only while the find-result panel is anchored or being
                    // dragged.
                    MainActivity.this.findResultPanel.setShadowHeight(8);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    MainActivity.this.findResultPanel.setShadowHeight(0);
                } else {
                    if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        MainActivity.this.findResultPanel.setShadowHeight(8);
                    }
                    return;
                }
                MainActivity.getEndStationView(MainActivity.this).setVisibility(View.GONE);
                MainActivity.this.locationFabButton.setVisibility(View.GONE);
                MainActivity.applyNavigatingState(MainActivity.this, false);
                MainActivity.applyTrackingState(MainActivity.this, false);
                MainActivity.applySearchingState(MainActivity.this, false);
            }
        });
        new StringBuilder().append("[메인] 노선 타입>>>>>>>>>>>>>>>>>: ").append(LineConfig.lineType).append(" , map: ").append(SubwayWebView.currentMap);
        // The result listener and sliding panel are set before attachFragment, so they are in
        // place before the fragment is shown.
        this.mapController = new SubwayFragment();
        this.mapController.attachTo(this);
        this.mapController.setSlidingPanel(this.slidingLayout);
        this.mapController.setSubwayMode(0);
        this.mapController.resultListener = this.mapListener;
        attachFragment(this.container, this.mapController);
        this.bottomMenu = new BottomMenuFragment();
        this.bottomMenu.setMenuListener(this.bottomMenuListener);
        attachFragment((ViewGroup) findViewById(R.id.fl_bottom_menu), this.bottomMenu);
        this.expressChangeButton = (Button) findViewById(R.id.btn_express_change);
        this.expressChangeButton.setOnClickListener(this);
        Logger.warn(this.logTag, "접근성 사용 ==========================" + calculator.getAccessibilityStatus());

        initSearchPanel();
        updateBottomMenu(0);
        // Region "CA" with index 0 is applied at every start, after the search panel and bottom
        // menu exist.
        applyRegion("CA", 0);
        String noticeCheck = PrefsHelper.getString(this, "NOTICE_TODAY_OPEN");
        JSONArray jSONArray = AppConfig.noticeList;
        if (jSONArray == null || jSONArray.length() <= 0) {
            this.noticeBackground.setVisibility(View.GONE);
        } else {
            String tempMsg = "";
            int i = 0;
            try {
                // i is incremented before it is appended, so numbering starts at 1: two notices
                // give "1. a     2. b     ". A notice without "content" jumps to the catch block
                // and stops the loop.
                while (i < AppConfig.noticeList.length()) {
                    JSONObject jSONObject = (JSONObject) AppConfig.noticeList.get(i);
                    i++;
                    tempMsg = tempMsg + i + ". " + jSONObject.getString("content") + "     ";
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
                if (!noticeCheck.equals(TrainNameFormatter.formatDate("yyyy-MM-dd", "" + System.currentTimeMillis()))) {
                    startActivity(new Intent(this, NoticePopupActivity.class));
                }
            }
        }

        // Initial data is loaded before legacy history is migrated. DATA_DOWNLOAD is set to true
        // only after both have returned.
        loadInitialData();
        historyDatabase.migrateLegacyHistory();
        PrefsHelper.putData(getApplicationContext(), "DATA_DOWNLOAD", Boolean.TRUE);
        // In debug mode the arrival alarm info button is made visible. It is never hidden again
        // here.
        if (AppConfig.debugMode) {
            this.arriveAlarmInfoButton.setVisibility(View.VISIBLE);
        }
        progressHelper.dismissLoading();
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        // The update check is asynchronous and only a success listener is attached, so a failed
        // query produces no callback here.
        this.appUpdateInfoTask.addOnSuccessListener(info -> handleAppUpdateInfo(this, (AppUpdateInfo) info));
        // SAVE_PHONE_SETTING_JUMP is reset to false every time the layout is initialised.
        PrefsHelper.putData(this, "SAVE_PHONE_SETTING_JUMP", Boolean.FALSE);
    }
}
