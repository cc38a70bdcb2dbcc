package com.renbevan.safetykeeper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.action.MainActionListener;
import app.base.BaseActivity;
import app.ble.BleScanner;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.StationInfo;
import app.handicap.HandicapMenuFragment;
import app.sollaria.LocaleHelper;
import app.sollaria.LogManager;
import app.sollaria.StationUtil;
import app.sollaria.ToastHelper;
import app.sollaria.TrainActionUtil;
import app.model.StationHistoryVo;
import app.model.StationLineData;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.station.train.SubwayFragment;
import app.station.train.TrainInfoFragment;
import app.update.UpdateChecker;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.renbevan.safetykeeper.view.WheelChargeListActivityKt;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainActionListener, LocationTracker.OnLocationListener {

    /**
     * These lists are static, so all instances of the activity share them.
     */
    public static ArrayList listGj;
    public static ArrayList listDj;
    public static ArrayList listBs;
    public static ArrayList listDg;

    public BleScanner bleScanner;
    public CustomDialog alertDialog;
    public Handler handler;
    public Intent launchIntent;
    public SlidingUpPanelLayout searchPanel;
    public TrainInfoFragment routeController;
    public SlidingUpPanelLayout areaPanel;
    public Button arriveAlarmInfoButton;
    public SlidingUpPanelLayout subwayPanel;
    public SlidingUpPanelLayout panelBus;
    public SlidingUpPanelLayout handiPanel;
    public FrameLayout frameMap;
    public ImageView handicapDimView;
    public SlidingUpPanelLayout complainPanel;
    public SlidingUpPanelLayout facilityPanel;
    public FrameLayout facilityContainer;
    public SlidingUpPanelLayout locationNearPanel;
    public TextToSpeech textToSpeech;
    public ImageView iconView;
    public StationInfo stationInfo;
    public Button confirmButton;
    public LogManager logger;
    public RelativeLayout bottomLayout2;
    public final String logTag = MainActivity.class.getSimpleName();
    public final int requestCode;
    public int lineIndex;
    public FrameLayout frameAlarm;
    public boolean isSearching;
    public HandicapMenuFragment busRepository;
    public FrameLayout frameDetail;
    public RelativeLayout infoBar;
    public LocationTracker locationTracker;
    public boolean isDialogShown;
    public UpdateChecker updateChecker;
    public boolean isMenuOpen;
    public final float anchorPointSmall;
    public final float anchorPointMedium;
    public final float anchorPointLarge;
    public JSONObject routeJson;
    public Button menuButton;
    public final String changeGpsAction;
    public final String changeSearchAction;
    public int updateType;
    public int selectedIndex;
    public final SubwayFragment.SubwayListener subwayListener;

    public enum MenuType {
        SUBWAY, BUS, TRAFIC_ROW, WHEEL_CHARGE, HANDICAP_FIND, SUBWAY_TROUBLE, EVENT;

        /**
         * Each call returns a new array in declaration order, so a caller can change it without
         * affecting other callers.
         */
        public static MenuType[] getAll() {
            return new MenuType[]{SUBWAY, BUS, TRAFIC_ROW, WHEEL_CHARGE,
                    HANDICAP_FIND, SUBWAY_TROUBLE, EVENT};
        }

    }

    public final void sendTrainNoticeRequest(final LinkedHashMap map) {

        HttpRequest httpRequest = new HttpRequest(MainActivity.this);
        Hashtable<String, String> hashtable = new Hashtable<>();
        // Hashtable rejects null values, so the map must hold non-null train_c and battery
        // entries. Otherwise put throws before any request is made.
        hashtable.put("trainC", (String) map.get("train_c"));
        hashtable.put("type", "Location");
        hashtable.put("battery", (String) map.get("battery"));
        Logger.info(logTag, "3020 " + " : " + hashtable);

        httpRequest.request("3020", hashtable, true);
        httpRequest.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onPostError(HttpResponse httpResponse) {
                try {
                    Logger.error(getLogTag(MainActivity.this), "안내방송 onHttpPostErr");
                    getProgressDialog(MainActivity.this).dismiss();
                    // A response without invalidMsg throws JSONException, which is only logged. In
                    // that case the contact page is not opened, although the progress dialog was
                    // already dismissed.
                    String invalidMsg = (String) httpResponse.getJson().get("invalidMsg");
                    // The page launch is posted to the UI handler instead of running inside the
                    // callback.
                    getUiHandler(MainActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            launchContactPage(MainActivity.this, MainActivity.this, invalidMsg);
                        }
                    });

                } catch (NullPointerException nullPointerException) {
                    Logger.error(getLogTag(MainActivity.this), "null point : " + nullPointerException);
                    getLogger(MainActivity.this).logWithTag("infoBroadMent", "onHttpPostErr : " + nullPointerException.toString());
                } catch (JSONException e) {
                    Logger.error(getLogTag(MainActivity.this), "json parse err : " + e);
                    getLogger(MainActivity.this).logWithTag("infoBroadMent", "onHttpPostErr : " + e.toString());
                }
            }

            @Override
            public boolean onResponse(String cmd, HttpResponse httpResponse) {
                try {
                    // isValid is read before anything else, so a response without it goes straight
                    // to the code 4 path.
                    boolean isValid = (boolean) httpResponse.getJson().get("isValid");
                    Logger.info(getLogTag(MainActivity.this), isValid + "  API receive 3020 " + "안내방송 :: " + httpResponse.getJson());

                    // There are three outcomes: a null or missing trainVOList opens the terms page
                    // with the raw response, an isValid of false opens the support page with code
                    // 3, and a JSON error opens the privacy page with code 4.
                    if (!httpResponse.getJson().isNull("trainVOList")) {
                        JSONArray jsonArray2 = httpResponse.getJson().getJSONArray("trainVOList");
                        Logger.debug(getLogTag(MainActivity.this), jsonArray2 + " , " + isValid);
                        if (isValid) {
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray2.get(i);
                                // Null or missing text fields become "" so the equals checks and
                                // concatenations cannot fail. sts and dir have no such default, so
                                // a missing key throws JSONException and ends in the code 4 page.
                                String trainC = jsonObject.isNull("trainC") ? "" : (String) jsonObject.get("trainC");
                                String trainP = jsonObject.isNull("trainP") ? "" : (String) jsonObject.get("trainP");
                                String trainY = jsonObject.isNull("trainY") ? "" : (String) jsonObject.get("trainY");
                                Logger.error(getLogTag(MainActivity.this), "trainP :: " + trainP + " ., " + (String) map.get("train_p") + " ,  " + trainY + "," + trainC);
    
                                // trainC
                                if (!trainC.equals("")) {
                                    String message;
                                    // When getStopIndex returns -1, no panel opens and only the
                                    // failure toast is shown. The loop still stops at this entry.
                                    if (getStopIndex(MainActivity.this) != -1) {
    
                                        String stnCd = jsonObject.isNull("stnCd") ? "" : (String) jsonObject.get("stnCd");
                                        String stnNm = jsonObject.isNull("stnNm") ? "" : (String) jsonObject.get("stnNm");
                                        String dstStnNm = jsonObject.isNull("dstStnNm") ? "" : (String) jsonObject.get("dstStnNm");
                                        int sts = (int) jsonObject.get("sts");
                                        int dir = (int) jsonObject.get("dir");
                                        String line = jsonObject.isNull("line") ? "" : (String) jsonObject.get("line");
                                        // For sts 3 the announced name is swapped for a
                                        // neighbouring station. The data store must be set from
                                        // stnCd first, because the pre and next node arrays below
                                        // are read at that store's station index.
                                        if (sts == 3) {
                                            setDataStore(MainActivity.this, StationUtil.findStation(MainActivity.this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stnCd));
                                            String preNode = getDataStore(MainActivity.this).copyPreNode()[getDataStore(MainActivity.this).getStationIndex()];
                                            String nextNode = getDataStore(MainActivity.this).copyNextNode()[getDataStore(MainActivity.this).getStationIndex()];
                                            StationLineData findStation;
                                            // lines 7 and 8 run with the opposite direction code
                                            if (line.equals("7") || line.equals("8")) {
                                                if (dir == 1) {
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
                                            Logger.debug(getLogTag(MainActivity.this), "안내방송  다음역 : " + findStation.getStationName() + ", " + dir + " . " + line);
                                            stnNm = findStation.getStationName();
                                        }
                                        // This longer form, with the station name said twice, goes
                                        // only to openPanelFor. The variable is then overwritten
                                        // with a two-line form that only the toast uses, so the
                                        // two statements must stay in this order.
                                        message = "이번역은 " + stnNm + ", " +stnNm + " 입니다. 종착역은 " + dstStnNm + " 입니다.";

                                        openPanelFor(MainActivity.this, message);
                                        message = "이번역은 " + stnNm + "입니다. \n" + "종착역은 " + dstStnNm + "입니다.";
                                    } else {
                                        message = "모듈 초기화 실패";
                                    }
                                    ToastHelper.show(MainActivity.this, message);
                                    // Only the first entry with a non-empty trainC is handled.
                                    // Entries with an empty trainC are skipped, and if every entry
                                    // is empty no toast appears at all.
                                    break;
                                }
                            }
                        } else {
                            launchSupportPage(MainActivity.this, MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 3);
                        }
                    } else {
                        launchTermsPage(MainActivity.this, MainActivity.this, httpResponse.toString() + " code f");
                    }
    
                } catch (JSONException e) {
                    launchPrivacyPage(MainActivity.this, MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 4);
                    getLogger(MainActivity.this).logWithTag("infoBroadMent", "해당 열차정보를 찾을 수 없습니다. code:" + 4 + " : " + e.toString());
                }
    
                // This runs after the catch as well, so the progress dialog is dismissed on every
                // path that reaches here.
                getProgressDialog(MainActivity.this).dismiss();
                return false;
            }

            @Override
            public void onNetError(HttpResponse httpResponse) {
                try {
                    // Whatever the response holds, a network failure always leads to the FAQ page
                    // with code 5.
                    Logger.error(getLogTag(MainActivity.this), "안내방송 에러 onNetErr");
                    getProgressDialog(MainActivity.this).dismiss();
                    getUiHandler(MainActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            launchFaqPage(MainActivity.this, MainActivity.this, "해당 열차정보를 찾을 수 없습니다. code:" + 5);
                        }
                    });
                } catch (NullPointerException nullPointerException) {
                    Logger.error(getLogTag(MainActivity.this), "null err : " + nullPointerException);
                    getLogger(MainActivity.this).logWithTag("infoBroadMent", "onNetErr : " + nullPointerException.toString());
                }
            }
        });
    }

    /**
     * A new fragment is created on every call, bound to searchPanel and shown in frameAlarm.
     */
    public final void initSearchPanel() {
        routeController = new TrainInfoFragment();

        routeController.setSlidingPanel(searchPanel);
        routeController.setMainActionListener(this);
        showFragment(frameAlarm, routeController);
    }
    
    // 3333: station search, 2222: search history, 4444: favorite
    public final void handleActivityResult(final int requestCode, Intent data) {
        // A null result returns before the reset at the end, so selectedIndex and launchIntent
        // keep their values in that case.
        if (data == null) return;
        Logger.debug(logTag, "[역검색] " + requestCode + " " + data);
      
        if (requestCode == 3333) {
            String stationName = data.getStringExtra("stationName");
            String areaCd = data.getStringExtra("areaCd");
            String lineCode = data.getStringExtra("lineCode");
            final int lineLen = data.getIntExtra("lineLen", -1);
            final String node = data.getStringExtra("node");
            new StringBuilder().append("[검색]: ").append(stationName).append(" , ").append(areaCd)
                    .append(" , ").append(lineCode).append(" , ").append(lineLen).append(" , ").append(node);
       
            AppConfig.routeType = MenuType.SUBWAY;
 
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMapController(MainActivity.this).loadStationPage(node, lineLen);
                }
            });
        } else if (requestCode == 2222) {
            final StationHistoryVo historyVo = (StationHistoryVo) data.getSerializableExtra("historyVo");
            new StringBuilder().append("[검색][히스토리]: ").append(historyVo);
            AppConfig.routeType = MenuType.SUBWAY;
            // The history result runs 10 ms later on handler, while the other branches use
            // runOnUiThread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A saveType of "path" searches a route between the saved start and end codes.
                    // Any other value is treated as a station label.
                    if (historyVo.saveType.equals("path")) {
                        getMapController(MainActivity.this).searchRouteByCodes(historyVo.startStnCd, historyVo.endStnCd);
                    } else {
                        // 지하철 검색
                        int lineIndex = findStopIndex(MainActivity.this, historyVo.label);
                        getMapController(MainActivity.this).loadStationPage(historyVo.label, lineIndex);
                    }
                }
            }, 10L);
        } else if (requestCode == 4444) {
            new StringBuilder().append("onActivityResult: ").append(requestCode).append(" >> ").append(routeJson);
            try {
                final String stationName = data.getStringExtra("stationName");
                String stationCode = data.getStringExtra("stationCd");
                final String startStationCode = data.getStringExtra("startStnCd");
                final String endStationCode = data.getStringExtra("endStnCd");
                final String node = data.getStringExtra("node");
                // index defaults to 0 when the extra is absent. It is stored in the lineIndex
                // field, but the runnable below uses its own local lineIndex from findStopIndex.
                final int index = data.getIntExtra("index", 0);

                lineIndex = index;
                new StringBuilder().append("[검색][즐겨찾기]: ").append(stationName)
                        .append(" , node: ").append(node).append(" , index: ").append(index).append(" , ")
                        .append(stationCode).append("  , ").append(startStationCode).append(" , ").append(endStationCode);

                AppConfig.routeType = MenuType.SUBWAY;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty node marks a favorite that holds only a route, so the search
                        // uses the start and end codes.
                        if (node.equals("")) {
                            // 경로검색만 하도록..
                            String startStnCd = data.getStringExtra("startStnCd");
                            String endStnCd = data.getStringExtra("endStnCd");
                            getMapController(MainActivity.this).searchRouteByCodes(startStnCd, endStnCd);

                        } else {
                            // 지하철 검색
                            int lineIndex = findStopIndex(MainActivity.this, node);

                            getMapController(MainActivity.this).loadStationPage(node, lineIndex);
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
        // Every non-null result clears the pending selection and launch intent, whatever the
        // request code.
        selectedIndex = 0;
        launchIntent = null;
    }

    // updateAvailability() == 2 means an update is available
    public final void onAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        Logger.debug(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == 2) {
            // A pending update is requested only when updateType is allowed for it. Otherwise
            // nothing happens.
            if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                requestUpdate(appUpdateInfo);

            }
        }
    }

    public final void onAppUpdateInfoRefresh(AppUpdateInfo appUpdateInfo) {
        Logger.debug(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == 2) {
            if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                // Current version is stale. Indicate to the user they should update.
                requestUpdate(appUpdateInfo);
            }
        }

    }

    /**
     * Only panels in ANCHORED state are collapsed, while expanded, hidden and dragging panels are
     * left as they are. Every panel field must be non-null.
     */
    public final void collapsePanels() {
        SlidingUpPanelLayout[] pulls = new SlidingUpPanelLayout[]{searchPanel, panelBus, handiPanel, complainPanel, facilityPanel, areaPanel, locationNearPanel, subwayPanel};

        for (SlidingUpPanelLayout pull : pulls) {
            if (pull.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)
                pull.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    }

    /**
     * The result comes back with request code 7001, and state is passed through unchanged as an
     * extra.
     */
    public final void openWheelChargeList(String state) {
        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(
                getApplicationContext(),
                WheelChargeListActivityKt.class);

        newIntent.putExtra("state", state);

        startActivityForResult(newIntent, 7001);
    }

    /**
     * Registers the slide listener, creates the handicap menu fragment, shows it in frameMap and
     * anchors the panel. A null view or field aborts the rest of the setup, which is then logged
     * as error 2205.
     */
    public final void initHandicapPanel() {
        try {

            handiPanel.setVisibility(View.VISIBLE);
            handiPanel.setTouchUpDisable(true);

            handiPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    animatePanel(MainActivity.this, handicapDimView, slideOffset);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    Logger.debug(getLogTag(MainActivity.this), "[슬라이딩] 교통약자:: " + previousState + " >>> " + newState);
                    // Collapsing or hiding resets the fragment, hides the panel, clears its
                    // shadow, deselects bottom item 1 and turns tracking back on. Anchored and
                    // expanded states turn tracking off.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        // 패널을 내렸을때
                        if (getBusRepository(MainActivity.this) != null) {
                            getBusRepository(MainActivity.this).reset();
                        }
                        handiPanel.setVisibility(View.GONE);
                        handiPanel.setShadowHeight(0);
                        getBottomMenu(MainActivity.this).deselectItem(1);
                  
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, true);
                    } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        handiPanel.setShadowHeight(8);
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, false);
                        LocaleHelper.hide(getBusRepository(MainActivity.this).routeOneLayout);
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        handiPanel.setShadowHeight(8);
                        setDrawerOpen(MainActivity.this, false);
                        applyTrackingState(MainActivity.this, false);
                    } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        // Only dragging marks the drawer as open. Every settled state marks it
                        // closed.
                        setDrawerOpen(MainActivity.this, true);
                    }
               
                }

            });
            // The fragment is created after the listener above is registered, so a state change
            // before this point sees a null repository.
            busRepository = new HandicapMenuFragment();
            busRepository.setListener(new HandicapMenuFragment.HandicapMenuListener() {
                @Override
                public void onHandicapSelected(int menuId) {
         
                    // Actions 70 and 140 are dispatched before every selection, including ids
                    // outside 0 to 2. Those other ids do nothing further.
                    onMainAction(70, null, null);
                    onMainAction(140, null, null);
                    switch (menuId) {
                        case 0:
                            TrainActionUtil.handleMenuFirst(MainActivity.this);
                            // Each menu id removes its own route id: 0 removes "30", 1 removes "6"
                            // and 2 removes "10".
                            removeRoute(MainActivity.this, 30 + "");
                            break;
          
                        case 1:
                            TrainActionUtil.handleMenuSecond(MainActivity.this);
                            removeRoute(MainActivity.this, 6 + "");
                            break;
                        case 2:
                            TrainActionUtil.handleMenuThird(MainActivity.this);
                            removeRoute(MainActivity.this, 10 + "");
                            break;
                    }
                }
            });
            busRepository.setSlidingPanel(handiPanel);
            busRepository.setMainActionListener(this);
            showFragment(frameMap, busRepository);
            anchorPanel(handiPanel);
        } catch (NullPointerException ex) {
            Logger.error(logTag, "error 2205 " + ex);
            logger.logWithTag("moveHandicapMan", "error 2205 : " + ex.toString());
        }

    }

    /**
     * This only configures alertDialog and its callback. Showing the dialog is left to the caller.
     */
    public final void showPermissionDialog() {
        alertDialog.setIconResource(R.mipmap.ic_launcher);
        alertDialog.setPositiveButtonText(getString(R.string.btn_setting));
        alertDialog.setNegativeButtonText(getString(R.string.btn_close));
        alertDialog.setMessage(getString(R.string.permission_dialog_title), getString(R.string.permission_required_msg), "");

        alertDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void onResult(DialogInterface dialogInterface, int selectedIndex, int clickButtonCode, Object resultData) {
                switch (clickButtonCode) {

                    // positive button
                    case 10001:
                        Intent setting = new Intent();
                        setting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The details screen is opened for the package named in this URI, so it
                        // must match this app's package for the user to land on its permission
                        // settings.
                        Uri uri = Uri.parse("package:com.renbevan.safetykeeper");
                        setting.setData(uri);
                        // Returning from the settings screen arrives with request code 10000.
                        startActivityForResult(setting, 10000);
                        break;

                    // negative button
                    case 20001:
                        dialogInterface.cancel();
                        break;
                }
            }
        });

    }
}
