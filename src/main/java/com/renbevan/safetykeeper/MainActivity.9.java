package com.renbevan.safetykeeper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.base.BaseActivity;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.core.PermissionLists;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.handicap.BottomMenuFragment;
import app.handicap.FindResultFragment;
import app.sollaria.ActivityUtils;
import app.sollaria.AlarmUtil;
import app.sollaria.StationUtil;
import app.listener.AppBackKeyListener;
import app.model.RouteInfo;
import app.model.StationLineData;
import app.network.NetworkErrorMessageUtil;
import app.station.train.SubwayFragment;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.view.BusActivity;
import com.renbevan.safetykeeper.view.FavoriteListActivity;
import com.renbevan.safetykeeper.view.StationSearchActivity;
import com.renbevan.safetykeeper.view.SubwayAreaActivityKt;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    public final String logTag = MainActivity.class.getSimpleName();

    public DrawerLayout drawerLayout;
    public CustomDialog alertDialog;
    public ProgressHelper beaconScanner;
    public SlidingUpPanelLayout panelBus;
    public SlidingUpPanelLayout handiPanel;
    public SlidingUpPanelLayout locationNearPanel;
    public SlidingUpPanelLayout complainPanel;
    public SlidingUpPanelLayout areaPanel;
    public SlidingUpPanelLayout facilityPanel;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout anchorPanel;
    public SlidingUpPanelLayout searchPanel;
    public static ArrayList stationList;
    public SubwayFragment mapController;
    public FindResultFragment locationRepository;
    public JSONObject stationJson;
    public ImageView complainDimView;
    public TextView arriveAlarmLabel;
    public JSONObject routeJson;
    public RouteInfo routeInfo;
    public StationLineData selectedStation;
    public RelativeLayout bottomBarLayout;
    public Button confirmButton;
    public Button facilityButton;
    public Button btnMap;
    public FrameLayout facilityContainer;
    public Intent launchIntent;
    public int selectedIndex;
    public String currentAction;
    public float bottomRatio;
    public boolean alarmActive;
    public ArriveAlarmReceiver arriveAlarmReceiver;
    public final BottomMenuFragment.Callback bottomMenuCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(logTag, "onActivityResult : " + requestCode + " :: " + resultCode + " :: " + data);

        switch (requestCode) {
            case 7001:
                if (data != null) {
                    // Only an anchored handicap panel is collapsed before the route search; other
                    // states are left as they are.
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
                if (resultCode == Activity.RESULT_OK) {
                    checkLocationSettings();
                } else {
                    showToast(this, "블루투스가 켜져 있어야 해당 기능을 사용할 수 있습니다.");
                }
                // Return, not break, so this request skips the null check, the base class call and
                // the resultCode switch.
                return;
            case 366:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.info(logTag, "확인: " + resultCode);
                    registerInstallStateListener();
                }
                break;
            case 900:
                DisplayStrings.defaultAreaCode = "CA";
                break;
            case 911:
                if (locationRepository != null) {
                    locationRepository.refresh(this);
                }
                break;
            case 20000:
            case 30000:
                // Without data, 20000 and 30000 return before the shared handling below.
                if (data == null) {
                    return;
                }

                // The result code and intent are kept in fields rather than handled here when the
                // map is in mode 1. In that case the map is switched to mode 0 with action
                // "SUBWAY_CHANGE_SEARCH". Any other mode handles them at once.
                selectedIndex = resultCode;
                launchIntent = data;
                int mapType = mapController.getSubwayModeValue();

                Logger.debug(logTag, "[노선도] 맵타입 :: " + mapType);

                if (mapType == 1) {
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE_SEARCH");
                } else {
                    handleActivityResult(selectedIndex, launchIntent);
                }
                break;
        }

        // Every request code that gets this far with non-null data also runs the resultCode switch
        // below, so its cases apply to all requests. Code 5000 returns earlier, so neither the
        // base class nor that switch sees it.
        if (data == null) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        String stationName;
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
                // Linear scan for the first entry whose name equals the returned name. Null
                // entries are skipped. The first match opens BusActivity and returns; with no
                // match the loop falls through to break.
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
                // All three codes are looked up in the same line list for the current default
                // area, with the same mode argument 2.
                StationLineData stationFirst = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, startCd);
                StationLineData stationPass = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, passCd);
                StationLineData stationLast = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, arriveCd);
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.setStartCode(startCd);
                routeInfo.setStartStation(stationFirst);
                routeInfo.setPassCode(passCd);
                routeInfo.setPassStation(stationPass);
                routeInfo.setArriveCode(arriveCd);
                routeInfo.setArriveStation(stationLast);
                facilityButton.setFocusable(false);
                break;
        }
    }

    @Override
    public void onAppBackKey(View v) {
        onBackPressed();
        // The route type is set after back handling, so it ends as SUBWAY whatever the back press
        // did.
        AppConfig.routeType = MenuType.SUBWAY;
    }

    @Override
    public void onAppHomeKey(View v) {
        super.onAppHomeKey(v);
    }

    @Override
    public void onBackPressed() {
        // The drawer branch comes first, so panels are considered only when it does not apply.
        if (drawerLayout != null && drawerLayout.C(GravityCompat.START)) {
            drawerLayout.d(GravityCompat.START);
        } else {
            // The first matching branch wins, so each back press changes at most one panel. A bus
            // or search panel that is open or anchored is handled before any other panel.
            if (panelBus != null && (panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || panelBus.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                panelBus.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (searchPanel != null && (searchPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || searchPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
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

        // The screen is refreshed on every click, before the blocked check, so it runs even when
        // the click is refused.
        refreshScreen();

        // In the blocked state only btn_side_menu passes. fl_menu_frame, which shares its case,
        // still gets the alert.
        if (ActivityUtils.getState(getApplicationContext()) == ActivityUtils.STATE_BLOCKED && view.getId() != R.id.btn_side_menu) {
            alertDialog.showMessage(getString(R.string.dialog_alert_title), NetworkErrorMessageUtil.getMessage(appContext), 1);
            return;
        }

        switch (view.getId()) {
            case R.id.btn_side_menu:
            case R.id.fl_menu_frame:
                drawerLayout.J(GravityCompat.START);
                resetSubwayMode();
                closeAll();
                break;
            case R.id.rl_search_head:
            case R.id.btn_search_head:
                Intent stationIntent;
                // closeAll is skipped only while the route type is BUS.
                if (AppConfig.routeType != MenuType.BUS) {
                    closeAll();
                }

                // A loaded route is reset before the search opens. The result comes back under
                // request 20000.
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
                // The result comes back under request 30000 and takes the same path as a search
                // result.
                Intent favoriteIntent = IntentFactory.getInstance().createClearTaskIntent(this, FavoriteListActivity.class);
                startActivityForResult(favoriteIntent, 30000);
                break;
            case R.id.btn_switch_find:
                // Each press flips the flag, so presses alternate between start→end and end→start
                // over the same via code.
                alarmActive = !alarmActive;
                if (alarmActive) {
                    mapController.searchRoute(routeInfo.getStartCode(), routeInfo.getViaCode(), routeInfo.getEndCode());
                } else {
                    mapController.searchRoute(routeInfo.getEndCode(), routeInfo.getViaCode(), routeInfo.getStartCode());
                }
                break;
            case R.id.btn_fab_location:
                int mode = mapController.getSubwayModeValue();
                SubwayWebView webView = mapController.webView;

                // Mode 1 is first switched back to mode 0 with action "SUBWAY_CHANGE_LOCATION";
                // any other mode shows the location directly.
                if (mode == 1) { //급행역
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE_LOCATION");
                } else {
                    showMyLocation();
                }
                break;
            case R.id.btn_arrive_alarm_info:
                // Without debugMode this button does nothing.
                if (AppConfig.debugMode) {
                    alertDialog.showConfirmDialog(getString(R.string.dialog_alert_title), "이미 도착 알람이 실행 중 입니다. 등록된 도착역 알람을 해제 하시겠습니까?", "");
                    alertDialog.setListener(new CustomDialog.DialogCallback() {
                        @Override
                        public void onResult(DialogInterface dialogInterface, int buttonIndex, int viewId, Object eventObject) {

                            // Only button index 10001 ends the alarm; any other result leaves it
                            // running.
                            if (buttonIndex == 10001) {
                                MainActivity mainActivity = MainActivity.this;
                                launchPhonePage(mainActivity, mainActivity, "역 도착알람이 종료되었습니다.");
                                AlarmUtil.cancelArriveAlarm(MainActivity.this);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_express_change:
                // Toggles between modes 1 and 0. Any other mode value leaves the map unchanged,
                // though first-load is still cleared.
                int mapMode = mapController.getSubwayModeValue();
                mapController.setFirstLoad(false);
                if (mapMode == 1) {
                    changeSubway(DisplayStrings.defaultAreaCode, 0, "SUBWAY_CHANGE");
                } else if (mapMode == 0) {
                    changeSubway(DisplayStrings.defaultAreaCode, 1, "SUBWAY_CHANGE");
                }
                break;
            case R.id.ll_train_dim:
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
                        togglePanel(MainActivity.this, null);
                        // The picker's event object is cast to String, so it must carry the area
                        // code.
                        String areaCd = (String) eventObject;
                        selectStop(MainActivity.this, areaCd, 0);
                        Intent intent = IntentFactory.getInstance().createClearTaskIntent(MainActivity.this.getApplicationContext(), SubwayAreaActivityKt.class);
                        intent.putExtra("areaCd", areaCd);
                        // Request 900 comes back to onActivityResult, which then sets the default
                        // area code to "CA".
                        MainActivity.this.startActivityForResult(intent, 900);
                    }
                });
                break;
        }
    }

    @Override
    public void onPause() {
        Logger.info(logTag, "==================onPause");
        super.onPause();
        // Cleared after the base pause on every pause.
        AppConfig.updated = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Logger.verbose(logTag, "권한 " + requestCode + " :: " + permissions + "::" + grantResults);

        switch (requestCode) {
            case 1000:
                // The grantResults array is not read. The location permissions are queried again,
                // and Bluetooth is checked only when they are held.
                if (PermissionLists.hasPermissions(this, PermissionLists.getLocationPermissions())) {
                    checkBluetooth();
                } else {
                    showToast(this, getString(R.string.main_bt_denied_permission));
                }
                break;
            default:
                // Request codes other than 1000 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onStop() {
        Logger.info(logTag, "==================onStop");
        super.onStop();

        // The dialog is dismissed and the field cleared on stop. Any later use has to create a new
        // one.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (beaconScanner != null) {
            beaconScanner.dismissLoading();
            alertDialog = null;
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    // Shows or hides the arrive-alarm button when the alarm broadcast arrives.
    public class ArriveAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.debug(getLogTag(MainActivity.this), "[도착알람] 리시버 : 메인: " + action);

            // Only this action is handled. A missing ARRIVE_ALARM_YN extra counts as false and
            // hides the button.
            if (action.equals("action.alarm.receiver")) {
                final boolean isArriveAlarm = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);

                if (isArriveAlarm) {
                    getArriveAlarmButton(MainActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getArriveAlarmButton(MainActivity.this).setVisibility(View.GONE);
                }
            }
        }
    }

    public enum MenuType {
        SUBWAY,
        BUS,
        TRAFIC_ROW,
        WHEEL_CHARGE,
        HANDICAP_FIND,
        SUBWAY_TROUBLE,
        EVENT;

        public static MenuType[] getAll() {
            // A new array is built on each call, in declaration order, so a caller may change it
            // without affecting other callers.
            return new MenuType[]{
                    SUBWAY,
                    BUS,
                    TRAFIC_ROW,
                    WHEEL_CHARGE,
                    HANDICAP_FIND,
                    SUBWAY_TROUBLE,
                    EVENT
            };
        }

    }
}
