package com.renbevan.safetykeeper;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.adapter.NearStationAdapter;
import base.BaseActivity;
import broadcast.LocalBroadcast;
import callback.PermissionListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.renbevan.safetykeeper.view.MyComplainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.dialog.StationInfo;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.core.PermissionLists;
import listener.AppBackKeyListener;
import app.handicap.ComplainMenuFragment;
import app.handicap.FacilityMenuFragment;
import app.model.StationLineData;
import permission.PermissionRequest;
import app.station.train.SubwayFragment;
import update.UpdateHelper;
import app.sollaria.ActivityHelper;
import app.sollaria.LocaleHelper;
import app.sollaria.LogManager;
import app.sollaria.TrainActionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    public ImageButton backButton;

    public LinearLayout bottomLayout;
    public RelativeLayout bottomLayout2;

    public final String logTag = MainActivity.class.getSimpleName();
    public final String actionName;
    public Intent launchIntent;
    public Button btnVoice;
    public Button confirmButton;
    public Button actionButton;
    public Button arriveAlarmInfoButton;
    public boolean isAnchorEnabled;
    public boolean isFragmentShown;
    public boolean isSearching;
    public boolean isDialogShown;
    public ImageView iconView;
    public UpdateHelper updateHelper;
    public SlidingUpPanelLayout mainPanel;
    public SlidingUpPanelLayout complainPanel;
    public SlidingUpPanelLayout facilityPanel;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout locationNearPanel;
    public FrameLayout complainContainer;
    public FrameLayout facilityContainer;
    public SubwayFragment mapController;
    public ComplainMenuFragment complainFragment;
    public FacilityMenuFragment facilityFragment;
    public ImageView complainDimView;
    public ImageView facilityDimView;
    public final float expandedHeight;
    public final float alphaMax;
    public final float minPanelRatio;
    public AppUpdateManager appUpdateManager;
    public int pendingIndex;
    public final int requestCode;
    public ImageButton complainCloseButton;
    public ArrayList nearStations;
    public Button facilityButton;
    public ActivityHelper calculator;
    public ArriveAlarmReceiver alarmReceiver;
    public StationInfo mapHelper2;
    public String currentAction;
    public JSONObject stationJson;
    public JSONObject routeJson;
    public CustomDialog alertDialog;
    public LogManager logger;
    public final SubwayFragment.MapListener mapListener;

    /**
     * MenuType values are kept as named. closeAll stores SUBWAY in AppConfig.routeType as the
     * default.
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

    //        [begin] 콤플레인 열기
    public final void openComplain() {
        // Only NullPointerExceptions thrown while building the panel are caught here. The listener
        // callbacks run later, outside this try, so a null inside them is not handled.
        try {
            complainPanel.setVisibility(View.VISIBLE);
            complainPanel.setTouchUpDisable(true);
            complainPanel.p(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    MainActivity.animatePanel(MainActivity.this, complainDimView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // COLLAPSED and HIDDEN both count as closed: the panel is removed from layout,
                    // its shadow is dropped, its bottom menu item is deselected and tracking is
                    // turned back on.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (MainActivity.getComplainFragment(MainActivity.this) != null) {
                            MainActivity.getComplainFragment(MainActivity.this).hidePanel();
                        }
                        complainPanel.setVisibility(View.GONE);
                        complainPanel.setShadowHeight(0);
                        MainActivity.getBottomMenuFragment(MainActivity.this).deselectItem(2);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        complainPanel.setShadowHeight(8);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, false);
                        LocaleHelper.focusView(MainActivity.getComplainFragment(MainActivity.this).tempButton);

                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        complainPanel.setShadowHeight(8);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        MainActivity.setDrawerOpen(MainActivity.this, true);
                    }
                }


            });

            complainFragment = new ComplainMenuFragment();
            complainFragment.setListener(new ComplainMenuFragment.ComplainListener() {
                @Override
                public void onComplainSelected(String menuType) {
                    Logger.debug(MainActivity.getLogTag(MainActivity.this), "불편신고 메뉴타입 : " + menuType);
                    // Both actions run before every complain choice, including unknown ones, so a
                    // selection always starts from the same state.
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    TrainActionUtil.logComplainMenu(MainActivity.this);
                    // A switch on a String throws on null, so menuType must never be null. Unknown
                    // types still run the two onMainAction calls above and then do nothing.
                    switch (menuType) {
                        case "COMPLAIN_MY":
                            // Routes are cleared before the complaint history screen is started.
                            MainActivity.clearRoutes(MainActivity.this);
                            startActivity(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MyComplainActivity.class));
                            break;
                        case "COMPLAIN_TEMPLE":
                        case "COMPLAIN_ENVIR":
                        case "COMPLAIN_ORDER":
                        case "COMPLAIN_EMERGENCY":
                        case "COMPLAIN_FACILITY":
                        case "COMPLAIN_BROAD_CAST":
                            MainActivity.getPrefsHelper(MainActivity.this).showMessage("민원");
                            MainActivity.showAlert(MainActivity.this, menuType);
                            break;
                        case "COMPLAIN_CALL_CENTER":
                            // The call-center choice only clears routes and the current selection.
                            // It shows no alert and opens no screen.
                            MainActivity.clearRoutes(MainActivity.this);
                            MainActivity.clearSelection(MainActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            });

            // The fragment gets its panel and back-key listener before it is shown, so it can act
            // on both from the start.
            complainFragment.setSlidingPanel(complainPanel);
            complainFragment.setBackKeyListener(this);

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
        try {
            facilityPanel.setVisibility(View.VISIBLE);
            facilityPanel.setTouchUpDisable(true);
            facilityPanel.p(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    MainActivity.animatePanel(MainActivity.this, facilityDimView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // When closed, this panel is hidden, its shadow is dropped, bottom menu item 3
                    // is deselected and tracking resumes. The drawer flag is cleared further down.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (MainActivity.getFacilityFragment(MainActivity.this) != null) {
                            MainActivity.getFacilityFragment(MainActivity.this).hidePanel();
                        }
                        facilityPanel.setShadowHeight(0);
                        facilityPanel.setVisibility(View.GONE);
                        MainActivity.getBottomMenuFragment(MainActivity.this).deselectItem(3);
                        MainActivity.applyTrackingState(MainActivity.this, true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        facilityPanel.setShadowHeight(8);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, false);
                        LocaleHelper.focusView(MainActivity.getFacilityFragment(MainActivity.this).facilityItem1);
                        return;

                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        facilityPanel.setShadowHeight(8);
                        MainActivity.applyTrackingState(MainActivity.this, false);
                    } else {
                        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                            MainActivity.setDrawerOpen(MainActivity.this, true);
                        }
                        return;
                    }
                    // COLLAPSED/HIDDEN and EXPANDED fall through to here and mark the drawer
                    // closed. ANCHORED closes the drawer itself and returns early. DRAGGING opens
                    // it and returns, and any other state returns untouched.
                    MainActivity.setDrawerOpen(MainActivity.this, false);
                }


            });

            facilityFragment = new FacilityMenuFragment();
            facilityFragment.setSlidingPanel(facilityPanel);
            facilityFragment.setBackKeyListener(this);

            facilityFragment.setListener(new FacilityMenuFragment.FacilityListener() {
                @Override
                public void onFacilitySelected(int menuIndex) {
                    // Both actions run for every facility choice. Only indexes 0 to 3 go on to log
                    // a menu and remove a route; any other index stops after these calls.
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    switch (menuIndex) {
                        case 0:
                            TrainActionUtil.logWheelMenu(MainActivity.this);
                            // Each facility index removes its own route code: 0 removes "8", 1
                            // removes "1", 2 removes "2" and 3 removes "4".
                            MainActivity.removeRoute(MainActivity.this, "8");
                            break;
                        case 1:
                            TrainActionUtil.logTrafficMenu(MainActivity.this);
                            MainActivity.removeRoute(MainActivity.this, "1");
                            break;
                        case 2:
                            TrainActionUtil.logVisitMenu(MainActivity.this);
                            MainActivity.removeRoute(MainActivity.this, "2");
                            break;
                        case 3:
                            TrainActionUtil.logFacilityMenu(MainActivity.this);
                            MainActivity.removeRoute(MainActivity.this, "4");
                            break;
                    }
                }
            });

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
        try {
            locationNearPanel.setVisibility(View.VISIBLE);
            locationNearPanel.setTouchUpDisable(true);
            locationNearPanel.p(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slidePercent) {
                    MainActivity.animatePanel(MainActivity.this, iconView, slidePercent);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        if (MainActivity.getAlertDialogBuilder(MainActivity.this) != null) {
                            MainActivity.getAlertDialogBuilder(MainActivity.this).hidePanel();
                        }
                        locationNearPanel.setVisibility(View.GONE);
                        locationNearPanel.setShadowHeight(0);
                        MainActivity.getBottomMenuFragment(MainActivity.this).deselectItem(2);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        locationNearPanel.setShadowHeight(8);
                        MainActivity.setDrawerOpen(MainActivity.this, false);
                        MainActivity.applyTrackingState(MainActivity.this, false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        MainActivity.setDrawerOpen(MainActivity.this, true);
                    }

                }


            });
            // The adapter receives the line indexes from nearStations together with the station
            // list it displays.
            NearStationAdapter adapter = new NearStationAdapter(this);
            adapter.setLineIndexes(nearStations);
            adapter.setStations(stationList);
            ListView stationListView = findViewById(R.id.lv_near_list);
            stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes stationList directly. This only works because the
                    // same list, in the same order, was given to the adapter above. Reordering one
                    // without the other opens the wrong station.
                    StationLineData station = stationList.get(position);

                    locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    MainActivity.getMapController(MainActivity.this).loadStationData(station.getStationName(),station.getCountry());

                }
            });
            stationListView.setAdapter(adapter);

            // The anchor ratio grows with the row count: 1 row uses 0.15, 2 rows 0.23, 3 rows
            // 0.32. An empty list and any list of 4 or more rows fall through to the else branch,
            // which uses 0.42.
            if (stationList.size() == 1) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.A(calculator.calculate(0.15f), isAnchorEnabled);
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (stationList.size() == 2) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.A(calculator.calculate(0.23f), isAnchorEnabled);
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else if (stationList.size() == 3) {
                applyPanelAlpha(iconView, 0.43f);
                locationNearPanel.A(calculator.calculate(0.32f), isAnchorEnabled);
                locationNearPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else {
                // This branch covers both an empty list and 4 or more rows. It leaves iconView's
                // alpha unchanged and hands the final state to anchorPanel instead of setting
                // ANCHORED directly.
                locationNearPanel.A(calculator.calculate(0.42f), isAnchorEnabled);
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
        // Only local broadcasts carrying exactly this action string reach alarmReceiver, so the
        // sender must use the same string.
        IntentFilter filter = new IntentFilter("action.alarm.receiver");
        LocalBroadcast.getInstance(this)
                .registerReceiver(alarmReceiver, filter);
    }

    public final void collapseSearchPanel() {
        // Collapsing the search panel also restores the voice and confirm buttons, hides the
        // second bottom bar and clears the dialog flag, so these four stay in step.
        subwayPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        btnVoice.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);
        isDialogShown = false;
    }

//_______________________________________[begin] 접근성 개선 사항_________________________________________

    public final void setSideMenuAccessible(boolean enable) {
        // With false, accessibility services skip each listed view. IMPORTANT_FOR_ACCESSIBILITY_NO
        // applies to the view itself, not to its children, so each child that must be skipped is
        // listed on its own.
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
        // routeType is static and shared, so closing everything also resets the route type that
        // other screens read, back to SUBWAY.
        AppConfig.routeType = MenuType.SUBWAY;
        Logger.info(logTag, "전체 닫기 : " + AppConfig.routeType);
    }

    public final void setMenuItemsAccessible(boolean enable) {
        // Every row of the side menu and its label are switched together, so none of them is left
        // reachable by a screen reader while the others are hidden.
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
        // The route JSON is cleared even when there is no map controller to reset.
        AppConfig.updated = false;
        if (mapController != null)
            mapController.resetRoute();

        routeJson = null;
    }

    public final void setFabAccessible(boolean enable) {
        // The map's accessibility controls are only shown or hidden while an accessibility service
        // is on. When it is off, their visibility is never changed here.
        if (!enable) {
            findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            if (LocaleHelper.isAccessibilityOn(this)) {
                mapController.accessControl.setVisibility(View.GONE);
                mapController.accInfoContainer.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.btn_express_change).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(R.id.btn_fab_location).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (LocaleHelper.isAccessibilityOn(this)) {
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
        Logger.debug(logTag, "상태값: " + currentAction + " , " + apiData);

        // currentAction must be set before this runs, since a null value throws here. Actions not
        // listed are ignored.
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
        // Beacon scanning and GPS are both stopped before the bottom buttons are hidden.
        stopBeaconScan();
        stopGps();
        setBottomButtonVisible(false);
    }

    public final void checkLocationPermission() {
        // The location scan starts immediately only when the permissions are already granted.
        // Otherwise the user is asked first through a confirm dialog.
        if (!PermissionLists.hasPermissions(this, PermissionLists.getLocationPermissions())) {
            alertDialog.showConfirmDialog(
                    getString(R.string.main_location_search),
                    getString(R.string.main_bt_search_msg),
                    "");

            alertDialog.setListener((dialog, buttonId, arg2, obj) -> {

                // Button 10001 starts the runtime permission request and button 20001 only clears
                // the stop name. Any other button id does nothing.
                if (buttonId == 10001) {
                    PermissionRequest.create().setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Logger.error("Log", "위치 스캔 #####################onPermissionGranted#########################");
                            // After permissions are granted, location settings are checked next
                            // instead of scanning straight away.
                            MainActivity.checkLocationSettings(MainActivity.this);
                        }

                        @Override
                        public void onPermissionDenied(List deniedPermissions) {
                            Logger.error("Log", "#####################onPermissionDenied#########################");

                            MainActivity.setCurrentStopName(MainActivity.this, "");

                            MainActivity.launchStorePage(MainActivity.this, MainActivity.this, getString(R.string.main_bt_req_permission));
                            MainActivity.stopVoice(MainActivity.this);
                        }
                    }).setPermissions(PermissionLists.getLocationPermissions())
                            .setShowSettingButton(true)
                            .check();
                } else if (buttonId == 20001) {

                    MainActivity.setCurrentStopName(MainActivity.this, "");

                }
            });
        } else {
            scanLocation();
        }
    }
//_______________________________________[end] 접근성 개선사항_________________________________________


//_______________________________________[begin] 호선별 데이터 로드 아래_________________________________________

    public final void loadStationMap(final StationLineData stationData) {
        try {
            // Both checks are needed because copyStationLine is called twice below. Its length,
            // which is the number of lines at the station, selects the type code passed to the
            // search script.
            if(stationData != null && stationData.copyStationLine() != null) {
                mapController.webView.loadUrl(MapWebInterface.buildSearchStationScript(stationData.getNode(), StationLineData.toTypeCode(stationData.copyStationLine().length)));

            }

        } catch (NullPointerException e) {
            Logger.error(logTag, "line info null");
            logger.logWithTag("searchStation","line info null : "+e.toString());
        }

    }
}
