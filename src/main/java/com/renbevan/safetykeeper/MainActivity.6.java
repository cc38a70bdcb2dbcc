package com.renbevan.safetykeeper;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import base.BaseActivity;
import app.ble.BleScanner;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.service.ArriveAlarmService;
import com.renbevan.safetykeeper.view.BusActivity;
import com.renbevan.safetykeeper.view.EasyBuildDetailActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.dialog.ProgressHelper;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.core.PermissionLists;
import app.handicap.BottomMenuFragment;
import app.handicap.ComplainMenuFragment;
import fragment.FacilityFragment;
import app.handicap.HandicapMenuFragment;
import app.handicap.MyLocationFragment;
import app.handicap.RealTimeTrainFragment2;
import listener.AppBackKeyListener;
import app.model.RouteInfo;
import app.model.StationLineData;
import network.NetworkErrorMessageUtil;
import org.json.JSONObject;
import app.station.train.SubwayFragment;
import app.station.train.TrainInfoFragment;
import update.UpdateChecker;
import app.sollaria.LocaleHelper;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;
import app.sollaria.ToastHelper;
import app.sollaria.TrainActionUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen. It handles numeric events from its fragments in onMainAction, drives the sliding
 * panels, and runs GPS and beacon lookups for nearby stations.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {
    public UpdateChecker appUpdateManager;
    public Location currentLocation;
    public CustomDialog alertDialog;
    public ProgressHelper beaconScanner;
    public SlidingUpPanelLayout lastPanel;
    public ArrayList nearStations;
    public SlidingUpPanelLayout mainPanel;
    public TrainInfoFragment routeController;
    public RelativeLayout bottomBarLayout;
    public Button confirmButton;
    public SlidingUpPanelLayout areaPanel;
    public MyLocationFragment infoView;
    public Button btnMap;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout panelBus;
    public Button actionButton;
    public FrameLayout frameTop;
    public ImageView trainDimView;
    public FrameLayout subwayContainer;
    public ImageView subwayDimView;
    public SlidingUpPanelLayout complainPanel;
    public FrameLayout complainContainer;
    public ImageView complainDimView;
    public RouteInfo routeInfo;
    public FrameLayout facilityContainer;
    public String currentRouteId;
    public StationLineData selectedStation;
    public TextToSpeech textToSpeech;
    public Button btnRoute;
    public LogManager logger;
    public MainHelper mainHelper;
    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode;
    public int lineIndex;
    public boolean isSearching;
    public SubwayFragment mapController;
    public BottomMenuFragment bottomMenu;
    public HandicapMenuFragment handicapMenu;
    /**
     * True while a beacon scan started by startScanTimer runs. A panel drag (event 30) stops the
     * scan only when this is set.
     */
    public boolean isLocationReady;
    /**
     * onLocation ignores every callback while this is false. startGps sets it and stopGps clears
     * it.
     */
    public boolean gpsActive;
    public FrameLayout frameSetting;
    public RealTimeTrainFragment2 realTrainFragment;
    public boolean tracking;
    public FacilityFragment facilityFragment;
    public ComplainMenuFragment complainFragment;
    public RelativeLayout infoBar;
    public RelativeLayout altContentLayout;
    public String currentAction;
    public LocationTracker bleScanManager;
    public boolean isBusy;
    public BleScanner scanTimer;
    public final float minPanelRatio;
    public final float expandedHeight;
    public final float alphaMax;
    public JSONObject routeJson;
    public boolean isFragmentShown;
    public JSONObject stationJson;
    public Button arriveAlarmInfoButton;
    public Button bottomButton;
    public final String actionName;
    public final String changeFindPathAction;
    public final BroadcastReceiver alarmReceiver;
    public boolean isAnchorEnabled;
    public float expandedOffset;
    public float bottomRatio;

    /**
     * AppConfig.routeType holds one of these values. Several events in onMainAction set it back to
     * SUBWAY.
     */
    public enum MenuType {
        SUBWAY,
        BUS,
        TRAFIC_ROW,
        WHEEL_CHARGE,
        HANDICAP_FIND,
        SUBWAY_TROUBLE,
        EVENT;
    }

    /**
     * INVISIBLE rather than GONE keeps both layouts' space reserved, so swapping them does not
     * move the surrounding views.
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

    @Override
    public void onAppDestroy() {
        // These static values live as long as the process, not the activity, so they are reset
        // here before the next launch uses them.
        AppConfig.updated = false;
        NetworkErrorMessageUtil.errorMessage = "";
        ArriveAlarmService.lastNotifyId = -1;
        lastPanel = null;

        // stop() halts any speech in progress before shutdown() releases the engine. The field is
        // then nulled so no later call reaches a shut engine.
        if(textToSpeech !=null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        routeController = null;

        scanTimer.release();
        currentLocation = null;

         // unregisterReceiver throws IllegalArgumentException for a receiver that is not
         // registered. Catching it lets destroy go on to the local receiver below.
         try {
            unregisterReceiver(alarmReceiver);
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
     * Resets subway mode first. Then, if a network error is flagged, the train number dialog is
     * shown; otherwise the permission and Bluetooth check starts.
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

    @Override
    public void onAppResume() {
        // Clears the stored admin push count. The broadcast below also sets this package's
        // launcher badge to 0.
        PrefsHelper.putData(MainActivity.this, "PUSH_ADMIN_COUNT", 0);

        // Created only when missing, so the same dialog and progress objects are reused across
        // resumes.
        if(alertDialog == null) alertDialog = new CustomDialog(this);
        if(beaconScanner == null) beaconScanner = new ProgressHelper(this);

        bottomMenu.setPosition(4);

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count_package_name", "com.renbevan.safetykeeper");
        badgeIntent.putExtra("badge_count_class_name", "com.renbevan.safetykeeper.LaunchScreenActivity");
        badgeIntent.putExtra("badge_count", 0);
        sendBroadcast(badgeIntent);

        // The update info is handled on every resume, not only on the first start.
        appUpdateManager.addOnSuccessListener(appUpdateInfo -> onAppUpdateInfo(MainActivity.this, appUpdateInfo));
    }

    /**
     * 권한 및 블루투스 확인 후 스캔 진행
     */
    public void checkPermissionsAndScan() {
        final String[] permissions = PermissionLists.getLocationPermissions();

        if(!PermissionLists.hasPermissions(this, permissions)) {
            alertDialog.showConfirmDialog(getString(R.string.main_location_search), getString(R.string.main_bt_search_msg), "");
            alertDialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int type, int code, Object data) {
                    // Any result from the explanation dialog leads to the system permission
                    // request. The answer comes back with request code 1000.
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1000);
                }
            });
        } else {
            checkBluetooth();
        }
    }

    @Override
    public void onMainAction(int eventType, Object result, Object data) {
        // Event codes come from the fragments. result and data are cast per code, so a sender must
        // pass the type each case expects.
        switch (eventType) {
            case 20: {
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            // A drag on the panel cancels any running beacon scan and GPS lookup and hides the
            // bottom button.
            case 30: {
                Logger.info(logTag, "[메인] 드래그 : scan::: " + isLocationReady + " , gps::: " + gpsActive);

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
                // An anchored panel is first pushed to EXPANDED, and then anchorPanel runs on it
                // whatever its state was.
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
                // result must be a list whose first entry gives the station name; a list with no
                // entries cannot be used here. Null is only logged.
                ArrayList arrBuild = (ArrayList) result;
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
                setSelectedMessage("MY_LOCATION");
                break;
            }
            case 160: {
                StationLineData station = (StationLineData) result;
                loadStationMap(station);
                break;
            }
            case 190: {
                // Waits 150 ms, then opens the subway panel only if it is collapsed or hidden, so
                // a panel that is already open is not toggled shut. The loading dialog below is
                // dismissed at once, before the delayed run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                            togglePanel(MainActivity.this, subwayPanel);
                        }
                    }
                }, 150);

                Logger.info(logTag, "FrameContext.findDlg : " + beaconScanner);
                if(beaconScanner != null) beaconScanner.dismissLoading();
                break;
            }
            case 200: {
                mainPanel.getPanelState();
                SlidingUpPanelLayout.PanelState expandedState = SlidingUpPanelLayout.PanelState.EXPANDED;
                // result must be a Boolean: true passes expandedOffset and false passes
                // bottomRatio, each together with isAnchorEnabled.
                mainPanel.A(((Boolean) result) ? expandedOffset : bottomRatio, isAnchorEnabled);
                break;
            }
            case 210: {
                subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            }
            case 310: {
                HashMap bulidInfo = (HashMap) result;
                StationLineData station = (StationLineData) bulidInfo.get("stationLineData");
                ArrayList arrBuild = (ArrayList) bulidInfo.get("build");

                Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this, EasyBuildDetailActivity.class);
                intent.putExtra("arrBuild", arrBuild);
                intent.putExtra("stationName",  station.getStationName());
                startActivity(intent);
                break;
            }
            case 320: {
                stationJson = (JSONObject) data;
                Logger.info(logTag, "[도착알람] ROUTE_ARRIVE_ALARM :: " + AppConfig.debugMode);
                break;
            }
            case 999: {
                // Collapses whichever panel is open. For the subway panel this reuses event 140,
                // which also returns the bottom menu to the find tab.
                if(mainPanel != null && (mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    collapseMainPanel();
                }
                if(subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || subwayPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    onMainAction(140, null, null);
                }
                break;
            }
            case 1900: {
                if(beaconScanner != null) beaconScanner.dismissLoading();
                alertDialog.showMessage(getString(R.string.dialog_alert_title), "경로 정보가 없습니다.", 1);
                updateBottomMenu(SubwayWebView.TAB_FIND);
                break;
            }
            case 2000: {
                // result must be a Boolean. While this progress is showing, dismissing it resets
                // the map's navigation.
                if((Boolean) result) {
                    beaconScanner.showMessage("이동 경로탐색중 입니다.");
                    beaconScanner.setListener(new ProgressHelper.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getMapController(MainActivity.this).resetNavigation();
                        }
                    });
                } else {
                    beaconScanner.dismissLoading();
                }
                break;
            }
        }
    }

    public final void startGps() {
        // Set before tracking starts so that the first callback gets past the gpsActive check in
        // onLocation.
        gpsActive = true;

        bleScanManager.startTracking(100L);
    }

    public final void showMyLocation() {
        closeAll();
        setSelectedMessage("MY_LOCATION");
    }

    @Override
    public void onLocation(int code, Location location) {
        Logger.debug(logTag, "[gps] " + " "+ gpsActive);

        if(!gpsActive) return;

        // Code -1 means no location and shows a toast, 0 is only logged, and 1 carries the
        // location used for the nearby-station lookup.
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

                    // GPS is stopped after the first handled update, so each startGps yields a
                    // single nearby-station lookup.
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

    public final void addMyLocation(final HashMap locInfo) {
                try {
                    refreshScreen();

                    areaPanel.setVisibility(View.VISIBLE);
                    areaPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                        @Override
                        public void onPanelSlide(View view, float v) {
                            // The header appears only once the panel is past 0.43 of its travel,
                            // and its alpha follows the offset. For example, 0.5 gives half
                            // opacity and 1.0 gives full.
                            if(v > 0.43f) {
                                getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                                getHeaderLayout(MainActivity.this).setAlpha(v);
                            }
                        }

                        @Override
                        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState oldState, SlidingUpPanelLayout.PanelState newState) {
                            if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                                areaPanel.setShadowHeight(0);
                                setMapVisible(MainActivity.this, false);
                                areaPanel.setShadowHeight(0);
                                getRouteButton(MainActivity.this).stopUpdates();
                                getMapController(MainActivity.this).setInfoVisible(false);
                                getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                                applySearchingState(MainActivity.this, true);
                                applyTrackingState(MainActivity.this, true);
                                // Collapsed: both floating buttons are reachable by accessibility
                                // services again.
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            } else if(newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                                setMapVisible(MainActivity.this, false);
                                areaPanel.setShadowHeight(8);
                                applySearchingState(MainActivity.this, false);
                                applyTrackingState(MainActivity.this, false);
                                // Anchored: the location button is removed from accessibility
                                // focus while the express-change button stays reachable.
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            } else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                setTitleText(getString(R.string.base_title_my_location));

                                setMapVisible(MainActivity.this, true);
                                areaPanel.setShadowHeight(0);
                                applySearchingState(MainActivity.this, false);
                                applyTrackingState(MainActivity.this, false);
                                // Expanded: both floating buttons are hidden from accessibility
                                // services.
                                findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            } else if(newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                                areaPanel.setShadowHeight(8);
                            }
                        }
                    });

                    infoView = new MyLocationFragment();
                    infoView.setSlidingPanel(areaPanel);
                    infoView.setActivity(MainActivity.this);

                    infoView.setLocationInfo(locInfo);
                    infoView.setLocationListener(new MyLocationFragment.LocationListener() {
                        @Override
                        public void onTrainLoaded(StationLineData station) {
                            AppConfig.loaded = true;
                            getMapController(MainActivity.this).webView.loadUrl(MapWebInterface.buildMoveStationScript(station.getNode()));
                        }

                        @Override
                        public void onLoadError(int errorType, String message) {
                            // Type 0 opens the search page with the message tagged "-L", and type
                            // 1 toggles the area panel. Other types are ignored.
                            switch (errorType) {
                                case 0: {
                                    launchSearchPage(MainActivity.this, MainActivity.this, "["+message+"]-L");
                                    Logger.error(getLogTag(MainActivity.this), "["+message+"]-L");
                                    break;
                                }
                                case 1: {
                                    togglePanel(MainActivity.this, areaPanel);
                                    break;
                                }
                            }
                        }
                    });
                    showFragment(frameSetting, infoView);

                } catch (NullPointerException e) {
                    Logger.error(logTag, "error 2037 :" + e.toString());
                    logger.logWithTag("addMyLocation", "error 2037 : " +e.toString());
                }
    }

    public final void startScanTimer() {
        isLocationReady = true;

        scanTimer.startScan(3000, 0);

        // currentAction must be set before this runs. The bottom button is shown only for the
        // MY_LOCATION action.
        if(currentAction.equals("MY_LOCATION")) bottomButton.setVisibility(View.VISIBLE);
    }

    public final void addRealTrain() {
        try {
            panelBus.setVisibility(View.VISIBLE);
            panelBus.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                    // Unlike the my-location panel, this header fades in from any offset, starting
                    // at 0.
                    getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    getHeaderLayout(MainActivity.this).setAlpha(v);
                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState from, SlidingUpPanelLayout.PanelState to) {
                    Logger.debug(getLogTag(MainActivity.this), "[슬라이딩] 실시간열차:: " + from + " >>> " + to);
                    if(to == SlidingUpPanelLayout.PanelState.COLLAPSED || to == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        // On collapse, train updates are stopped before the panel is hidden and
                        // the menu is reset to position 0.
                        if(getTrainRepository(MainActivity.this) != null) getTrainRepository(MainActivity.this).stopUpdates();
                        panelBus.setVisibility(View.GONE);
                        panelBus.setShadowHeight(0);
                        getMenuView(MainActivity.this).setPosition(0);
                        setTracking(MainActivity.this, false);
                        setMapVisible(MainActivity.this, false);
                        getHeaderLayout(MainActivity.this).setVisibility(View.INVISIBLE);
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, true);
                    }  else if(to == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        panelBus.setShadowHeight(8);
                        // Resources are released only when tracking was on, and tracking is
                        // cleared right after. An expanded visit followed by an anchor therefore
                        // releases once.
                        if(isTracking(MainActivity.this)) getTrainRepository(MainActivity.this).releaseResources();
                        setTracking(MainActivity.this, false);
                        setMapVisible(MainActivity.this, false);
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, false);
                        LocaleHelper.apply(getTrainRepository(MainActivity.this).titleText);
                    } else if(to == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        panelBus.setShadowHeight(8);
                        getTrainRepository(MainActivity.this).onPanelCollapsed();
                        setTracking(MainActivity.this, true);
                        setMapVisible(MainActivity.this, true);
                        setTitleText(getString(R.string.base_title_realtime_train));
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, false);
                    } else if(to == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        setDrawerOpen(MainActivity.this, true);
                        getLogTag(MainActivity.this);
                    }
                }
            });

            realTrainFragment = new RealTimeTrainFragment2();
            realTrainFragment.setSlidingPanel(panelBus);
            realTrainFragment.setActivity(this);

            showFragment(frameTop, realTrainFragment);

            // The line grid is shown 100 ms after the fragment is handed to showFragment, not in
            // the same pass. anchorPanel below runs first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTrainRepository(MainActivity.this).showLineGrid();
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
        // Cleared first so that onLocation drops any callbacks that arrive while the tracker is
        // stopping.
        gpsActive = false;

        // Either object may still be unset, so each call is guarded against null.
        if (bleScanManager != null) bleScanManager.stopUpdates();
        if(beaconScanner != null) beaconScanner.dismissLoading();
    }

    public final void onStationClick(final String keyword) {
        TrainActionUtil.reset(this);
        Logger.info(logTag, "[역클릭] " + keyword + " , " + DisplayStrings.defaultAreaCode);

        // The search covers only the lines of DisplayStrings.defaultAreaCode. When nothing
        // matches, the map route is reset and a toast is shown.
        selectedStation = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 1, keyword);

        if(selectedStation == null) {
            mapController.resetRoute();
            ToastHelper.show(this, "[ 역정보 없음 ]");
            return;
        }

        // A non-zero lineIndex overrides the index of the found station, while 0 keeps the found
        // index.
        if(lineIndex != 0) {
            selectedStation.setStationIndex(lineIndex);
        }

        currentRouteId = selectedStation.getStationName();
        if(selectedStation != null) {
            // Only the "CA" area code collapses the search panel on a station click.
            if(DisplayStrings.defaultAreaCode.equals("CA")) {
                collapseSearchPanel();
            }

            // The two checks together let only a COLLAPSED panel be anchored. An anchored or
            // expanded panel keeps its state.
            if(mainPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                anchorPanel(mainPanel);
            }
            StationUtil.saveStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), selectedStation);
            if(routeController != null) {
                routeController.scrollToTop();
                routeController.setStation(selectedStation);
                // Passes the station's congestion flag as event 200, which picks the main panel
                // height: true selects expandedOffset and false selects bottomRatio.
                onMainAction(200, selectedStation.isCongestionSupported(), null);
            }
        }
    }

}
