/*
 * Runs a home-screen widget that shows, for one saved station per widget, the first listed train
 * in each of two direction columns. A selection broadcast stores the station in the
 * WIDJET_STATION_DATA table, keyed by widget id, and a refresh tap reads that row back. Either
 * path then resolves the station, builds a RemoteViews, pushes a loading state, and starts a
 * 40-second timeout and a 10-second polling timer. Each poll posts request "3050", fills the same
 * RemoteViews from the response and pushes it. The instance fields widgetId, station, retryCount
 * and the timers carry state between the broadcast handler, timer threads and network callbacks.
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

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.HistoryDatabase;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.network.TransitApiClient;

public class TrainInfoWidjet2 extends AppWidgetProvider {
    public final String TAG = getClass().getSimpleName();
    /**
     * Broadcast action for a station choice; its extras carry the widget id, "stationCd", "index",
     * "stationName" and "lineCd", all read in onReceive.
     */
    public static String PENDING_ACTION = "com.renbevan.safety_keeper.Pending_Action2";
    /**
     * Action of the refresh tap built in applyClickIntents; the widget id travels as the intent's
     * data Uri.
     */
    public static String WIDGET_BUTTON_ACTION = "com.renbevan.safety_keeper.WIDGET_BUTTON";

    public static String RESIZE_ACTION = "com.sec.android.widgetapp.APPWIDGET_RESIZE"; // 크기 변경 했을 때.


    /**
     * Set by each handled broadcast and read later by the timeout task and network callbacks to
     * choose which widget to push to, so the last broadcast's id wins.
     */
    public int widgetId = 0;
    /**
     * Timer threads run their tasks off the main thread; each start method cancels the previous
     * timer of its kind before creating a new one.
     */
    public Timer timeoutTimer, periodicTimer;
    public TimerTask timeoutTask, periodicTask;
    public StationLineData station; // 위젯 선택한 역 정보
    /**
     * Counts polling runs; a run fetches only while the count stays at 3 or below.
     */
    public int retryCount = 0;

    /**
     * These equal the platform's widget action strings; super.onReceive already routes them to the
     * on... callbacks, so their branches below do little or nothing.
     */
    public static String UPDATE_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
    public static String ENABLED_ACTION = "android.appwidget.action.APPWIDGET_ENABLED";
    public static String UPDATE_OPTIONS_ACTION = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
    public static String DELETED_ACTION = "android.appwidget.action.APPWIDGET_DELETED";

    public TrainInfoWidjet2() {
        super();
        Logger.info(TAG, "state[위젯2] TrainInfoWidjet  , ");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger.info(TAG, "state[위젯2] onAppWidgetOptionsChanged  , " + appWidgetId + ", " + newOptions);
        setupClickIntents(context, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the saved station row of each deleted widget and stops polling on this instance.
        HistoryDatabase db = new HistoryDatabase(context);
        Logger.info(TAG, "state[위젯2] onDeleted: " + appWidgetIds);
        cancelPollTimers();
        for (int i = 0; i < appWidgetIds.length; i++) {
            String id = String.valueOf(appWidgetIds[i]);
            Hashtable<String, String> deleteCondition = new Hashtable<>();
            deleteCondition.put("widjet_id", id);
            db.deleteRows("WIDJET_STATION_DATA", deleteCondition);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.info(TAG, "state[위젯2] onDisabled: " + context);
        // Deletes every row of type "single", the type this provider writes, once the last widget
        // of this provider is gone.
        HistoryDatabase db = new HistoryDatabase(context);
        Hashtable<String, String> deleteCondition = new Hashtable<>();
        deleteCondition.put("widjet_type", "single");
        db.deleteRows("WIDJET_STATION_DATA", deleteCondition);

    }

    @Override
    public void onEnabled(Context context) {
        Logger.info(TAG, "state[위젯2] onEnabled: " + context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch standard actions to onUpdate, onDeleted and the others
        // before the custom actions are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        RemoteViews views;
        if (action.equals(PENDING_ACTION)) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Logger.info(TAG, "state[위젯2] 아이디 receive: " + widgetId + " , " + action);
            // A missing id extra defaults to 0, which is treated as no widget and ignored.
            if (widgetId == 0) return;
            String stationCode = intent.getStringExtra("stationCd");
            int index = intent.getIntExtra("index", 0);
            // Keeps only the text before the first "(", e.g. "Name(X)" becomes "Name"; a missing
            // name extra throws here.
            String stationName = intent.getStringExtra("stationName").split("\\(")[0];
            String lineCode = intent.getStringExtra("lineCd");
            Logger.info(TAG, "state[위젯2] 아이디 receive: " + stationCode + " , " + index + " , " + stationName + " , " + lineCode);
            // 받은 정보를 저장한다.
            Hashtable<String, String> insertRow = new Hashtable<>();
            insertRow.put("widjet_id", "" + widgetId);
            insertRow.put("station_cd", stationCode);
            insertRow.put("station_idx", "" + index);
            insertRow.put("station_nm", stationName);
            insertRow.put("line", lineCode);
            insertRow.put("widjet_type", "single");

            Hashtable<String, String> selectCondition = new Hashtable<>();
            selectCondition.put("widjet_id", "" + widgetId);
            HistoryDatabase db = new HistoryDatabase(context);
            // The select condition on widjet_id makes this an upsert, so each widget keeps one
            // saved row.
            db.insertOrUpdate("WIDJET_STATION_DATA", insertRow, selectCondition);
            // Resolves the station from the area's line list by code; the index and neighbour data
            // are set next because fetchTrainInfo reads the code arrays at
            // station.getStationIndex().
            station = StationUtil.findStation(context, new StationLineData().queryLines(context, DisplayStrings.defaultAreaCode), 2, stationCode);
            station.setStationIndex(index);
            StationUtil.setStationPreNextData(context, StationUtil.getLineList(DisplayStrings.defaultAreaCode), station);
            // A fresh RemoteViews replaces the whole widget on push, so the click intents are
            // applied again before the first push.
            views = createRemoteViews(context);
            applyClickIntents(context, views, widgetId);
            views.setTextViewText(R.id.tv_station_name_wijet2, stationName);
            setLineIcon(views, lineCode, stationName);
            showMessage(views, true, "조회중 입니다.");
            pushWidgetUpdate(context, views, widgetId);
            // The timeout is started before polling so the 40-second limit covers every poll; when
            // it fires it also cancels polling.
            startTimeoutRefresh(context, views);
            startPolling(lineCode, context, views);
        } else if (action.equals(WIDGET_BUTTON_ACTION)) {
            try {
                // The refresh intent's data Uri is just the widget id text, e.g. "57", which
                // parses back to 57.
                widgetId = Integer.parseInt(intent.getData().toString());
                // Returns an empty map when no row is saved, in which case the branch below does
                // nothing.
                LinkedHashMap<String, String> records = loadSavedStation(context, String.valueOf(widgetId));
                Logger.info(TAG, "[위젯2] 아이디 refresh: " + widgetId + " , " + records);
                if (records.size() > 0) {
                    String stationName = records.get("station_nm");
                    stationName = stationName.split("\\(")[0];
                    String stationCd = records.get("station_cd");
                    String line = records.get("line");
                    // A missing "station_idx" makes parseInt(null) throw NumberFormatException,
                    // caught below.
                    int index = Integer.parseInt(records.get("station_idx"));

                    station = StationUtil.findStation(context, new StationLineData().queryLines(context, DisplayStrings.defaultAreaCode), 2, stationCd);
                    station.setStationIndex(index);
                    StationUtil.setStationPreNextData(context, StationUtil.getLineList(DisplayStrings.defaultAreaCode), station);

                    views = createRemoteViews(context);
                    applyClickIntents(context, views, widgetId);
                    setLineIcon(views, line, stationName);
                    views.setViewVisibility(R.id.pb_widjet_loading2, View.VISIBLE);
                    pushWidgetUpdate(context, views, widgetId);
                    startTimeoutRefresh(context, views);
                    // Resets the count so a manual refresh gets three new fetches.
                    retryCount = 0;
                    startPolling(line, context, views);
                }
            } catch (NullPointerException e) {
                Logger.warn(TAG, "error 247 >> " + e.toString());
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "error 243 >> " + e.toString());
            }
        } else if (action.equals(DELETED_ACTION)) {
        } else if (action.equals(UPDATE_ACTION)) {
        } else if (action.equals(UPDATE_OPTIONS_ACTION)) {
            // Uses the widgetId field as it stands, not an id from this intent.
            setupClickIntents(context, widgetId);
        } else if (action.equals(ENABLED_ACTION)) {
        } else if (action.equals(RESIZE_ACTION)) {
        }
    }

    /**
     * 사용자 설정화면 복원 될때.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Logger.info(TAG, "state[위젯2] onRestored: " + oldWidgetIds);
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * 위젯마다 클릭 이벤트를 등록한다.
     */
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int size = appWidgetIds.length;
        for (int i = 0; i < size; i++) {
            int appWidgetId = appWidgetIds[i];
            Logger.info(TAG, "state[위젯2] onUpdate: id: " + appWidgetId);
            setupClickIntents(context, appWidgetId);
        }
    }

    public final String getCurrentTimeText() {
        long curDate = System.currentTimeMillis();
        Date date = new Date(curDate);
        // Pattern "a h:mm" prints the AM/PM marker then a 12-hour time in the default locale, e.g.
        // 14:05 becomes "PM 2:05" in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a h:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Turns the train's direction value into a distance label: 0 gives "당역", 1 gives "전역", any
     * other n gives "n개 전역", e.g. 3 gives "3개 전역".
     */
    public final String getDirectionName(int code) {
        String text = "";
        switch (code) {
            case 0:
                text = "당역";
                break;
            case 1:
                text = "전역";
                break;
            default:
                text = code + "개 전역";
                break;
        }
        return text;
    }

    /**
     * Every call gives a new, empty view set for the widget layout; nothing set on an earlier
     * instance carries over.
     */
    public final RemoteViews createRemoteViews(Context context) {
        return new RemoteViews(
                context.getPackageName(),
                R.layout.train_info_widjet2_layout);
    }

    /**
     * 저장된 정보를 읽어들인다. 한개의 로우만 있어야하는데..잘못됐으면 첫번째 로우 돌려줌.
     */
    public final LinkedHashMap<String, String> loadSavedStation(Context context, String widgetId) {
        // Returns the first matching row, or an empty map when none matches; callers test its
        // size.
        Hashtable<String, String> selectCondition = new Hashtable<>();
        selectCondition.put("widjet_id", widgetId);
        HistoryDatabase db = new HistoryDatabase(context);
        LinkedList<LinkedHashMap<String, String>> row = db.queryRows("WIDJET_STATION_DATA", selectCondition, null);
        LinkedHashMap<String, String> records = new LinkedHashMap<>();
        if (row.size() > 0) {
            records = row.get(0);
        } else {
            Logger.warn(TAG, "위젯 정보 없음 " + widgetId);
        }
        // Reads the whole table only to log each saved widget row; the result is not used
        // otherwise.
        row = db.queryRows("WIDJET_STATION_DATA", null, null);
        for (int i = 0; i < row.size(); i++) {
            LinkedHashMap<String, String> record = row.get(i);
            Logger.debug(TAG, "[위젯]저장된 위젯 정보  :: " + record);
        }
        return records;
    }

    /**
     * 위젯 화면록 각종 클릭 이벤트를 등록한다.
     */
    public final void setupClickIntents(Context context, int appWidgetId) {
        // Pushes a view set that carries only the click handlers, which is enough for onUpdate and
        // option changes to make taps work.
        RemoteViews views = createRemoteViews(context);
        applyClickIntents(context, views, appWidgetId);
        pushWidgetUpdate(context, views, appWidgetId);
    }

    /**
     * Sets the refresh and launch taps on views, so every full push keeps them.
     */
    private void applyClickIntents(Context context, RemoteViews views, int appWidgetId) {
        // The refresh intent names this provider class explicitly, so the tap returns to onReceive
        // here.
        Intent intent = new Intent(context, TrainInfoWidjet2.class);
        intent.setAction(WIDGET_BUTTON_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Uri u = Uri.parse("" + appWidgetId);
        intent.setData(u);
        // 위젯마다 다른 PendingIntent가 되도록 data Uri에 위젯 아이디를 넣는다.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_refresh2, pendingIntent);
        views.setOnClickPendingIntent(R.id.tv_load_msg2, pendingIntent);

        // Taps on the line icon or station name open LaunchScreenActivity instead of refreshing.
        Intent actIntent = new Intent(context, LaunchScreenActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0, actIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.iv_line_container2, pendingIntent);
        views.setOnClickPendingIntent(R.id.tv_station_name_wijet2, pendingIntent);
    }

    public final void cancelTimeoutTimers() {
        // 타임아웃 타이머 끝.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    /**
     * Only one timeout is pending per instance because any earlier one is cancelled first; the
     * task captures the same views that polling updates.
     */
    public final void startTimeoutRefresh(final Context context, final RemoteViews views) {
        // 40초 후 데이터 조회를 중지하고 갱신 안내 메시지를 보여준다.
        cancelTimeoutTimers();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "[위젯2] 갱신 타이머 끝 1분");
                // Stops polling before showing the refresh prompt, so a late poll cannot start
                // after the timeout.
                cancelPollTimers();
                cancelTimeoutTimers();
                setLoadingVisible(false, views);
                showMessage(views, true, "실시간 열차도착 정보를\n갱신해 주세요.");
                // Runs on the Timer thread and pushes the shared views to the current widgetId
                // field.
                pushWidgetUpdate(context, views, widgetId);
            }
        };
        Logger.info(TAG, "[위젯2] 갱신 타이머 시작");
        timeoutTimer = new Timer();
        // A one-shot delay of 40 * 1000 = 40,000 ms.
        timeoutTimer.schedule(timeoutTask, 40 * 1000);
    }

    /**
     * Also writes the station name. Codes "1" to "9" and the lettered codes each map to one icon;
     * any other code leaves resId at 0, so the layout's current image stays.
     */
    public final void setLineIcon(RemoteViews views, String line, String stationName) {
        views.setTextViewText(R.id.tv_station_name_wijet2, stationName);
        int resId = 0;
        if (line.equals("1")) {
            resId = R.mipmap.ic_line1;
        } else if (line.equals("2")) {
            resId = R.mipmap.ic_line2;
        } else if (line.equals("3")) {
            resId = R.mipmap.ic_line3;
        } else if (line.equals("4")) {
            resId = R.mipmap.ic_line4;
        } else if (line.equals("5")) {
            resId = R.mipmap.ic_line5;
        } else if (line.equals("6")) {
            resId = R.mipmap.ic_line6;
        } else if (line.equals("7")) {
            resId = R.mipmap.ic_line7;
        } else if (line.equals("8")) {
            resId = R.mipmap.ic_line8;
        } else if (line.equals("9")) {
            resId = R.mipmap.ic_line9;
        } else if (line.equals("SU")) {
            resId = R.mipmap.ic_linesu;
        } else if (line.equals("S")) {
            resId = R.mipmap.ic_lines;
        } else if (line.equals("K")) {
            resId = R.mipmap.ic_linek;
        } else if (line.equals("G")) {
            resId = R.mipmap.ic_lineg;
        } else if (line.equals("I")) {
            resId = R.mipmap.ic_linei;
        } else if (line.equals("I2")) {
            resId = R.mipmap.ic_linei2;
        } else if (line.equals("E")) {
            resId = R.mipmap.ic_linee;
        } else if (line.equals("KK")) {
            resId = R.mipmap.ic_linekk;
        } else if (line.equals("GG")) {
            resId = R.mipmap.ic_linegg;
        } else if (line.equals("A")) {
            resId = R.mipmap.ic_linea;
        } else if (line.equals("SR")) {
            resId = R.mipmap.ic_linesr;
        } else if (line.equals("UI")) {
            resId = R.mipmap.ic_lineui;
        } else if (line.equals("U")) {
            resId = R.mipmap.ic_lineu;
        } else if (line.equals("SL")) {
            resId = R.mipmap.ic_linesl;
        } else if (line.equals("XA")) {
            resId = R.mipmap.ic_linexa;
        }
        if (resId != 0)
            views.setImageViewResource(R.id.iv_line_container2, resId);
    }

    public final void setLoadingVisible(boolean status, RemoteViews views) {
        // INVISIBLE hides the spinner but keeps its space in the layout.
        views.setViewVisibility(R.id.pb_widjet_loading2, status ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With status true the message panel replaces the body and the text is replaced unless message
     * is empty; with status false the body shows and the panel hides.
     */
    public final void showMessage(RemoteViews views, boolean status, String message) {
        views.setViewVisibility(R.id.pb_widjet_loading, View.GONE);
        if (status) {
            views.setViewVisibility(R.id.ll_widjet_add2, View.VISIBLE);
            views.setViewVisibility(R.id.ll_widjet_body2, View.INVISIBLE);
            if (!message.equals("")) {
                views.setTextViewText(R.id.tv_load_msg2, message);
            }
        } else {
            views.setViewVisibility(R.id.ll_widjet_add2, View.INVISIBLE);
            views.setViewVisibility(R.id.ll_widjet_body2, View.VISIBLE);
        }
    }

    /**
     * 방향에 따른 몇번째 역차를 설정한다.
     *
     * @param list    - 방향에 맞는 리스트 중 가장 먼저 오는 열차.
     */
    public final void updateDirectionView(Context context, boolean left, ArrayList<TrainInfo> list, RemoteViews views) {
        // Stamps the update time on each call, so each response sets it twice, once per column.
        views.setTextViewText(R.id.tv_last_time_rec2, getCurrentTimeText());
        TrainInfo train;
        if (left) {
            // Fills the column from the first train only; an empty list shows "-" and clears the
            // express icon and status.
            if (list.size() != 0) {// 왼쪽
                train = list.get(0);
                Logger.debug(TAG, "[위젯2] 실시간 왼쪽 첫번째 열차>>>>>> " + train);
                views.setTextViewText(R.id.tv_left_dst2, train.getDestinationName(context) + "행 ");
                if (train.getExpressYn().equals("Y")) {
                    views.setViewVisibility(R.id.iv_left_ex2, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.iv_left_ex2, View.GONE);
                }
                // e.g. direction 2 gives "2개 전역 " followed by the status name.
                views.setTextViewText(R.id.tv_left_sts2, getDirectionName(train.getDirection()) + " " + train.getStatusText(context));
            } else {
                Logger.warn(TAG, "[위젯2] 실시간 왼쪽 열차 없음");
                views.setTextViewText(R.id.tv_left_dst2, "-");
                views.setViewVisibility(R.id.iv_left_ex2, View.GONE);
                views.setTextViewText(R.id.tv_left_sts2, "");
            }
        } else {// 오른쪽
            // Same as the left branch, but writes the right column's views.
            if (list.size() != 0) {
                train = list.get(0);
                Logger.debug(TAG, "[위젯2] 실시간 오른쪽 첫번째 열차<<<<<<< " + train);
                views.setTextViewText(R.id.tv_right_dst2, train.getDestinationName(context) + "행 ");
                if (train.getExpressYn().equals("Y")) {
                    views.setViewVisibility(R.id.iv_right_ex2, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.iv_right_ex2, View.GONE);
                }
                views.setTextViewText(R.id.tv_right_sts2, getDirectionName(train.getDirection()) + " " + train.getStatusText(context));
            } else {
                Logger.warn(TAG, "[위젯2] 실시간 오른쪽 열차 없음");
                views.setTextViewText(R.id.tv_right_dst2, "-");
                views.setViewVisibility(R.id.iv_right_ex2, View.GONE);
                views.setTextViewText(R.id.tv_right_sts2, "");
            }
        }
    }

    /**
     * 주기적 폴링을 멈춘다.
     */
    public final void cancelPollTimers() {
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        if (periodicTask != null) {
            periodicTask.cancel();
        }
    }

    /**
     * 10초 간격으로 데이터를 조회한다.
     */
    public final void startPolling(final String lineCode, final Context context, final RemoteViews views) {
        // Cancelling first keeps one polling timer per instance, so a new refresh does not add a
        // second stream of requests.
        cancelPollTimers();
        periodicTask = new TimerTask() {
            @Override
            public void run() {
                // Starting from 0, runs at about 0, 10 and 20 seconds fetch with counts 1 to 3,
                // and the run at about 30 seconds, count 4, cancels the timer.
                retryCount++;
                if (retryCount > 3) {
                    cancelPollTimers();
                } else {
                    fetchTrainInfo(lineCode, context, views);
                }
            }
        };
        periodicTimer = new Timer();
        // The first run starts now, then repeats with a 10-second fixed delay.
        periodicTimer.schedule(periodicTask, new Date(), 10 * 1000);
    }

    public final void fetchTrainInfo(final String line, final Context context, final RemoteViews views) {
        setLoadingVisible(true, views);
        // The code and line group are both taken at the station's index, so the index set in
        // onReceive must lie inside these arrays.
        String stationCode = station.copyStationCodes()[station.getStationIndex()];
        String lineGroup = station.copyStationLineGbn()[station.getStationIndex()];
        Hashtable<String, String> params = new Hashtable<>();
        params.put("lineNumCd", line);
        params.put("stationCd", stationCode);
        params.put("lineGbn", lineGroup);
        Logger.debug(TAG, "[위젯2] TTC 요청: 3050  : " + params);
        // The callbacks change the shared views and push to the widgetId field, so a response
        // lands on whichever widget that field names at that time.
        TransitApiClient client = new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String what, String message) {
                Logger.warn(TAG, "실시간 열차 what : " + what + " , " + message);
                // Network or API errors show the "[2]" message and hide the spinner; polling
                // continues until the count or the timeout stops it.
                showMessage(views, true, "에러: 열차 정보가 없습니다.[2]");
                setLoadingVisible(false, views);
                pushWidgetUpdate(context, views, widgetId);
            }

            @Override
            public void onResponse(String what, int id, Object message) {
                // Casts the response to JSONObject; "up" and "dn" are optional arrays, and a null
                // or absent key is skipped.
                JSONObject result = (JSONObject) message;
                Logger.debug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + result);
                JSONArray trainList = new JSONArray();
                try {
                    if (!result.isNull("up")) {
                        JSONArray arr = result.getJSONArray("up");
                        for (int i = 0; i < arr.length(); i++) {
                            trainList.put(arr.get(i));
                        }
                    }
                    if (!result.isNull("dn")) {
                        JSONArray arr = result.getJSONArray("dn");
                        for (int i = 0; i < arr.length(); i++) {
                            trainList.put(arr.get(i));
                        }
                    }
                    setLoadingVisible(false, views);
                    // Zero trains in both arrays shows the "[00]" message instead of the columns.
                    if (trainList.length() > 0) {
                        showMessage(views, false, "");
                        ArrayList<TrainInfo> listLeft = new ArrayList<>();
                        ArrayList<TrainInfo> listRight = new ArrayList<>();
                        for (int i = 0; i < trainList.length(); i++) {
                            JSONObject obj = (JSONObject) trainList.get(i);
                            TrainInfo trainInfo = new TrainInfo();
                            // Missing or null text fields become "", so the setters always get a
                            // string.
                            String _line = obj.isNull("line") ? "" : obj.getString("line"),
                                    trainP = obj.isNull("trainP") ? "" : obj.getString("trainP"),
                                    trainY = obj.isNull("trainY") ? "" : obj.getString("trainY"),
                                    directAt = obj.isNull("directAt") ? "" : obj.getString("directAt"),
                                    dstStnNm = obj.isNull("dstStnNm") ? "" : obj.getString("dstStnNm"),
                                    dstStnCd = obj.isNull("dstStnCd") ? "" : obj.getString("dstStnCd"),
                                    isLast = obj.isNull("isLast") ? "" : obj.getString("isLast"),
                                    stsNm = obj.isNull("stsNm") ? "" : obj.getString("stsNm");
                            // Missing numbers default to sts 0, dir 0 and location -1; a train
                            // with no "dir" goes to the right column and shows "당역".
                            int sts = obj.isNull("sts") ? 0 : obj.getInt("sts"),
                                    dir = obj.isNull("dir") ? 0 : obj.getInt("dir"),
                                    location = obj.isNull("location") ? -1 : obj.getInt("location");

                            trainInfo.setLine(_line);
                            trainInfo.setTrainP(trainP);
                            trainInfo.setTrainNo(trainY);
                            trainInfo.setStatus(sts);
                            trainInfo.setDirection(dir);
                            trainInfo.setExpress(directAt);
                            trainInfo.setDstStationName(dstStnNm);
                            trainInfo.setDstStationCode(dstStnCd);
                            trainInfo.setLocation(location);
                            trainInfo.setLast(isLast);
                            trainInfo.setStatusName(stsNm);
                            trainInfo.setValid(true);
                            // Trains whose direction is 1 go to the left column and all
                            // others to the right. Each side then shows only its first train in
                            // response order, "up" entries before "dn".
                            if(trainInfo.getDirection() == 1) {
                                listLeft.add(trainInfo);
                            }else{
                                listRight.add(trainInfo);
                            }
                        }
                        updateDirectionView(context, true, listLeft, views);
                        updateDirectionView(context, false, listRight, views);
                        views.setViewVisibility(R.id.pb_widjet_loading2, View.GONE);
                    } else {
                        setLoadingVisible(false, views);
                        showMessage(views, true, "열차 정보가 없습니다.[00]");
                        Logger.warn(TAG,"[실시간] 에러 : 열차정보가 없습니다.");
                    }
                    Logger.debug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + trainList);
                } catch (JSONException e) {
                    Logger.error(TAG, "error 513 >> " + e.toString());
                    setLoadingVisible(false, views);
                    showMessage(views, true, "열차 정보가 없습니다.[12]");
                }
                // Every response path, including the JSON error, reaches this push, so each reply
                // updates the widget once.
                views.setViewVisibility(R.id.pb_widjet_loading2, View.GONE);
                pushWidgetUpdate(context, views, widgetId);
            }
        });
        client.postMobileApi(context, "3050", params);
    }

    /**
     * 화면 갱신
     */
    public final void pushWidgetUpdate(Context context, RemoteViews views, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // updateAppWidget replaces the widget's whole view with this RemoteViews, which is why
        // callers apply click intents to each new instance.
        appWidgetManager.updateAppWidget(widgetId, views);
        Logger.warn(TAG, "[위젯2] 화면 갱신함.." + widgetId);
    }
}
