/*
 * Shows one train's timetable. It reads the line, train number, end stations, direction and
 * station code from the launching Intent, then asks the transit API for "trainTimeSchedule" with
 * today's day type. The ListView gets one ScheduleItem per returned stop. While the rows are
 * parsed, isUpcomingArrival flags the first stop whose arrival is later than now, and the list
 * scrolls to that stop. A failed, missing or empty response shows the error text instead. Tapping
 * a row's alarm returns this station's code and that row's station code to the caller, then closes
 * the screen.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renbevan.safetykeeper.R;

import app.adapter.ScheduleAdapter;
import app.dialog.Logger;
import app.sollaria.LineListHelper;
import app.model.ScheduleItem;
import app.network.TransitApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;

public class TimeScheduleActivity extends BaseActivity {

    private final String tag = getClass().getSimpleName();

    private ListView listView;
    private ScheduleAdapter adapter;
    /**
     * Raw list of ScheduleItem rows, shared by the adapter and the alarm click handler; the
     * adapter's click index is used directly as a position in it.
     */
    private ArrayList schedules;
    private Button orgButton;
    private Button dstButton;
    private TextView errorText;

    private String direction;
    private String stationCode;
    /**
     * Set by isUpcomingArrival once it has flagged a stop for that direction, so at most one stop
     * per direction is marked upcoming.
     */
    private boolean upFlagSet = false;
    private boolean downFlagSet = false;
    /**
     * Position of the flagged upcoming stop, used to scroll the list; it stays 0 when no stop is
     * later than now, so the list then opens at the top.
     */
    private int nearestIndex = 0;

    public TimeScheduleActivity() {
        super(R.layout.activity_time_schedule);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        View toolbar = (View) findViewById(R.id.root_schedule);
        // Pads the root view by the combined status-bar and navigation-bar insets so content stays
        // inside the system bars; returning CONSUMED keeps the insets from being passed on to
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                androidx.core.graphics.Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());

                view.setPadding(statusBarsInsets.left, statusBarsInsets.top, statusBarsInsets.right, statusBarsInsets.bottom);

                return WindowInsetsCompat.CONSUMED;
            }
        });

        // On API 35 and above, requests the light status-bar appearance, which draws dark
        // status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 35
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        schedules = new ArrayList();
        // 첫 도착 예정 열차 표시용 플래그 초기화
        upFlagSet = false;
        downFlagSet = false;


        String line = getIntent().getStringExtra("line");
        String trainNo = getIntent().getStringExtra("trainNo");
        String org = getIntent().getStringExtra("orgStnNm");
        String dst = getIntent().getStringExtra("dstStnNm");
        direction = getIntent().getStringExtra("dir");
        // A four-character station code loses its first character, e.g. "0123" becomes "123";
        // codes of any other length are kept as they are. This trimmed code is what the alarm
        // result sends back as startCode.
        stationCode = getIntent().getStringExtra("stnCd").length() == 4 ? getIntent().getStringExtra("stnCd").substring(1) : getIntent().getStringExtra("stnCd");

        LineListHelper helper = new LineListHelper(this);
        // Day type from LineListHelper goes into the request as schType.
        int schtype = helper.getDayType();
        Logger.info(tag, "[내위치] 열차스케쥴 데이터 받음 : " + line + " , " + trainNo + " , " + org + " , " + dst + " , " + stationCode);

        setToolbarTitle("열차 시간표" + "(" + trainNo + ")");

        listView = (ListView) findViewById(R.id.lv_time_schedule_train);
        errorText = (TextView) findViewById(R.id.tv_time_sche_err);

        orgButton = (Button) findViewById(R.id.btn_org_name);
        orgButton.setText(getString(R.string.time_schedule_station_start) + " " + org);
        dstButton = (Button) findViewById(R.id.btn_dst_name);
        dstButton.setText(getString(R.string.time_schedule_station_end) + " " + dst);

        // Request parameters for the trainTimeSchedule call made at the end of this method.
        Hashtable params = new Hashtable();
        params.put("line", line);
        params.put("trainNo", trainNo);
        params.put("schType", String.valueOf(schtype));
        params.put("appId", "YOUR_APP_ID");

        TransitApiClient api = new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String requestPath, String errorMsg) {
                Logger.error(tag, "[열차스케쥴] wha t" + errorMsg);
                // Both callbacks change views through runOnUiThread, since views may only be
                // touched on the main thread.
                TimeScheduleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(String requestPath, int requestCode, Object object) {
                JSONObject responseObj = (JSONObject) object;
                Logger.debug(tag, "[열차스케쥴] " + responseObj);
                try {
                    // optJSONArray gives null when the key is missing or is not an array, so a
                    // missing list and an empty list both end in the error text.
                    JSONArray schedule_result = responseObj.optJSONArray("timeScheduleList");
                    if (schedule_result == null || schedule_result.length() == 0) {
                        TimeScheduleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorText.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        for (int i = 0; i < schedule_result.length(); i++) {
                            // Fields are read with get, so a missing key throws JSONException and
                            // parsing stops in the catch below.
                            JSONObject scheduleObj = (JSONObject) schedule_result.get(i);
                            ScheduleItem item = new ScheduleItem();
                            item.line = (String) scheduleObj.get("line");
                            item.frontCode = (String) scheduleObj.get("frCod");
                            item.stationCode = (String) scheduleObj.get("stationCd");
                            item.stationName = (String) scheduleObj.get("stationNm");
                            item.arriveTime = (String) scheduleObj.get("arriveTime");
                            // Example: at 09:07, stops at "09:05", "09:10" and "09:15" give false,
                            // true and false, so only the second stop is flagged and nearestIndex
                            // becomes 1.
                            if (isUpcomingArrival(item.arriveTime, direction)) {
                                item.upcoming = true;
                                nearestIndex = i;
                            }
                            schedules.add(item);
                        }
                        adapter = new ScheduleAdapter(TimeScheduleActivity.this, schedules);
                        adapter.setListener(new ScheduleAdapter.Listener() {
                            @Override
                            public void onAlarmClick(int idx) {
                                ScheduleItem item = (ScheduleItem) schedules.get(idx);
                                Intent intent = new Intent();
                                intent.putExtra("startCode", stationCode);
                                intent.putExtra("endCode", item.stationCode);
                                setResult(BaseActivity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        TimeScheduleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorText.setVisibility(View.GONE);

                                listView.setAdapter(adapter);

                                LineListHelper helper = new LineListHelper(TimeScheduleActivity.this);
                                int hour = helper.getCurrentHour();
                                Logger.debug(tag, "[열차스케쥴] " + hour);

                                // Scrolls the list to the flagged upcoming stop.
                                listView.setSelection(nearestIndex);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.error(tag, "error 163==========================\n" + e.toString());
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sends the request; results arrive in the listener above.
        api.getMobileApi(this, "trainTimeSchedule", params);
    }

    /**
     * Compares a stop's "HH:mm" time with the current time, both as HHmm integers. It returns true
     * only for the first stop per direction that is later than now; direction "1" uses upFlagSet
     * and any other value uses downFlagSet.
     */
    private boolean isUpcomingArrival(final String scheduledTime, final String direction) {

        final String[] parts = scheduledTime.split(":");
        // Joins the hour and minute digits, e.g. "08:05" becomes 805; anything after a second
        // colon is ignored.
        final int scheduledHour = Integer.parseInt(parts[0] + parts[1]); // 예약된 도착 시간

        final Date date = new Date(System.currentTimeMillis());
        final Calendar current = Calendar.getInstance();
        current.setTime(date);

        String hour = String.valueOf(current.get(Calendar.HOUR_OF_DAY)); // 현재 시간 (시간)
        String min = String.valueOf(current.get(Calendar.MINUTE));       // 현재 시간 (분)
        // Minutes are zero-padded so 9:05 gives 905, not 95; the hour needs no padding because the
        // result is compared as an integer.
        if (min.length() == 1) {
            min = "0" + min;
        }

        final int nowHour = Integer.parseInt(hour + min); // 현재 시간을 예약된 시간방식으로 변경 (시:분-> 0000)

        if (direction.equals("1")) {

            // Only strictly later times count, so a stop due in the current minute is not flagged.
            if (nowHour < scheduledHour) { // 현재 시간이 예약 도착 시간보다 이르다면
                if (upFlagSet == false) { // 해당 방향 플래그가 false 일 경우
                    upFlagSet = true;
                    return true; // 예약시간이 다음 시간으로 넘어가는 첫 시작을 로직을 통해 넣어주고 다음부터는 false 해준다.
                }

            }


        } else {

            if (nowHour < scheduledHour) {
                if (downFlagSet == false) {
                    downFlagSet = true;
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void onAppDestroy() {
    }
}
