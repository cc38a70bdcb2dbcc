/*
 * Shows, inside a fragment, the next two trains in each direction for one station. initView reads
 * the line code and station set through the setters, so those setters and setCallback must run
 * first. It binds the views and then picks one of four loaders by area code and line code. Each
 * loader fetches timetable data. parseTimetable then files matching rows through addTrain into
 * rightTrains (tag "1") or leftTrains, and updateRightList and updateLeftList draw up to two
 * entries and reset their list. The two lists, errorShown and the callback are shared by every
 * loader and parse pass.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseFragment;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.DateFormatter;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.model.TimeTableItem;
import app.network.SubwayTimeTableTask;
import app.network.TransitApiClient;

/**
 * Fragment whose only data path starts in initView. Results reach the host only through the
 * Callback passed to setCallback.
 */
public class RealTimeTrainFragment extends BaseFragment {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Stays empty until setLineCode. An empty code matches no line branch in initView, so every
     * area then falls through to requestTimetable.
     */
    private String lineCode = "";
    /**
     * Used without a null check on both success and error paths, so it must be set before any
     * request can finish.
     */
    private Callback callback;
    /**
     * When this is still null at initView time, views are bound but no request starts, so the
     * progress bar stays as the layout left it.
     */
    private StationLineData stationInfo = null;
    /**
     * Raw lists of TimeTableItem. The right list takes items whose inOutTag is "1" and the left
     * list takes all others; each is swapped for an empty list after it is drawn.
     */
    private ArrayList rightTrains,leftTrains;
    private TextView leftTime1, leftName1, leftTime2, leftName2, rightTime1, rightName1, rightTime2, rightName2, timeInfo,errorText;
    private ImageView verticalLine;
    private ProgressBar progressBar = null;
    private HashMap stationTimeMap;

    /**
     * Set by parseTimetable when the service key is absent, so a missing-service message is shown
     * once across both direction responses. Only loadBothDirections resets it to false.
     */
    private boolean errorShown = false;
    /**
     * Two-column string table. requestTimetable keeps the 24-row array built in initView, while
     * the other loaders replace it through clearResults.
     */
    private String[][] results = null;
    /**
     * Row count used by clearResults.
     */
    private final int rowCount = 21;

    /**
     * 필수 빈 생성자
     */
    public RealTimeTrainFragment() {
        // Hands this layout id to BaseFragment; every view id bound in initView must exist in this
        // layout.
        super(R.layout.fragment_real_time_train_info);
    }

    /**
     * Nothing is prepared here; all setup waits for initView, where the station and line code are
     * read.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Every name and time label is selected, which lets marquee-ellipsized text scroll if the
     * layout enables marquee.
     */
    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        leftName1 = (TextView) view.findViewById(R.id.tv_left_name_1);
        leftName1.setSelected(true);
        leftTime1 = (TextView) view.findViewById(R.id.tv_left_time_1);
        leftTime1.setSelected(true);
        leftName2 = (TextView) view.findViewById(R.id.tv_left_name_2);
        leftName2.setSelected(true);
        leftTime2 = (TextView) view.findViewById(R.id.tv_left_time_2);
        leftTime2.setSelected(true);
        rightName1 = (TextView) view.findViewById(R.id.tv_right_name_1);
        rightName1.setSelected(true);
        rightTime1 = (TextView) view.findViewById(R.id.tv_right_time_1);
        rightTime1.setSelected(true);
        rightName2 = (TextView) view.findViewById(R.id.tv_right_name_2);
        rightName2.setSelected(true);
        rightTime2 = (TextView) view.findViewById(R.id.tv_right_time_2);
        rightTime2.setSelected(true);
        timeInfo = (TextView) view.findViewById(R.id.tv_time_info);
        verticalLine = (ImageView) view.findViewById(R.id.bg_ver_line);
        progressBar = (ProgressBar) view.findViewById(R.id.pro_time_circle);
        errorText = (TextView)view.findViewById(R.id.tv_time_error);
        // Hidden until one of the error paths makes it visible.
        errorText.setVisibility(View.GONE);
        // 상,하행선 데이터 초기화
        rightTrains = new ArrayList();
        leftTrains = new ArrayList();

        // Returning true consumes every touch on the root view, so touches do not pass through to
        // views underneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (stationInfo != null) {

            // Only the requestTimetable path keeps this 24-row array; the other loaders rebuild it
            // with rowCount rows.
            results = new String[24][2];

            stationTimeMap = new HashMap<>();

            // Station code and line code are read at the same getStationIndex position from two
            // parallel arrays, so both arrays must be at least that long.
            String stationCode = stationInfo.copyStationCodes()[stationInfo.getStationIndex()];
            String railLineCd = stationInfo.copyStationLine()[stationInfo.getStationIndex()];

            Logger.debug(logTag, "시간표 열차 코드:: " + DisplayStrings.defaultAreaCode + " , " + lineCode + " , " + railLineCd + " , " + stationCode);
            // Dispatch example for area "CA": line "2" goes to loadRetryTimetable, "K" to
            // loadBothDirections, "GG" to loadByErrorCode, and any other code to requestTimetable.
            // In "BS" only "D", and in "DG" only "DK", take loadBothDirections. getDayType is
            // evaluated at the moment of the call.
            if (DisplayStrings.defaultAreaCode.equals("CA")) {
                if (lineCode.equals("2") || lineCode.equals("5") || lineCode.equals("6") || lineCode.equals("7")
                        || lineCode.equals("8") || lineCode.equals("9")) {

                    loadRetryTimetable(stationCode, getDayType());

                } else if (lineCode.equals("1") || lineCode.equals("3") || lineCode.equals("4")
                        || lineCode.equals("K") || lineCode.equals("G")
                        || lineCode.equals("SL") || lineCode.equals("SU")
                        || lineCode.equals("KK") || lineCode.equals("XA")) {

                    loadBothDirections(stationCode, getDayType());
                } else if (lineCode.equals("GG")) {

                    loadByErrorCode(stationCode, getDayType());
                } else {
                    requestTimetable(getDayType());
                }
            } else if (DisplayStrings.defaultAreaCode.equals("BS")) {
                if(lineCode.equals("D")){
                    loadBothDirections(stationCode, getDayType());
                } else {
                    requestTimetable(getDayType());
                }
            } else if (DisplayStrings.defaultAreaCode.equals("DG")) {
                if(lineCode.equals("DK")){
                    loadBothDirections(stationCode, getDayType());
                } else {
                    requestTimetable(getDayType());
                }
            } else {

                // 열차 시간표 조회 요청
                requestTimetable(getDayType());
            }
        }
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void onRelease() {
    }

    /**
     * Nothing is taken from the context here.
     */
    @Override
    public void onAttachContext(Context context) {
    }

    /**
     * Host contract. showError can fire several times in one load, once per direction or parse
     * failure, while onComplete is called only by requestTimetable and loadByErrorCode.
     */
    public interface Callback {
        void showError(String errorMessage);

        void onComplete();
    }

    /**
     * Must be called before initView, which branches on this value.
     */
    public void setLineCode(String mLineCode) {
        lineCode = mLineCode;
    }

    /**
     * Must be set before a request is started.
     */
    public void setCallback(Callback callbackListener) {
        this.callback = callbackListener;
    }

    /**
     * Supplies the station codes read in initView and the data passed to SubwayTimeTableTask.
     */
    public void setStationInfo(StationLineData stationInfo) {
        this.stationInfo = stationInfo;
    }

    /**
     * 설명        : 서버로 부터 열차 시간정보를 가져옴.
     *
     * @param dataType 요일 구분 (1 평일, 2 토요일, 3 일요일)
     */
    private void requestTimetable(int dataType) {

        // The task gets the current station and the day type, and its setFilterByNow flag is set
        // before execute.
        SubwayTimeTableTask task = new SubwayTimeTableTask(getContext(), stationInfo, dataType);
        task.setFilterByNow(true);
        task.setListener(new SubwayTimeTableTask.TimeTableListener() {
            @Override
            public void onResult(Object result) {
                // The result is cast as a list whose element 0 fills the right side and element 1
                // the left; any other shape throws ClassCastException here.
                ArrayList timeList = (ArrayList) result;
                rightTrains = (ArrayList) timeList.get(0);
                leftTrains = (ArrayList) timeList.get(1);

                // Both update methods also hide the progress bar, so whichever side draws first
                // removes the spinner.
                updateLeftList();
                updateRightList();

                progressBar.setVisibility(View.GONE);
                // Reached only after both sides are drawn.
                callback.onComplete();
            }

            @Override
            public void onError(String errorMessage) {
                Logger.info(logTag, "timetable : " + errorMessage);
                // Error handling is posted to the main looper because it changes views, which must
                // happen on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(errorMessage);
                        timeInfo.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        callback.showError(errorMessage);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 좌측 하행정보를 세팅
     *
     */
    private void updateLeftList() {

        // Each draw shows the divider and hides the spinner. When drawing ends, the list is
        // replaced with an empty one so the next parse for this side starts fresh rather than
        // appending to shown items.
        verticalLine.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        int leftTrainCount = leftTrains.size();

        if (leftTrainCount > 0) {
            for (int i = 0; i < leftTrainCount; i++) {
                TimeTableItem item = (TimeTableItem) leftTrains.get(i);
                // 초단위를 분으로 변환
                long lengthSec = item.diff;
                // count_hour holds whole hours expressed in minutes, and count_min adds the
                // leftover minutes to it. For example, diff 3725 gives count_hour 60, count_min 2
                // + 60 = 62 and count_sec 5; count_sec is only logged.
                int count_hour = (int) (lengthSec / 3600) * 60;
                int count_min = (int) (lengthSec % 3600 / 60) + count_hour;
                int count_sec = (int) (lengthSec % 3600 % 60);

                Logger.info(logTag, "하행시간 >> " + item.stationName + " >> " + lengthSec + " , " + count_hour + " , "
                        + count_min + " , " + count_sec);

                // Only positions 0 and 1 have labels, so any further items are ignored.
                switch (i) {
                    case 0:
                        leftName1.setText(item.stationName);
                        String text;
                        // A count_min of 0 picks the arrive text, exactly 30 picks the arrive-soon
                        // text, and any other value is formatted into the after-minutes string.
                        if (count_min == 0) {
                            text = getString(R.string.realtime_arrive);
                        } else if (count_min == 30){
                            text = getString(R.string.realtime_arrive_soon);
                        } else {
                            text = getString(R.string.realtime_arrive_after_min,count_min);
                        }
                        leftTime1.setText(text);
                        leftName1.setContentDescription(item.stationName + text);
                        break;
                    case 1:
                        leftName2.setText(item.stationName);
                        String text2;
                        if (count_min == 0) {
                            text2 = getString(R.string.realtime_arrive);
                        } else if (count_min == 30){
                            text2 = getString(R.string.realtime_arrive_soon);
                        } else {
                            text2 = getString(R.string.realtime_arrive_after_min,count_min);
                        }
                        leftTime2.setText(text2);
                        leftTime2.setContentDescription(item.stationName + text2);
                        break;
                }
            }
        } else {
            // An empty list writes the service-end text into the first name slot only; the other
            // slots keep whatever they showed before.
            leftName1.setText(getString(R.string.realtime_service_end));
        }

        // 데이터를 다 뿌린후 초기화.
        leftTrains = new ArrayList();
    }

    /**
     * 우측 상행정보를 세팅
     */
    private void updateRightList() {

        // Mirrors updateLeftList for the right side: it shows the divider, hides the spinner and
        // swaps in an empty list once drawn.
        verticalLine.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        int rightTrainCount = rightTrains.size();

        if (rightTrainCount > 0) {
            for (int i = 0; i < rightTrainCount; i++) {
                TimeTableItem item = (TimeTableItem) rightTrains.get(i);
                // 초단위를 분으로 변환
                long lengthSec = item.diff;
                int count_hour = (int) (lengthSec / 3600) * 60;
                // Same conversion as the left side: diff 125 gives count_hour 0, count_min 2 and
                // count_sec 5.
                int count_min = (int) (lengthSec % 3600 / 60) + count_hour;
                int count_sec = (int) (lengthSec % 3600 % 60);

                Logger.info(logTag, "상행시간 >> " + item.stationName + " >> " + lengthSec + " , " + count_hour + " , "
                        + count_min + " , " + count_sec);

                switch (i) {
                    case 0:
                        rightName1.setText(item.stationName);
                        String text;
                        if (count_min == 0) {
                            text = getString(R.string.realtime_arrive);
                        } else if (count_min == 30){
                            text = getString(R.string.realtime_arrive_soon);
                        } else {
                            text = getString(R.string.realtime_arrive_after_min,count_min);
                        }
                        rightTime1.setText(text);
                        rightName1.setContentDescription(item.stationName + text);
                        break;
                    case 1:
                        rightName2.setText(item.stationName);
                        String text2;
                        if (count_min == 0) {
                            text2 = getString(R.string.realtime_arrive);
                        } else if (count_min == 30){
                            text2 = getString(R.string.realtime_arrive_soon);
                        } else {
                            text2 = getString(R.string.realtime_arrive_after_min,count_min);
                        }

                        rightTime2.setText(text2);
                        rightName2.setContentDescription(item.stationName + text2);
                        break;
                }
            }
        } else {
            // With no right-side items, only the first name slot shows the service-end text.
            rightName1.setText(getString(R.string.realtime_service_end));
        }

        // 데이터를 다 뿌린후 초기화.
        rightTrains = new ArrayList();
    }

    /**
     * Sends two independent requests, direction 1 for the right side and direction 2 for the left.
     * Each response is parsed only for its own direction and draws only that side. errorShown is
     * cleared first so a missing-service message can be shown once for this load. onComplete is
     * never called on this path.
     */
    private void loadBothDirections(String stationCode, int dataType) {

        errorShown = false;
        clearResults();
        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onResponse(String source, int requestCode, Object response) {
                // Posted to the main looper because parsing and drawing both touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "[시간표] 상행 : " + source + " , ");
                        // 시간 데이터를 파싱후 열차시간 세팅
                        JSONObject resultObj = (JSONObject) response;
                        parseTimetable(resultObj, "1");
                        updateRightList();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(logTag, errorMsg);
                        leftName1.setText(errorMsg);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).fetchRenbevanTimetable(getContext(), stationCode, dataType, 1);
        // The two responses may arrive in either order; because parseTimetable filters by
        // direction, each one draws only its own side.
        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onResponse(String source, int requestCode, Object response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "[시간표] 하행 : " + source + " , ");
                        // 시간 데이터를 파싱후 열차시간 세팅
                        JSONObject resultObj = (JSONObject) response;
                        parseTimetable(resultObj, "2");
                        updateLeftList();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(logTag, errorMsg);
                        rightName1.setText(errorMsg);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).fetchRenbevanTimetable(getContext(), stationCode, dataType, 2);
    }

    /**
     * Looks the station up again with StationUtil using the current area's line list, then derives
     * the codes the rail-portal request needs. A failed lookup shows a fixed error and stops
     * before any request is sent. A single response is parsed twice, once per direction.
     */
    private void loadByErrorCode(String stationCode, int dataType) {

        clearResults();

        // 역정보를 갖고온다.
        StationLineData currentStation = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stationCode);
        // 데이터 못찾음.
        if (currentStation == null) {
            // This failure path reports through the error label and the callback, just as a
            // network error does.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Err Code Not Found");
            timeInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            callback.showError("Err Code Not Found");
            return;
        }
        // 열차 코드
        String stationLine = currentStation.getStationLineByCode(currentStation.copyStationCodes()[currentStation.getStationIndex()]);

        // 역 코드
        String railPortalName = (currentStation.getRailLineCd())[currentStation.getStationIndex()];
        // 공통 코드로 변경하고 변경된 역 이름
        String railPortalLineCd = (currentStation.copyRailPortalCode())[currentStation.getStationIndex()];
        // 열차 코드
        String railLineCd = (currentStation.getRailCd())[currentStation.indexOfLine(stationLine)];

        // 평일 토요일 공휴일 코드로 변경
        String dayTypeConv = "8";
        // Day type 1 maps to "8", 2 to "7" and 3 to "9"; any other value keeps the default "8".
        if (dataType == 1) {
            dayTypeConv = "8";
        } else if (dataType == 2) {
            dayTypeConv = "7";
        } else if (dataType == 3) {
            dayTypeConv = "9";
        }

        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onResponse(String source, int requestCode, Object response) {
                // Both runnables go to the same main looper and run in posting order, so the right
                // side draws before the left, and the spinner is hidden after the second.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject resultObj = (JSONObject) response;
                        // 상행선 시간 파싱
                        parseTimetable(resultObj, "1");
                        // 정보 세팅
                        updateRightList();
                    }
                });
                // 하행선 시간 파싱
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject resultObj = (JSONObject) response;
                        parseTimetable(resultObj, "2");
                        // 정보 세팅
                        updateLeftList();
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // Called right after the two posts are queued, without waiting for them to run.
                callback.onComplete();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Logger.info(logTag, "timetable : " + errorMsg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(errorMsg);
                        timeInfo.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        callback.showError(errorMsg);
                    }
                });
            }
        }).fetchRailPortalTimetable(getContext(), dayTypeConv, railPortalName, railLineCd, railPortalLineCd);
    }

    /**
     * 통합 결과 초기화
     */
    private void clearResults() {
        // Every cell gets an empty string, so readers of results never see a null entry.
        results = new String[rowCount][2];
        for (int i = 0; i < results.length; i++) {
            for (int j = 0; j < results[i].length; j++) {
                results[i][j] = "";
            }
        }
    }

    /**
     * Same two-request shape as loadBothDirections but uses fetchSubwayTimetable. A failure in
     * either direction shows the retry string and reports to the callback. errorShown is not reset
     * here, so a true value left by an earlier load suppresses the missing-service message.
     */
    private void loadRetryTimetable(String stationCode, int dataType) {

        clearResults();
        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onResponse(String source, int requestCode, Object response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "상행/내선");
                        // 시간 데이터를 파싱후 열차시간 세팅
                        JSONObject resultObj = (JSONObject) response;
                        parseTimetable(resultObj, "1");
                        updateRightList();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Logger.error(logTag, "시간표 상행 : " + errorMsg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.realtime_retry_msg));
                        progressBar.setVisibility(View.GONE);
                        callback.showError(errorMsg);
                    }
                });
            }
        }).fetchSubwayTimetable(getContext(), stationCode, dataType, 1);
        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onResponse(String source, int requestCode, Object response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "하행/외선");
                        // 시간 데이터를 파싱후 열차시간 세팅
                        JSONObject resultObj = (JSONObject) response;
                        parseTimetable(resultObj, "2");
                        updateLeftList();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Logger.error(logTag, "시간표 하행 : " + errorMsg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.realtime_retry_msg));
                        progressBar.setVisibility(View.GONE);
                        callback.showError(errorMsg);
                    }
                });
            }
        }).fetchSubwayTimetable(getContext(), stationCode, dataType, 2);
    }

    /**
     * 오늘 요일에 따른 데이터 타입 (1 평일, 2 토요일, 3 일요일)
     */
    private int getDayType() {
        // Uses Calendar with the device's default time zone: Sunday returns 3, Saturday 2, and any
        // other day 1; Wednesday, for example, gives 1.
        Date today = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        int week = cal.get(Calendar.DAY_OF_WEEK);

        switch (week) {
            case Calendar.SUNDAY:
                return 3;
            case Calendar.SATURDAY:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Only the tag "1" goes to the right side; "2" and every other tag go to the left.
     */
    private void addTrain(TimeTableItem item) {
        if (item.inOutTag.equals("1")) {
            rightTrains.add(item);
        } else {
            leftTrains.add(item);
        }
    }

    /**
     * Adds to the shared lists at most two upcoming rows whose INOUT_TAG equals direction. Errors
     * are sent to the callback instead of being thrown, and the method returns early on a missing
     * service key, a non-success code or the second match.
     */
    private void parseTimetable(JSONObject jsonObj, String direction) {

        try {
            // When the service key is absent or null, the RESULT message is shown, unless
            // errorShown says one was already shown in this load.
            if (jsonObj.isNull("SearchSTNTimeTableByIDService")) {
                if (errorShown)
                    return;
                try {
                    JSONObject jsonResult = jsonObj.getJSONObject("RESULT");
                    String result = jsonResult.getString("MESSAGE");

                    Logger.error(logTag, "SearchSTNTimeTableByIDService" + result);
                    errorShown = true;
                    callback.showError(result);
                    return;
                } catch (JSONException e) {
                    callback.showError(e.toString());
                    return;
                }
            }

            // With the service key present, only the RESULT code "INFO-000" leads to row parsing;
            // any other code shows its MESSAGE.
            JSONObject jsonResult = jsonObj.getJSONObject("SearchSTNTimeTableByIDService");
            JSONObject jsonTable = jsonResult.getJSONObject("RESULT");

            String code = jsonTable.getString("CODE");
            if (code.equals("INFO-000")) {
                String leftTime;
                String remainingStation;
                String rowDirection;
                String expressYn;
                int remainingSeconds = 0;

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                // 현재시간을 구한다.
                Date now = new Date(System.currentTimeMillis());
                // The current time goes through the same HH:mm:ss format and
                // DateFormatter.toMinutes as each row's LEFTTIME, so the two are compared in the
                // same unit.
                String nowStr = sdf.format(now);

                // 타임체크.
                int nowTime = DateFormatter.toMinutes(nowStr);
                int foundCount = 0;

                // The row value is read as text and parsed into a JSONArray before the loop walks
                // it.
                String rowsText = jsonResult.getString("row");
                JSONArray leftTimeList = new JSONArray(rowsText);

                for (int i = 0; i < leftTimeList.length(); i++) {
                    leftTime = leftTimeList.getJSONObject(i).getString("LEFTTIME");
                    remainingStation = leftTimeList.getJSONObject(i).getString("SUBWAYENAME");
                    rowDirection = leftTimeList.getJSONObject(i).getString("INOUT_TAG");
                    // 급행 비급행 체크
                    expressYn = leftTimeList.getJSONObject(i).getString("EXPRESS_YN");

                    // A bracket character in LEFTTIME is treated as 00:00:00, so the next check
                    // skips that row.
                    if (leftTime.equals("]") || leftTime.equals("["))
                        leftTime = "00:00:00";

                    // Rows at 00:00:00 are never added.
                    if (!leftTime.equals("00:00:00")) {
                        String expressName = "";
                        // 급행 비급행 체크
                        if (expressYn.equals("Y"))
                            expressName = "(급행)";
                        try {
                            int startTime = DateFormatter.toMinutes(leftTime);

                            // 현재시간이 기준이기 때문에 다음열차 바로 2개씩 가져옴.
                            if (direction.equals(rowDirection) && nowTime < startTime) {
                                Logger.debug(logTag, "시간체크 상행 == "+nowTime + " , " + startTime + " , " + nowStr + " , " + leftTime + " , " + remainingStation + " , " + rowDirection);
                                TimeTableItem item = new TimeTableItem();
                                item.inOutTag = rowDirection;
                                // diff is the difference of the two toMinutes values; for example,
                                // startTime 500 and nowTime 480 give 20.
                                remainingSeconds = startTime - nowTime;
                                item.diff = remainingSeconds;
                                item.leftTime = leftTime;
                                item.expressLabel = expressName;
                                item.stationName = remainingStation;

                                addTrain(item);

                                foundCount++;
                                // Returning on the second match caps each call at two added items
                                // per direction.
                                if (foundCount == 2) {
                                    return;
                                }
                            }
                        } catch (NumberFormatException e) {
                            callback.showError(e.toString());
                        }
                    }
                }


            } else {
                // For a code other than INFO-000, the service MESSAGE is passed to the callback.
                try {
                    String result = jsonTable.getString("MESSAGE");
                    Logger.error(logTag, "SearchSTNTimeTableByIDService result" + result);
                    callback.showError(result);
                } catch (JSONException e) {
                    callback.showError(e.toString());
                }
            }
        } catch (JSONException e) {
            // Any other JSON failure is logged and reported; items added before the failure stay
            // in the lists.
            Logger.error(logTag, "error 634 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
            callback.showError(e.toString());
        }
    }
}
