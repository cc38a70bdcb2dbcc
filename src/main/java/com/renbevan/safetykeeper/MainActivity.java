package com.renbevan.safetykeeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.base.BaseActivity;
import app.ble.BleScanner;
import app.core.LocationTracker;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.dialog.StationInfo;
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
import app.sollaria.ActivityHelper;
import app.sollaria.LogManager;
import app.model.RouteInfo;
import app.model.StationLineData;
import app.model.TransitAgencies;
import app.station.train.SubwayFragment;
import app.station.train.TrainInfoFragment;
import app.ui.AppBackKeyListener;
import app.update.AppUpdateManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import org.json.JSONObject;

/**
 * Also serves as the click, back-key and location listener, so the fields below are shared between
 * those callbacks and the activity lifecycle.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    // Shows or hides the arrive-alarm button when the alarm service reports its state
    public class ArriveAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.debug(logTag, "[도착알람] 리시버 : 메인: " + action);
            // getAction() can return null, and calling equals on it would then throw, so this line
            // relies on every intent reaching the receiver carrying an action. Only
            // "action.alarm.receiver" is handled; any other action leaves the button as it is.
            if (action.equals("action.alarm.receiver")) {
                // A missing ARRIVE_ALARM_YN extra reads as false, so the button is hidden unless
                // the sender explicitly reports an active alarm.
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
    public AppUpdateManager appUpdateManager2;
    public ImageButton complainCloseButton;
    public Location currentLocation;
    public CustomDialog alertDialog;
    public StationInfo stationInfo;
    public SlidingUpPanelLayout findResultPanel;
    public SubwayFragment subwayFragment;
    public TrainInfoFragment trainInfoFragment;
    public Handler handler;
    public Intent launchIntent;
    public ArrayList nearStations;
    public SlidingUpPanelLayout subwayPanel;
    public SubwayRepository subwayRepository;
    public RelativeLayout confirmLayout;
    public Button btnBookmark;
    public SlidingUpPanelLayout nearStationPanel;
    public Button btnSearch;
    public NearStationFragment nearStationFragment;
    public Button btnRoute;
    public Button btnMap;
    public SlidingUpPanelLayout areaPanel;
    public Button btnVoice;
    public SlidingUpPanelLayout realTimePanel;
    public Button facilityButton;
    public FrameLayout realTimeContainer;
    public Button bottomButton;
    public ImageView realTimeDimView;
    public TextView infoText;
    public LinearLayout bottomLayout;
    public SlidingUpPanelLayout handicapPanel;
    public FrameLayout handicapContainer;
    public ImageView handicapDimView;
    public SlidingUpPanelLayout complainPanel;
    public FrameLayout complainContainer;
    public ImageView complainDimView;
    public TransitAgencies transitAgencies;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout facilityContainer;
    public ImageView facilityDimView;
    public String currentRouteId;
    public FacilityMenuFragment facilityMenuFragment;
    public StationLineData stationLineData;
    public SlidingUpPanelLayout myLocationPanel;
    public TextToSpeech textToSpeech;
    public FrameLayout myLocationContainer;
    public int selectedIndex;
    public ImageView myLocationDimView;
    public ProgressHelper progressHelper;
    public MyLocationFragment myLocationFragment;
    public FrameLayout frameDetail;
    public Button arriveAlarmInfoButton;
    public TextView arriveAlarmLabel;
    public TextView endStationView;
    public ImageButton backButton;
    public LogManager logManager;
    public RelativeLayout infoBar;
    public ArriveAlarmReceiver alarmReceiver;
    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode;
    public final int mapRequestCode;
    public final int activityRequestCode;
    public final int alarmRequestCode;
    public final int extraLongDelayMs;
    public final int timeoutMs;
    public int lastState;
    public boolean isLocationReady;
    public HistoryDatabase historyDatabase;
    public BottomMenuFragment bottomMenuFragment;
    public FindResultFragment findResultFragment;
    public FrameLayout findResultDragView;
    public boolean isSearching;
    public boolean isFragmentShown;
    public DrawerLayout drawerLayout;
    public FrameLayout subwayContainer;
    public FrameLayout nearStationContainer;
    public RealTimeTrainFragment2 realTimeTrainFragment;
    public boolean isDialogShown;
    public HandicapMenuFragment handicapMenuFragment;
    public ComplainMenuFragment complainMenuFragment;
    public Button confirmButton;
    public FrameLayout fragmentContainer;
    public RelativeLayout altContentLayout;
    public RelativeLayout contentLayout;
    public LinearLayout trainInfoLayout;
    public View dimView;
    public ImageView imgLogo;
    public String currentAction;
    public String lastBeaconMenu;
    public LocationTracker mTracker;
    public boolean gpsActive;
    public LinkedList arriveList;
    public BleScanner bleScanner;
    public boolean isBusy;
    public RouteInfo routeInfo;
    public final float expandedOffset;
    public final float minPanelRatio;
    public final float fullRatio;
    public final float alphaMax;
    public JSONObject routeJson;
    public boolean alarmActive;
    public JSONObject stationJson;
    public JSONObject busJson;
    public Button btnRefresh;
    public Button actionButton;
    public RelativeLayout bottomBarLayout;
    public final String guideMessage;
    public final String searchMessage;
    public final String routeMessage;
    public final String mapMessage;
    public final String voiceMessage;
    public final String callMessage;
    public final int permissionRequestCode;
    public int lineIndex;
    public final BottomMenuFragment.MenuItemListener bottomMenuListener;
    public final BroadcastReceiver alarmBroadcastReceiver;
    public final ArrayList markerList;
    public boolean isAnchorEnabled;
    public float bottomRatio; //bottom layout height vs window height  (0~1)
    public float slideOffset;
    public final ArrayList actionList;
    public int pendingIndex;
    public final HistoryDatabase.LoadResultListener loadResultListener;

    /**
     * Picks one of three outcomes. With no provider enabled it asks the user to turn location on.
     * With a provider enabled and mode 3 it starts the scan timer. Otherwise it asks the user to
     * change the location mode. The scan only starts in the second case.
     */
    private void checkLocationSettings() { // LocationManager 객체를 얻어온다.
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isnetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        ActivityHelper calculator = new ActivityHelper(this);
        // Only a mode value of exactly 3 lets the scan start. Any other value, including a
        // provider being on, falls through to the prompt for changing the mode.
        int mode = calculator.getLocationMode();
        Logger.info(logTag, "isGps :: " + isGpsEnabled + " , mode ::" + mode + " , " + isnetworkEnabled);
        // Both providers must be off to reach this prompt. If either GPS or network is on, the
        // mode check below decides instead.
        if (!isGpsEnabled && !isnetworkEnabled) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.showConfirmDialog(getString(R.string.dialog_alert_title), "해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.", "gps_setting");
            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int selected, Object obj) {
                    // Only result code 100001 opens the settings screen. Any other result closes
                    // the dialog without opening settings and without starting a scan.
                    if (which == 100001) {
                        Intent it = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        // Request code 7000 marks a return from the "location off" prompt. The
                        // mode prompt below uses 8000, so the two paths can be told apart when the
                        // result comes back.
                        MainActivity.this.startActivityForResult(it, 7000);

                    }
                }
            });
        } else if (mode == 3) {
            startScanTimer();
        } else {
            // Reached when at least one provider is enabled but the mode is not 3. No scan starts
            // from this path.
            CustomDialog dialog = new CustomDialog(this);
            dialog.showConfirmDialog(getString(R.string.dialog_alert_title), "정확도 향상을 위해 GPS 위치인식방식을 '높은 정확도' 또는 wifi, 블루투스 찾기 모두 체크해주시기 바랍니다.", "gps_setting");

            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialogInterface, int which, int selected, Object obj) {
                    if (which == 100001) {
                        Intent it = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        // Request code 8000 marks a return from the "location mode" prompt, as
                        // opposed to 7000 for the "location off" prompt.
                        MainActivity.this.startActivityForResult(it, 8000);
                    }
                }
            });
        }
    }
}
