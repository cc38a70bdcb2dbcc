/*
 * Shows one station's subway departures as an hourly grid with two direction columns, plus
 * first-train and last-train summaries. initLayout resolves the station from intent extras, labels
 * the two directions and calls selectDayType. selectDayType picks a loader by region and line
 * code: a local task, two remote direction requests, a paired request that closes the screen on an
 * up error, or a single rail request. Each loader resets the shared timeTexts grid and entries
 * list, and its responses append formatted cells to both before the grid is handed to the adapter.
 * The loadGeneration counter stamps each load so that stale callbacks can be ignored, and the
 * first/last check boxes swap the adapter between the full grid and one-row summaries built from
 * entries.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.TimeTableAdapter;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.sollaria.LineListHelper;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.model.TimeTableItem;
import app.network.SubwayTimeTableTask;
import app.network.TransitApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseActivity;

import com.renbevan.safetykeeper.R;

/**
 * Acts as its own click listener for the three day tabs and its own checked-change listener for
 * the first/last check boxes, both registered in initLayout.
 */
public class SubwayTimeTableActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public final String logTag = getClass().getSimpleName();

    public ArrayList tempList;
    public ArrayList tableList;
    public ArrayList pendingList;
    public ArrayList filteredList;

    public CustomDialog dialogHelper;
    public ProgressHelper progressHelper;
    //각각의 시간표템플릿들
    public String[][] timeTexts = null;
    /**
     * One-row, two-column summary grids, with direction tag 1 in column 0 and every other tag in
     * column 1; rebuilt empty by resetWeekTexts before each summary is drawn.
     */
    public String[][] firstTexts = null;
    public String[][] lastTexts = null;

    /**
     * Filled from intent extras in initLayout; lineCode drives loader choice in selectDayType and
     * the direction label order, and lineType drives row filtering in parseEntry.
     */
    public String stationName = "", areaCode = "", lineCode = "", lineType = "";
    public String stationCode;
    public ArrayList entries;
    public StationLineData station;
    public final String title = "";
    public LineListHelper timeSource;

    public JSONArray jsonRows;
    public int stationIndex = 0;
    /**
     * Counts failed or empty direction responses for the current load; onTimeTableLoaded dismisses
     * loading when it reaches 2. Only startRemoteTimeTable and loadApiTimeTable reset it.
     */
    public int failCount = 0;
    /**
     * Incremented at the start of every loader. Callbacks that check it compare their captured
     * value and drop their result once a newer load has started, e.g. when Saturday is tapped
     * while weekday responses are still pending.
     */
    private int loadGeneration = 0;
    public final int defaultIndex = 0;
    public final ArrayList pendingRows = new ArrayList();
    public final ArrayList pendingEntries = new ArrayList();
    public final int initialIndex = 0;

    //실제 화면.
    public String[] headerTexts = null;
    public ListView timeListView = null;
    public TextView errorView = null;
    public TimeTableAdapter adapter = null;
    public TextView leftArriveView = null;
    public TextView rightArriveView = null;
    public CheckBox firstCheckBox = null;
    public CheckBox lastCheckBox = null;

    public Button weekdayButton = null;
    public Button saturdayButton = null;
    public Button sundayButton = null;

    // 상행선 첫차 표시 썼으면 true로 바꿔줌.
    public boolean upFirstShown = false;
    // 하행선 첫차 표시 썼으면 true로 바꿔줌.
    public boolean downFirstShown = false;
    public boolean requesting = false;

    /**
     * Drops the hourly grid; onTimeTableLoaded and the local-task callback rebuild it with
     * resetTexts if they find it null.
     */
    @Override
    public void onAppDestroy() {
        timeTexts = null;
    }

    @Override
    public void onAppResume() {
    }

    /**
     * Binds the screen and starts the first load. Every view field is assigned before
     * selectDayType is reached, because it needs the tab buttons and its loader callbacks need the
     * list, adapter and check boxes.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {

        // 시스템 바 영역만큼 최상단 레이아웃에 패딩 적용
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_timetable), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pads the root view by the combined system bar and display cutout insets and
                // consumes them, so child views receive no further insets.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // 밝은 상태 표시줄(어두운 아이콘) 모양으로 설정
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            android.view.WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        dialogHelper = new CustomDialog(this);
        progressHelper = new ProgressHelper(this);
        timeSource = new LineListHelper(this);
        
        // Extras read: stationName, stationCode, areaCd, stationIndex (default 0), line and
        // lineGbn. A missing string extra comes back null, and lineCode is later called with
        // equals, so the line extra must be present.
        Intent i = getIntent();
        stationName = i.getStringExtra("stationName");
        stationCode = i.getStringExtra("stationCode");
        areaCode = i.getStringExtra("areaCd");
        stationIndex = i.getIntExtra("stationIndex", 0);
        lineCode = i.getStringExtra("line");
        lineType = i.getStringExtra("lineGbn");

        // These collections must exist before resetTexts runs, since it clears entries.
        this.entries = new ArrayList();
        this.tableList = new ArrayList();
        this.tempList = new ArrayList();
        this.filteredList = new ArrayList();
        this.pendingList = new ArrayList();
        this.jsonRows = new JSONArray();

        // 현재 영역코드와 역코드로 역 정보를 찾는다.
        station = StationUtil.findStation(this, StationUtil.getLineList(areaCode), 2, stationCode);
        // Without a station the dialog finishes the activity, and the method returns before any
        // view is bound, so none of the code below runs.
        if(station == null){
            dialogHelper.showMessage(getString(R.string.dialog_alert_title),getString(R.string.dialog_no_station_info), 1);
            dialogHelper.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int buttonType, int actionId, Object data) {
                    finish();
                }
            });
            return;
        }

        Logger.info(logTag, stationName + " :: " + areaCode + " :: " + stationIndex + " , " + stationCode);

        this.headerTexts = new String[2];

        // Makes both grids non-null with empty strings so later += concatenation starts from ""
        // rather than null.
        this.resetTexts();
        this.resetWeekTexts();

        this.leftArriveView = (TextView) findViewById(R.id.tv_left_arrive);
        this.rightArriveView = (TextView) findViewById(R.id.tv_right_arrive);


        // Station lookups for indexes 0 and 1 supply the two direction labels; either may be null,
        // which leaves that label empty.
        StationLineData stationDestination = StationUtil.findMatchingStation(station, 0);
        StationLineData parallelStation = StationUtil.findMatchingStation(station, 1);

        String leftText;
        String rightText;
        if (lineCode.equals("7") || lineCode.equals("8") || lineCode.equals("9") || lineCode.equals("A") || lineCode.equals("UI")) {
            // 이 노선들은 방면 표시를 좌우 반대로 보여준다.
            leftText = ((stationDestination != null) ? stationDestination.getStationName() + " 방면" : "");
            rightText = ((parallelStation != null) ? parallelStation.getStationName() + " 방면" : "");
        } else {
            rightText = ((stationDestination != null) ? stationDestination.getStationName() + " 방면" : "");
            leftText = ((parallelStation != null) ? parallelStation.getStationName() + " 방면" : "");
        }

        this.leftArriveView.setText(leftText);
        this.rightArriveView.setText(rightText);

        //버튼 셋팅
        this.firstCheckBox = (CheckBox) this.findViewById(R.id.btn_first);
        this.firstCheckBox.setOnCheckedChangeListener(this);
        this.lastCheckBox = (CheckBox) this.findViewById(R.id.btn_last);
        this.lastCheckBox.setOnCheckedChangeListener(this);
        this.weekdayButton = (Button) this.findViewById(R.id.btn_day);
        this.weekdayButton.setOnClickListener(this);
        this.saturdayButton = (Button) this.findViewById(R.id.btn_sat);
        this.saturdayButton.setOnClickListener(this);
        this.sundayButton = (Button) this.findViewById(R.id.btn_sun);
        this.sundayButton.setOnClickListener(this);

        this.timeListView = (ListView) this.findViewById(R.id.lv_subway_time_listView);
        this.errorView = (TextView) this.findViewById(R.id.tv_time_err);

        // The adapter gets the station now; rows arrive later through setRows once a loader
        // finishes.
        this.adapter = new TimeTableAdapter(this);
        this.adapter.setStation(station);
        FrameLayout lineTitleContainer = findViewById(R.id.fl_line_title);
        StationTitleFragment stationTitleFragment = new StationTitleFragment();
        stationTitleFragment.setStation(station);
        showFragment(lineTitleContainer, stationTitleFragment);


        // Initial load uses the day type reported by timeSource, which also highlights the
        // matching tab.
        selectDayType(timeSource.getDayType());
    }

    /**
     * Passes the layout id to BaseActivity; initLayout looks its views up from that layout.
     */
    public SubwayTimeTableActivity() {
        super(R.layout.activity_subway_time_table);
    }

    @Override
    public void onClick(View view) {

        // Clearing both flags lets formatTimeText mark a fresh next train per direction in the new
        // load; without this, isFirstPassed would return false for every cell after the first
        // load.
        upFirstShown = false;
        downFirstShown = false;

        // Day types are 1 for btn_day, 2 for btn_sat and 3 for btn_sun; any other view id returns
        // without loading.
        int buttonId = view.getId();
        int dayType = 0;
        if (buttonId == R.id.btn_day) {
            dayType = 1;//평일
        } else if (buttonId == R.id.btn_sat) {
            dayType = 2;
        } else if (buttonId == R.id.btn_sun) {
            dayType = 3;
        } else {
            return;
        }
        this.selectDayType(dayType);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Checking one box calls its show method, which unchecks the other box. That nested call
        // arrives here with checked false while this box is still checked, so the full grid is not
        // restored. Unchecking a box restores the hourly grid only when the other box is also
        // unchecked.
        int viewId = view.getId();
        if (viewId == R.id.btn_first) {
            if (checked) {
                this.showFirstTrainsList();
            } else {
                if (!lastCheckBox.isChecked()) {
                    // The row index is the hour minus 5, matching parseEntry's hourIndex; at 14:xx
                    // the list jumps to row 9.
                    int timeSlot = timeSource.getCurrentHour() - 5;
                    this.timeListView.setSelection(timeSlot);
                    this.adapter.setSelectedPosition(timeSlot);
                    this.adapter.setRows(this.timeTexts);
                }
            }
        } else if (viewId == R.id.btn_last) {
            if (checked) {
                this.showLastTrainsList();
            } else {
                // 첫차도 꺼져 있으면 전체 시간표로 되돌린다.
                if (!firstCheckBox.isChecked()) {
                    int timeSlot = timeSource.getCurrentHour() - 5;
                    this.timeListView.setSelection(timeSlot);
                    this.adapter.setSelectedPosition(timeSlot);
                    this.adapter.setRows(this.timeTexts);
                }
            }
        } else {
            return;
        }
        // Forces the list to rebuild for whichever rows the branches above installed.
        adapter.notifyDataSetInvalidated();
    }

    /**
     * TIMETABLE 요청 결과 핸들러.
     */
    public final void onTimeTableLoaded(JSONObject response) {
        try {
            Logger.info(logTag, "setTimeTable: " + response);
            if (response == null) {
                this.failCount++;
            } else {

                Logger.info(logTag, "[시간표] 결과 response :: " + response);
                // A missing service object is counted as a failure. A present object whose CODE is
                // not "INFO-000" adds no rows and is also counted as a failure.
                if (response.isNull("SearchSTNTimeTableByIDService")) {
                    failCount++;
                    this.dialogHelper.dismiss();
                } else {
                    JSONObject service = response.getJSONObject("SearchSTNTimeTableByIDService");
                    JSONObject result = service.getJSONObject("RESULT");
                    String resultCode = result.getString("CODE");
                    String nullCode = "INFO-000";
                    if (resultCode.equals(nullCode)) {

                        // The row value is read as text and parsed again; this local array is
                        // separate from the jsonRows field.
                        String row = service.getString("row");

                        JSONArray jsonRows = new JSONArray(row);

                        // Rebuilds the grid when onAppDestroy has nulled it.
                        if (this.timeTexts == null) {
                            this.resetTexts();
                        }

                        for (int k = 0; k < jsonRows.length(); k++) {

                            // parseEntry returns null for rows it filters out or cannot read;
                            // those rows are skipped without counting as failures.
                            TimeTableItem templatePojo = this.parseEntry(jsonRows.getJSONObject(k));
                            if (templatePojo != null) {
                                String inOut = templatePojo.leftTime;
                                if (!inOut.equals("]")) {
                                    inOut.equals("[");
                                }

                                // hourIndex picks the grid row. Direction tag 1 goes to column 0
                                // and any other tag to column 1, and each new cell is appended
                                // directly after the previous one's trailing ^.
                                int hour = templatePojo.hourIndex;
                                String formatted = formatTimeText(templatePojo, false);
                                this.entries.add(templatePojo);

                                if (templatePojo.inOutTag.equals("1")) {
                                    this.timeTexts[hour][0] += formatted;
                                } else {
                                    this.timeTexts[hour][1] += formatted;
                                }
                            }
                        }

                        // Checks the accumulated list, not just this response: once the first
                        // response has added rows, a second response with no usable rows still
                        // re-installs the grid and is not counted as a failure.
                        if (this.entries.size() > 0) {
                            this.adapter.setRows(this.timeTexts);
                            this.adapter.notifyDataSetInvalidated();
                            this.timeListView.setAdapter(this.adapter);
                            Date systemDate = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(systemDate);
                            // Scrolls to and marks the current hour row; at 07:40 that is row 2.
                            int timeSlot = timeSource.getCurrentHour() - 5;
                            this.timeListView.setSelection(timeSlot);
                            this.adapter.setSelectedPosition(timeSlot);
                            this.progressHelper.dismissLoading();


                            // Reapplies an active summary so it reflects the newly added rows.
                            if (this.firstCheckBox.isChecked()) {
                                this.showFirstTrainsList();
                            }
                            if (this.lastCheckBox.isChecked()) {
                                this.showLastTrainsList();
                            }
                        } else {
                            this.failCount++;
                        }

                    } else {
                        this.failCount++;
                    }

                    Logger.info(logTag, "setTimeTable>>>>>>: " + failCount);
                }
            }

            // A count of 2 means both direction requests failed or came back without data. With a
            // single failure, loading stays open for the other response.
            if (this.failCount == 2) {
                this.progressHelper.dismissLoading();
            }
        } catch (JSONException jsonException) {
            this.progressHelper.dismissLoading();
        }

    }

    /**
     * 로컬 시간표 작업으로 시간표를 불러온다.
     *
     * @param dayTypeIndex 1이면 평일, 2이면 토요일, 3이면 공휴일
     */
    public final void startSyncTimeTable(int dayTypeIndex) {

        // Stamps this load; the result callback below exits if another load has started since.
        final int generation = ++loadGeneration;
        progressHelper.showMessage("정보 조회중...");

        this.resetTexts();
        this.resetWeekTexts();

        // The task takes the station and day type; its result is used as a list of per-row lists
        // of TimeTableItem.
        SubwayTimeTableTask task = new SubwayTimeTableTask(this, station, dayTypeIndex);
        task.setListener(new SubwayTimeTableTask.TimeTableListener() {

            @Override
            public void onResult(Object data) {
                if (generation != loadGeneration) return;
                ArrayList result = (ArrayList) data;

                if (timeTexts == null) {
                    resetTexts();
                }

                // Same grid layout as onTimeTableLoaded, but here each cell also gets a trailing
                // newline, and no failure counting applies.
                for (int rowIndex = 0; rowIndex < result.size(); rowIndex++) {
                    ArrayList row = (ArrayList) result.get(rowIndex);
                    for (int itemIndex = 0; itemIndex < row.size(); itemIndex++) {
                        TimeTableItem item = (TimeTableItem) row.get(itemIndex);
                        String formatted = formatTimeText(item, false);
                        entries.add(item);

                        if (item.inOutTag.equals("1")) {
                            Logger.debug(logTag, "국토부 시간표. ::: " + item.inOutTag
                                    + " , " + item.leftTime + " , " + item.arriveTime
                                    + " , " + item.endName + " , " + item.timeKey() + " , " + item.hourIndex);
                            timeTexts[item.hourIndex][0] += formatted + "\n";
                        } else {
                            timeTexts[item.hourIndex][1] += formatted + "\n";
                        }
                    }
                }

                adapter.setRows(timeTexts);
                timeListView.setAdapter(adapter);

                Date systemDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(systemDate);
                // Takes the hour from the device clock rather than timeSource; 05:xx lands on row
                // 0.
                int timeSlot = cal.get(Calendar.HOUR_OF_DAY) - 5;
                timeListView.setSelection(timeSlot);  //지금 시간으로 이동
                if (firstCheckBox.isChecked()) {
                    showFirstTrainsList();
                }
                if (lastCheckBox.isChecked()) {
                    showLastTrainsList();
                }

                progressHelper.dismissLoading();
            }

            @Override
            public void onError(String error) {
                Logger.error(logTag, "timetable : " + error);
                // Posted to the main looper before dismissing the loading dialog and showing the
                // alert, since both touch the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper.dismissLoading();
                        Logger.error(logTag, "지방 시간표 에러");
                        showAlert(SubwayTimeTableActivity.this, error);
                    }
                });
            }
        });
        task.execute();
    }

    // 상행(1), 하행(2) 시간표를 각각 요청한다.
    public final void startRemoteTimeTable(String infraFacNo, int weekType) {

        final int generation = ++loadGeneration;
        // Resetting failCount makes the count of 2 in onTimeTableLoaded refer to this load's two
        // requests only.
        failCount = 0;
        requesting = false;
        progressHelper.showMessage("정보 조회중...");
        this.resetTexts();
        this.resetWeekTexts();

        TransitApiClient upClient = new TransitApiClient(new TransitApiClient.ResponseListener() {

            @Override
            public void onError(String apiKey, String reason) {
                // Both callbacks move to the main looper before touching activity state, because
                // onTimeTableLoaded updates views.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(logTag, "시간표 상행 : " + reason);
                        if (generation == loadGeneration) onTimeTableLoaded(null);
                    }
                });
            }

            @Override
            public void onResponse(String apiKey, int responseType, Object data) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) onTimeTableLoaded((JSONObject) data);
                    }
                });
            }
        });
        // Up (1) and down (2) are requested separately. Each answer or error of the current load calls
        // onTimeTableLoaded, and an error is passed as null so it counts toward failCount.
        upClient.fetchSubwayTimetable(this, infraFacNo, weekType, 1);

        TransitApiClient downClient = new TransitApiClient(new TransitApiClient.ResponseListener() {

            @Override
            public void onError(String apiKey, String reason) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(logTag, "시간표 하행 : " + reason);
                        if (generation == loadGeneration) onTimeTableLoaded(null);
                    }
                });
            }

            @Override
            public void onResponse(String apiKey, int responseType, Object data) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) onTimeTableLoaded((JSONObject) data);
                    }
                });
            }
        });
        // The last argument selects the direction, 2 for down; infraFacNo is the station code that
        // selectDayType passes in.
        downClient.fetchSubwayTimetable(this, infraFacNo, weekType, 2);
    }

    // 상행(1), 하행(2) 시간표를 각각 요청하고, 상행 실패 시 안내 후 화면을 닫는다.
    public final void loadApiTimeTable(String stationCode, int weekType) {

        // Same setup as startRemoteTimeTable; the two directions differ only in how their errors
        // are handled below.
        final int generation = ++loadGeneration;
        failCount = 0;
        requesting = false;
        progressHelper.showMessage("정보 조회중...");
        this.resetTexts();
        this.resetWeekTexts();

        TransitApiClient upClient = new TransitApiClient(new TransitApiClient.ResponseListener() {

            @Override
            public void onError(String apiKey, String reason) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the down request, this error never reaches onTimeTableLoaded.
                        // failCount stays unchanged, and answering the dialog finishes the
                        // activity.
                        progressHelper.dismissLoading();

                        dialogHelper.showMessage(getString(R.string.dialog_alert_title), getString(R.string.dialog_timeout_error), -1);

                        dialogHelper.setListener(new CustomDialog.DialogCallback() {
                            @Override
                            public void onResult(DialogInterface dialog, int buttonType, int actionId, Object data) {
                                finish();
                            }
                        });
                        Logger.error(logTag, reason);
                    }
                });
            }

            @Override
            public void onResponse(String apiKey, int responseType, Object data) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "[시간표] 상행 : " + apiKey + " , ");
                        if (generation == loadGeneration) onTimeTableLoaded((JSONObject) data);
                    }
                });
            }
        });

        // Uses fetchRenbevanTimetable rather than fetchSubwayTimetable; the direction argument is
        // 1 for up and 2 for down.
        upClient.fetchRenbevanTimetable(SubwayTimeTableActivity.this, stationCode, weekType, 1);

        TransitApiClient downClient = new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String apiKey, String reason) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A down error is only logged and adds nothing to failCount.
                        Logger.error(logTag, reason);
                    }
                });
            }

            @Override
            public void onResponse(String apiKey, int responseType, Object data) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "[시간표] 하행 : " + apiKey + " , ");
                        if (generation == loadGeneration) onTimeTableLoaded((JSONObject) data);
                    }
                });
            }
        });
        downClient.fetchRenbevanTimetable(SubwayTimeTableActivity.this, stationCode, weekType, 2);

    }

    /**
     * GG 노선 시간표 조회
     */
    public final void loadGyeongjeonchul(String stationCode, int weekType) {

        // Stamps the load but, unlike the two-direction loaders, leaves failCount and requesting
        // as they were.
        final int generation = ++loadGeneration;
        this.resetTexts();
        this.resetWeekTexts();

        String stationGubun = "8";
        // Looks the station up again under DisplayStrings.defaultAreaCode into a local that hides
        // the station field. If none is found, the method returns after clearing the grids, with
        // no loading shown and the list untouched.
        StationLineData station = StationUtil.findStation(this, StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stationCode);
        if (station == null)  return;
        // The station's own index selects its code, rail line code and portal code from parallel
        // arrays; the name comes from the line index of the id that getStationLineByCode returns.
        String stationId = station.getStationLineByCode(station.copyStationCodes()[station.getStationIndex()]);
        String stationFrCode = station.getRailLineCd()[station.getStationIndex()];
        String stationToCode = station.copyRailPortalCode()[station.getStationIndex()];
        String stationName = station.getRailCd()[station.indexOfLine(stationId)];
        // weekType 2 sends 7 and 3 sends 9; weekday or any other value keeps 8.
        if (weekType == 2) {
            stationGubun = "7";
        } else if (weekType == 3) {
            stationGubun = "9";
        }

        progressHelper.showMessage("정보 조회중...");

        TransitApiClient client = new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String apiKey, String reason) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        progressHelper.dismissLoading();
                        Logger.error(logTag, "시간표 : " + reason);
                        showAlert(SubwayTimeTableActivity.this, reason);
                    }
                });
            }

            @Override
            public void onResponse(String apiKey, int responseType, Object data) {
                // Uses runOnUiThread rather than a Handler. After onTimeTableLoaded, loading is
                // dismissed directly instead of waiting for failCount to reach 2.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) return;
                        onTimeTableLoaded((JSONObject) data);
                        progressHelper.dismissLoading();
                    }
                });
            }
        });
        // One request covers the station; its response goes through the same onTimeTableLoaded
        // parsing as the two-direction loaders.
        client.fetchRailPortalTimetable(SubwayTimeTableActivity.this, stationGubun, stationFrCode, stationName, stationToCode);

    }

    /**
     * Highlights the chosen tab and starts the matching loader; called from initLayout and
     * onClick. A value outside 1..3 leaves the tabs as they are but still starts a load with that
     * value.
     */
    public final void selectDayType(int dayType) {
        if (dayType == 1) {
            this.weekdayButton.setBackgroundResource(R.drawable.bg_time_tap1_on);
            this.weekdayButton.setTextColor(ContextCompat.getColor(this, R.color.backGroundWhite));
            // Content descriptions tell accessibility services which tab is selected.
            this.weekdayButton.setContentDescription("선택됨, 평일");
            this.saturdayButton.setBackgroundResource(R.drawable.bg_time_tap2);
            this.saturdayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.saturdayButton.setContentDescription("토요일");
            this.sundayButton.setBackgroundResource(R.drawable.bg_time_tap3);
            this.sundayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.sundayButton.setContentDescription("공휴일");
        } else if (dayType == 2) {
            this.weekdayButton.setBackgroundResource(R.drawable.bg_time_tap1);
            this.weekdayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.weekdayButton.setContentDescription("평일");
            this.saturdayButton.setBackgroundResource(R.drawable.bg_time_tap2_on);
            this.saturdayButton.setTextColor(ContextCompat.getColor(this, R.color.backGroundWhite));
            this.saturdayButton.setContentDescription("선택됨, 토요일");
            this.sundayButton.setBackgroundResource(R.drawable.bg_time_tap3);
            this.sundayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.sundayButton.setContentDescription("공휴일");
        } else if (dayType == 3) {
            this.weekdayButton.setBackgroundResource(R.drawable.bg_time_tap1);
            this.weekdayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.weekdayButton.setContentDescription("평일");
            this.saturdayButton.setBackgroundResource(R.drawable.bg_time_tap2);
            this.saturdayButton.setTextColor(ContextCompat.getColor(this, R.color.sectionColor));
            this.saturdayButton.setContentDescription("토요일");
            this.sundayButton.setBackgroundResource(R.drawable.bg_time_tap3_on);
            this.sundayButton.setTextColor(ContextCompat.getColor(this, R.color.backGroundWhite));
            this.sundayButton.setContentDescription("선택됨, 공휴일");
        }
        if (DisplayStrings.defaultAreaCode.equals("CA")) {
            if (this.lineCode.equals("2") || this.lineCode.equals("5") || this.lineCode.equals("6") || this.lineCode.equals("7") || this.lineCode.equals("8") || this.lineCode.equals("9")) {
                this.startRemoteTimeTable(this.stationCode, dayType);
            } else if (this.lineCode.equals("1") || this.lineCode.equals("3") || this.lineCode.equals("4") || this.lineCode.equals("K") || this.lineCode.equals("G") || this.lineCode.equals("SL") || this.lineCode.equals("SU") || this.lineCode.equals("KK") || this.lineCode.equals("XA")) {
                this.loadApiTimeTable(this.stationCode, dayType);
            } else if (this.lineCode.equals("GG")) {
                this.loadGyeongjeonchul(this.stationCode, dayType);
            } else {
                this.startSyncTimeTable(dayType);
            }
        } else if (DisplayStrings.defaultAreaCode.equals("BS")) {
            if (this.lineCode.equals("D")) {
                this.loadApiTimeTable(stationCode, dayType);
            } else {
                this.startSyncTimeTable(dayType);
            }
        } else if (DisplayStrings.defaultAreaCode.equals("DG")) {
            if (lineCode.equals("DK")) {
                this.loadApiTimeTable(stationCode, dayType);
            } else {
                this.startSyncTimeTable(dayType);
            }
        } else {
            this.startSyncTimeTable(dayType);
        }

    }

    /**
     * 시간표 한 칸에 표시할 텍스트를 만든다.
     * @param item 시간표 항목
     * @param highlight true이면 빨간색으로 표시, false이면 다음 도착 열차 여부를 확인해 파란색으로 표시
     * @return 표시용 텍스트
     */
    public final String formatTimeText(TimeTableItem item, boolean highlight) {

        String exp = "";
        // Express rows get a red marker appended after the destination.
        if (item.expressYn.equals("Y")) {
            exp = "<font color=red> (급)</font>";
        }
        String timeString = item.leftTime;
        // Bracket placeholders become midnight so the substring below still has eight characters
        // to trim.
        if (timeString.equals("]") || timeString.equals("[")) {
            timeString = "00:00:00";
        }
        // Drops the seconds, so 07:05:00 becomes 07:05, the form isFirstPassed parses.
        timeString = timeString.substring(0, timeString.length() - 3);  // HH:mm
        String resultText;
        // highlight true, used by the summaries, paints the time red and skips the next-train
        // check, so summary formatting never consumes the per-direction flags.
        item.isHighlighted = highlight;
        if (highlight) {
            // Every variant ends with ^ after the route, which closes one cell inside the
            // concatenated slot text.
            resultText = "<font color=red>" + timeString + "</font>\n" + item.startName + " - " + item.endName + "" + exp + "^";
        } else {
            // isFirstPassed has side effects: its first true result per direction sets that
            // direction's flag, so only one cell per direction turns blue until onClick clears the
            // flags.
            item.isNext = this.isFirstPassed(timeString, item.inOutTag);
            if (!item.isNext) {
                resultText = timeString + "\n" + item.startName + "-" + item.endName + "" + exp + "^";
            } else {
                resultText = "<font color=blue><b>" + timeString + "</font>\n" + item.startName + " - " + item.endName + "" + exp + "^";
            }
        }
        resultText = resultText.trim();
        return resultText;
    }

    /**
     * 방향별로 현재 시각 이후 처음 오는 열차인지 확인한다.
     * @param checkTimeP HH:mm 형식의 시각
     * @param gubun 상하행 구분
     * @return 해당 방향에서 현재 시각 이후 처음 표시되는 열차이면 true
     */
    public final boolean isFirstPassed(String checkTimeP, String gubun) {

        // Both times become HHmm integers for a numeric compare: 07:05 gives 705, and at 9:03 the
        // clock gives 903, because minutes are padded to two digits and the hour is not.
        String checkTime = checkTimeP.replace(":", "");
        int checkTimeInt = Integer.parseInt(checkTime);
        Date systemDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(systemDate);

        String hourText = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String minuteText = String.valueOf(cal.get(Calendar.MINUTE));

        if (minuteText.length() == 1) {
            minuteText = "0" + minuteText;
        }

        String presentTime = hourText + minuteText;
        int presentTimeInt = Integer.parseInt(presentTime);

        // Tag 1 uses upFirstShown and every other tag shares downFirstShown. A time equal to now
        // is not later, so it returns false.
        if (gubun.equals("1")) {
            if (presentTimeInt < checkTimeInt) {

                // Only the first later time seen in each direction returns true; which cell that
                // is depends on the order in which items are formatted.
                if (this.upFirstShown == false) {
                    this.upFirstShown = true;
                    return true;
                }

            }
        } else {
            if (presentTimeInt < checkTimeInt) {

                if (this.downFirstShown == false) {
                    this.downFirstShown = true;
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * 시간표 JSON 한 행을 항목으로 변환한다.
     * @return 표시하지 않을 행이거나 파싱에 실패하면 null
     */
    public final TimeTableItem parseEntry(JSONObject json) {
        try {
            TimeTableItem result;
            // Every field is required; a missing one throws, and the catch returns null, dropping
            // the row.
            String depTime = json.getString("LEFTTIME");
            String lineNum = json.getString("LINE_NUM");
            String sourceCode = json.getString("STATION_CD");
            String trainNo = json.getString("TRAIN_NO");
            String arrTime = json.getString("ARRIVETIME");
            String srcSname = json.getString("SUBWAYSNAME");
            String destEname = json.getString("SUBWAYENAME");
            String inOut = json.getString("INOUT_TAG");
            String flag = json.getString("EXPRESS_YN");
            // Rows departing at 00:00:00 are dropped before any filtering.
            if (depTime.equals("00:00:00")) {
                return null;
            }
            result = new TimeTableItem();
            if (lineNum.equals("2") || lineNum.equals("02호선")) {
                if (sourceCode.equals("0234") && this.lineType.equals("2")) {
                    if (destEname.equals("까치산")) {
                        result.leftTime = depTime;
                        result.arriveTime = arrTime;
                        result.startName = srcSname;
                        result.endName = destEname;
                        result.inOutTag = inOut;
                        // Express flag D maps to Y; every other value maps to N.
                        if (flag.equals("D")) {
                            result.expressYn = "Y";
                        } else {
                            result.expressYn = "N";
                        }
                        result.trainNo = trainNo;
                        // hourIndex is the departure hour minus 5, so 06:12:00 goes to row 1 and
                        // row 0 holds the 05 hour.
                        result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;

                    } else {
                        return null;
                    }
                } else if (sourceCode.equals("0211") && this.lineType.equals("2")) {
                    if (destEname.equals("신설동")) {
                        result.leftTime = depTime;
                        result.arriveTime = arrTime;
                        result.startName = srcSname;
                        result.endName = destEname;
                        result.inOutTag = inOut;
                        if (flag.equals("D")) {
                            result.expressYn = "Y";
                        } else {
                            result.expressYn = "N";
                        }
                        result.trainNo = trainNo;
                        result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;
                    } else {
                        return null;
                    }
                } else if (sourceCode.equals("0234") && this.lineType.equals("0")) {
                    if (!destEname.equals("까치산")) {
                        result.leftTime = depTime;
                        result.arriveTime = arrTime;
                        result.startName = srcSname;
                        result.endName = destEname;
                        result.inOutTag = inOut;
                        if (flag.equals("D")) {
                            result.expressYn = "Y";
                        } else {
                            result.expressYn = "N";
                        }
                        result.trainNo = trainNo;
                        result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;
                    } else {
                        return null;
                    }
                } else if (sourceCode.equals("0211") && this.lineType.equals("0")) {
                    if (!destEname.equals("신설동")) {
                        result.leftTime = depTime;
                        result.arriveTime = arrTime;
                        result.startName = srcSname;
                        result.endName = destEname;
                        result.inOutTag = inOut;
                        if (flag.equals("D")) {
                            result.expressYn = "Y";
                        } else {
                            result.expressYn = "N";
                        }
                        result.trainNo = trainNo;
                        result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;
                    } else {
                        return null;
                    }
                } else {
                    result.leftTime = depTime;
                    result.arriveTime = arrTime;
                    result.startName = srcSname;
                    result.endName = destEname;
                    result.inOutTag = inOut;
                    if (flag.equals("D")) {
                        result.expressYn = "Y";
                    } else {
                        result.expressYn = "N";
                    }
                    result.trainNo = trainNo;
                    result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;
                }
            } else {
                // Rows of every other line are copied without filtering.
                result.leftTime = depTime;
                result.arriveTime = arrTime;
                result.startName = srcSname;
                result.endName = destEname;
                result.inOutTag = inOut;
                if (flag.equals("D")) {
                    result.expressYn = "Y";
                } else {
                    result.expressYn = "N";
                }
                result.trainNo = trainNo;
                result.hourIndex = Integer.parseInt(depTime.split(":")[0]) - 5;
            }

            return result;
        } catch (JSONException jsonException) {
            Logger.error(logTag, "exception error log" + jsonException);
            return null;
        }
    }

    /*
     * 첫차/막차 표시용 배열을 빈 문자열로 초기화한다.
     * */
    public final void resetWeekTexts() {

        // Summary grids have a single row whose two columns follow the same direction split as the
        // hourly grid.
        this.firstTexts = new String[1][2];
        for (int k = 0; k < this.firstTexts.length; k++) {
            for (int m = 0; m < this.firstTexts[k].length; m++) {
                this.firstTexts[k][m] = "";
            }
        }
        this.lastTexts = new String[1][2];
        for (int k = 0; k < this.lastTexts.length; k++) {
            for (int m = 0; m < this.lastTexts[k].length; m++) {
                this.lastTexts[k][m] = "";
            }
        }

    }

    /*
     * 항목 목록을 비우고 시간대별 표시 배열을 빈 문자열로 초기화한다.
     * */
    public final void resetTexts() {

        // Clearing entries also empties the source of the first/last summaries. The 21 rows cover
        // departure hours 05 through 25 at hourIndex 0 to 20.
        this.entries.clear();
        this.timeTexts = new String[21][2];
        for (int k = 0; k < this.timeTexts.length; k++) {
            for (int m = 0; m < this.timeTexts[k].length; m++) {
                this.timeTexts[k][m] = "";
            }
        }
    }

    /**
     * 방면별 첫차만 모아 목록에 보여준다.
     */
    public final void showFirstTrainsList() {

        // Rebuilds the summary from empty strings, so repeated checks do not append to old text.
        this.resetWeekTexts();

        Logger.debug(logTag, "시간표 :: 호선: " + lineCode);

        List lastResult;
        if (this.lineCode.equals("2")) {

            ArrayList tempLast = new ArrayList();
            List upLastResult = this.collectFirstTrains(this.entries, "1");
            int p;
            for (p = 0; p < upLastResult.size(); p++) {
                tempLast.add((TimeTableItem) upLastResult.get(p));
            }
            List downLastResult = this.collectFirstTrains(this.entries, "2");
            for (p = 0; p < downLastResult.size(); p++) {
                tempLast.add((TimeTableItem) downLastResult.get(p));
            }
            lastResult = tempLast;

        } else {
            lastResult = this.collectFirstTrains(this.entries, "0");
        }

        for (int i = 0; i < lastResult.size(); i++) {
            TimeTableItem item = (TimeTableItem) lastResult.get(i);
            String formatted = this.formatTimeText(item, true);
            if (item.inOutTag.equals("1")) {
                this.firstTexts[0][0] += formatted;
            } else {
                this.firstTexts[0][1] += formatted;
            }
        }

        // Selected position -1 clears the current-hour mark, which belongs to the hourly grid and
        // not to the summary row.
        this.timeListView.setSelection(0);
        this.adapter.setSelectedPosition(-1);
        this.adapter.setRows(this.firstTexts);
        this.adapter.notifyDataSetInvalidated();

        // Keeps the summaries exclusive. This fires onCheckedChanged for the last box with false,
        // which leaves this summary in place because the first box is checked.
        this.lastCheckBox.setChecked(false);

    }

    /**
     * Same flow as showFirstTrainsList but with collectLastTrains across both directions. It does
     * not call notifyDataSetInvalidated itself; when reached through onCheckedChanged, that method
     * does so after it returns.
     */
    public final void showLastTrainsList() {

        this.resetWeekTexts();
        List lastResult = this.collectLastTrains(this.entries);

        for (int i = 0; i < lastResult.size(); i++) {

            TimeTableItem item = (TimeTableItem) lastResult.get(i);
            String formatted = this.formatTimeText(item, true);
            if (item.inOutTag.equals("1")) {
                this.lastTexts[0][0] += formatted;
            } else {
                this.lastTexts[0][1] += formatted;
            }
        }

        this.timeListView.setSelection(0);

        this.adapter.setSelectedPosition(-1);
        this.adapter.setRows(this.lastTexts);

        // Unchecking the first box fires onCheckedChanged with false; because the last box is
        // checked, the hourly grid is not restored.
        this.firstCheckBox.setChecked(false);

    }

    /**
     * 이른 시간대 항목 중 종착역별로 가장 빠른 열차를 모은다.
     *
     * @return 시각 순으로 정렬된 첫차 목록
     */
    public final List collectFirstTrains(ArrayList destEntries, String targetLineCode) {

        // Keyed by destination name, each value holding the earliest train seen so far for that
        // destination.
        Map resultMap = new HashMap();
        List result = new ArrayList();
        Iterator iter;

        for (Iterator iterator = destEntries.iterator(); iterator.hasNext(); ) {

            TimeTableItem item = (TimeTableItem) iterator.next();

            // targetLineCode 0 accepts every direction; otherwise only items with that tag count.
            if (targetLineCode.equals("0") || item.inOutTag.equals(targetLineCode)) {

                // hourIndex above 3, meaning departures from 09 onward, is skipped.
                if (item.hourIndex > 3) {
                    continue;
                }

                Logger.debug(logTag, "[시간표]첫차 " + item.hourIndex + " , " + item);
                if (resultMap.containsKey(item.endName)) {
                    TimeTableItem checkItem = (TimeTableItem) resultMap.get(item.endName);
                    // An equal timeKey keeps the item stored first, so among identical times the
                    // earlier entry wins.
                    if (item.timeKey() >= checkItem.timeKey()) {
                        continue;
                    }
                }
                resultMap.put(item.endName, item);

            }
        }

        for (iter = resultMap.keySet().iterator(); iter.hasNext(); ) {

            String itemId = (String) iter.next();

            TimeTableItem item = (TimeTableItem) resultMap.get(itemId);
            result.add(item);
            Logger.debug(logTag, "[시간표]첫차 " + item);

        }

        // HashMap order is arbitrary, so the result is sorted by ascending timeKey.
        Collections.sort(result, new Comparator() {

            public int compare(TimeTableItem item1, TimeTableItem item2) {
                return item1.timeKey() - item2.timeKey();
            }

            // The raw Comparator's compare(Object, Object) is the method the sort calls; it casts
            // and delegates to the typed overload.
            @Override
            public int compare(Object obj1, Object obj2) {
                return this.compare((TimeTableItem) obj1, (TimeTableItem) obj2);
            }

        });

        return result;
    }

    public final List collectLastTrains(ArrayList destEntries) {

        Map resultMap = new HashMap();
        List result = new ArrayList();
        Iterator iter;

        // Walks entries from the end so that, with the strict greater-than check below, a tie
        // keeps the later-positioned entry, the first one seen.
        for (int i = destEntries.size() - 1; i >= 0; i--) {

            TimeTableItem item = (TimeTableItem) destEntries.get(i);

            // Only hourIndex 17 and up count, i.e. departures from 22 onward.
            if (item.hourIndex < 17) continue;

            Logger.debug(logTag, "[시간표]막차 " + item.hourIndex + " , " + item);
            // Directions are not separated, so a destination shared by both directions yields a
            // single train, the one with the largest timeKey.
            if (resultMap.containsKey(item.endName)) {

                TimeTableItem checkItem = (TimeTableItem) resultMap.get(item.endName);
                if (item.timeKey() <= checkItem.timeKey()) {
                    continue;
                }
            }
            resultMap.put(item.endName, item);

        }

        for (iter = resultMap.keySet().iterator(); iter.hasNext(); ) {

            String itemId = (String) iter.next();
            TimeTableItem item = (TimeTableItem) resultMap.get(itemId);
            result.add(item);
            Logger.debug(logTag, "[시간표]막차 " + item);

        }
        // Sorted by ascending timeKey, like the first-train list.
        Collections.sort(result, new Comparator() {

            public int compare(TimeTableItem item1, TimeTableItem item2) {
                return item1.timeKey() - item2.timeKey();
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                return this.compare((TimeTableItem) obj1, (TimeTableItem) obj2);
            }

        });

        return result;
    }

}
