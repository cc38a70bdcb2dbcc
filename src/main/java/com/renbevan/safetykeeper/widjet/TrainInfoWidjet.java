/*
 * Shows live train arrivals for one chosen station on a home-screen widget and keeps that choice
 * in the WIDJET_STATION_DATA table, keyed by widget id. A station-selected broadcast stores the
 * row and a refresh tap reads it back. Both then rebuild stationSelector, draw the header, push an
 * interim state and start two timers on this instance. The periodic timer calls fetchTrainInfo at
 * once and then every 20 seconds, for three requests; each reply merges the up and down lists,
 * splits them by direction into two columns and pushes the shared RemoteViews again. A separate
 * 70-second timer stops polling and asks the user to refresh. The timers, stationSelector,
 * widgetId and retryCount are instance fields shared by the broadcast handler, the timer threads
 * and the reply listener, so stationSelector must be set before the first fetch.
 */
package com.renbevan.safetykeeper.widjet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;

import app.history.HistoryDatabase;
import app.sollaria.StationUtil;
import app.network.TransitApiClient;
import app.dialog.Logger;
import app.model.StationLineData;
import app.model.TrainInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 위젯을 위한 AppWidgetProvider
 * 선택한 역의 실시간 열차 도착 정보를 보여준다.
 **/

public class TrainInfoWidjet extends AppWidgetProvider {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    public final String tag = this.getClass().getSimpleName();
    /**
     * onReceive compares the incoming action with these strings in this order; the
     * station-selected and refresh actions carry this widget's own extras or data, while the
     * others map to AppWidgetManager constants.
     */
    public static String ACTION_STATION_SELECTED = "com.renbevan.safety_keeper.Pending_Action2";    // 역 선택 이벤트 수신을 위한 액션
    public static String ACTION_REFRESH_BUTTON = "com.renbevan.safety_keeper.WIDGET_BUTTON";        // 새로고침 이벤트 수신을 위한 액션
    /**
     * This vendor resize action falls into an empty branch of onReceive, so receiving it changes
     * nothing.
     */
    public static String ACTION_WIDGET_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE";
    public static String ACTION_APPWIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
    public static String ACTION_APPWIDGET_ENABLED = AppWidgetManager.ACTION_APPWIDGET_ENABLED;    // 위젯이 처음 추가 되었을 때
    public static String ACTION_APPWIDGET_UPDATE_OPTIONS = AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED;
    public static String ACTION_APPWIDGET_DELETED = AppWidgetManager.ACTION_APPWIDGET_DELETED;
    /**
     * Widget id of the last station-selected or refresh broadcast this instance handled, 0 meaning
     * none. The timeout task and the reply listener read it when they run, not when they were
     * scheduled, so they push to whatever id is current at that moment.
     */
    public int widgetId = 0;

    /**
     * Periodic request timer and task; startPeriodicUpdate replaces both, and stopPeriodicUpdate
     * cancels both.
     */
    public Timer periodTimer;
    public TimerTask periodTask;
    /**
     * One-shot 70-second timeout timer and task; startRefreshTimer replaces both, and
     * cancelUpdateTimer cancels both.
     */
    public Timer timeoutTimer;
    public TimerTask timeoutTask;
    /**
     * Counts ticks of the periodic task: ticks 1 to 3 send a request and tick 4 stops the timer.
     * stopPeriodicUpdate sets it back to 0.
     */
    public int retryCount = 0;

    /**
     * Station chosen for this widget, built from the stored code and index. fetchTrainInfo reads
     * its code and line-group arrays at getStationIndex(), so it must be set before the periodic
     * timer starts.
     */
    public StationLineData stationSelector;

    public TrainInfoWidjet() {
        // Only logs; every field starts at its default, with widgetId 0, retryCount 0 and no
        // timers.
        Logger.debug(tag, "state[위젯] TrainInfoWidjet  , ");
    }

    /**
     * 위젯이 최초로 생성된 경우에만 호출된다. 생성되는 위젯의 개수에 상관없이 단 한번만 호출된다.
     */
    @Override
    public void onEnabled(Context context) {
        // Only logs; the stored rows are created later, by a station-selected broadcast.
        Logger.info(tag, "state[위젯] onEnabled: " + context);
    }

    /**
     * 위젯의 크기 등 옵션이 변경되면 호출된다.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger.debug(tag, "state[위젯] onAppWidgetOptionsChanged  , " + appWidgetId + ", " + newOptions);
        // Rebuilds the base view so the taps are wired after the size change. The push uses a
        // fresh layout, so the header and train rows from earlier pushes are not part of it.
        setupWidget(context, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Called when the last instance of this provider is removed, so it deletes every stored row of
     * type "double" in one call instead of deleting per id.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.info(tag, "state[위젯] onDisabled: " + context);

        HistoryDatabase myTable = new HistoryDatabase(context);
        Hashtable selectCondition = new Hashtable();
        selectCondition.put("widjet_type", "double");
        myTable.deleteRows("WIDJET_STATION_DATA", selectCondition);
    }

    /**
     * 위젯이 삭제되면 호출된다.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        HistoryDatabase myTable = new HistoryDatabase(context);

        // Cancels only the timers held by this provider instance before the rows are deleted.
        stopPeriodicUpdate();
        // Each removed id deletes the rows whose widjet_id equals its decimal string, the same
        // form that the selection path stores.
        for (int i = 0; i < appWidgetIds.length; i++) {
            String widjetId = String.valueOf(appWidgetIds[i]);
            Hashtable selectCondition = new Hashtable<>();
            selectCondition.put("widjet_id", widjetId);
            Logger.debug(tag, "state[위젯] 삭제: " + widjetId);

            myTable.deleteRows("WIDJET_STATION_DATA", selectCondition);
        }

        super.onDeleted(context, appWidgetIds);
    }


    /**
     * 위젯마다 호출이 되며 초기화 작업을 담당한다.
     * Widget 정보 업데이트 주기에 따라 반복 수행한다.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets the bare layout with its taps wired; no request is made here, so live data
        // appears only after a selection or a refresh tap.
        for (int i = 0; i < appWidgetIds.length; i++) {
            setupWidget(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first routes the standard widget actions to onUpdate, onDeleted,
        // onEnabled, onDisabled and onAppWidgetOptionsChanged, so the empty branches below need no
        // code of their own.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action.equals(ACTION_STATION_SELECTED)) {
            // Id 0 is the default when the extra is missing, and the branch then returns before
            // storing anything.
            this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Logger.debug(tag, "state[위젯] 아이디 receive: " + this.widgetId + " , " + action);
            if (this.widgetId == 0) {
                return;
            }

            String stationCd = intent.getStringExtra("stationCd");
            int index = intent.getIntExtra("index", 0);
            String stationNm = intent.getStringExtra("stationName").split("\\(")[0];
            String line = intent.getStringExtra("lineCd");
            Logger.debug(tag, "state[위젯] 아이디 receive: " + stationCd + " , " + index + " , " + stationNm + " , " + line);

            // Row stored for this widget. Every value is a string, with the id and index written
            // in decimal, and widjet_type "double" is the value that onDisabled deletes by.
            Hashtable insertData = new Hashtable();
            insertData.put("widjet_id", "" + this.widgetId);
            insertData.put("station_cd", stationCd);
            insertData.put("station_idx", "" + index);
            insertData.put("station_nm", stationNm);
            insertData.put("line", line);
            insertData.put("widjet_type", "double");

            // Matching on widjet_id lets a reselection for the same widget go through
            // insertOrUpdate under the same key; loadStationData reads only the first matching
            // row.
            Hashtable updateCondition = new Hashtable();
            updateCondition.put("widjet_id", "" + this.widgetId);
            new HistoryDatabase(context).insertOrUpdate("WIDJET_STATION_DATA", insertData, updateCondition);

            // Builds the selector from the "CA" line list and the chosen code, then sets the
            // stored index, which fetchTrainInfo uses to pick the code and line group it sends
            // with each request.
            stationSelector = StationUtil.findStation(context, new StationLineData().queryLines(context, "CA"), 2, stationCd);
            stationSelector.setStationIndex(index);
            StationUtil.setStationPreNextData(context, StationUtil.getLineList("CA"), stationSelector);


            // This single RemoteViews is shared by both timers and by the reply listener, which
            // keep adding changes to it and pushing it whole.
            RemoteViews myRemoteViews = createRemoteViews(context);
            applyClickIntents(context, myRemoteViews, this.widgetId);

            bindStationHeader(myRemoteViews, line, stationNm);
            // Shows the message panel with the waiting text and hides the train body until a reply
            // arrives.
            showStatusMessage(myRemoteViews, true, "조회중 입니다.");

            // Pushes the header and the "조회중" state before polling starts. The first periodic
            // tick fires at once on the timer thread, and its response pushes again later.
            updateWidget(context, myRemoteViews, this.widgetId);
            startRefreshTimer(context, myRemoteViews); // 70초 후 갱신을 멈추고 안내 문구를 보여줌
            // Polling starts after the timeout timer is armed, and startPeriodicUpdate resets
            // retryCount to 0, so this path also gets three requests.
            startPeriodicUpdate(line ,context, myRemoteViews); // 20초마다 호출하면서 열차 데이터를 채움
        } else if (action.equals(ACTION_REFRESH_BUTTON)) {
            LinkedHashMap stationSetting;
            try {
                // Reads the id from the intent data set by applyClickIntents, not from the extra.
                // Missing data throws NullPointerException and non-numeric data throws
                // NumberFormatException; both are caught below.
                this.widgetId = Integer.parseInt(intent.getData().toString());
                stationSetting = loadStationData(context, String.valueOf(this.widgetId));
                Logger.debug(tag, "[위젯] 아이디 refresh: " + this.widgetId + " , " + stationSetting);
                // An empty map means no row is stored for this id, and the tap then changes
                // nothing on screen.
                if (stationSetting.size() > 0) {
                    String stationNm = ((String) stationSetting.get("station_nm")).split("\\(")[0];
                    String stationCd = (String) stationSetting.get("station_cd");
                    String lineCd = (String) stationSetting.get("line");
                    // station_idx was stored as a decimal string; a non-numeric value ends in the
                    // NumberFormatException handler.
                    int index = Integer.parseInt((String) stationSetting.get("station_idx"));


                    stationSelector = StationUtil.findStation(context, new StationLineData().queryLines(context, "CA"), 2, stationCd);
                    stationSelector.setStationIndex(index);
                    StationUtil.setStationPreNextData(context, StationUtil.getLineList("CA"), stationSelector);

                    RemoteViews myRemoteViews = createRemoteViews(context);
                    applyClickIntents(context, myRemoteViews, this.widgetId);

                    bindStationHeader(myRemoteViews, lineCd, stationNm);

                    // Only the spinner is turned on here; the message panel stays as the layout
                    // defines it until the first reply or the timeout changes it.
                    setLoadingIndicator(true, myRemoteViews);

                    updateWidget(context, myRemoteViews, this.widgetId);
                    startRefreshTimer(context, myRemoteViews); // 70초 후 갱신을 멈추고 안내 문구를 보여줌
                    // Zeroed so that the next run of three requests counts from the start.
                    this.retryCount = 0;
                    startPeriodicUpdate(lineCd, context, myRemoteViews); // 20초마다 호출하면서 열차 데이터를 채움
                }
            } catch (NullPointerException e) {
                // Both handlers only log; anything pushed before the throw stays on screen.
                Logger.warn(tag, "error 261 >> " + e.toString());
            } catch (NumberFormatException e) {
                Logger.warn(tag, "error 252 >> " + e.toString());
            }

        } else if (action.equals(ACTION_APPWIDGET_DELETED) || action.equals(ACTION_APPWIDGET_UPDATE)) {

        } else if (action.equals(ACTION_APPWIDGET_UPDATE_OPTIONS)) {
            // Uses the id kept on this instance. While that id is 0, setupWidget returns at once,
            // and the base class has already routed this action to onAppWidgetOptionsChanged with
            // the real id.
            setupWidget(context, this.widgetId);
        } else if (action.equals(ACTION_APPWIDGET_ENABLED)) {

        } else if (action.equals(ACTION_WIDGET_RESIZE)) {
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // Logs the array reference, not its contents, and passes both id arrays on unchanged.
        Logger.debug(tag, "state[위젯] onRestored: " + oldWidgetIds);
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * 위젯 구성을 위한 가장 기본적인 작업과정을 구현한 메소드
     */
    public final void setupWidget(Context context, int appWidgetId) {
        // 유효하지 않은 위젯 ID는 무시
        if (appWidgetId == 0) {
            // 0 is the value the broadcasts fall back to when no id was sent, so nothing is pushed
            // for it.
            return;
        }

        // Starts from the bare layout, so this push replaces the header, rows and messages with
        // the layout's defaults and sets only the taps.
        RemoteViews myRemoteViews = createRemoteViews(context);

        applyClickIntents(context, myRemoteViews, appWidgetId);
        updateWidget(context, myRemoteViews, appWidgetId);
    }

    /**
     * Sets the refresh and launch taps on myRemoteViews, so every full push keeps them.
     */
    public final void applyClickIntents(Context context, RemoteViews myRemoteViews, int appWidgetId) {
        // 새로고침 클릭 시 이 위젯으로 브로드캐스트를 보냄
        Intent refreshIntent = new Intent(context, TrainInfoWidjet.class);
        refreshIntent.setAction(ACTION_REFRESH_BUTTON);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The id as data makes each widget's intent distinct under Intent.filterEquals, which
        // ignores extras. Without it, all widgets would share one PendingIntent with request code
        // 0 and every tap would report the same id. For example, id 57 becomes data "57", which
        // onReceive parses back.
        refreshIntent.setData(Uri.parse("" + appWidgetId));
        // The same PendingIntent is bound to the refresh button and to the message text, so a tap
        // on the message panel also sends a refresh.
        PendingIntent refreshPending = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE);
        myRemoteViews.setOnClickPendingIntent(R.id.btn_refresh, refreshPending);
        myRemoteViews.setOnClickPendingIntent(R.id.tv_load_msg, refreshPending);

        Intent launchIntent = new Intent(context, LaunchScreenActivity.class);
        // The line icon and the station name both open LaunchScreenActivity. The intent and
        // request code 0 are the same for every widget, so all widgets share this PendingIntent.
        PendingIntent launchPending = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        myRemoteViews.setOnClickPendingIntent(R.id.iv_line_container, launchPending);
        myRemoteViews.setOnClickPendingIntent(R.id.tv_station_name_wijet, launchPending);
    }

    /**
     * RemoteViews 객체를 생성하고 리턴한다.
     *
     * @param context
     * @return RemoteViews
     */
    public final RemoteViews createRemoteViews(Context context) {
        // Each call returns a new RemoteViews over train_info_widjet_layout with no changes
        // applied; callers set everything they need on it before pushing.
        RemoteViews myRemoteViews;
        String packageName = context.getPackageName();

        myRemoteViews = new RemoteViews(packageName, R.layout.train_info_widjet_layout);

        return myRemoteViews;
    }


    /**
     * RemoteViews 객체를 갱신한다.
     *
     * @param context, myRemoteViews, appWidgetId
     */
    public final void updateWidget(Context context, RemoteViews myRemoteViews, int appWidgetId) {
        Logger.warn(tag, "[위젯] 화면 갱신함.." + appWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Sends the whole RemoteViews and replaces what the widget showed. Calls come from the
        // receiver and also from the timeout task on its Timer thread.
        appWidgetManager.updateAppWidget(appWidgetId, myRemoteViews);
    }

    /**
     * DB에 저장된 위젯 데이타를 조회
     * 해당 위젯 ID의 첫번째 행을 리턴하고, 없으면 빈 맵을 리턴한다.
     *
     * @return
     */
    public final LinkedHashMap loadStationData(Context context, String widgetId) {
        // Returns the first row for widgetId, or an empty map that onReceive checks with size().
        // The second query only logs every stored row and has no effect on the result.
        HistoryDatabase myTable = new HistoryDatabase(context);

        Hashtable selectCondition = new Hashtable();
        selectCondition.put("widjet_id", widgetId);

        LinkedList<LinkedHashMap<String, String>> rows = myTable.
                queryRows("WIDJET_STATION_DATA", selectCondition, null);

        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if (rows.size() > 0) {
            result = rows.get(0);
        } else {
            Logger.warn(tag, "위젯 정보 없음 " + widgetId);
        }

        LinkedList<LinkedHashMap<String, String>> rows2 = myTable.
                queryRows("WIDJET_STATION_DATA", null, null);
        for (int x = 0; x < rows2.size(); x++) {
            LinkedHashMap<String, String> stationSetting = rows2.get(x);
            Logger.info(tag, "[위젯]저장된 위젯 정보  :: " + stationSetting);
        }
        return result;
    }


    /**
     * 주기적으로 실시간 데이터 갱신을 위한 타이머 기능 - 20초마다 최대 3회 호출
     */
    public final void startPeriodicUpdate(String lineCd, Context context, RemoteViews myRemoteViews) {
        // 기존 타이머가 있으면 죽임
        stopPeriodicUpdate();
        // Each tick runs on the Timer thread. Starting from retryCount 0, tick 1 (0 s), tick 2 (20
        // s) and tick 3 (40 s) each fetch, and tick 4 (60 s) cancels the timer and resets the
        // count.
        periodTask = new TimerTask() {
            public void run() {
                retryCount++;
                if (retryCount > 3) {
                    // 3회 호출 후 중지
                    stopPeriodicUpdate();
                } else {
                    fetchTrainInfo(lineCd, context, myRemoteViews);
                }
            }
        };
        periodTimer = new Timer();
        // First run at the current time, then every 20 000 ms at fixed delay, so a slow tick
        // pushes the later ones back.
        periodTimer.schedule(periodTask, (new Date()), 20000);
    }

    /**
     * Arms a single 70-second timeout after cancelling any earlier one. When it fires, it stops
     * polling even if requests are left, hides the spinner, shows the refresh prompt and pushes to
     * the widgetId current at that moment. It fires 10 seconds after the fourth periodic tick, so
     * with normal timing all three requests have been sent by then.
     */
    public final void startRefreshTimer(final Context context, final RemoteViews myRemoteViews) {
        cancelUpdateTimer();
        timeoutTask = new TimerTask() {
            public void run() {
                Logger.debug(tag, "[위젯] 갱신 타이머 끝 1분");
                stopPeriodicUpdate();

                // Cancelling the timer from inside its own task makes this run the timer's last.
                cancelUpdateTimer();
                setLoadingIndicator(false, myRemoteViews);
                showStatusMessage(myRemoteViews, true, "실시간 열차도착 정보를\n갱신해 주세요.");
                updateWidget(context, myRemoteViews, widgetId);
            }
        };
        Logger.debug(tag, "[위젯] 갱신 타이머 시작");
        timeoutTimer = new Timer();
        // One run only, 70 000 ms from now.
        timeoutTimer.schedule(timeoutTask, 70000);
    }

    /**
     * The null checks let this run before any timer exists. A cancelled Timer cannot schedule
     * again, which is why startRefreshTimer creates a new one each time.
     */
    public final void cancelUpdateTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    /**
     * Also zeroes retryCount, so the count restarts whether polling ended at the fourth tick, at
     * the timeout, on a deletion or on a new start.
     */
    public final void stopPeriodicUpdate() {
        if (periodTimer != null) {
            periodTimer.cancel();
        }
        if (periodTask != null) {
            periodTask.cancel();
        }
        retryCount = 0;
    }

    /**
     * Sends request "3050" with the line, plus the station code and line group at the selector's
     * index. The reply is handled in a listener that edits the shared RemoteViews and pushes it to
     * widgetId as read at reply time. The spinner change made here is not pushed by itself; it
     * reaches the screen with the next updateWidget on this object.
     */
    public final void fetchTrainInfo(String line, Context context, final RemoteViews myRemoteViews) {
        setLoadingIndicator(true, myRemoteViews);

        // Both arrays are indexed by the same stored index; an index past the end of either array
        // throws here.
        String stationCd = stationSelector.copyStationCodes()[stationSelector.getStationIndex()];
        String lineGbn = stationSelector.copyStationLineGbn()[stationSelector.getStationIndex()];
        Hashtable params = new Hashtable();
        params.put("lineNumCd", line);
        params.put("stationCd", stationCd);
        params.put("lineGbn", lineGbn);
        Logger.info(tag, "[위젯] TTC 요청: 3050  : " + params);
        TransitApiClient.ResponseListener myListener = new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String what, String data) {
                // Pushes the error text to the widget id held at error time.
                Logger.warn(tag, "실시간 열차 what : " + what + " , " + data);
                setLoadingIndicator(false, myRemoteViews);
                // The train body is hidden and the panel shows the message ending in "[1]", which
                // tells it apart from the parse error "[0]" below.
                showStatusMessage(myRemoteViews, true, "에러가 발생했습니다.[1]");
                updateWidget(context, myRemoteViews, getWidgetId(TrainInfoWidjet.this));
            }

            @Override
            public void onResponse(String what, int status, Object object) {
                // The listener expects a JSONObject. Up arrivals are appended before down
                // arrivals, and isNull skips a key that is absent or holds JSON null.
                JSONObject response = (JSONObject) object;
                Logger.info(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + response);

                try {
                    JSONArray result = new JSONArray();

                    if(!response.isNull("up")) {
                        JSONArray up_stations = response.getJSONArray("up");
                        for(int i=0; i< up_stations.length(); i++) {
                            result.put(up_stations.get(i));
                        }
                    }
                    if(!response.isNull("dn")) {
                        JSONArray down_stations = response.getJSONArray("dn");
                        for(int i=0; i< down_stations.length(); i++) {
                            result.put(down_stations.get(i));
                        }
                    }

                    /**
                     * 위젯에 열차 호출 부분
                     */
                    if (result.length() > 0) {
                        // Hides the panel and shows the body before the rows are filled; the empty
                        // text is not used when hiding.
                        showStatusMessage(myRemoteViews, false, "");
                        // 열차 상태
                        ArrayList<TrainInfo> trainsLeft = new ArrayList<>();
                        ArrayList<TrainInfo> trainsRight = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject trainData = (JSONObject) result.get(i);
                            TrainInfo trainInfo = new TrainInfo();
                            // Missing or null fields fall back to "" for text, 0 for sts and dir,
                            // and -1 for location. A present value of the wrong type throws
                            // JSONException, which ends the whole parse.
                            trainInfo.setLine(trainData.isNull("line") ? "" : trainData.getString("line"));
                            trainInfo.setTrainP(trainData.isNull("trainP") ? "" : trainData.getString("trainP"));
                            trainInfo.setTrainNo(trainData.isNull("trainY") ? "" : trainData.getString("trainY"));
                            trainInfo.setStatus(trainData.isNull("sts") ? 0 : trainData.getInt("sts"));
                            trainInfo.setDirection(trainData.isNull("dir") ? 0 : trainData.getInt("dir"));
                            trainInfo.setExpress(trainData.isNull("directAt") ? "" : trainData.getString("directAt"));
                            trainInfo.setDstStationName(trainData.isNull("dstStnNm") ? "" : trainData.getString("dstStnNm"));
                            trainInfo.setDstStationCode(trainData.isNull("dstStnCd") ? "" : trainData.getString("dstStnCd"));
                            trainInfo.setLocation(trainData.isNull("location") ? -1 : trainData.getInt("location"));
                            trainInfo.setLast(trainData.isNull("isLast") ? "" : trainData.getString("isLast"));
                            trainInfo.setStatusName(trainData.isNull("stsNm") ? "" : trainData.getString("stsNm"));
                            trainInfo.setValid(true);

                            // Direction 1 goes to the left column and any other value to the
                            // right. Each list keeps response order.
                            if (trainInfo.getDirection() == 1) {
                                trainsLeft.add(trainInfo);
                            } else {
                                trainsRight.add(trainInfo);
                            }
                        }

                        // Both columns are redrawn on every non-empty reply, so a side with no
                        // trains shows "-" and not older data.
                        renderTrainInfo(context, true, trainsLeft, myRemoteViews);
                        renderTrainInfo(context, false, trainsRight, myRemoteViews);
                        setLoadingIndicator(false, myRemoteViews);

                    } else {
                        // When the up and down lists are both empty, the no-train message is shown
                        // and the update time is not stamped again.
                        setLoadingIndicator(false, myRemoteViews);
                        showStatusMessage(myRemoteViews, true, "열차 정보가 없습니다.");
                        Logger.warn(tag, "[실시간] 에러 : 열차정보가 없습니다.");
                    }
                    Logger.info(tag , ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + result);
                } catch (JSONException e) {
                    Logger.error(tag, "error 513 >> " + e.toString());
                    setLoadingIndicator(false, myRemoteViews);
                    // A parse error shows "[0]" with the train body hidden; rendering is skipped
                    // because it comes after the loop.
                    showStatusMessage(myRemoteViews, true, "에러가 발생했습니다.[0]");
                }

                // Runs after both branches and after a JSONException, so each reply that reaches
                // this point ends in exactly one push.
                updateWidget(context, myRemoteViews, getWidgetId(TrainInfoWidjet.this));
            }
        };
        TransitApiClient myRequest = new TransitApiClient(myListener);
        myRequest.postMobileApi(context, "3050", params);
    }

    /**
     * fetchTrainInfo() 에서 열차 데이터 로딩하는 동안에 로딩 뷰를 보여 줌
     *
     * @param loading
     */
    public final void setLoadingIndicator(boolean loading, RemoteViews myRemoteViews) {
        // INVISIBLE keeps the spinner's space in the layout, so hiding it does not shift the views
        // around it.
        int progressVisible = (loading) ? View.VISIBLE : View.INVISIBLE;
        myRemoteViews.setViewVisibility(R.id.pb_widjet_loading, progressVisible);
    }

    /**
     * With show true, this hides the separator and train body, removes the add button and shows
     * the message panel; an empty msg keeps whatever text tv_load_msg already has. With show
     * false, it reverses the panel and body but leaves btn_img_add as it was.
     */
    public final void showStatusMessage(RemoteViews myRemoteViews, boolean show, String msg) {
        if (show) {
            myRemoteViews.setViewVisibility(R.id.ll_widjet_add, View.VISIBLE);
            myRemoteViews.setViewVisibility(R.id.btn_img_add, View.GONE);
            myRemoteViews.setViewVisibility(R.id.iv_ver_line_bg, View.INVISIBLE);
            myRemoteViews.setViewVisibility(R.id.ll_widjet_body, View.INVISIBLE);

            if (!msg.equals("")) {
                myRemoteViews.setTextViewText(R.id.tv_load_msg, msg);
            }
        } else {
            myRemoteViews.setViewVisibility(R.id.ll_widjet_add, View.INVISIBLE);
            myRemoteViews.setViewVisibility(R.id.iv_ver_line_bg, View.VISIBLE);
            myRemoteViews.setViewVisibility(R.id.ll_widjet_body, View.VISIBLE);
        }
    }

    /**
     * Fills one column with at most the first two trains and stamps the update time. With no
     * train, the first row shows "-" and its express icon is hidden. With fewer than two trains,
     * the second row shows "-" and its express icon is hidden.
     */
    public final void renderTrainInfo(Context context, boolean leftSide, ArrayList<TrainInfo> trains, RemoteViews myRemoteViews) {
        // Both column calls stamp this same field, so the time from the later, right-column call
        // is the one that stays.
        String lastUpdateTime = getCurrentTimeText();
        myRemoteViews.setTextViewText(R.id.tv_last_time_rec, lastUpdateTime);

        if (leftSide) {
            if (trains.size() < 2) {
                myRemoteViews.setTextViewText(R.id.tv_left_dst11, "-");
                myRemoteViews.setViewVisibility(R.id.iv_left_ex11, View.GONE);
                myRemoteViews.setTextViewText(R.id.tv_left_sts11, "");
            }
            if (trains.size() == 0) {
                Logger.warn(tag, "[위젯] 실시간 왼쪽 열차 없음");
                myRemoteViews.setTextViewText(R.id.tv_left_dst, "-");
                myRemoteViews.setViewVisibility(R.id.iv_left_ex, View.GONE);
                myRemoteViews.setTextViewText(R.id.tv_left_sts, "");
            } else if (trains.size() == 1) {
                TrainInfo target = trains.get(0);
                Logger.info(tag , "[위젯] 실시간 왼쪽 첫번째 열차>>>>>> " + target);
                // Destination name plus "행 ", so "X" becomes "X행 " with the trailing space kept.
                String firstText = target.getDestinationName(context);
                firstText += "행 ";

                myRemoteViews.setTextViewText(R.id.tv_left_dst, firstText);
                // Only the exact string "Y" from getExpressYn shows the express icon; any other
                // value hides it.
                if (target.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex, View.GONE);
                }

                // The status code picks the prefix, and getStatusText follows after a space; for
                // example, status 2 gives "2개 전역 " followed by that text.
                String direction = formatDirection(target.getStatus());
                String statusText = direction + " " + target.getStatusText(context);
                myRemoteViews.setTextViewText(R.id.tv_left_sts, statusText);
            } else if (trains.size() >= 2) {
                // Trains after the second are not shown, and list order is the order of the reply.
                TrainInfo target = trains.get(0);
                TrainInfo target2 = trains.get(1);
                String direction = formatDirection(target.getStatus());
                String statusText = direction + " " + target.getStatusText(context);
                Logger.info(tag , "[위젯] 실시간 왼쪽 첫번째 열차>>>>>> " + target + " , " + statusText);
                String firstText = target.getDestinationName(context);
                firstText += "행 ";

                myRemoteViews.setTextViewText(R.id.tv_left_dst, firstText);
                if (target.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex, View.GONE);
                }

                myRemoteViews.setTextViewText(R.id.tv_left_sts, statusText);

                String direction2 = formatDirection(target2.getStatus());
                String statusText2 = direction2 + " " + target2.getStatusText(context);
                Logger.info(tag , "[위젯] 실시간 왼쪽 두번째 열차>>>>>> " + target2 + " , " + statusText2);
                String firstText2 = target2.getDestinationName(context);
                firstText2 += "행 ";

                myRemoteViews.setTextViewText(R.id.tv_left_dst11, firstText2);
                if (target2.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex11, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_left_ex11, View.GONE);
                }

                myRemoteViews.setTextViewText(R.id.tv_left_sts11, statusText2);
            }
        } else {
            // The right column repeats the left column's steps with the tv_right and iv_right ids.
            if (trains.size() < 2) {
                myRemoteViews.setTextViewText(R.id.tv_right_dst11, "-");
                myRemoteViews.setViewVisibility(R.id.iv_right_ex11, View.GONE);
                myRemoteViews.setTextViewText(R.id.tv_right_sts11, "");
            }
            if (trains.size() == 0) {
                Logger.warn(tag, "[위젯] 실시간 오른쪽 열차 없음");
                myRemoteViews.setTextViewText(R.id.tv_right_dst, "-");
                myRemoteViews.setViewVisibility(R.id.iv_right_ex, View.GONE);
                myRemoteViews.setTextViewText(R.id.tv_right_sts, "");
            } else if (trains.size() == 1) {
                TrainInfo target = trains.get(0);
                Logger.info(tag , "[위젯] 실시간 오른쪽 첫번째 열차<<<<<<< " + target);

                String firstText = target.getDestinationName(context);
                firstText += "행 ";

                myRemoteViews.setTextViewText(R.id.tv_right_dst, firstText);
                if (target.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex, View.GONE);
                }

                String direction = formatDirection(target.getStatus());
                String statusText = direction + " " + target.getStatusText(context);
                myRemoteViews.setTextViewText(R.id.tv_right_sts, statusText);
            } else if (trains.size() >= 2) {
                TrainInfo target = trains.get(0);
                TrainInfo target2 = trains.get(1);
                Logger.info(tag , "[위젯] 실시간 오른쪽 첫번째 열차<<<<<<< " + target);
                Logger.info(tag , "[위젯] 실시간 오른쪽 두번째 열차<<<<<<< " + target2);
                String firstText = target.getDestinationName(context);
                firstText += "행 ";
                myRemoteViews.setTextViewText(R.id.tv_right_dst, firstText);
                if (target.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex, View.GONE);
                }

                String direction = formatDirection(target.getStatus());
                String statusText = direction + " " + target.getStatusText(context);
                myRemoteViews.setTextViewText(R.id.tv_right_sts, statusText);

                String firstText2 = target2.getDestinationName(context);
                firstText2 += "행 ";
                myRemoteViews.setTextViewText(R.id.tv_right_dst11, firstText2);
                if (target2.getExpressYn().equals("Y")) {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex11, View.VISIBLE);
                } else {
                    myRemoteViews.setViewVisibility(R.id.iv_right_ex11, View.GONE);
                }

                String direction2 = formatDirection(target2.getStatus());
                String statusText2 = direction2 + " " + target2.getStatusText(context);
                myRemoteViews.setTextViewText(R.id.tv_right_sts11, statusText2);
            }
        }
    }

    /**
     * Turns a station count into text: 0 gives "당역", 1 gives "전역", and any other n gives "n개 전역",
     * so 3 gives "3개 전역" and -1 gives "-1개 전역". Callers pass the train's status, not its dir
     * field.
     */
    public final String formatDirection(int direction) {
        String directionText = "";
        if (direction == 0) {
            directionText = "당역";
        } else if (direction == 1) {
            directionText = "전역";
        } else {
            directionText = direction + "개 전역";
        }
        return directionText;
    }

    /**
     * Static pass-throughs that read, write or call the given instance; they hold no state of
     * their own.
     */
    public static int getRetryCount(TrainInfoWidjet trainInfoWidjet) {
        return trainInfoWidjet.retryCount;
    }

    public static void setRetryCount(TrainInfoWidjet trainInfoWidjet, int retryCount) {
        trainInfoWidjet.retryCount = retryCount;
    }

    public static int getWidgetId(TrainInfoWidjet trainInfoWidjet) {
        return trainInfoWidjet.widgetId;
    }

    public static void stopPeriodicUpdate(TrainInfoWidjet trainInfoWidjet) {
        trainInfoWidjet.stopPeriodicUpdate();
    }

    public static void cancelUpdateTimer(TrainInfoWidjet trainInfoWidjet) {
        trainInfoWidjet.cancelUpdateTimer();
    }

    public static void setLoadingIndicator(TrainInfoWidjet trainInfoWidjet, boolean loading, RemoteViews myRemoteViews) {
        trainInfoWidjet.setLoadingIndicator(loading, myRemoteViews);
    }

    public static void showStatusMessage(TrainInfoWidjet trainInfoWidjet, RemoteViews myRemoteViews, boolean show, String msg) {
        trainInfoWidjet.showStatusMessage(myRemoteViews, show, msg);
    }

    public static void renderTrainInfo(TrainInfoWidjet trainInfoWidjet, Context context, boolean leftSide, ArrayList<TrainInfo> trains, RemoteViews myRemoteViews) {
        trainInfoWidjet.renderTrainInfo(context, leftSide, trains, myRemoteViews);
    }

    // 현재 시간 텍스트
    public final String getCurrentTimeText() {
        long systemTime = System.currentTimeMillis();
        Date today = new Date(systemTime);
        // Formats as the am/pm marker followed by hour and minutes in the device locale, so 15:05
        // gives "PM 3:05" in English or "오후 3:05" in Korean.
        SimpleDateFormat temp = new SimpleDateFormat("a h:mm");
        return temp.format(today);
    }

    public static void updateWidget(TrainInfoWidjet trainInfoWidjet, Context context, RemoteViews myRemoteViews, int appWidgetId) {
        trainInfoWidjet.updateWidget(context, myRemoteViews, appWidgetId);
    }

    public static void fetchTrainInfo(TrainInfoWidjet trainInfoWidjet, String line, Context context, RemoteViews myRemoteViews) {
        trainInfoWidjet.fetchTrainInfo(line , context, myRemoteViews);
    }

    /**
     * Sets the station name, then picks the line icon by exact match on the code: "SU" picks
     * ic_linesu, while an unknown code or one in different case leaves the icon the layout
     * defines. A null line_no throws at the first comparison.
     */
    public final void bindStationHeader(RemoteViews myRemoteViews, String line_no, String stationName) {
        myRemoteViews.setTextViewText(R.id.tv_station_name_wijet, stationName);
        if (line_no.equals("1")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line1);
        } else if (line_no.equals("2")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line2);
        } else if (line_no.equals("3")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line3);
        } else if (line_no.equals("4")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line4);
        } else if (line_no.equals("5")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line5);
        } else if (line_no.equals("6")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line6);
        } else if (line_no.equals("7")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line7);
        } else if (line_no.equals("8")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line8);
        } else if (line_no.equals("9")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_line9);
        } else if (line_no.equals("SU")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linesu);
        } else if (line_no.equals("S")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_lines);
        } else if (line_no.equals("K")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linek);
        } else if (line_no.equals("G")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_lineg);
        } else if (line_no.equals("I")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linei);
        } else if (line_no.equals("I2")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linei2);
        } else if (line_no.equals("E")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linee);
        } else if (line_no.equals("KK")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linekk);
        } else if (line_no.equals("GG")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linegg);
        } else if (line_no.equals("A")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linea);
        } else if (line_no.equals("SR")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linesr);
        } else if (line_no.equals("UI")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_lineui);
        } else if (line_no.equals("U")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_lineu);
        } else if (line_no.equals("SL")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linesl);
        } else if (line_no.equals("XA")) {
            myRemoteViews.setImageViewResource(R.id.iv_line_container, R.mipmap.ic_linexa);
        }
    }
}
