/*
 * Shows the result of a subway route search as three tabs, swapping a child fragment into one
 * container for whichever tab is chosen, and also handles saving the route as a favorite and
 * starting an arrival alarm. setPathInfo splits the search response into the three route objects
 * that the show methods and the click handler read later. The static
 * ArriveAlarmService.lastNotifyId records the current tab: initView reads it to restore that tab,
 * and onClick reads it to decide which route the alarm uses. The alarm path checks location
 * permission, runs a BLE scan, looks up the scanned beacon in the local repository and passes it
 * with the destination code to AlarmUtil. A local broadcast receiver, registered in initView and
 * removed in onRelease, keeps the alarm button icon in step with the alarm state.
 */
package app.handicap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseFragment;

import app.ble.BleScanResult;
import app.ble.BleScanner;

import app.ble.listener.BleScanListener;

import app.core.PermissionLists;

import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.dialog.ProgressHelper;

import app.history.HistoryDatabase;
import app.history.SubwayRepository;

import app.sollaria.AlarmUtil;
import app.sollaria.LocaleHelper;
import app.sollaria.ToastHelper;

import app.model.StationHistoryVo;

import app.network.NetworkErrorMessageUtil;

import app.station.train.SubwayFragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.service.ArriveAlarmService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FindResultFragment extends BaseFragment implements View.OnClickListener, BleScanListener {
   /**
    * Log tag for every Logger call in this class, including the anonymous classes and
    * AlarmReceiver.
    */
   public final String tag = "" + this.getClass().getSimpleName();
   public final boolean debugMode;
   /**
    * When true, updateTabs skips the web view script, and the flag is passed to each child
    * fragment as its compact or last-time-check setting.
    */
   public boolean compactMode = false;
   public FrameLayout resultContainer;
   public Button fastTransferButton;
   public Button smallTransferButton;
   public Button handicapTransferButton;
   public Button cancelButton = null;
   public Button favoriteButton = null;
   public Button arriveAlarmButton;
   /**
    * Set only by updateFavoriteButton; the favorite click reads it to choose between deleting and
    * inserting.
    */
   public boolean isFavorite = false;
   public AlarmReceiver alarmReceiver;
   public HistoryDatabase historyDatabase;
   public SlidingUpPanelLayout slidingPanel = null;
   public SubwayFragment routeListener;
   /**
    * Full search response; the three route fields below are pulled out of it by setPathInfo, and
    * updateTabs sends it whole to the web view.
    */
   public JSONObject pathInfo = null;
   public JSONObject shortestRoute;
   public JSONObject minTransferRoute;
   public JSONObject handicappedRoute;
   public SubwayWebView webView;
   public BleScanner bleScanner;
   public ProgressHelper progressHelper;
   public SubwayRepository subwayRepository;

   /**
    * Passes the layout resource to BaseFragment; debugMode is fixed at false here.
    */
   public FindResultFragment() {
      super(R.layout.fragment_find_result_manage);
      this.debugMode = false;
   }

   /**
    * Listens only for "action.alarm.receiver", the same action AlarmReceiver checks, so the alarm
    * icon tracks broadcasts while the fragment is live.
    */
   private void registerAlarmReceiver() {
      IntentFilter filter = new IntentFilter("action.alarm.receiver");
      LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.alarmReceiver, filter);
   }

   /**
    * An IllegalArgumentException from unregistering is logged rather than thrown, so onRelease
    * cannot crash on it.
    */
   private void unregisterAlarmReceiver() {
      try {
         LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.alarmReceiver);
      } catch (IllegalArgumentException e) {
         Logger.error(this.tag, "error 303 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
      }
   }

   /**
    * Handicap tab: records tab 2 in the shared static, then builds a HandicapRouteFragment that
    * gets shortestRoute as its route info and handicappedRoute as its detail.
    */
   public final void showHandicapRoute() {
      ArriveAlarmService.lastNotifyId = 2;
      // Clearing the container first leaves only the new child fragment in it when tabs are
      // switched repeatedly.
      this.resultContainer.removeAllViews();
      this.updateTabs(2);
      HandicapRouteFragment fragment = new HandicapRouteFragment();
      fragment.setSlidingPanel(this.slidingPanel);
      fragment.setLastTimeCheck(this.compactMode);
      fragment.setRouteInfo(this.shortestRoute);
      fragment.setRouteDetail(this.handicappedRoute);
      fragment.setRouteListener(this.routeListener);
      this.addFragment(this.resultContainer, fragment);
      this.checkFavorite(this.shortestRoute);
   }

   /**
    * Fast tab: records tab 0 and shows shortestRoute in a RouteResultFragment.
    */
   public final void showFastRoute() {
      ArriveAlarmService.lastNotifyId = 0;
      this.resultContainer.removeAllViews();
      this.updateTabs(0);
      RouteResultFragment fragment = new RouteResultFragment();
      fragment.setMainActionListener(this.getParentListener());
      fragment.setPresenter(this.routeListener);
      fragment.setRouteJson(this.shortestRoute);
      fragment.setCompact(this.compactMode);
      fragment.setSlidingPanel(this.slidingPanel);
      this.addFragment(this.resultContainer, fragment);
      this.checkFavorite(this.shortestRoute);
   }

   /**
    * Minimum-transfer tab: records tab 1 and shows minTransferRoute; the favorite icon is still
    * keyed on shortestRoute's station codes, as in the other two tabs.
    */
   public final void showSmallTransferRoute() {
      ArriveAlarmService.lastNotifyId = 1;
      this.resultContainer.removeAllViews();
      this.updateTabs(1);
      RouteResultFragment fragment = new RouteResultFragment();
      fragment.setMainActionListener(this.getParentListener());
      fragment.setRouteJson(this.minTransferRoute);
      fragment.setSlidingPanel(this.slidingPanel);
      fragment.setCompact(this.compactMode);
      fragment.setPresenter(this.routeListener);
      this.addFragment(this.resultContainer, fragment);
      this.checkFavorite(this.shortestRoute);
   }

   /**
    * Icon only; whether an alarm is running is decided elsewhere and passed in from initView or
    * AlarmReceiver.
    */
   public final void updateAlarmButton(boolean alarmOn) {
      if (alarmOn) {
         this.arriveAlarmButton.setBackgroundResource(R.drawable.ico_56_alarm_on);
      } else {
         this.arriveAlarmButton.setBackgroundResource(R.drawable.ico_56_alarm);
      }
   }

   /**
    * Restyles all three tab buttons for the selected index and, unless in compact mode, asks the
    * web view to draw the route. The selected button gets the "on" background and findTabColor
    * text; the others get the "off" background and color_2e2e2e.
    */
   public final void updateTabs(int tab) {
      // Defaults used for the unselected buttons; the chosen branch swaps in a "선택됨" prefix for
      // the selected one.
      String handicapDescription = "교통약자, 탭";
      String smallDescription = "최소환승, 탭";
      if (tab == 0) {
         // With compact mode on, or with no pathInfo yet, no script is loaded and only the buttons
         // change.
         if (!this.compactMode) {
            JSONObject info = this.pathInfo;
            if (info != null) {
               this.webView.loadUrl(MapWebInterface.buildRouteResultScript("01", info.toString()));
            }
         }

         this.fastTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_on);
         this.fastTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.findTabColor));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            Button button = this.fastTransferButton;
            // 8 is Paint.UNDERLINE_TEXT_FLAG and style 1 is Typeface.BOLD, so with accessibility
            // on the selected tab is underlined and bold; the other tabs clear the bit with & ~8
            // and go back to style 0, normal.
            button.setPaintFlags(button.getPaintFlags() | 8);
            this.fastTransferButton.setTypeface(null, 1);
         }

         this.smallTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.smallTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.smallTransferButton.setPaintFlags(this.smallTransferButton.getPaintFlags() & ~8);
            this.smallTransferButton.setTypeface(null, 0);
         }

         this.handicapTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.handicapTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.handicapTransferButton.setPaintFlags(this.handicapTransferButton.getPaintFlags() & ~8);
            this.handicapTransferButton.setTypeface(null, 0);
         }

         // The small-transfer description set here is the default without the prefix, so switching
         // back to tab 0 strips the selected marker from tab 1.
         this.fastTransferButton.setContentDescription("선택됨, 빠른환승, 탭");
         this.smallTransferButton.setContentDescription(smallDescription);
      } else if (tab == 1) {
         if (!this.compactMode) {
            JSONObject info = this.pathInfo;
            if (info != null) {
               this.webView.loadUrl(MapWebInterface.buildRouteResultScript("02", info.toString()));
            }
         }

         this.fastTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.fastTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.fastTransferButton.setPaintFlags(this.fastTransferButton.getPaintFlags() & ~8);
            this.fastTransferButton.setTypeface(null, 0);
         }

         this.smallTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_on);
         this.smallTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.findTabColor));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            Button button = this.smallTransferButton;
            button.setPaintFlags(button.getPaintFlags() | 8);
            this.smallTransferButton.setTypeface(null, 1);
         }

         this.handicapTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.handicapTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.handicapTransferButton.setPaintFlags(this.handicapTransferButton.getPaintFlags() & ~8);
            this.handicapTransferButton.setTypeface(null, 0);
         }

         this.fastTransferButton.setContentDescription("빠른환승, 탭");
         smallDescription = "선택됨, 최소환승, 탭";
         this.smallTransferButton.setContentDescription(smallDescription);
      } else if (tab == 2) {
         if (!this.compactMode) {
            JSONObject info = this.pathInfo;
            if (info != null) {
               // Tab 2 sends "01", the same argument tab 0 sends, while tab 1 sends "02".
               this.webView.loadUrl(MapWebInterface.buildRouteResultScript("01", info.toString()));
            }
         }

         this.fastTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.fastTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.fastTransferButton.setPaintFlags(this.fastTransferButton.getPaintFlags() & ~8);
            this.fastTransferButton.setTypeface(null, 0);
         }

         this.smallTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_off);
         this.smallTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_2e2e2e));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            this.smallTransferButton.setPaintFlags(this.smallTransferButton.getPaintFlags() & ~8);
            this.smallTransferButton.setTypeface(null, 0);
         }

         this.handicapTransferButton.setBackgroundResource(R.drawable.find_tab_btn_bg_on);
         this.handicapTransferButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.findTabColor));
         if (LocaleHelper.isAccessibilityEnabled(this.getContext())) {
            Button button = this.handicapTransferButton;
            button.setPaintFlags(button.getPaintFlags() | 8);
            this.handicapTransferButton.setTypeface(null, 1);
         }

         this.fastTransferButton.setContentDescription("빠른환승, 탭");
         this.smallTransferButton.setContentDescription("최소환승, 탭");
         handicapDescription = "선택됨, 교통약자, 탭";
      } else {
         // Any index other than 0 to 2 leaves every button unchanged, including the handicap
         // description below.
         return;
      }

      // Shared by all three branches: only tab 2 changed handicapDescription, so tabs 0 and 1
      // reset it to the plain text.
      this.handicapTransferButton.setContentDescription(handicapDescription);
   }

   /**
    * Maps 0 to fast, 1 to minimum transfer and 2 to handicap; other values do nothing.
    */
   public final void selectTab(int tab) {
      if (tab != 0) {
         if (tab != 1) {
            if (tab == 2) {
               this.showHandicapRoute();
            }
         } else {
            this.showSmallTransferRoute();
         }
      } else {
         this.showFastRoute();
      }
   }

   public void setSlidingPanel(SlidingUpPanelLayout layout) {
      this.slidingPanel = layout;
   }

   /**
    * pathInfo is stored before parsing, so it is kept even if the lookups fail.
    */
   public void setPathInfo(JSONObject info) {
      this.pathInfo = info;

      // getJSONObject throws on a missing key, and a null info throws at the first call. Fields
      // set before the failing key keep their new values and later ones keep their old ones, and
      // the error is only logged.
      try {
         this.shortestRoute = info.getJSONObject("sRouteVO");
         this.minTransferRoute = this.pathInfo.getJSONObject("stRouteVO");
         this.handicappedRoute = this.pathInfo.getJSONObject("sHandicappedVO");
      } catch (Exception e) {
         Logger.error(this.tag, "error 129 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
      }
   }

   public void setRouteListener(SubwayFragment listener) {
      this.routeListener = listener;
   }

   public void setWebView(SubwayWebView webView) {
      this.webView = webView;
   }

   /**
    * A route counts as a favorite when findRoute returns at least one row for the start and end
    * codes; the icon and isFavorite are set together from that one result.
    */
   public final void updateFavoriteButton(String startStationCode, String endStationCode) {
      boolean favorite;
      if (this.historyDatabase.findRoute(startStationCode, endStationCode).size() > 0) {
         this.favoriteButton.setBackgroundResource(R.drawable.ico_24_fav_on);
         favorite = true;
      } else {
         this.favoriteButton.setBackgroundResource(R.drawable.ico_24_fav);
         favorite = false;
      }
      this.isFavorite = favorite;
   }

   /**
    * Does nothing for a null route or when either station code is missing or JSON null; JSON
    * errors are logged and the icon stays as it was.
    */
   public final void checkFavorite(JSONObject route) {
      try {
         if (route != null && !route.isNull("startStationCode") && !route.isNull("endStationCode")) {
            this.updateFavoriteButton(route.getString("startStationCode"), route.getString("endStationCode"));
         }
      } catch (Exception e) {
         Logger.error(this.tag, "error 560 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
      }
   }

   /**
    * Handles the end of the alarm scan: closes the progress dialog, stops the scanner and looks up
    * beacon rows in the repository.
    */
   @Override
   public void onBleScanBatchResult(BleScanResult result) {
      Logger.debug(this.tag, "[도착알람] onBleScanBatchResult : " + result);
      this.progressHelper.dismissLoading();
      this.bleScanner.stopScan();
      LinkedList list;
      // With NetworkErrorMessageUtil.testTrainCode equal to "", the lookup uses the scanned major
      // and minor; otherwise that train code is looked up instead and the scan values are ignored.
      if (NetworkErrorMessageUtil.testTrainCode.equals("")) {
         list = this.subwayRepository.getBeaconByMajorMinor(result.getMajor(), result.getMinor());
      } else {
         list = this.subwayRepository.getBeaconByTrainCode(NetworkErrorMessageUtil.testTrainCode);
      }

      Logger.info(this.tag, "[도착알람] db:: " + list);
      // Final copy so the anonymous Runnable can read it; the Runnable is posted to run 10 ms
      // later.
      final LinkedList beacons = list;
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            // A null lookup result means no matching beacon, and only a toast is shown.
            if (beacons == null) {
               FindResultFragment.this.showToast("현재 위치를 찾을 수 없습니다.");
            } else {
               try {
                  JSONObject route = FindResultFragment.this.shortestRoute;
                  if (route != null && !route.isNull("endStationCode")) {
                     // The first row is used. An empty list throws here, and the catch cancels any
                     // arrival alarm and shows an error toast; a missing shortestRoute or end code
                     // skips the alarm without a message.
                     LinkedHashMap first = (LinkedHashMap) beacons.getFirst();
                     String endStationCode = route.getString("endStationCode");
                     AlarmUtil.setArriveAlarm(FindResultFragment.this.getContext(), first, endStationCode, "Y");
                     Logger.info(FindResultFragment.this.tag, "[도착알람] 알람 시작");
                  }
               } catch (Exception e) {
                  Logger.error(FindResultFragment.this.tag, "error 345 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
                  AlarmUtil.cancelArriveAlarm(FindResultFragment.this.getContext());
                  FindResultFragment.this.showToast("에러가 발생했습니다.[365]");
               }
            }
         }
      }, 10L);
   }

   /**
    * Scan failure: the scanner's own message is shown as a toast and the progress dialog is
    * closed.
    */
   @Override
   public void onBleNotScanResult(int code, String message) {
      Logger.debug(this.tag, "[도착알람] onBleNotScanResult : " + code + ", " + message);
      ToastHelper.show(this.getContext(), message);
      this.progressHelper.dismissLoading();
   }

   /**
    * Per-result callbacks are only logged; the alarm is set from the batch callback.
    */
   @Override
   public void onBleScanResult(BleScanResult result) {
      Logger.debug(this.tag, "[도착알람] onBleScanResult : " + result);
   }

   /**
    * Builds the receiver, progress helper, scanner and repository; registerAlarmReceiver and the
    * click handler use these, so this must run before them.
    */
   @Override
   public void initData(Bundle bundle) {
      this.alarmReceiver = new AlarmReceiver();
      this.progressHelper = new ProgressHelper(this.getContext());
      this.bleScanner = new BleScanner(this.getContext(), this);
      this.subwayRepository = new SubwayRepository(this.getContext());
   }

   /**
    * Binds the buttons to this click handler, restores the previous tab and starts listening for
    * alarm broadcasts.
    */
   @Override
   public void initView(View view, LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      this.historyDatabase = new HistoryDatabase(this.getContext());
      this.resultContainer = (FrameLayout) view.findViewById(R.id.fl_find_result_container);
      this.arriveAlarmButton = (Button) view.findViewById(R.id.btn_arrive_alarm);
      this.arriveAlarmButton.setOnClickListener(this);
      // 8 is View.GONE, so the alarm button starts hidden even though it has a listener and an
      // icon.
      this.arriveAlarmButton.setVisibility(8);
      // The icon starts from the global AppConfig flag; later changes arrive through
      // AlarmReceiver.
      this.updateAlarmButton(AppConfig.isArriveAlarmSet);
      this.fastTransferButton = (Button) view.findViewById(R.id.btn_fast_transfer);
      this.fastTransferButton.setOnClickListener(this);
      this.smallTransferButton = (Button) view.findViewById(R.id.btn_small_transfer);
      this.smallTransferButton.setOnClickListener(this);
      this.handicapTransferButton = (Button) view.findViewById(R.id.btn_handicap_transfer);
      this.handicapTransferButton.setOnClickListener(this);
      this.cancelButton = (Button) view.findViewById(R.id.btn_find_cancle);
      this.cancelButton.setOnClickListener(this);
      this.favoriteButton = (Button) view.findViewById(R.id.btn_path_favorite);
      this.favoriteButton.setOnClickListener(this);
      // -1 means no tab has been chosen yet, so start on the fast-transfer tab
      int state = ArriveAlarmService.lastNotifyId;
      this.selectTab(state == -1 ? 0 : state);
      // Registered last, after the views it updates are bound; onRelease undoes it.
      this.registerAlarmReceiver();
   }

   @Override
   public void onRelease() {
      this.unregisterAlarmReceiver();
   }

   @Override
   public void onAttachContext(Context context) {
   }

   /**
    * Every view wired to this handler is a Button, so the cast holds; the clicked button is marked
    * selected before dispatch.
    */
   @Override
   public void onClick(View view) {
      ((Button) view).setSelected(true);
      // Both try blocks fill these on failure and break out of the switch to the single error log
      // at the end; every success path returns instead.
      Exception error;
      String errorTag;
      StringBuilder builder;
      String prefix;
      switch (view.getId()) {
      case R.id.btn_arrive_alarm: {
         CustomDialog dialog = new CustomDialog(this.getActivity());
         // With an alarm already running, the click only offers to cancel it and never starts a
         // scan.
         if (AppConfig.isArriveAlarmSet) {
            dialog.showConfirmDialog(this.getString(R.string.dialog_alert_title), "이미 도착 알람이 실행 중 입니다. 등록된 도착역 알람을 해제 하시겠습니까?", "");
            dialog.setListener(new CustomDialog.DialogCallback() {
               @Override
               public void onResult(DialogInterface dialogInterface, int which, int extra, Object data) {
                  // Cancels only when the dialog reports 10001; any other result leaves the alarm
                  // running.
                  if (which == 10001) {
                     AlarmUtil.cancelArriveAlarm(FindResultFragment.this.getContext());
                  }
               }
            });
            return;
         }

         try {
            // Picks the alarm data from the current tab: 0 uses shortestRoute only, 1 uses
            // minTransferRoute only, and any other value uses shortestRoute plus handicappedRoute
            // as the path JSON.
            int state = ArriveAlarmService.lastNotifyId;
            if (state == 0) {
               ArriveAlarmService.savedRouteJson = this.shortestRoute;
               ArriveAlarmService.savedPathJson = null;
            } else if (state != 1) {
               ArriveAlarmService.savedRouteJson = this.shortestRoute;
               ArriveAlarmService.savedPathJson = this.handicappedRoute;
            } else {
               ArriveAlarmService.savedRouteJson = this.minTransferRoute;
               ArriveAlarmService.savedPathJson = null;
            }

            Logger.info(this.tag, "[도착알람] 데이터 재셋팅 최단: " + ArriveAlarmService.savedRouteJson);
            Logger.info(this.tag, "[도착알람] 데이터 재셋팅 교통약자: " + ArriveAlarmService.savedPathJson);
            Logger.info(this.tag, "[도착알람] 데이터 재셋팅 상태: " + ArriveAlarmService.lastNotifyId);
            // The alarm continues only for a route with transferNum 0. A null chosen route throws
            // here and ends in the "error 678" log.
            if (ArriveAlarmService.savedRouteJson.getInt("transferNum") == 0) {
               TedPermission.create().setPermissionListener(new PermissionListener() {
                  @Override
                  public void onPermissionGranted() {
                     Logger.error("Log", "[도착알람] 위치 스캔 #####################onPermissionGranted#########################");
                     FindResultFragment.this.progressHelper.showMessage("도착알람 스캔중...");
                     FindResultFragment.this.progressHelper.setListener(new ProgressHelper.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                           Logger.debug(FindResultFragment.this.tag, "[도착알람] onDialogDissmiss");
                           FindResultFragment.this.bleScanner.stopScan();
                        }
                     });
                     // The scan results come back through onBleScanBatchResult or
                     // onBleNotScanResult; closing the progress dialog early stops the scan
                     // through the listener above.
                     FindResultFragment.this.bleScanner.startScan(3000L, 0);
                  }

                  @Override
                  public void onPermissionDenied(List list) {
                     Logger.error("Log", "[도착알람] #####################onPermissionDenied#########################");
                     try {
                        FindResultFragment.this.showToast("권한을 허용해야, 해당 기능을 사용할 수 있습니다.");
                     } catch (Exception e) {
                        Logger.error(FindResultFragment.this.tag, ">>> ");
                     }
                  }
               }).setPermissions(PermissionLists.getLocationPermissions()).setGotoSettingButton(true).check();
               return;
            }

            // For a route with transfers the saved JSON is cleared so the service is not left
            // holding it, and a message explains why.
            ArriveAlarmService.savedRouteJson = null;
            ArriveAlarmService.savedPathJson = null;
            (new CustomDialog(this.getActivity())).showMessage(this.getString(R.string.dialog_alert_title), "도착 알림은 열차를 탑승하고 탑승 열차와 같은 호선만 가능합니다.", -1);
            return;
         } catch (Exception e) {
            error = e;
            errorTag = this.tag;
            builder = new StringBuilder();
            prefix = "error 678 >>>>>>>>>>>>>>>>>>>>>>>\n";
            break;
         }
      }
      case R.id.btn_fast_transfer:
         this.selectTab(0);
         return;
      case R.id.btn_find_cancle:
         // Passes 140 with no extra data to the parent listener, which decides what cancel means.
         this.getParentListener().onMainAction(140, null, null);
         return;
      case R.id.btn_handicap_transfer:
         this.selectTab(2);
         return;
      case R.id.btn_path_favorite:
         // Favorite toggle, keyed on shortestRoute's start and end codes whatever tab is shown; a
         // missing code throws and is logged as "error 740".
         try {
            StationHistoryVo history = new StationHistoryVo();
            history.startStnCd = this.shortestRoute.getString("startStationCode");
            history.endStnCd = this.shortestRoute.getString("endStationCode");
            // Already a favorite: deletes only rows for this pair with favorite_yn "Y" in
            // HISTORY_MST2, then refreshes the icon from the database.
            if (this.isFavorite) {
               Hashtable conditions = new Hashtable();
               conditions.put("start_station_cd", history.startStnCd);
               conditions.put("end_station_cd", history.endStnCd);
               conditions.put("favorite_yn", "Y");
               this.historyDatabase.deleteRows("HISTORY_MST2", conditions);
               this.updateFavoriteButton(history.startStnCd, history.endStnCd);
               this.showToast("즐겨찾기를 삭제하였습니다.");
               return;
            }

            // Fields not tied to a path are blanked, and the row is saved as type "path" with push
            // off and favorite "Y".
            history.label = "";
            history.stnCd = "";
            history.stnName = "";
            history.lineName = "";
            history.area = DisplayStrings.defaultAreaCode;
            history.saveType = "path";
            history.isPush = "N";
            history.startStnCd = this.shortestRoute.getString("startStationCode");
            history.startStnName = this.shortestRoute.getString("startStationName");
            history.endStnCd = this.shortestRoute.getString("endStationCode");
            history.endStnName = this.shortestRoute.getString("endStationName");
            history.favoriteYn = "Y";
            // saveHistory's result picks the action: 0 is a fresh insert, 1 shows an error, and 2
            // goes on to update the existing row.
            switch (this.historyDatabase.saveHistory(history)) {
            case 0:
               this.showToast("즐겨찾기를 추가하였습니다.");
               break;
            case 1:
               this.showToast("에러가 발생하였습니다.");
               break;
            case 2:
               // the route is already stored, so mark the existing row as a favorite
               Hashtable values = new Hashtable();
               values.put("favorite_yn", "Y");
               Hashtable conditions = new Hashtable();
               conditions.put("start_station_cd", history.startStnCd);
               conditions.put("end_station_cd", history.endStnCd);
               conditions.put("favorite_yn", "N");
               this.historyDatabase.updateRows("HISTORY_MST2", values, conditions);
               this.showToast("즐겨찾기를 추가하였습니다.");
            }

            // The icon is re-read from the database, so after an error it still matches what is
            // stored.
            this.updateFavoriteButton(history.startStnCd, history.endStnCd);
            return;
         } catch (Exception e) {
            error = e;
            errorTag = this.tag;
            builder = new StringBuilder();
            prefix = "error 740 >>>>>>>>>>>>>>>>>>>>>>>\n";
            break;
         }
      case R.id.btn_small_transfer:
         this.selectTab(1);
         return;
      default:
         return;
      }

      // Reached only from the two catch blocks, whose prefixes tell the alarm failure ("678") from
      // the favorite failure ("740").
      Logger.error(errorTag, builder.append(prefix).append(error).toString());
   }

   /**
    * Inner class so it can call updateAlarmButton; other actions are only logged, and a missing
    * ARRIVE_ALARM_YN extra is treated as alarm off.
    */
   public class AlarmReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         Logger.info(FindResultFragment.this.tag, "[도착알람] 리시버 : 길찾기 결과: " + action);
         if (action.equals("action.alarm.receiver")) {
            boolean alarmOn = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
            FindResultFragment.this.updateAlarmButton(alarmOn);
         }
      }
   }
}
