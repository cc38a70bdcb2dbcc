package com.renbevan.safetykeeper;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import base.BaseActivity;
import app.ble.BleScanner;
import com.google.android.play.core.install.InstallState;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.view.ComplainReportActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.dialog.AppConfig;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.handicap.FacilityMenuFragment;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import listener.AppBackKeyListener;
import app.model.RouteInfo;
import app.model.StationHistoryVo;
import app.model.StationLineData;
import app.net.HttpRequest;
import response.HttpResponse;
import app.station.train.SubwayFragment;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {
    public static ArrayList stationList;
    public static ArrayList favoriteStations;
    public static ArrayList listBs;
    public static ArrayList listDg;
    public static ArrayList listDj;
    public static ArrayList listGj;
    public com.google.android.play.core.appupdate.b_2 appUpdateManager;
    public ImageButton backButton;
    public ProgressHelper progressHelper;
    public SlidingUpPanelLayout anchoredPanel;
    public SubwayRepository dbHelper;
    public HistoryDatabase gridAdapter;
    public Handler handler;
    public SlidingUpPanelLayout panelRoute;
    public SlidingUpPanelLayout areaPanel;
    public Button btnBookmark;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout panelBus;
    public SlidingUpPanelLayout handiPanel;
    public SlidingUpPanelLayout complainPanel;
    public ImageView iconView;
    public RouteInfo routeInfo;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout fragmentContainer;
    public ImageView facilityDimView;
    public String currentRouteId;
    public FacilityMenuFragment facilityFragment;
    public StationLineData stationData;
    public SlidingUpPanelLayout locationNearPanel;
    public TextToSpeech textToSpeech;
    public FrameLayout facilityContainer;
    public ImageView complainDimView;
    public LogManager logger;
    public RelativeLayout bottomLayout;
    public ArriveAlarmReceiver alarmReceiver;
    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode;
    public final int extraLongDelayMs;
    public final int locationRequestCode;
    public int selectedIndex;
    public SubwayFragment mapController;
    public boolean isScanning;
    public View dimView;
    public String stopName;
    public String currentAction;
    public LocationTracker locationTracker;
    public boolean trainChecking;
    public BleScanner beaconScanner;
    public final float minPanelRatio;
    public final float bottomRatio;
    public JSONObject segmentJson;
    public Button confirmButton;
    public final String changeAction;
    public final String changeScanAction;
    public final BroadcastReceiver bluetoothStateReceiver;
    public boolean isAnchorEnabled;
    public float alphaMax;
    public final ArrayList actionList;

    public enum MenuType {
        SUBWAY,
        BUS,
        TRAFIC_ROW,
        WHEEL_CHARGE,
        HANDICAP_FIND,
        SUBWAY_TROUBLE,
        EVENT
    }

    public final void stopBeaconScan() {
        Logger.debug(logTag, "[메인] scan stop::: " + isScanning);
        // The flag is cleared before stop() so scan state reads as stopped even if the scanner is
        // null; the log line shows the value it had before.
        isScanning = false;
        BleScanner scanner = beaconScanner;
        if (scanner != null) {
            scanner.stop();
        }
        ProgressHelper helper = progressHelper;
        if (helper != null) {
            helper.dismissLoading();
        }
    }

    @Override
    public void onError(int ev, int message) {
        // The page launch is moved onto the UI thread, whatever thread reports the location error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchMapPage(MainActivity.this, MainActivity.this, "현재 위치를 찾을 수 없습니다.");
            }
        });
    }

    public final void registerInstallStateListener() {
        this.appUpdateManager.c(new com.google.android.play.core.install.b_2() {
            @Override
            public void a(Object o) {
                onInstallState((InstallState) o);
            }

            public void onInstallState(InstallState state) {
                Logger.info(MainActivity.getLogTag(MainActivity.this), "InstallStateUpdatedListener: state: " + state.c());
                // State 2 is ignored, 11 calls a() on the manager, 4 and 5 show a notice and then
                // pass this listener to e(), and any other state does nothing. A null manager
                // skips the manager calls.
                if (state.c() != 2) {
                    if (state.c() == 11) {
                        if (MainActivity.getAppUpdateManager(MainActivity.this) != null) {
                            MainActivity.getAppUpdateManager(MainActivity.this).a();
                        }
                    } else {
                        if (state.c() == 4) {
                            launchNoticePage(MainActivity.this, MainActivity.this, "설치완료");
                            if (MainActivity.getAppUpdateManager(MainActivity.this) == null) {
                                return;
                            }
                        } else {
                            if (state.c() != 5) {
                                return;
                            }
                            launchSharePage(MainActivity.this, MainActivity.this, "설치실패");
                            if (MainActivity.getAppUpdateManager(MainActivity.this) == null) {
                                return;
                            }
                        }
                        MainActivity.getAppUpdateManager(MainActivity.this).e(this);
                    }
                }
            }
        });
    }

    public final void applyRegion(String str, int i) {
        DisplayStrings.defaultAreaCode = str;
        SubwayWebView.mapMode = i;
        if (DisplayStrings.defaultAreaCode.equals("CA")) {
            // Each area's line list is held in a static field and queried only while that field is
            // null, so it is loaded once per process. Any code other than the five listed loads
            // into favoriteStations with a null area.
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
        } else if (favoriteStations == null) {
            StationLineData subwayStnData = new StationLineData();
            favoriteStations = subwayStnData.queryLines(this, null);
        }
        // The Bluetooth state receiver and the action receiver are registered on every call, after
        // the line lists are in place.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.bluetoothStateReceiver, filter);
        registerActionReceiver();
    }

    public final void checkBluetooth() {
        String errorMessage;
        // Starts as the "BLE not supported" message and is only replaced when the device has BLE
        // but no adapter; every branch that reaches an adapter returns before the shared alert
        // below.
        int errorMessageId = R.string.main_ble_not_surport;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                // 이 디바이스는 블루투스를 지원하지 않음.
                errorMessageId = R.string.main_bt_not_surport;
            } else {
                // 블루투스 권한 체크 (Android 12 이상)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12 and later, asking the user to turn Bluetooth on requires
                    // BLUETOOTH_CONNECT, so without it this shows its own alert and returns before
                    // any enable request is made.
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

    public final void showTrainNumberDialog() {
        androidx.appcompat.app.a_2.a_3 builder = new androidx.appcompat.app.a_2.a_3(this);
        builder.g("차량번호를 입력하세요.");
        final EditText input = new EditText(this);
        // Only the number keypad is offered; the uppercase conversion below leaves digits
        // unchanged.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.m(input);
        builder.j(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                final String fCode = input.getText().toString().toUpperCase();
                LinkedHashMap locationRow = getStopMap(MainActivity.this, fCode);
                // With no stored row for the entered number an error page is opened; the dialog is
                // closed in either case.
                if (locationRow == null) {
                    MainActivity.launchMailPage(MainActivity.this, MainActivity.this, "db열차정보 없음");
                } else {
                    updateStopMap(MainActivity.this, locationRow);
                }
                arg0.dismiss();
            }
        });
        builder.h(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.n();
    }

    public final void updateBottomMenu(int index) {
        // Index 0 shows the true icon and 1 the false icon; any other index leaves the menu as it
        // is and only collapses the panels.
        if (index == 0) {
            findViewById(R.id.fl_bottom_menu).setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            updateButtonIcon(true);
        } else if (index == 1) {
            findViewById(R.id.fl_bottom_menu).setVisibility(View.VISIBLE);
            updateButtonIcon(false);
            confirmButton.setVisibility(View.VISIBLE);
        }
        collapsePanels();
    }

    public final void showTrainCheckMessage() {
        showAlert(this, getString(R.string.train_check_msg));
        // Cleared after the alert is shown, so a new train check can begin.
        this.trainChecking = false;
    }

    public final void anchorPanel(final SlidingUpPanelLayout panel) {
        final SlidingUpPanelLayout[] panels = {
                panelRoute, panelBus, handiPanel, complainPanel, facilityPanel, areaPanel, locationNearPanel, subwayPanel
        };
        // Null means "no panel": every panel is collapsed and anchoredPanel keeps its previous
        // value.
        if (panel == null) {
            for (SlidingUpPanelLayout p : panels) {
                p.setPanelState(SlidingUpPanelLayout.f_2.COLLAPSED);
            }
            return;
        }
        anchoredPanel = panel;
        Logger.info(logTag, " [메인] anchor :: " + panel);
        for (SlidingUpPanelLayout p : panels) {
            if (p != panel) {
                p.setPanelState(SlidingUpPanelLayout.f_2.COLLAPSED);
            }
        }
        // Runs 50 ms later, so the collapse calls above take effect before this panel is sized and
        // anchored.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (panel == areaPanel) {
                    // An area panel that is already expanded is left open, not pulled back to the
                    // anchor height.
                    if (panel.getPanelState() == SlidingUpPanelLayout.f_2.EXPANDED) {
                        return;
                    }
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.58f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == panelRoute) {
                    // The route panel cannot be dragged up outside the CA area.
                    if (DisplayStrings.defaultAreaCode.equals("CA") == false) {
                        panel.setTouchUpDisable(true);
                    }
                    float ratio = getBottomRatio(MainActivity.this);
                    // With no stored data the route panel anchors at the smaller minimum ratio
                    // rather than the bottom ratio.
                    if (getDataStore(MainActivity.this).hasData() == false) {
                        ratio = getMinPanelRatio(MainActivity.this);
                    }
                    panel.A(ratio, getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == panelBus) {
                    // The bus panel is the only one sized with a fixed true flag instead of the
                    // bookmark button, and it opens fully expanded.
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.85f), true);
                    panel.setPanelState(SlidingUpPanelLayout.f_2.EXPANDED);
                } else if (panel == facilityPanel) {
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.48f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == handiPanel) {
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.34f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == complainPanel) {
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.52f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == locationNearPanel) {
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.48f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.ANCHORED);
                } else if (panel == subwayPanel) {
                    // Sized like the handicap panel at 0.34, but it opens in the EXPANDED state
                    // rather than ANCHORED.
                    panel.A(getActivityHelper(MainActivity.this).scaleRatio(0.34f), getBookmarkButton(MainActivity.this));
                    panel.setPanelState(SlidingUpPanelLayout.f_2.EXPANDED);
                }
            }
        }, 50);
    }

    public final void speak(String speechText) {
        String str1 = "" + hashCode();
        this.textToSpeech.setPitch(1.0f);
        // 0.9 speaks a little slower than normal; pitch 1.0 is the normal pitch.
        this.textToSpeech.setSpeechRate(0.9f);
        // Queue mode 0 flushes any speech still playing. The activity hash code is used as the
        // utterance id, so every call shares the same id.
        this.textToSpeech.speak(speechText, 0, null, str1);
    }

    /**
     * 노선도 전환
     **/
    public final void changeSubway(String code, int mode, final String action) {
        progressHelper.showMessage("변경중..");
        mapController.webView.loadSubwayMap(MainActivity.this, code, mode, new SubwayWebView.LoadListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // For a plain map change the web view is hidden while the page loads;
                // onPageFinished makes it visible again for every action.
                if (action.equals("SUBWAY_CHANGE")) {
                    getMapController(MainActivity.this).webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(getLogTag(MainActivity.this), "[노선도] 로드완료 :: >>>> " + action);
                if (action.equals("SUBWAY_CHANGE_FIND_PATH")) {
                    reloadStops(MainActivity.this);
                } else if (action.equals("SUBWAY_CHANGE_SEARCH")) {
                    handleActivityResult(MainActivity.this, MainActivity.getSelectedIndex(MainActivity.this), getLaunchIntent(MainActivity.this));
                } else if (action.equals("SUBWAY_CHANGE_LOCATION")) {
                    MainActivity.hideSearch(MainActivity.this);
                } else if (action.equals("SUBWAY_CHANGE")) {
                    MainActivity.selectStop(MainActivity.this, DisplayStrings.defaultAreaCode, mode);
                } else {
                    if (getMapController(MainActivity.this) != null) {
                        getMapController(MainActivity.this).clearSubwayData();
                    }
                }
                getMapController(MainActivity.this).webView.setVisibility(View.VISIBLE);
                /* 컨트롤러 정보 복원 */
                selectIndex(MainActivity.this, SubwayWebView.mapMode);

                getPrefsHelper(MainActivity.this).dismissLoading();
                Logger.error(getLogTag(MainActivity.this), "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MAIN " + url);
            }
        });
        // These run right after the load starts, not after it finishes, so the mode is set before
        // onPageFinished restores the selected index.
        mapController.setSubwayMode(mode);
        collapsePanels();
    }

    public final void speakText(String text) {
        speak(text);
    }

    public final void setSelectedMessage(String action) {
        this.currentAction = action;
        refreshScanStatus();
    }

    public final void unregisterLocalReceiver() {
        try {
            // An IllegalArgumentException here is logged to both loggers and swallowed, so
            // teardown carries on.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.alarmReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(logTag, "error 1375 :" + e.toString());
            logger.logWithTag("unregisterLocalReceiver", "error 1375 : " + e);
        }
    }

    public final void resetSubwayMode() {
        AppConfig.menuType = MenuType.SUBWAY;
    }

    public final void loadInitialData() {
        // Deferred by 10 ms through the activity handler instead of running inline.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                String fPhone = PrefsHelper.getString(MainActivity.this.getApplicationContext(), "USER_PHONE_NUM");
                // Restoring is skipped when no phone number is stored, when it is empty, or when
                // it is the eleven-zero placeholder.
                if (fPhone != null && !fPhone.equals("00000000000") && !fPhone.equals("")) {
                    if (AppConfig.favorites == null) {
                        return;
                    }
                    Hashtable<String, String> params2 = new Hashtable<>();
                    params2.put("save_type", "favorite");
                    ArrayList items2 = getGridAdapter(MainActivity.this).queryRows("HISTORY_MST2", params2, null);
                    // Server favorites are copied only when the local table holds no favorite
                    // rows, so existing local bookmarks are never merged or duplicated.
                    if (items2.size() == 0) {
                        for (int k = 0; k < AppConfig.favorites.length(); k++) {
                            try {
                                JSONObject row = (JSONObject) AppConfig.favorites.get(k);
                                Logger.debug(getLogTag(MainActivity.this), "[백업 북마크동기화] 서버북마크 :: " + row);
                                String stationNm = row.getString("stationNm");
                                String isPush = row.getString("isPush");
                                String lineNumCd = row.getString("lineNumCd");
                                String stationCd = row.getString("stationCd");
                                StationLineData station = StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stationCd);
                                StationHistoryVo m2 = new StationHistoryVo();
                                m2.label = station.getLabel();
                                m2.stnCd = stationCd;
                                m2.stnName = stationNm;
                                // A bookmark covers one station, so the start and end fields are
                                // stored as empty strings rather than null.
                                m2.startStnCd = "";
                                m2.startStnName = "";
                                m2.endStnCd = "";
                                m2.endStnName = "";
                                m2.lineName = lineNumCd;
                                m2.lineIdx = station.getLineIndex();
                                m2.favoriteYn = "Y";
                                m2.saveType = "favorite";
                                m2.isPush = isPush;
                                m2.area = DisplayStrings.defaultAreaCode;
                                getGridAdapter(MainActivity.this).saveHistory(m2);
                            } catch (JSONException e) {
                                Logger.error(getLogTag(MainActivity.this), "json parse err2 : " + e.toString());
                                getLogger(MainActivity.this).logWithTag("favoriteSync", "json parse err2 : " + e.toString());
                            }
                        }
                    }
                }
            }
        }, 10l);
    }

    public final void requestTrainInfo(final LinkedHashMap config) {
        HttpRequest request = new HttpRequest(this);
        Hashtable<String, String> params = new Hashtable<>();
        // The request sends train_c and battery from config under the names trainC and battery.
        params.put("trainC", (String) config.get("train_c"));
        params.put("battery", (String) config.get("battery"));
        Logger.debug(logTag, "3020  : " + params);
        request.prepare("3020", params, true);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public void onNetworkError(HttpResponse ev) {
                // While a search is active, a failure only clears the route markers; otherwise the
                // error text is shown as status.
                if (MainActivity.isSearching(MainActivity.this)) {
                    MainActivity.clearRouteMarkers(MainActivity.this);
                } else {
                    MainActivity.showStatus(MainActivity.this, "onNetErr " + ev.toString());
                }
            }

            @Override
            public void onHttpPostError(HttpResponse ev) {
                Logger.error(getLogTag(MainActivity.this), "열차정보 에러 onHttpPostErr");
                if (MainActivity.isSearching(MainActivity.this)) {
                    MainActivity.clearRouteMarkers(MainActivity.this);
                } else {
                    MainActivity.showStatus(MainActivity.this, "onHttpPostErr " + ev.toString());
                }
            }

            @Override
            public boolean onData(String cd, HttpResponse ev) {
                try {
                    boolean isValid = (boolean) ev.getJson().get("isValid");
                    Logger.debug(getLogTag(MainActivity.this), isValid + "  API receive 3020 불편신고 :: " + ev.getJson());
                    if (ev.getJson().isNull("trainVo")) {
                        if (isValid) {
                            JSONObject trainVO = (JSONObject) ev.getJson().get("trainVO");
                            // Missing or JSON-null fields become empty strings, so config only
                            // ever receives String values.
                            String trainC = (String) (trainVO.isNull("trainC") ? "" : trainVO.get("trainC"));
                            String trainP = (String) (trainVO.isNull("trainP") ? "" : trainVO.get("trainP"));
                            String line = (String) (trainVO.isNull("line") ? "" : trainVO.get("line"));
                            String express = (String) (trainVO.isNull("express") ? "" : trainVO.get("express"));

                            // config is changed in place, so the caller's map also carries the
                            // server values once the report screen starts.
                            config.put("train_c", trainC);
                            config.put("train_p", trainP);
                            config.put("line", line);
                            config.put("express", express);

                            Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this.getBaseContext(), ComplainReportActivity.class);
                            intent.putExtra("state", getCurrentStopName(MainActivity.this));
                            intent.putExtra("locationRow", config);
                            MainActivity.this.startActivity(intent);

                        } else {
                            if (!MainActivity.isSearching(MainActivity.this)) {
                                MainActivity.showStatus(MainActivity.this, "isValid false");
                            } else {
                                MainActivity.clearRouteMarkers(MainActivity.this);
                            }
                        }
                    } else {
                        if (!MainActivity.isSearching(MainActivity.this)) {
                            MainActivity.showStatus(MainActivity.this, "is not trainVo");
                        } else {
                            MainActivity.clearRouteMarkers(MainActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    launchSitePage(MainActivity.this, MainActivity.this, MainActivity.this.getString(R.string.error_code, Integer.valueOf(4)));
                    getLogger(MainActivity.this).logWithTag("findComplain", "onData code : " + 4 + " : " + e.toString());
                }
                // The dialog is dismissed on success, on a negative answer and after a JSON error
                // alike.
                getCustomDialog(MainActivity.this).dismiss();
                return false;
            }
        });
    }
}
