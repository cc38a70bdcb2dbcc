/*
 * Shows one subway line as a vertical station list with live train positions. initLayout reads the
 * chosen line from the intent and calls selectLine, which clears the sections and rebuilds them
 * through buildRoute and addExtraSections by walking station neighbour links from a start node,
 * then fills the two direction headers. Live positions come from refreshTask: it is posted on the
 * handler at once, reposted ten seconds after each good answer, and posted again every ten seconds
 * by a Timer. Failed or empty answers fall back to requestTrains, a second feed. Both feeds clear
 * and refill the shared trains list and hand it to stationAdapter, and onAppDestroy stops the
 * handler, timer and client.
 */
package com.renbevan.safetykeeper.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LineAdapter;
import app.adapter.StationListAdapter;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.StationUtil;
import app.sollaria.TrainActionUtil;
import app.model.SavedLine;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.model.TrainInfo2;
import app.net.HttpRequest;
import app.network.TransitApiClient;
import app.station.train.StationTrainRenderer;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import app.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;

@Deprecated
public class RealTrainActivity extends BaseActivity {

    private final String tag = getClass().getSimpleName();
    /**
     * Line whose stations are shown; selectLine replaces it, and onTrainSelected reads it through
     * getLineHorVo, so it reflects the latest branch picked.
     */
    private SavedLine currentLine;
    private RecyclerView branchView;
    private LineAdapter branchAdapter;
    private ImageView branchButton;
    private PinnedSectionListView stationListView;
    private TextView leftDstText;
    private TextView rightDstText;

    /**
     * Holds one ArrayList of StationLineData per section; buildRoute and addExtraSections append
     * to it and selectLine clears it before each rebuild.
     */
    private ArrayList sections;
    private ArrayList branchLines;
    /**
     * One label per section, appended alongside sections and passed with it to
     * stationAdapter.setData; most entries added here are empty strings, and the rest come from
     * string resources.
     */
    private ArrayList sectionLabels;
    /**
     * Shared by refreshTask and requestTrains: each clears it, appends TrainInfo2 rows and passes
     * the same list object to stationAdapter.setItems.
     */
    private ArrayList trains;

    private StationListAdapter stationAdapter;
    private boolean skipExtra = false;
    private SubwayRepository dataHelper = null;
    /**
     * Created in initLayout on the activity's thread; onAppDestroy sets it to null, after which
     * neither refreshTask nor the timer task can post anything.
     */
    private Handler handler;
    private String lineCode;
    /**
     * Only one Timer runs at a time: startRefreshTimer cancels the previous one before making a
     * new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout lineSelectLayout;
    private TransitApiClient realtimeClient;

    public RealTrainActivity() {
        super(R.layout.activity_real_train);
    }

    /**
     * Maps a tap in the horizontal line strip to the SavedLine at the same position in branchLines
     * and rebuilds the screen for it.
     */
    private final LineAdapter.ItemListener branchListener = new LineAdapter.ItemListener() {
        @Override
        public void onItemSelected(int position) {
            SavedLine line = (SavedLine) branchLines.get(position);
            selectLine(line);
        }
    };

    private StationLineData createStation(String target, String lineCode) {
        StationLineData station = dataHelper.getStationInfo(target);
        station.indexOfLine(lineCode);

        return station;
    }

    /**
     * Builds one extra section starting at node target and appends it to sections when the walk
     * stops; if no stop condition is met within stations.size() steps, the collected list is not
     * appended. The last parameter is not read.
     */
    private void addExtraSections(ArrayList stations, String target, String lineCode, SavedLine safteykoreaJsonObject) {
        Logger.debug(tag, "추가역======================================");

        ArrayList section = new ArrayList();
        // For the line codes 21 and 22, a single fixed station with a hard-set index 1 or 2 is put
        // first in the section before the walk begins.
        if (lineCode.equals("21")) {
            StationLineData station = dataHelper.getStationInfo("288");
            station.setStationIndex(1);
            section.add(station);

            Logger.debug(tag, "추가역21 : " + station.getStationName() + ": , " + lineCode);
        } else {
            if (lineCode.equals("22")) {
                StationLineData station = dataHelper.getStationInfo("158");
                station.setStationIndex(2);
                section.add(station);

                Logger.debug(tag, "추가역22 : " + station.getStationName() + ": , " + lineCode);

            }
        }

        // Each step loads the station for target, marks its line index, fills its neighbours from
        // stations, adds it, then chooses the next target; the loop count only caps the walk at
        // the number of stations on the line.
        for (int i = 0; i < stations.size(); ++i) {
            StationLineData station = dataHelper.getStationInfo(target);

            int index = station.indexOfLine(lineCode);
            station.setStationIndex(index);

            station = StationUtil.setStationPreNextData(this, stations, station);
            section.add(station);

            // Two fixed jumps replace the neighbour lookup: node 493 continues at 33, and node 172
            // continues at 125 once skipExtra is set.
            if (target.equals("493")) {
                target = "33";
            } else {
                if (target.equals("172") && skipExtra == true) {
                    target = "125";
                } else {

                    // The walk ends when the previous neighbour at this line index is null; this
                    // test is made on the previous neighbour even for the cases below that then
                    // follow the next neighbour instead.
                    StationLineData nextStation = station.copyPrevStations()[index];
                    if (nextStation == null) {

                        sections.add(section);

                        break;
                    }

                    // Line code 22, and line K on branch K-2, walk toward next stations; every
                    // other line walks toward previous ones.
                    if (lineCode.equals("22")) {
                        nextStation = station.copyNextStations()[index];
                    } else {
                        if (lineCode.equals("K") && currentLine.branch.equals("K-2")) {
                            nextStation = station.copyNextStations()[index];
                        }
                    }

                    target = nextStation.getNode();
                }
            }


            if (target == null) {
                sections.add(section);
                if (lineCode.equals("1")) {
                    skipExtra = true;
                }
                break;
            } else if (target.equals("493")) {
                sections.add(section);
                break;
            }
        }
    }

    /**
     * Fallback feed. It looks up the realtime line name for lineCode in the default area,
     * URL-encodes it as UTF-8 and asks TransitApiClient for positions. If the encoding fails,
     * encodedName stays null and the fetch is still made. Any NullPointerException in setup is
     * logged and swallowed.
     */
    private void requestTrains(String lineCode) {
        try {

            if (trains != null)
                trains.clear();

            String encodedName = null;

            try {
                String seoulName = dataHelper.getSeoulRealtimeName(lineCode, DisplayStrings.defaultAreaCode);
                encodedName = URLEncoder.encode(seoulName, "UTF-8");
                Logger.debug(tag, "[실시간전체] " + seoulName + " , " + encodedName);

            } catch (UnsupportedEncodingException ue) {
                Logger.error(tag, "exception error log");
            }

            Logger.debug(tag, "[실시간전체] ====");
            // A new client replaces the field each call, so onAppDestroy cancels only the most
            // recent request.
            realtimeClient = new TransitApiClient(new TransitApiClient.ResponseListener() {
                @Override
                public void onError(String code, String errorRow) {
                    Logger.error(tag, "실시간 열차 topis 에러 onError : " + code + " :: " + errorRow);
                    // Each known error code shows one alert through the static helpers; an unknown
                    // code is only logged.
                    switch (code) {
                        case "ON_ERROR":
                            // 서버 응답이 없어요.
                            showServerError(RealTrainActivity.this, RealTrainActivity.this, "서버 응답이 없습니다.");
                            break;
                        case "ON_NOT_FIND":
                            // 열차 운행정보가 없습니다.
                            showNotFound(RealTrainActivity.this, RealTrainActivity.this, "열차 운행정보가 없습니다.");
                            break;
                        case "ON_NET_RETRY":
                            // 잠시 후 다시 시도해주세요.
                            showNetRetry(RealTrainActivity.this, RealTrainActivity.this, "잠시 후 다시 시도해주세요.");
                            break;
                        case "ON_NET_ERROR":
                            // 네트워크에 접속할 수 없습니다.
                            showNetError(RealTrainActivity.this, RealTrainActivity.this, "네트워크에 접속할 수 없습니다.");
                            break;
                    }
                }

                @Override
                public void onResponse(String code, int requestCode, final Object data) {
                    Logger.debug(RealTrainActivity.this.tag, "[실시간전체] ====" + code);
                    Logger.debug(RealTrainActivity.this.tag, "[실시간전체] ====" + data);
                    // Only code 11000 is handled; every other response code is logged above and
                    // otherwise ignored.
                    switch (code) {
                        case "11000":
                            new Handler(Looper.getMainLooper()).post(new Runnable() { // 뷰 갱신은 메인 스레드에서
                                @Override
                                public void run() {

                                    JSONObject realtimePositionList = (JSONObject) data;
                                    JSONArray arrayRows = null;
                                    try {
                                        // A null or missing realtimePositionList means the server
                                        // sent a status and message instead, which are only logged
                                        // and leave trains empty.
                                        if (realtimePositionList.isNull("realtimePositionList") == false) {

                                            arrayRows = realtimePositionList.getJSONArray("realtimePositionList");
                                            for (int i = 0; i < arrayRows.length(); i++) {

                                                String statnNm = arrayRows.getJSONObject(i).getString("statnNm");
                                                StationUtil.toFullStationName(RealTrainActivity.this, statnNm);
                                                String subwayId = arrayRows.getJSONObject(i).getString("subwayNm");
                                                String trainNo = arrayRows.getJSONObject(i).getString("trainNo");
                                                String updnLine = arrayRows.getJSONObject(i).getString("updnLine");
                                                String trainSttus = arrayRows.getJSONObject(i).getString("trainSttus");
                                                String directAt = arrayRows.getJSONObject(i).getString("directAt");
                                                String statnTid = arrayRows.getJSONObject(i).getString("statnTid");
                                                String statnTnm = arrayRows.getJSONObject(i).getString("statnTnm");

                                                TrainInfo2 append = new TrainInfo2();
                                                append.setLineName(subwayId);

                                                // Maps the feed's trainSttus to the adapter's status
                                                // codes: "0" becomes "1", "1" becomes "2", and
                                                // anything else, including unexpected text, becomes
                                                // "3".
                                                String trainStatus = "";
                                                if (trainSttus.equals("0")) {
                                                    trainStatus = "1";
                                                } else if (trainSttus.equals("1")) {
                                                    trainStatus = "2";
                                                } else {
                                                    trainStatus = "3";
                                                }
                                                append.setTrainNo(trainNo);
                                                append.setStatus(trainStatus);
                                                // Direction comes from the parity of the train
                                                // number, with the first character dropped when it
                                                // is longer than four characters. Example: "1234"
                                                // stays 1234, which is even, so the train is on the
                                                // up line and gets direction "1"; "51235" becomes
                                                // 1235, which is odd, so it gets "2".
                                                String lastNo = "";
                                                if (trainNo.length() > 4) {
                                                    lastNo = trainNo.substring(1);
                                                } else {
                                                    lastNo = trainNo;
                                                }
                                                boolean onUpLine = false;
                                                int iLastNo = Integer.parseInt(lastNo);

                                                if (iLastNo % 2 == 0) {
                                                    onUpLine = true;
                                                }

                                                // For line code S the feed's updnLine overrides the
                                                // parity rule: "0" means up line, any other value
                                                // means down line.
                                                if (lineCode.equals("S")) {
                                                    if (updnLine.equals("0")) {
                                                        onUpLine = true;
                                                    } else {
                                                        onUpLine = false;
                                                    }
                                                }

                                                String direction = "";
                                                if (onUpLine) {
                                                    direction = "1";
                                                } else {
                                                    direction = "2";
                                                }

                                                append.setDirection(direction);
                                                // A missing destination name for destination id 226
                                                // is replaced by a fixed name; the feed may send the
                                                // literal text "null" as well as a real null.
                                                if ((statnTnm == null || statnTnm.equals("null")) && statnTid.equals("226")) {
                                                    statnTnm = "일산";
                                                }

                                                append.setDestinationCode(statnTid);
                                                append.setDestName(statnTnm);
                                                append.setStationName(statnNm);
                                                // Any express flag containing the digit 0 is stored
                                                // as the text "null", so only non-zero flags reach
                                                // setExpress unchanged.
                                                if (directAt.contains("0")) {
                                                    directAt = "null";
                                                }

                                                append.setExpress(directAt);
                                                append.setType("0");

                                                // The station code is resolved from line name and
                                                // station name; when no match is found, the code is
                                                // left unset on the row.
                                                String trainNumber = dataHelper.getStationCodeEx(subwayId, statnNm);
                                                if (trainNumber != null) {
                                                    append.setStationCode(trainNumber);
                                                }

                                                trains.add(append);

                                            }

                                            // The adapter is given the list only after every row
                                            // is parsed; a JSONException part way through leaves
                                            // the rows added so far in trains without calling
                                            // setItems.
                                            stationAdapter.setItems(trains);
                                        } else {
                                            int status = realtimePositionList.getInt("status");
                                            String message = realtimePositionList.getString("message");
                                            Logger.error(tag, message + "[" + status + "]");
                                        }


                                    } catch (JSONException e) {
                                        Logger.error(tag, "json parse error 668");
                                    }


                                }
                            });
                            break;
                    }
                }

            });
            realtimeClient.fetchRealtimePosition(RealTrainActivity.this, encodedName);

        } catch (NullPointerException e) {
            Logger.error(tag, "data null error 704");
        }
    }

    private boolean isSpecialLine(String lineCode) {
        return lineCode.equals("7") || lineCode.equals("8") || lineCode.equals("A");
    }

    /**
     * Removes only pending posts of refreshTask; an HTTP request already in flight still delivers
     * its callback.
     */
    private void stopRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Main feed poll, run on the handler thread. It clears trains, sends request "3030" with the
     * current lineCode, and on a good answer rebuilds trains and posts itself again after ten
     * seconds. Failures, errors, an empty list and parse errors all go to retryTrains instead and
     * do not repost; the timer keeps polling regardless.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (trains != null) {
                trains.clear();
            }
            // lineCode is read when the task runs, so a poll queued before selectLine changes the
            // line asks for the new line.
            Hashtable<String, Object> params = new Hashtable<String, Object>();

            params.put("line", lineCode);
            HttpRequest httpRequest = new HttpRequest(getApplicationContext());
            Logger.info(tag, "3030  : " + params);
            httpRequest.request("3030", params, true);
            // The callback is attached after request is called, so any callback must arrive after
            // this statement for it to be seen.
            httpRequest.setCallback(new HttpRequest.ApiCallback() {
                @Override
                public void onFailure(HttpResponse response) {

                    Logger.error(tag, "실시간열차 onNetErr : " + response.toString());
                    retryTrains(RealTrainActivity.this, lineCode);
                }

                @Override
                public boolean onResponse(String id, HttpResponse response) {

                    // isEmpty is true when trainVOList is null, and it is what onResponse returns
                    // on every path.
                    boolean isEmpty = response.getJson().isNull("trainVOList");
                    if (isEmpty) {
                        retryTrains(RealTrainActivity.this, lineCode);
                        return isEmpty;
                    }
                    try {
                        JSONArray arrayRows = (JSONArray) response.getJson().get("trainVOList");

                        // An empty array is treated like a missing one: the fallback feed is
                        // asked, and the method returns false since isEmpty was false when read.
                        if (arrayRows.length() == 0) {
                            retryTrains(RealTrainActivity.this, lineCode);
                            return isEmpty;
                        } else if (arrayRows.length() > 0) {
                            for (int i = 0; i < arrayRows.length(); i++) {
                                JSONObject jsonObject = (JSONObject) arrayRows.get(i);
                                int targetTrains = jsonObject.getInt("sts");
                                TrainInfo2 append = new TrainInfo2();
                                append.setLineName(jsonObject.getString("line"));
                                append.setTrainNo(jsonObject.getString("trainY"));
                                append.setTrainP(jsonObject.getString("trainP"));
                                append.setStatus(String.valueOf(targetTrains));
                                append.setDirection(String.valueOf(jsonObject.getInt("dir")));
                                String trainStopStation = "";
                                // With sts 1 the stored station code comes from endStnCd. For
                                // every other status it comes from startStnCd.
                                if (targetTrains == 1) {
                                    trainStopStation = jsonObject.getString("endStnCd");
                                } else {
                                    trainStopStation = jsonObject.getString("startStnCd");
                                }
                                append.setStationCode(trainStopStation);
                                String test = jsonObject.getString("line");
                                String dstStnCd = jsonObject.getString("dstStn");
                                String dstName = StationLineData.getNameByStationCode(RealTrainActivity.this, dstStnCd);
                                // 일부 행선지 이름 보정
                                if (dstName.equals("부평구청")
                                        && test.equals("7")) {
                                    dstName = "석남(거북시장)";
                                } else if (dstStnCd.startsWith("88") && test.equals("2")) {
                                    dstName = "성수";
                                }
                                append.setDestName(dstName);

                                // The displayed station name comes from the code chosen just
                                // above, so for status 1 it is the endStnCd station and otherwise
                                // the startStnCd station.
                                String ttcName = StationLineData.getNameByStationCode(RealTrainActivity.this, append.getStationCode());
                                Logger.info(tag, "[실시간전체] >>>> ttc: " + ttcName + " ., " + jsonObject);
                                append.setStationName(ttcName);
                                append.setExpress(jsonObject.getString("express"));
                                // Type "2" marks a train with status 3, 4, 5 or 6 at station code
                                // 0211 or 0234; every other combination is type "0". Example: sts
                                // 4 at 0234 gives type "2", while sts 1 at 0234 or sts 4 at
                                // 0211... gives "2" only in the second case.
                                if ((append.getStatus().equals("3") || append.getStatus().equals("4") || append.getStatus().equals("5") || append.getStatus().equals("6")) && (append.getStationCode().equals("0211") || append.getStationCode().equals("0234"))) {
                                    append.setType("2");
                                } else {
                                    append.setType("0");
                                }

                                trains.add(append);
                            }
                            stationAdapter.setItems(trains);
                        }
                        // 10초 후 다시 요청
                        if (handler != null) {
                            // This repost runs only after a non-empty, fully parsed list; it is
                            // skipped once onAppDestroy has cleared handler. The Timer also posts
                            // refreshTask every ten seconds, and it removes pending posts first so
                            // the two do not pile up.
                            handler.postDelayed(refreshTask, 10000);
                        }


                    } catch (JSONException e) {
                        Logger.error(tag, "실시간열차 Exception : " + e);
                        retryTrains(RealTrainActivity.this, lineCode);
                    }

                    return isEmpty;
                }

                @Override
                public void onError(HttpResponse response) {
                    Logger.error(tag, "실시간열차 onNetErr : " + response.toString());
                    retryTrains(RealTrainActivity.this, lineCode);
                }
            });
        }
    };

    /**
     * Ignores the activity argument and just starts the fallback feed for the given line code.
     */
    private void retryTrains(RealTrainActivity RealTrainActivity, String lineCode) {
        requestTrains(lineCode);
    }

    /**
     * The four show helpers are identical: each calls showAlert on the given activity instance
     * with the message; they differ only in the error code that selects them.
     */
    static private void showNetRetry(RealTrainActivity RealTrainActivity, Activity a, String msg) {
        RealTrainActivity.showAlert(a, msg);
    }

    static private void showNetError(RealTrainActivity RealTrainActivity, Activity a, String msg) {
        RealTrainActivity.showAlert(a, msg);
    }

    static private void showNotFound(RealTrainActivity RealTrainActivity, Activity a, String msg) {
        RealTrainActivity.showAlert(a, msg);
    }

    static private void showServerError(RealTrainActivity RealTrainActivity, Activity a, String msg) {
        RealTrainActivity.showAlert(a, msg);
    }

    private void selectLine(SavedLine line) {
        skipExtra = false;
        currentLine = line;
        lineCode = line.lineCode ;

        try {
            // 초기화
            if (sections != null) {
                sections.clear();
            }
            if (sectionLabels != null) {
                sectionLabels.clear();
            }

            // currentLine must already be set here, because resetViews passes its lineCode to the
            // branch strip adapter.
            resetViews();
            buildRoute(line, DisplayStrings.defaultAreaCode);
            if (skipExtra == true && line.lineCode.equals("1")) {
                buildRoute(line.onBranch("1-4"), DisplayStrings.defaultAreaCode);
            }

            stationAdapter.setLineCode(lineCode);
            stationAdapter.setData(sections, sectionLabels);
            updateHeaderTexts();//for분기역, 종점역
            // 실시간 호선열차 데이터 요청
            handler.post(refreshTask);
            // Besides the immediate post above, the timer's first run is scheduled for now, so a
            // second poll is posted right away after removing any pending one.
            startRefreshTimer();
        } catch (NullPointerException e) {
            Logger.error(tag, "data null error 535");
        }
    }

    /**
     * Sets the branch button and the two direction texts from the current lineCode and the
     * sections just built; it must run after buildRoute has filled sections.
     */
    private void updateHeaderTexts() {
        // 분기역 분기
        if (lineCode.equals("1") || lineCode.equals("5") || lineCode.equals("G") || lineCode.equals("K")) {
            branchButton.setVisibility(View.VISIBLE);
        } else {
            branchButton.setVisibility(View.GONE);
        }
        if (lineCode.equals("2")) {
            rightDstText.setText(getString(R.string.train_inner_circle));
            leftDstText.setText(getString(R.string.train_outer_circle));
        } else {
            // 방향: 분기역(430, 446, 64)을 만나면 그때까지 모은 역의 양 끝을 표시
            ArrayList allStations = new ArrayList();
            boolean containBranch = false;
            // Stations are gathered across all sections in order. When a station with node 430,
            // 446 or 64 is reached, the texts show the first gathered station and that station;
            // the break only leaves the inner loop, so a later section containing one of these
            // nodes sets the texts again with more stations gathered.
            for (int i = 0; i < sections.size(); ++i) {
                ArrayList section = (ArrayList) sections.get(i);
                for (int j = 0; j < section.size(); ++j) {
                    StationLineData current = (StationLineData) section.get(j);
                    allStations.add(current);
                    if (current.getNode().equals("430") || current.getNode().equals("446") || current.getNode().equals("64")) {
                        containBranch = true;
                        StationLineData left = (StationLineData) allStations.get(0);
                        StationLineData right = (StationLineData) allStations.get(allStations.size() - 1);
                        leftDstText.setText(right.getStationName());
                        rightDstText.setText(left.getStationName());
                        break;
                    }
                }
            }

            // With no such node, the texts show the two ends of all gathered stations, with the
            // last station's name on the left and the first one's on the right.
            if (containBranch == false) {
                StationLineData left = (StationLineData) allStations.get(0);
                StationLineData right = (StationLineData) allStations.get(allStations.size() - 1);
                leftDstText.setText(right.getStationName());
                rightDstText.setText(left.getStationName());
            }
        }
    }

    /**
     * Clears the headers, hides the branch button until updateHeaderTexts decides, shows the line
     * strip hidden in initLayout, and refreshes the strip with the current line marked.
     */
    private void resetViews() {
        leftDstText.setText("");
        rightDstText.setText("");
        branchButton.setVisibility(View.GONE);
        lineSelectLayout.setVisibility(View.VISIBLE);
        branchAdapter.setItems(currentLine.lineCode, branchLines);
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts refreshTask to the handler
     * instead of running it; the period is 10000 ms starting at once.
     */
    private void startRefreshTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // handler is copied once so a concurrent onAppDestroy setting the field to null
                // cannot cause a null call between the check and the posts.
                Handler current = handler;
                if (current != null) {
                    current.removeCallbacks(refreshTask);
                    current.post(refreshTask);
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, new Date(), 10000);
    }

    /**
     * Sets up the screen from the SavedLine stored under the extra "lineHorVo"; a missing extra
     * makes currentLine null and the next statement throws. Lists, repository and handler are
     * created before any view work, and branchLines and branchAdapter are ready before the final
     * selectLine, whose resetViews needs both.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        currentLine = (SavedLine) getIntent().getSerializableExtra("lineHorVo");
        lineCode = currentLine.lineCode;
        sections = new ArrayList();
        trains = new ArrayList();
        sectionLabels = new ArrayList();
        dataHelper = new SubwayRepository(this);
        handler = new Handler();

        // A client exists from the start so onAppDestroy has one to cancel even if requestTrains
        // never runs.
        realtimeClient = new TransitApiClient();

        branchView = (RecyclerView) findViewById(R.id.lv_line_hor2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                (this, LinearLayoutManager.HORIZONTAL, false);
        branchView.setLayoutManager(linearLayoutManager);

        // 분기역
        lineSelectLayout = (RelativeLayout) findViewById(R.id.rl_hor_line_sel);
        lineSelectLayout.setVisibility(View.GONE);
        leftDstText = (TextView) findViewById(R.id.tv_real_left_dst_nm);
        leftDstText.setSelected(true);
        rightDstText = (TextView) findViewById(R.id.tv_real_right_dst_nm);
        rightDstText.setSelected(true);
        stationAdapter = new StationListAdapter(this, android.R.layout.simple_list_item_1);
        stationAdapter.setListener(stationListener);
        stationListView = (PinnedSectionListView) findViewById(R.id.lv_station_real);
        stationListView.setShadowVisible(false);
        stationListView.setAdapter(stationAdapter);
        branchLines = dataHelper.getLineList(this, DisplayStrings.defaultAreaCode);
        branchButton = (ImageView) findViewById(R.id.iv_branch);
        branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavedLine branch;

                final ArrayList branches = new ArrayList();
                if (getLineCode().equals("1")) {
                    branch = new SavedLine();
                    branch.lineName = "신창";
                    branch.lineCode = "1";
                    branch.branch = "1-1";
                    branch.lineColorCode = "#263F93";
                    branches.add(branch);

                    branch = new SavedLine();
                    branch.lineName = "인천";
                    branch.lineCode = "1";
                    branch.branch = "1-2";
                    branch.lineColorCode = "#263F93";
                    branches.add(branch);

                    branch = new SavedLine();
                    branch.lineName = "서동탄";
                    branch.lineCode = "1";
                    branch.branch = "1-3";
                    branch.lineColorCode = "#263F93";
                    branches.add(branch);
                } else if (getLineCode().equals("5")) {
                    branch = new SavedLine();
                    branch.lineName = "하남검단산";
                    branch.lineCode = "5";
                    branch.branch = "5-1";
                    branch.lineColorCode = "#883FDB";
                    branches.add(branch);

                    branch = new SavedLine();
                    branch.lineName = "마천";
                    branch.lineCode = "5";
                    branch.branch = "5-2";
                    branch.lineColorCode = "#883FDB";
                    branches.add(branch);
                } else if (getLineCode().equals("G")) {
                    branch = new SavedLine();
                    branch.lineName = "청량리";
                    branch.lineCode = "G";
                    branch.branch = "G-1";
                    branch.lineColorCode = "#19AE7E";
                    branches.add(branch);

                    branch = new SavedLine();
                    branch.lineName = "광운대";
                    branch.lineCode = "G";
                    branch.branch = "G-2";
                    branch.lineColorCode = "#19AE7E";
                    branches.add(branch);
                } else if (getLineCode().equals("K")) {
                    branch = new SavedLine();
                    branch.lineName = "지평";
                    branch.lineCode = "K";
                    branch.branch = "K-1";
                    branch.lineColorCode = "#7EC4A6";
                    branches.add(branch);

                    branch = new SavedLine();
                    branch.lineName = "서울역";
                    branch.lineCode = "K";
                    branch.branch = "K-2";
                    branch.lineColorCode = "#7EC4A6";
                    branches.add(branch);
                }
                // The dialog reports the chosen row as an Integer in obj, which is used as an
                // index into branches.
                new CustomDialog(RealTrainActivity.this).showLineList(branches,
                        new CustomDialog.DialogCallback() {
                            @Override
                            public void onResult(DialogInterface dialog, int id, int num, Object obj) {
                                int index = (int) obj;

                                SavedLine branchHorVo = (SavedLine) branches.get(index);

                                selectLine(branchHorVo);

                            }
                        });

            }
        });
        branchAdapter = new LineAdapter(this);
        branchAdapter.setListener(branchListener);
        branchView.setAdapter(branchAdapter);

        // First build and first poll for the line from the intent.
        selectLine(currentLine);

    }

    @Override
    public void onAppResume() {

    }

    /**
     * Order matters: pending refreshTask posts are removed before handler is cleared, then the
     * timer and the latest realtime request are cancelled.
     */
    @Override
    public void onAppDestroy() {
        if (handler != null) {
            stopRefresh();
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (realtimeClient != null) {
            realtimeClient.cancel();
        }
    }

    /**
     * Adapter callbacks: a station tap scrolls the list to the row number given, and a train tap
     * opens train details.
     */
    private final StationListAdapter.Listener stationListener = new StationListAdapter.Listener() {

        @Override
        public void onStationSelected(StationLineData station, int order) {
            stationListView.setSelection(order);
        }

        // Copies the tapped row into a TrainInfo and asks StationTrainRenderer for its details.
        // Status and direction are parsed as integers, so both must hold digits; congestion
        // support follows whether the currently selected line is active.
        @Override
        public void onTrainSelected(TrainInfo2 train) {

            StationTrainRenderer renderer = new StationTrainRenderer(getApplicationContext());
            renderer.setActivity(RealTrainActivity.this);
            TrainInfo trainInfo = new TrainInfo();
            trainInfo.setTrainNo(train.getTrainNo());
            trainInfo.setDstStationName(train.getDestName());
            // Status is always numeric here: "1", "2", "3" or the text of the feed's int.
            trainInfo.setStatus(Integer.parseInt(train.getStatus()));
            trainInfo.setStationCode(train.getStationCode());
            trainInfo.setLine(String.valueOf(train.getLineName()));
            trainInfo.setDirection(Integer.parseInt(train.getDirection()));
            trainInfo.congestionSupported = getLineHorVo().isActive();

            TrainActionUtil.logTrainAction(RealTrainActivity.this, train.getStationCode());

            renderer.requestConfusionInfo(getApplicationContext(), trainInfo);

        }
    };

    private String getLineCode() {
        return lineCode;
    }

    private SavedLine getLineHorVo() {
        return currentLine;
    }

    /**
     * Builds the main section for line in the given area and appends it, with its label, to
     * sections. It collects the line's stations, finds a start node, walks neighbour links until a
     * stop node, then adds branch or loop sections through addExtraSections. A
     * NullPointerException at any step is logged and ends the build, keeping whatever was already
     * appended.
     */
    public void buildRoute(SavedLine line, String country) {
        try {

            String lineCode = line.lineCode;
            ArrayList stations = new ArrayList();
            ArrayList selectedStationByCountry = new ArrayList();

            Logger.debug(tag, "[실시간전체] 화면 : " + MainActivity.stationList.size());

            // The shared station list from MainActivity is filtered to stations whose country
            // equals the area code given.
            for (int i = 0; i < MainActivity.stationList.size(); i++) {
                StationLineData dataByCountry1 = (StationLineData) MainActivity.stationList.get(i);
                if (dataByCountry1.getCountry().equals(country)) {
                    selectedStationByCountry.add(dataByCountry1);
                }

            }
            for (int i = 0; i < selectedStationByCountry.size(); i++) {
                StationLineData dataByCountry = (StationLineData) selectedStationByCountry.get(i);
                if (dataByCountry != null) {
                    try {
                        // A station is added once for each entry in its line list that equals
                        // lineCode, so a station listing the line twice appears twice in stations.
                        for (int returnPosition = 0; returnPosition < dataByCountry.copyStationLine().length; returnPosition++) {

                            if (dataByCountry.getStationName().equals("구산")) {
                                Logger.info(tag, "[실시간] 전체 stationCode is %s");
                            }
                            if (dataByCountry.copyStationLine()[returnPosition].equals(lineCode)) {

                                stations.add(dataByCountry);

                            }
                        }
                    } catch (NullPointerException e) {
                        Logger.error(tag, "station data null 967");
                    }
                }
            }
            StationLineData startStation = null;
            StationLineData endStation = null;
            // 출발역: 2호선은 183, 6호선은 493, 그 외 노선은 첫역을 따라가서 찾는다
            String front = "";
            // The walk starts from the first collected station; stations must be non-empty or
            // get(0) throws.
            String rear = ((StationLineData) stations.get(0)).getNode();
            if (lineCode.equals("2") && country.equals(DisplayStrings.defaultAreaCode)) {
                front = "183";
            } else if (lineCode.equals("6")) {
                front = "493";
            } else {
                for (int i = 0; i < stations.size(); ++i) {
                    startStation = dataHelper.getStationInfo(rear);


                    int index = startStation.indexOfLine(lineCode);

                    startStation = StationUtil.setStationPreNextData(RealTrainActivity.this, stations, startStation);
                    if (isSpecialLine(lineCode)) {
                        StationLineData targetStation1 = startStation.copyPrevStations()[index];
                        rear = targetStation1.getNode();
                        Logger.debug(tag, "[실시간] 다음역따라가기 : " + targetStation1.getStationName() + " , " + targetStation1.getNode() + " , " + targetStation1);
                        if (targetStation1.getNode() == null) {
                            front = startStation.getNode();
                            Logger.info(tag, "[실시간] " + lineCode + "호선 첫역 :: " + startStation.getStationName() + " , " + startStation.getNode());
                            break;
                        }
                    } else {
                        StationLineData targetStation1 = startStation.copyNextStations()[index];
                        rear = targetStation1.getNode();

                        if (targetStation1.getNode() == null) {
                            front = startStation.getNode();//실제 출발역 노드값
                            Logger.info(tag, "[실시간]  " + lineCode + "호선 첫역 :: " + startStation.getStationName() + " , " + startStation.getNode());
                            break;
                        }
                    }

                }
            }

            int index = 0;
            String extraIndex = "";

            ArrayList sectionTemp = new ArrayList();

            for (int i = 0; i < stations.size(); ++i) {
                if (!front.equals("")) {
                    startStation = dataHelper.getStationInfo(front);
                    front = "";

                } else {
                    startStation = dataHelper.getStationInfo(rear);


                }

                index = startStation.indexOfLine(lineCode);

                // index is taken from the station info before setStationPreNextData fills it in.
                // setStationIndex then marks the resolved object.
                startStation = StationUtil.setStationPreNextData(RealTrainActivity.this, stations, startStation);

                startStation.setStationIndex(index);
                sectionTemp.add(startStation);

                // endStation must be non-null here, since rear is read from it on the next line.
                if (isSpecialLine(lineCode)) {
                    endStation = startStation.copyNextStations()[index];
                } else {
                    endStation = startStation.copyPrevStations()[index];
                }
                rear = endStation.getNode();

                Logger.info(tag, "[실시간] 현재역 : " + startStation.getStationName() + ": , " + startStation.getNode() + " , "+ line.branch + " , " + rear + " , " + startStation.copyStationCodes()[index] + " , " + skipExtra);

                if (startStation.getNode().equals("167") && skipExtra == true ) {
                    sectionTemp.clear();
                    sectionLabels.add(getString(R.string.realtime_section_1));
                    Logger.info(tag, "[실시간] 영등포에서 재시작======= ");

                } else if (startStation.getNode().equals("372") && line.branch.equals("G-2")) {
                    sectionTemp.clear();
                    sectionLabels.add("");
                    extraIndex = "316";
                    addExtraSections(stations, extraIndex, lineCode, line);
                    break;
                } else if (startStation.getNode().equals("175") && line.branch.equals("K-2")) {
                    sectionTemp.clear();
                    sectionLabels.add("");
                    extraIndex = "187";
                    addExtraSections(stations, extraIndex, lineCode, line);
                    break;
                } else if (startStation.getNode().equals("154") && line.branch.equals("1") || startStation.getNode().equals("154") && line.branch.equals("1-2")) { //인천
                    Logger.info(tag, "[실시간]  " + lineCode + "호선 갈림길 :: " + startStation.getStationName());
                    break;
                } else if (startStation.getNode().equals("427") && line.branch.equals("1-3")) { //서동탄
                    Logger.info(tag, "[실시간]  " + lineCode + "호선 갈림길 :: " + startStation.getStationName());
                    break;
                } else if (startStation.getNode().equals("172") && line.branch.equals("1-4")) {
                    Logger.info(tag, "[실시간]  " + lineCode + "호선 갈림길 :: " + startStation.getStationName());
                    break;
                } else if (startStation.getNode().equals("355")) {
                    Logger.info(tag, "[실시간] " + lineCode + "호선 갈림길 :: " + startStation.getStationName());
                    break;
                } else if (rear == null) {
                    Logger.info(tag, "[실시간] " + lineCode + "호선 마지막 :: " + startStation.getStationName());
                    break;
                } else if (rear.equals("183") && lineCode.equals("2")) {
                    Logger.info(tag, "[실시간] 2호선 마지막 :: " + startStation.getStationName());
                    break;
                }
            }

            if (lineCode.equals("9")) {
                Collections.reverse(sectionTemp); // 9호선은 거꾸로 돌리기~~
            }
            // The main section's label is added just before the section so the two lists stay the
            // same length.
            sectionLabels.add("");
            sections.add(sectionTemp);

            if (lineCode.equals("1")) {//1호선 노드 역값 추가
                if (line.branch.equals("1") || line.branch.equals("1-1")) {
                    sectionLabels.add(""); // 신창
                    extraIndex = "155";
                } else if (line.branch.equals("1-2")) {
                    sectionLabels.add(""); // 인천
                    extraIndex = "83";
                } else if (line.branch.equals("1-3")) {
                    sectionLabels.add(""); // 서동탄
                    extraIndex = "430";
                } else if (line.branch.equals("1-4")) {
                    sectionLabels.add("");
                    extraIndex = "125";
                } else {
                    // Returning here skips addExtraSections; the main section is already stored.
                    return;
                }
                addExtraSections(stations, extraIndex, lineCode, line);
            } else if (lineCode.equals("2")) { // 2호선 추가역
                sectionLabels.add(getString(R.string.realtime_section_2_1));
                addExtraSections(stations, "289", "21", line);
                sectionLabels.add(getString(R.string.realtime_section_2_2));
                addExtraSections(stations, "140", "22", line);
            } else if (lineCode.equals("5")) { // 5호선 추가역 옵셔널
                if (line.branch.equals("5") || line.branch.equals("5-1")) {
                    sectionLabels.add(""); // 하남검단산
                    extraIndex = "405";
                } else if (line.branch.equals("5-2")) {
                    sectionLabels.add(""); // 마천
                    extraIndex = "406";
                } else {
                    return;
                }
                addExtraSections(stations, extraIndex, lineCode, line);
            } else if(lineCode.equals("6")) {
                // 6호선 추가역 - 하나씩 맨 앞에 넣으므로 역순 배치에 주의
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("32", lineCode)));
                // Each insert goes to index 0, so the final order is 493, 33, 23, 31, 22, 32
                // followed by the walked stations. sectionTemp was already added to sections by
                // reference, so these inserts still change the stored section.
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("22", lineCode)));
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("31", lineCode)));
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("23", lineCode)));
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("33", lineCode)));
                sectionTemp.add(0, StationUtil.setStationPreNextData(RealTrainActivity.this, stations, createStation("493", lineCode)));
            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; other runtime errors from the walk reach
            // the caller.
            Logger.error(tag, "data null error 1177\n" + e);
        }
    }

}
