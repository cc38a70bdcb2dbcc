/*
 * Runs a foreground arrival alarm that starts in one of two modes. Given a route JSON, it builds a
 * table of transfer stations, starts a BLE scan and a timeout, and checks each scanned train with
 * the server. Given a schedule item, it registers the alarm with the server at once. In route
 * mode, a beacon goes from onBleScanResult through the repository lookup to a "3040" request;
 * trainInfoCallback then matches the train's station and direction against pathList, and on a
 * match sends the "1040" registration that registerCallback handles. Static fields hold state
 * across instances, and onDestroy tears everything down and resets them.
 */
package com.renbevan.safetykeeper.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import app.core.IntentFactory;
import app.core.NotificationHelper;
import app.ble.BleScanResult;
import app.ble.BleScanner;
import app.history.SubwayRepository;
import app.model.ScheduleItem;
import app.network.TransitApiClient;
import app.dialog.Logger;
import app.sollaria.PrefsHelper;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.FindResultAactivity;

import app.network.NetworkErrorMessageUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ble.listener.BleScanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BleScanListener so that the scanner built in the constructor reports straight to this
 * service. The IntentService work queue is not used: onHandleIntent is empty and all setup happens
 * in onStartCommand.
 */
@Deprecated
public class ArriveAlarmService extends IntentService implements BleScanListener {
    public final String logTag = getClass().getSimpleName();
    /**
     * Set to true only after onStartCommand finishes setup for a non-null intent; onDestroy uses
     * it to decide whether to blank the stored station code, then sets it back to false.
     */
    public static boolean running = false;
    /**
     * This class only resets this field and savedRouteJson, savedPathJson and transferCount, all
     * in onDestroy.
     */
    public static int lastNotifyId = -1;
    /**
     * Index into transferStations for the leg being watched; trainInfoCallback reads the entry at
     * this index and, when it is nonzero, the entry just before it.
     */
    public static int transferCount = 0 ;
    public static JSONObject savedRouteJson = null;
    public static JSONObject savedPathJson = null;
    /**
     * Registered on the local broadcast manager in onStartCommand and unregistered in onDestroy.
     */
    public final TransferReceiver transferReceiver = new TransferReceiver();
    /**
     * Route mode sets it to 1 at start; each failed train lookup adds one and passes the new value
     * to handleBeaconFailure.
     */
    public int retryCount = 0;
    public String routeObj;
    public JSONObject routeVo;
    public JSONObject sRouteVo;
    public JSONArray pathList;
    /**
     * Maps an Integer ordinal to a "stationCode,transferYn,flag" string: keys 0..n-1 hold the n
     * transfer stations in path order, and key n holds the end station with "N".
     */
    public HashMap transferStations ;
    /**
     * Only a counter for filling transferStations; reset to 0 once the table is built.
     */
    public int pathIndex = 0 ;
    /**
     * Trains and lines already boarded; onBleScanResult skips any beacon whose train or line is in
     * these lists, so the same train is not checked twice.
     */
    public ArrayList ridingTrains;
    public ArrayList ridingLines;

    public long timeout = 0;
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, or three hours; used both as the alarm timeout and as
     * the scan length passed to the scanner.
     */
    public final long defaultTimeout = 3 * 60 * 60 * 1000;
    public String endStationName = "";
    public String endStationCode = "";
    /**
     * Route mode takes it from the route's end station, schedule mode from the schedule item;
     * either way it is stored in preferences and sent in the "1040" request.
     */
    public String endStnCd ;
    public String trainCode = "";
    public String lineName = "" ;
    public String alarmTitle;

    public Timer timer;
    //비콘 종점도착 알람
    public final BleScanner beaconScanner ;

    public final SubwayRepository routeFinder;

    /**
     * Both helpers tolerate a null scanner, although the constructor always assigns the field.
     */
    private void startBeaconScan() {
        if (beaconScanner != null) {
            beaconScanner.startScan(defaultTimeout, 3000);
        }
    }

    private void stopBeaconScan() {
        if (beaconScanner != null) {
            beaconScanner.stopScan();
        }
    }



    /**
     * Passes this service as both context and listener to the scanner. The Timer made here is
     * cancelled and replaced by the first startTimeout call.
     */
    public ArriveAlarmService() {
        super("ArriveAlarmService");
        beaconScanner = new BleScanner(this, this);
        timer = new Timer();
        routeFinder = new SubwayRepository(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }

    /**
     * The presence of the "routeObj" extra picks the mode. START_REDELIVER_INTENT asks the system
     * to redeliver the last intent if the process is killed. A JSONException stops the service and
     * shows a toast; a SecurityException is only logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Logger.info(logTag, "[도착알람] 서비스 시작");
            if (intent != null) {
                // Registered in both modes, before any parsing that could throw.
                registerTransferReceiver();
                routeObj = intent.getStringExtra("routeObj");
                if (routeObj != null) {
                    routeVo  = new JSONObject (routeObj);
                    transferStations = new HashMap();
                    ridingTrains = new ArrayList();
                    ridingLines = new ArrayList();
                    timeout = defaultTimeout;
                    // timeout must be set before this call, because retry count 1 makes
                    // handleBeaconFailure start the timer with that value, here three hours.
                    retryCount = 1;
                    handleBeaconFailure(retryCount);
                    sRouteVo = routeVo.getJSONObject("sRouteVO")	;
                    endStationName	= sRouteVo.getString("endStationName");
                    endStationCode	= sRouteVo.getString("endStationCode");
                    endStnCd	= endStationCode;
                    JSONObject sPath = sRouteVo.getJSONObject("sPath");
                    // The cast requires "pathList" to be a JSON array; anything else throws a
                    // ClassCastException, which neither catch clause handles.
                    pathList  = (JSONArray) sPath.get("pathList");

                    //환승역 저장
                    for(int i=0; i< pathList.length(); i++) {
                        JSONObject path = pathList.getJSONObject(i) ;
                        String pathType = path.getString("pathType");
                        if("tpath".equals(pathType) ||"vpath".equals(pathType)) {
                            JSONObject prvpath = null;
                            try {
                                // Looks two entries back. When i - 2 is negative, JSONArray throws
                                // a JSONException and the catch falls back one entry: for i = 1 it
                                // reads entry 0.
                                prvpath = pathList.getJSONObject(i-2);
                            } catch(JSONException e) {
                                prvpath = pathList.getJSONObject(i-1);
                            }
                            // The next entry is only logged.
                            JSONObject nextpath = pathList.getJSONObject(i+1);
                            String prvendStnCd = prvpath.getString("startStationCode");
                            Logger.debug(logTag,"전전역 : "+prvpath + " , 다음역 "+nextpath+ " , "+i);
                            String transferStn = path.getString("startStationCode");
                            // Every transfer starts with a third field of 0; the branches below
                            // overwrite it with 1 when the transfer code and the earlier entry's
                            // start code form one of the listed pairs.
                            transferStations.put(pathIndex,transferStn+","+"Y"+","+0);
                            // 갈아타지 않아도 되는 환승역은 세번째 값을 1로 설정한다.
                            if("0211".equals(transferStn)) {
                                // Removing and then putting under the same key has the same effect
                                // as a plain put. For example, transfer "0211" after start code
                                // "0244" ends up stored as "0211,Y,1".
                                if("0244".equals(prvendStnCd) || "0245".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("0234".equals(transferStn)) {
                                if("0247".equals(prvendStnCd) || "0248".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("2549".equals(transferStn)) {
                                if("2555".equals(prvendStnCd) || "2556".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("1703".equals(transferStn)) {
                                if("1750".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("1701".equals(transferStn)) {
                                if("1813".equals(prvendStnCd) || "1801".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("1716".equals(transferStn)) {
                                if("1749".equals(prvendStnCd)) {
                                    transferStations.remove(pathIndex);
                                    transferStations.put(pathIndex, transferStn+","+"Y"+","+1);
                                }
                            } else if("2611".equals(transferStn)) {
                                // 별도 처리 없음
                            }
                            // Advances only for transfer entries, so keys stay dense from 0.
                            pathIndex++;
                        }
                    }
                    // The destination takes the next key: with two transfers, keys 0 and 1 hold
                    // the transfers and key 2 holds the end station as "code,N,0".
                    transferStations.put(pathIndex,endStationCode+","+"N"+","+0);
                    pathIndex = 0;

                    // Scanning starts only after pathList and transferStations are filled, because
                    // the scan callbacks read both.
                    startBeaconScan();

                    alarmTitle = endStationName + "역 도착알람";

                    // Tapping the notification opens FindResultAactivity through
                    // buildAlarmPendingIntent.
                    Notification.Builder builder = NotificationHelper.buildNotification(
                            this, NotificationHelper.ALARM_CHANNEL_ID, alarmTitle,"현재 위치를 찾고 있습니다.",buildAlarmPendingIntent());
                    // The timeout notice and finishAlarm both post under id 20, apart from
                    // this one.
                    startForeground(10, builder.build());
                } else {
                    // Schedule mode: pathList stays null and no scan starts, so the alarm is
                    // registered directly with "1040", using routeSearchYn "N" and transferYn "N".
                    ScheduleItem timeScheduleVo = (ScheduleItem) intent.getSerializableExtra("timeScheduleVo");
                    trainCode = intent.getStringExtra("trainC");
                    endStnCd = timeScheduleVo.stationCode;
                    alarmTitle = timeScheduleVo.stationName +"역 도착알람";

                    // The preference key is read exactly as spelled here.
                    String regId = PrefsHelper.getString2(getApplicationContext(), "FCM_TOCKEN");

                    Hashtable ht = new Hashtable();
                    ht.put("regId", regId);
                    ht.put("osType", "A");
                    ht.put("trainC", trainCode);
                    ht.put("endStnCd", endStnCd);
                    ht.put("transferYn", "N");
                    ht.put("lineNumCd" , timeScheduleVo.line);
                    ht.put("routeSearchYn", "N");

                    TransitApiClient tc = new TransitApiClient();
                    tc.postMobileApi(getApplicationContext(), "1040", ht);
                    tc.setListener(registerCallback);
                }
                // Stored in both modes; clearStoredStation blanks it in onDestroy when running is
                // true.
                PrefsHelper.putData(getApplicationContext(), "ARRIVE_ALARM_STN_CD", endStnCd);

                // A local broadcast with ARRIVE_ALARM_YN true reports that the alarm is on;
                // stopAlarmService and onDestroy send the same action with false.
                Intent serviceIntent = new Intent("action.alarm.receiver");
                serviceIntent.putExtra("ARRIVE_ALARM_YN",true);
                LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(getApplicationContext());
                localBroadcast.sendBroadcast(serviceIntent);

                running = true;
            } else {
                // A null intent starts nothing: the service stops and a toast reports why.
                stopAlarmService();
                showToastOnMain("도착알림을 시작할 수 없습니다. code : NOT ROUTE");
            }
        } catch (JSONException e) {
            stopAlarmService();
            Logger.error(logTag, "error 277 " + e);
            showToastOnMain("도착알림을 시작할 수 없습니다. code : JSON");
        } catch (SecurityException e) {
            Logger.error(logTag, "error 280 " + e);
        }

        return START_REDELIVER_INTENT ;
    }

    /**
     * Stops the alarm once the given timeout elapses.
     */
    public void startTimeout(long timeout) {
        // alarmTitle is read when the task fires, not when it is scheduled.
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                stopAlarmService();
                // Uses id 20 on the end channel with no tap action.
                NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.END_CHANNEL_ID, alarmTitle, "현위치를 찾을 수 없어 도착알람을 종료합니다.", null);

                Intent serviceIntent = new Intent("action.alarm.receiver");
                serviceIntent.putExtra("ACTION_ALARM_END_CLICK",true);
                // This goes through Context.sendBroadcast, not the LocalBroadcastManager used elsewhere
                // in this class.
                sendBroadcast(serviceIntent);
            }
        };

        Logger.debug(logTag, "timer start " + timeout);
        // Each call cancels any earlier Timer and installs a fresh one in the field, which
        // onDestroy cancels.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timertask,timeout);
    }

    /**
     * Request code 0 with FLAG_IMMUTABLE. A NullPointerException while building the intent makes
     * this return null, and callers pass that result on unchanged.
     */
    public final PendingIntent buildAlarmPendingIntent() {
        try {
            Intent intent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), FindResultAactivity.class);
            return PendingIntent.getActivity(
                    getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Tears down in order: stored station, timer, boarded lists, scan, receiver, statics, an
     * "alarm off" broadcast, then the "1050" request. A stop that goes through stopAlarmService
     * therefore sends the off broadcast and calls restartPackage a second time here.
     */
    @Override
    public void onDestroy() {
        Logger.error(logTag, "서비스 종료");

        // Only after setup has completed does the stored station code get blanked.
        if (running) {
            clearStoredStation();
        }

        if (timer!=null) {
            timer.cancel();
        }
        timer = null;

        if(ridingTrains != null)
            ridingTrains.clear();
        if(ridingLines != null)
            ridingLines.clear();

        stopBeaconScan();

        unregisterTransferReceiver();
        running = false;

        lastNotifyId = -1;
        savedRouteJson = null;
        savedPathJson = null;
        transferCount = 0 ;

        Intent serviceIntent = new Intent("action.alarm.receiver");
        serviceIntent.putExtra("ARRIVE_ALARM_YN",false);
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcast.sendBroadcast(serviceIntent);
        ActivityManager am =  (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        am.restartPackage( getPackageName() );

        String regId = PrefsHelper.getString2(getApplicationContext(), "FCM_TOCKEN");

        Hashtable ht = new Hashtable();
        ht.put("regId", regId);
        ht.put("osType", "A");

        TransitApiClient tc = new TransitApiClient();
        // The "1050" request carries only regId and osType, and no listener is attached, so its
        // result is not read here.
        tc.postMobileApi(getApplicationContext(), "1050", ht);
    }

    private void registerTransferReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.alarm.transfer.receiver");

        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
        localBroadcast.registerReceiver(transferReceiver, intentFilter);
    }

    /**
     * An IllegalArgumentException from the manager is logged, not thrown, so teardown carries on
     * even if the receiver is not registered.
     */
    private void unregisterTransferReceiver() {
        try {
            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
            localBroadcast.unregisterReceiver(transferReceiver);
        } catch(IllegalArgumentException e) {
            Logger.error(logTag, "error 686 " + e);
        }
    }

    /**
     * When the shared test train code is non-empty, the lookup uses it and ignores the beacon's
     * major and minor values.
     */
    @Override
    public void onBleScanResult(BleScanResult bleScanResult) {
        if(bleScanResult!=null){
            LinkedList beaconsByMajorMinor = null ;
            //테스트 차량 강제로 맞추기
            if(!NetworkErrorMessageUtil.testTrainCode.equals("")) {
                beaconsByMajorMinor = routeFinder.getBeaconByTrainCode(NetworkErrorMessageUtil.testTrainCode);
            } else {
                beaconsByMajorMinor = routeFinder.getBeaconByMajorMinor(bleScanResult.getMajor(),bleScanResult.getMinor());
            }

            Logger.debug(logTag, "[도착알람] 비콘db : "+beaconsByMajorMinor +" >> 테스트 차량: " +NetworkErrorMessageUtil.testTrainCode);

            if(beaconsByMajorMinor!=null){
                // Assumes that a non-null result has at least one row; only the first row is used.
                // Its line and train_c are kept in the fields that the later "1040" request sends.
                LinkedHashMap beaconMap = (LinkedHashMap) beaconsByMajorMinor.get(0);
                lineName = (String)beaconMap.get("line");
                String trainP = (String)beaconMap.get("train_p");
                trainCode = (String)beaconMap.get("train_c");

                //이미 탑승했다면 체크안함
                if(!ridingTrains.contains(trainP) && !ridingLines.contains(lineName)) {
                    //서버와 통신해서 검증 요청
                    Hashtable ht = new Hashtable();
                    ht.put("trainC", trainCode );

                    Logger.info(logTag, "[내위치]정보조회 : 3040  : "+ht);

                    TransitApiClient tc = new TransitApiClient(trainInfoCallback);
                    tc.postMobileApi(getApplicationContext(), "3040", ht);
                }
            }
        }
    }

    /**
     * Scan errors are only logged; nothing retries the scan or counts this as a failure.
     */
    @Override
    public void onBleNotScanResult(int errorCode, String message) {
        Logger.error(logTag, "onBleNotScanResult :: "+errorCode + " , "+message);
    }

    /**
     * Batch results are ignored.
     */
    @Override
    public void onBleScanBatchResult(BleScanResult bleScanResults) {

    }

    /**
     * Sends the off broadcast, then stopSelf; the full cleanup runs in onDestroy.
     */
    public final void stopAlarmService() {
        Intent serviceIntent = new Intent("action.alarm.receiver");
        serviceIntent.putExtra("ARRIVE_ALARM_YN",false);
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcast.sendBroadcast(serviceIntent);
        ActivityManager am =  (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        am.restartPackage( getPackageName() );
        stopSelf();
    }

    /**
     * Posting to the main looper lets the toast show from any thread, such as the timer thread.
     */
    private void showToastOnMain(final String errorMsg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                logNotice(errorMsg);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void logNotice(String errorMsg) {
        Logger.error("도착알림", errorMsg);
    }

    /**
     * Posts id 20 titled with endStationName, which only route mode sets; in schedule mode it
     * keeps its initial empty value. The service is then stopped and "1050" is sent.
     */
    public final void finishAlarm(String msg) {
        NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.END_CHANNEL_ID, endStationName, msg,null);
        stopAlarmService();

        String regId = PrefsHelper.getString2(getApplicationContext(), "FCM_TOCKEN");

        Hashtable ht = new Hashtable();
        ht.put("regId", regId);
        ht.put("osType", "A");

        TransitApiClient tc = new TransitApiClient();
        tc.postMobileApi(getApplicationContext(), "1050", ht);
    }

    public final void clearStoredStation() {
        PrefsHelper.putData(getApplicationContext(), "ARRIVE_ALARM_STN_CD", "");
    }

    /**
     * Only counts 1 and 10 do anything. In route mode the start call passes 1, and each failed
     * lookup adds one, so the ninth failure reaches 10 and ends the alarm. Counts in between are
     * only logged.
     */
    public final void handleBeaconFailure(int retryCount2) {
        Logger.debug(logTag, "beacon fail count --> : "+retryCount2);

        //첫 실패시 타이머 시작
        if (retryCount2 == 1) {
            startTimeout(timeout);
        } else if(retryCount2 == 10 ) {
            this.finishAlarm("열차 정보를 찾을 수 없어, 알람을 종료합니다.C-"+retryCount2);
        }
    }

    /**
     * Handles the "1040" reply for both modes. Route mode already runs in the foreground, so a
     * valid reply matters only in schedule mode, where it promotes the service with id 10. An
     * invalid reply, a JSON error or a transport error ends the alarm.
     */
    public final TransitApiClient.ResponseListener registerCallback = new TransitApiClient.ResponseListener() {

        @Override
        public void onResponse(String name, int responseCode, Object response) {
            JSONObject jsonObj =(JSONObject) response;
            try {
                // The cast requires "isValid" to be a JSON boolean.
                boolean isSuccess = (boolean) jsonObj.get("isValid");
                if(isSuccess) {

                    if (routeObj==null) {
                        Notification.Builder builder = NotificationHelper.buildNotification(
                                getApplicationContext(), NotificationHelper.ALARM_CHANNEL_ID, alarmTitle,"도착알람 실행중.",buildAlarmPendingIntent());
                        startForeground(10, builder.build());
                    }
                } else {
                    String invalidMsg = (String)jsonObj.get("invalidMsg");
                    finishAlarm(invalidMsg+"[s err-200]");
                }
            } catch (JSONException je) {
                Logger.error(logTag, "error 454 " + je);
                finishAlarm("등록에 실패했습니다.[j err-100]");
            } catch (SecurityException se) {
                Logger.error(logTag, "error 457 " + se.toString());
            }
        }

        @Override
        public void onError(String name, String errorMsg) {
            finishAlarm("등록에 실패했습니다.["+errorMsg+"]");
        }
    };


    /**
     * Handles the "3040" reply for one scanned train. It walks pathList looking for a leg whose
     * start station equals the train's station and whose direction equals the train's direction. A
     * match is treated as boarding and triggers registration; no match counts as a failure. A null
     * "trainVO" also counts as a failure.
     */
    public final TransitApiClient.ResponseListener trainInfoCallback = new TransitApiClient.ResponseListener() {

        @Override
        public void onResponse(String name, int responseCode, Object response) {
            try {
                JSONObject jsonObj =(JSONObject) response;

                //서비스에서 정상적으로 처리가 되었는지 판단
                boolean isSuccess = (boolean)jsonObj.get("isValid");
                if(isSuccess) {
                    if(jsonObj.isNull("trainVO")){
                        //회수 카운트
                        retryCount = retryCount + 1;
                        //실패 핸들링
                        handleBeaconFailure(retryCount);
                        return ;
                    }
                    JSONObject ttcVo = jsonObj.getJSONObject("trainVO");
                    Logger.debug(logTag, "ttcVo : "+ttcVo);
                    //현재 정보에 맞는 역을 찾는다.
                    String lineName = ttcVo.getString("line");
                    String trainCode = ttcVo.getString("trainP");
                    String stnCd = ttcVo.getString("stnCd");
                    int trainDir = ttcVo.getInt("dir");

                    int loopCnt = 0 ;
                    /*역코드가 일치하고 && 방향이 일치해야 한다.*/
                    boolean isRiding = false ;
                    if(pathList!=null) {
                        // The walk ends at the first leg whose start code matches stnCd, whichever
                        // way its direction compares.
                        for(int i = 0 ; i < pathList.length(); i++) {
                            JSONObject orgSubwayRoute = (JSONObject) pathList.get(i) ;
                            String startStnCd = orgSubwayRoute.getString("startStationCode");
                            String endStnCd = orgSubwayRoute.getString("endStationCode");
                            String routeDir = orgSubwayRoute.getString("upDown");
                            int routeDirInt=0 ;
                            // Maps the route's "UP" to 1 and any other value to 2, so it can be
                            // compared with the integer "dir" from the server.
                            if("UP".equals(routeDir)) {
                                routeDirInt = 1 ;
                            } else {
                                routeDirInt = 2 ;
                            }
                            //환승 중이면 직전 환승역이 포함된 구간에서 체크를 멈춘다.
                            if(transferCount!=0) {
                                // When transferCount is nonzero, the walk returns without counting
                                // a failure at the first leg that starts or ends at the previous
                                // transfer station.
                                String transferStnCode = transferStations.get(transferCount-1).toString().split(",")[0];
                                Logger.error(logTag, "[도착알람] 환승역 체크 ::endstn: "+transferStnCode+" ,routestart: "+startStnCd+" , routeend: "+endStnCd);
                                if(transferStnCode.equals(startStnCd) || transferStnCode.equals(endStnCd)) {
                                    return ;
                                }
                            }
                            //탑승여부
                            if(startStnCd.equals(stnCd) && routeDirInt != trainDir) {
                                Logger.error(logTag, "[도착알람] 방향 반대임 ");
                                return;
                            } else if(startStnCd.equals(stnCd) && routeDirInt == trainDir) {
                                isRiding = true ;
                                loopCnt = i;
                                break;
                            }
                            // Without a match, loopCnt ends as the last index.
                            loopCnt = i;
                        }
                    }

                    // Only logged. For 5 legs matched at i = 2 it gives 3; with no match it gives
                    // 1.
                    int ridingStations = pathList.length()-loopCnt;

                    Logger.debug(logTag, "[도착알람] 탑승여부 : " + isRiding+"--------------------------------------------------------------isRiding 남은역 : "+ridingStations);

                    //탑승한경우에 갱신
                    if(isRiding) {
                        // These entries make onBleScanResult ignore later beacons from this train
                        // or line.
                        ridingTrains.add(trainCode);
                        ridingLines.add(lineName);

                        String transferEx = null;
                        if(pathList!=null) {
                            // With no transfers, key 0 is the destination, so transferYn becomes
                            // "N". With entry "0211,Y,1" at index 0 it is "Y". Only the Y/N field
                            // is sent; the code and type fields are read but not sent.
                            String transferStn = transferStations.get(transferCount).toString();
                            String transferStnCode = transferStn.split(",")[0];
                            Logger.debug(logTag, "[도착알람] 환승코드??:: "+transferStnCode+" , "+transferStations);
                            String transferType = transferStn.split(",")[2];
                            String transferYn = transferStn.split(",")[1];
                            transferEx = transferYn;
                        }

                        String regId = PrefsHelper.getString2(getApplicationContext(), "FCM_TOCKEN");
                        Hashtable ht = new Hashtable();
                        ht.put("regId", regId);
                        ht.put("osType", "A");
                        // Uses the service fields set from the beacon row in onBleScanResult, not
                        // the locals of the same names read from trainVO.
                        ht.put("trainC", ArriveAlarmService.this.trainCode);
                        ht.put("endStnCd", endStationCode);
                        ht.put("transferYn", transferEx);
                        ht.put("lineNumCd",ArriveAlarmService.this.lineName );
                        ht.put("routeSearchYn", "Y");

                        TransitApiClient tc = new TransitApiClient();
                        tc.postMobileApi(getApplicationContext(), "1040", ht);
                        tc.setListener(registerCallback);

                        // Scanning stops once the train is confirmed; TransferReceiver restarts
                        // it.
                        stopBeaconScan();
                    } else {
                        retryCount = retryCount + 1;
                        //실패 핸들링
                        handleBeaconFailure(retryCount);
                    }
                } else {
                    String invalidMsg = "오류가 발생했습니다. [server-100] isValid: " + isSuccess ;
                    finishAlarm(invalidMsg);
                }
            } catch (JSONException je) {
                Logger.error(logTag, "error 646 " + je);
                // Any JSON error or NullPointerException in the steps above ends the alarm with
                // the resource message plus the exception text.
                finishAlarm(getString(R.string.error_alarm_finish_exception,200)+je);
            } catch (NullPointerException ne) {
                Logger.error(logTag, "error 649 " + ne);
                finishAlarm(getString(R.string.error_alarm_finish_exception,200)+ne);
            }
        }

        @Override
        public void onError(String name, String errorMsg) {
            // A transport error ends the alarm with the client's message as the notification text.
            finishAlarm(errorMsg);
        }
    };

    /**
     * Restarts the beacon scan when the transfer action arrives. Boarded trains and lines stay in
     * the riding lists, so beacons from them are still skipped.
     */
    public class TransferReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.debug(logTag, "[도착알림] 환승스캔 시작.............."+"환승카운트: "+transferCount+" , "+intent.getAction());

                String action = intent.getAction();

                if("action.alarm.transfer.receiver".equals(action)) {
                    startBeaconScan();
                }
            } catch (NullPointerException e) {
                // A NullPointerException while handling the broadcast is logged and the broadcast
                // is dropped.
                Logger.error(logTag, "error 703`` " + e);
            }
        }

    }

}
