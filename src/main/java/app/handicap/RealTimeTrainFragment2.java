/*
 * Shows one subway line as a sectioned, pinned station list with live train positions, and
 * switches between that list and a grid of all lines. Every way of choosing a line (the horizontal
 * strip, the grid, the branch dialog or the accessibility arrows) goes through applyLine. After
 * 200 ms, applyLine rebuilds routeSections and sectionTitles through loadLineData and buildRoute,
 * hands them to the station adapter, sets the direction labels and starts polling. Polling runs
 * refreshTask on the handler, once right away and again every 10 seconds from a Timer; it requests
 * API "3030" and, when that gives no trains or fails, falls back to fetchRealtimeTrains and the
 * TransitApiClient position feed. Both sources refill the shared trainInfos2 list and push it to
 * the adapter. initData must run before initView, setSlidingPanel must run before any list-mode
 * switch, and stopUpdates or onRelease ends polling.
 */
package app.handicap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LineAdapter;
import app.adapter.LineListAdapter;
import app.adapter.StationListAdapter;
import app.base.BaseFragment;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.DisplayStrings;
import app.history.SubwayRepository;
import app.sollaria.DisplayUtil;
import app.sollaria.LocaleHelper;
import app.sollaria.LogManager;
import app.sollaria.StationUtil;
import app.sollaria.ToastHelper;
import app.sollaria.TrainActionUtil;
import app.model.SavedLine;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.model.TrainInfo2;
import app.net.HttpRequest;
import app.network.TransitApiClient;
import app.net.HttpResponse;
import app.station.train.StationTrainRenderer;

/**
 * Fragment bound to the fragment_real_train2 layout. initView reads trainPositionStore, so it
 * depends on initData having run first. setListMode reads views, adapters and the sliding panel
 * that only initView and setSlidingPanel assign.
 */
public class RealTimeTrainFragment2 extends BaseFragment {

    /**
     * Used as the tag for every Logger call in this class.
     */
    private final String logTag = "" + this.getClass().getSimpleName();

    private SlidingUpPanelLayout slidingPanel;
    private ImageView branchButton;
    private ImageView stationUpButton;
    private ImageView stationDownButton;
    private TextView leftDestText;
    private TextView rightDestText;

    /**
     * SavedLine entries for the default area code, indexed the same way as the horizontal line
     * strip and the line grid. The arrow buttons and the item listeners turn a position into a
     * line through this list. setListMode(true) reloads it each time the list is shown.
     */
    private ArrayList lineInfos;
    /**
     * One ArrayList of StationLineData per section of the current line. It is replaced in
     * applyLine, appended to by loadLineData and buildRoute, and handed to the adapter together
     * with sectionTitles. Sections and titles are appended side by side, but some paths add a
     * title without a section.
     */
    private ArrayList routeSections;

    /**
     * Looks up StationLineData by station code, station codes by line and station name, and the
     * line list. Created in initData.
     */
    private SubwayRepository trainPositionStore = null;
    private StationListAdapter trainListAdapter;
    /**
     * Section header strings shown by the pinned list. Created only in applyLine, so loadLineData
     * expects applyLine to have run first.
     */
    private ArrayList sectionTitles;

    /**
     * Created in initData on the thread that runs it. refreshTask is posted here by applyLine, by
     * the Timer task and by refreshTask itself. onRelease sets it to null.
     */
    private Handler handler;

    /**
     * Code of the line on screen; empty until a line is applied. refreshTask sends it as the
     * "line" parameter, and the label and branch logic switch on it.
     */
    private String lineCode = "";
    /**
     * The SavedLine passed to the latest applyLine. Its isActive flag marks trains as supporting
     * congestion info, and its branch steers buildRoute on line "K".
     */
    private SavedLine selectedLine;
    public TextView titleText;
    private RelativeLayout horizontalLineSelector;

    /**
     * Set by buildRoute when the line "1" walk runs out of stations, and reset by each applyLine.
     * When it is true, applyLine loads a second "1-4" pass, loadLineData restarts the list at
     * "167", and buildRoute jumps from "172" to "125".
     */
    private boolean reachedEnd = false;

    private PinnedSectionListView stationListView;

    /**
     * Adapter of the horizontal line strip. Its selected position is what the accessibility arrows
     * step from.
     */
    private LineAdapter trainInfos;

    /**
     * TrainInfo2 rows for the current poll. The same list object is cleared and refilled by
     * whichever source answered last, then passed to trainListAdapter.setItems.
     */
    private ArrayList trainInfos2;
    private GridView lineGrid;
    private LinearLayout lineControllerLayout;
    private LinearLayout stationControllerLayout;
    private ImageView lineLeftButton;
    private ImageView lineRightButton;

    /**
     * Repeats the poll every 10 seconds. startRefreshTimer cancels any earlier Timer before making
     * a new one, so only the newest Timer fires.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Replaced with a new client on each fetchRealtimeTrains call, so stopUpdates cancels only the
     * newest one.
     */
    private TransitApiClient apiClient;
    private RecyclerView lineRecycler;
    private DisplayStrings appConfig;
    private LogManager errorLogger;

    /**
     * Tap on the horizontal line strip: the index is a position in lineInfos.
     */
    private final LineAdapter.ItemListener lineSelectListener = new LineAdapter.ItemListener() {

        @Override
        public void onItemSelected(int index) {
            SavedLine line = (SavedLine) lineInfos.get(index);
            applyLine(line);
        }

    };

    /**
     * One poll of the primary train-position API. A non-empty answer reschedules this Runnable in
     * 10 seconds. A missing or empty list, a parse error or a network error hands over to
     * fetchRealtimeTrains, which does not reschedule, so the Timer alone drives the next poll.
     */
    private final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Cleared before the request so a poll replaces earlier rows instead of adding to
            // them; fetchRealtimeTrains clears the list again if the fallback runs.
            if (trainInfos2 != null) {
                trainInfos2.clear();
            }
            Hashtable parameters = new Hashtable();
            parameters.put("line", lineCode);
            HttpRequest request = new HttpRequest(getContext());
            request.request("3030", parameters, true);

            request.setCallback(
                    new HttpRequest.ApiCallback() {

                        @Override
                        public void onError(HttpResponse response) {
                            Logger.error(logTag, "실시간열차 onNetErr : " + response.toString());
                            fetchRealtimeTrains(lineCode);
                        }

                        @Override
                        public boolean onResponse(String apiId, HttpResponse response) {
                            // The variable is true when the response has no trainVOList or holds
                            // JSON null there, which is the case that falls back; that same value
                            // is returned to HttpRequest.
                            boolean success = response.getJson().isNull("trainVOList");
                            if (success) {
                                fetchRealtimeTrains(lineCode);
                                return success;
                            }
                            try {
                                JSONArray jsonArray =
                                        (JSONArray) response.getJson().get("trainVOList");
                                // An empty array also falls back and skips the 10 second
                                // reschedule below.
                                if (jsonArray.length() == 0) {
                                    fetchRealtimeTrains(lineCode);
                                } else if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject trainObj = (JSONObject) jsonArray.get(i);
                                        // The sts value selects the station the train is shown at:
                                        // 1 takes endStnCd, any other value takes startStnCd. For
                                        // example, sts 2 with startStnCd "0150" places the train
                                        // at "0150".
                                        int stopFlag = trainObj.getInt("sts");
                                        TrainInfo2 trainInfo = new TrainInfo2();
                                        trainInfo.setLineName(trainObj.getString("line"));
                                        trainInfo.setTrainNo(trainObj.getString("trainY"));
                                        trainInfo.setTrainP(trainObj.getString("trainP"));
                                        trainInfo.setStatus(String.valueOf(stopFlag));
                                        trainInfo.setDirection(String.valueOf(trainObj.getInt("dir")));
                                        if (stopFlag == 1) {
                                            trainInfo.setStationCode(trainObj.getString("endStnCd"));
                                        } else {
                                            trainInfo.setStationCode(trainObj.getString("startStnCd"));
                                        }
                                        // Shadows the field with the train's own line code for the
                                        // destination overrides below; the catch block further
                                        // down still sees the field.
                                        String lineCode = trainObj.getString("line");
                                        String stationCode2 = trainObj.getString("dstStn");
                                        String destName = StationLineData.getNameByStationCode(getContext(), stationCode2);
                                        // Destination overrides: a train on line "7" whose
                                        // destination resolves to the common_station_boopyeong
                                        // name is shown with the common_station_seoknam name. A
                                        // line "2" train whose dstStn starts with "88", for
                                        // example "8801", is shown with the
                                        // common_station_seongsoo name.
                                        if (destName.equals(getString(R.string.common_station_boopyeong)) && lineCode.equals("7")) {
                                            destName = getString(R.string.common_station_seoknam);
                                        } else if (stationCode2.startsWith("88") && lineCode.equals("2")) {
                                            destName = getString(R.string.common_station_seongsoo);
                                        }
                                        trainInfo.setDestName(destName);
                                        trainInfo.setStationName(StationLineData.getNameByStationCode(getContext(), trainInfo.getStationCode()));
                                        trainInfo.setExpress(trainObj.getString("express"));
                                        // Type "2" is given only when the status is 3, 4, 5 or 6
                                        // and the station code is "0211" or "0234". For example,
                                        // status "4" at "0211" gives "2", and status "1" there
                                        // gives "0".
                                        if ((trainInfo.getStatus().equals("3")
                                                || trainInfo.getStatus().equals("4")
                                                || trainInfo.getStatus().equals("5")
                                                || trainInfo.getStatus().equals("6"))
                                                && (trainInfo.getStationCode().equals("0211")
                                                || trainInfo.getStationCode().equals("0234"))) {
                                            trainInfo.setType("2");
                                        } else {
                                            trainInfo.setType("0");
                                        }
                                        trainInfos2.add(trainInfo);
                                    }
                                    // The adapter gets the list only after the whole array has
                                    // been parsed. The next poll is then queued 10 seconds out,
                                    // beside the Timer's own 10 second posting.
                                    trainListAdapter.setItems(trainInfos2);
                                    handler.postDelayed(refreshTask, 10 * 1000L);
                                }
                            } catch (JSONException e) {
                                Logger.error(logTag, "실시간열차 Exception : " + e);
                                errorLogger.logWithTag("run", "실시간열차 Exception : " + e);
                                fetchRealtimeTrains(lineCode);
                            }

                            return success;
                        }

                        @Override
                        public void onFailure(HttpResponse response) {
                            Logger.error(logTag, "실시간열차 onNetErr : " + response.toString());
                            fetchRealtimeTrains(lineCode);
                        }
                    }
            );
        }

    };

    /**
     * Callbacks from rows of the station list: a station row scrolls to itself, and a train row
     * opens the train detail request.
     */
    private final StationListAdapter.Listener trainActionListener = new StationListAdapter.Listener() {

        @Override
        public void onStationSelected(StationLineData selected, int position) {
            stationListView.setSelection(position);
        }

        @Override
        public void onTrainSelected(TrainInfo2 trainInfo2) {
            // Turns the string-based TrainInfo2 into a TrainInfo with integer status and
            // direction. Both sources store only digit strings in these fields ("1" to "3" from
            // the fallback, integer values from API "3030"), so parseInt gets a number.
            StationTrainRenderer renderer = new StationTrainRenderer(getContext());
            renderer.setActivity(getActivity());

            TrainInfo trainInfo = new TrainInfo();
            trainInfo.setTrainNo(trainInfo2.getTrainNo());
            trainInfo.setLine(trainInfo2.getLineName());
            trainInfo.setStatus(Integer.parseInt(trainInfo2.getStatus()));
            trainInfo.setStationCode(trainInfo2.getStationCode());
            trainInfo.setDirection(Integer.parseInt(trainInfo2.getDirection()));
            trainInfo.setDstStationName(trainInfo2.getDestName());
            // selectedLine is set by applyLine, the only place that starts the polls that fill the
            // list, so it is set before any train row can exist.
            trainInfo.congestionSupported = selectedLine.isActive();

            TrainActionUtil.logTrainAction(getContext(), trainInfo2.getStationCode());

            renderer.requestConfusionInfo(getContext(), trainInfo);
        }

    };

    public RealTimeTrainFragment2() {
        super(R.layout.fragment_real_train2);
    }

    /**
     * Looks up a station and sets its index to the position of lineCode in that station's line
     * list; line "6" uses it to build the stations it prepends.
     */
    private StationLineData createStationInfo(String stationCode, String lineCode) {
        StationLineData station = trainPositionStore.getStationInfo(stationCode);
        station.setStationIndex(station.indexOfLine(lineCode));
        return station;
    }

    /**
     * Walks the station graph from startCode and gathers one extra section, appending it to
     * routeSections when the chain ends. It follows previous-station links, or next-station links
     * for line code "22" and for branch "K-2". The loop takes at most targetStations.size() steps,
     * and the section is appended only on one of the break paths below. The branch test reads
     * selectedLine rather than the line argument.
     */
    private void buildRoute(ArrayList targetStations, String startCode, String lineCode, SavedLine line) {
        StationLineData nextStation;
        String currentCode = startCode;
        String currentLineCode = lineCode;
        ArrayList<StationLineData> route = new ArrayList<>();

        // Line "2" is built as two sections with the pseudo line codes "21" and "22"; each begins
        // with a fixed head station ("288" at index 1 or "158" at index 2) placed before the walk
        // starts.
        if (currentLineCode.equals("21")) {
            StationLineData station = trainPositionStore.getStationInfo("288");
            station.setStationIndex(1);
            route.add(station);
        } else if (currentLineCode.equals("22")) {
            StationLineData station = trainPositionStore.getStationInfo("158");
            station.setStationIndex(2);
            route.add(station);
        }

        int index = 0;

        while (index < targetStations.size()) {
            nextStation = trainPositionStore.getStationInfo(currentCode);
            // linePos selects this line's slot in the station's previous and next neighbour
            // arrays.
            int linePos = nextStation.indexOfLine(currentLineCode);
            nextStation.setStationIndex(linePos);
            // Returns the station with its neighbour arrays filled in against targetStations; the
            // copies read below come from this result, not from the raw lookup.
            StationLineData resolved = StationUtil.setStationPreNextData(getContext(), targetStations, nextStation);
            route.add(resolved);

            // Two hops skip the neighbour links: "493" always goes to "33", and "172" goes to
            // "125" once reachedEnd is set. For example, a walk started at "493" visits "33" next.
            if (currentCode.equals("493")) {
                currentCode = "33";
            } else if (currentCode.equals("172") && reachedEnd) {
                currentCode = "125";
            } else {
                StationLineData[] nextInfos = resolved.copyPrevStations();
                StationLineData adjacent = nextInfos[linePos];
                // A missing previous neighbour ends the section here, even for the walks that then
                // move on through the next neighbour.
                if (adjacent == null) {
                    routeSections.add(route);
                    break;
                }
                if (currentLineCode.equals("22")) {
                    adjacent = resolved.copyNextStations()[linePos];
                } else if (currentLineCode.equals("K") && selectedLine.branch.equals("K-2")) {
                    adjacent = resolved.copyNextStations()[linePos];
                }
                currentCode = adjacent.getNode();
            }

            // A blank next code closes the section. On line "1" it also sets reachedEnd, which
            // makes applyLine load the "1-4" branch as a second pass.
            if (currentCode == null || currentCode.isEmpty()) {
                routeSections.add(route);
                if (currentLineCode.equals("1")) {
                    reachedEnd = true;
                    break;
                }
                break;
            }

            // Reaching "493" again closes the section, so a walk that comes back round to that
            // station stops there.
            if (currentCode.equals("493")) {
                routeSections.add(route);
                break;
            }

            ++index;
        }
    }

    /**
     * For these line codes, loadLineData finds the start of the line by following previous links
     * and then collects stations along next links; all other lines do the reverse.
     */
    private boolean isSpecialLine(String lineCode) {
        return lineCode.equals("7") || lineCode.equals("8") || lineCode.equals("A") || lineCode.equals("XA") || lineCode.equals("XA2");
    }

    /**
     * Fallback position source. It URL-encodes the name the repository gives for this line in the
     * default area and asks TransitApiClient for live positions. Answers to API "11000" are parsed
     * on the main thread into trainInfos2. Unlike refreshTask, it does not schedule another poll.
     */
    private void fetchRealtimeTrains(String lineCode) {
        try {
            String stationName;

            if (trainInfos2 != null) {
                trainInfos2.clear();
            }

            try {
                // UTF-8 is always supported by the JVM, so the catch only covers the checked
                // exception; on that path the request goes out with a null name.
                stationName = URLEncoder.encode(trainPositionStore.getSeoulRealtimeName(lineCode, DisplayStrings.defaultAreaCode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(this.logTag, "exception error log");
                errorLogger.logWithTag("realTimeTrainLoaction", "exception error : " + e);
                stationName = null;
            }

            // A new client and listener are made on each call, and the field keeps only the newest
            // so stopUpdates can cancel it.
            apiClient = new TransitApiClient(new TransitApiClient.ResponseListener() {

                @Override
                public void onError(String status, String errorMessage) {
                    Logger.error(logTag, "실시간 열차 topis 에러 onError : " + status + " :: " + errorMessage);
                    // Each known status shows its own toast; any other status is only logged.
                    switch (status) {
                        case "ON_NET_ERROR":
                            showToast("네트워크에 접속할 수 없습니다.");
                            break;
                        case "ON_NET_RETRY":
                            showToast("잠시 후 다시 시도해주세요.");
                            break;
                        case "ON_ERROR":
                            showToast("서버 응답이 없습니다.");
                            break;
                        case "ON_NOT_FIND":
                            showToast("열차 운행정보가 없습니다.");
                            break;
                    }
                }

                @Override
                public void onResponse(String apiName, int code, Object msg) {
                    // Only API "11000" is handled; answers for any other API name are ignored.
                    switch (apiName) {
                        // 실시간 열차 위치
                        case "11000":
                            // Parsing is posted to the main looper so trainInfos2 and the adapter
                            // are touched on the main thread, whatever thread the client calls
                            // back on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObj = (JSONObject) msg;

                                    try {
                                        // A reply without realtimePositionList carries a status
                                        // and a message, which are only logged; if either is
                                        // missing, the JSONException catch logs that instead.
                                        if (!jsonObj.isNull("realtimePositionList")) {
                                            JSONArray trainArray = jsonObj.getJSONArray("realtimePositionList");

                                            for (int i = 0; i < trainArray.length(); i++) {
                                                String currentStn = trainArray.getJSONObject(i).getString("statnNm");
                                                StationUtil.toFullStationName(getContext(), currentStn);
                                                String currentLine = trainArray.getJSONObject(i).getString("subwayNm");
                                                String trainNumber = trainArray.getJSONObject(i).getString("trainNo");
                                                String direction = trainArray.getJSONObject(i).getString("updnLine");
                                                String status = trainArray.getJSONObject(i).getString("trainSttus");
                                                String isExpress = trainArray.getJSONObject(i).getString("directAt");
                                                String destStationCode = trainArray.getJSONObject(i).getString("statnTid");
                                                String destStationName = trainArray.getJSONObject(i).getString("statnTnm");

                                                TrainInfo2 trainInfo = new TrainInfo2();
                                                trainInfo.setLineName(currentLine);

                                                // The feed's trainSttus is mapped onto the numbers
                                                // kept in TrainInfo2: "0" becomes "1", "1" becomes
                                                // "2", and any other value becomes "3".
                                                if (status.equals("0")) {
                                                    status = "1";
                                                } else if (status.equals("1")) {
                                                    status = "2";
                                                } else {
                                                    status = "3";
                                                }

                                                trainInfo.setTrainNo(trainNumber);
                                                trainInfo.setStatus(status);

                                                // Only the last four digits decide parity. For
                                                // example, "12345" becomes "2345", which is odd, so
                                                // the direction stays "2".
                                                if (trainNumber.length() > 4) {
                                                    trainNumber = trainNumber.substring(1);
                                                }
                                                boolean isEvenTrain = Integer.parseInt(trainNumber) % 2 == 0;

                                                // line "S" uses the up/down flag, other lines the train number parity
                                                String trainDirection = "2";
                                                // For example, on a line other than "S", train
                                                // "1234" is even and gets direction "1". On line
                                                // "S", updnLine "0" gives direction "1" whatever the
                                                // train number is.
                                                if (lineCode.equals("S") ? direction.equals("0") : isEvenTrain) {
                                                    trainDirection = "1";
                                                }

                                                trainInfo.setDirection(trainDirection);

                                                // The feed can send the text "null" as well as a
                                                // real null. Only destination code "226" gets a
                                                // fixed name in that case; others keep the missing
                                                // value.
                                                if (destStationName == null || destStationName.equals("null")) {
                                                    if (destStationCode.equals("226")) {
                                                        destStationName = "일산";
                                                    }
                                                }

                                                trainInfo.setDestinationCode(destStationCode);
                                                trainInfo.setDestName(destStationName);
                                                trainInfo.setStationName(currentStn);

                                                // Any directAt value containing "1" counts as an
                                                // express train and becomes "Y"; everything else
                                                // becomes "N".
                                                if (isExpress.contains("1")) {
                                                    isExpress = "Y";
                                                } else {
                                                    isExpress = "N";
                                                }

                                                trainInfo.setExpress(isExpress);
                                                trainInfo.setType("0");

                                                // The station code is looked up from the line name
                                                // and station name; when the repository finds none,
                                                // the row keeps no station code.
                                                String stationCode3 = trainPositionStore.getStationCodeEx(currentLine, currentStn);
                                                if (stationCode3 != null) {
                                                    trainInfo.setStationCode(stationCode3);
                                                }

                                                trainInfos2.add(trainInfo);
                                            }

                                            trainListAdapter.setItems(trainInfos2);
                                        } else {
                                            int status = jsonObj.getInt("status");
                                            String message = jsonObj.getString("message");

                                            Logger.error(logTag, message + "[" + status + "]");
                                        }
                                    } catch (JSONException e) {
                                        Logger.error(logTag, "json parse error 668");
                                        errorLogger.logWithTag("realTimeTrainLoaction", "ApiCallOkhttp.ISubwayDataListener2 - json parse error 668 : " + e);
                                    }
                                }
                            });
                            break;
                    }
                }

            });
            apiClient.fetchRealtimePosition(getContext(), stationName);
        } catch (NullPointerException e) {
            Logger.error(logTag, "data null error 704");
            errorLogger.logWithTag("realTimeTrainLoaction", "ApiCallOkhttp.ISubwayDataListener2 - json parse error 704 : " + e);
        }

    }

    /**
     * Drops any queued refreshTask; the null check covers calls after onRelease has cleared the
     * handler.
     */
    private void removeRefreshCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Single entry point for showing a line. It records the choice at once, then rebuilds the
     * sections 200 ms later on a Handler bound to the calling thread. The steps run in a fixed
     * order: fresh lists, list mode, station data, adapter, labels, then polling.
     */
    private void applyLine(SavedLine line) {
        reachedEnd = false;
        selectedLine = line;
        lineCode = line.lineCode;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // New lists are needed before loadLineData, which only appends; reusing the
                    // old ones would mix sections of two lines.
                    sectionTitles = new ArrayList();
                    routeSections = new ArrayList();
                    // List mode is set before loading because it clears the labels and rebinds the
                    // line strip with the new lineCode.
                    setListMode(true);
                    loadLineData(line, DisplayStrings.defaultAreaCode);

                    // buildRoute sets reachedEnd during the first pass; the second pass loads
                    // "1-4" from a copy of the SavedLine and appends to the same routeSections
                    // and sectionTitles, and with reachedEnd set, "167" restarts the list and
                    // "172" jumps to "125"
                    if (reachedEnd && line.lineCode.equals("1")) {
                        loadLineData(line.onBranch("1-4"), DisplayStrings.defaultAreaCode);
                    }

                    trainListAdapter.setLineCode(lineCode);
                    trainListAdapter.setData(routeSections, sectionTitles);

                    // isActive lines show a 3 second toast centred 100 px down about congestion
                    // info.
                    if (line.isActive()) {
                        ToastHelper.show(getContext(), getString(R.string.realtime_congestion_toast), Gravity.CENTER, 0, 100, 3000L);
                    }

                    // Runs after loading because the labels come from the first and last collected
                    // stations.
                    updateStationLabels();

                    // Polls right away; the Timer started next also fires at once and then every
                    // 10 seconds.
                    handler.post(refreshTask);

                    startRefreshTimer();

                } catch (NullPointerException e) {
                    Logger.error(logTag, "data null error 535");
                    errorLogger.logWithTag("setItemClick", "data null error 535 : " + e);
                }
            }

        }, 200L);
    }

    /**
     * Sets the two direction labels, the left one to where the list ends and the right one to
     * where it starts, and shows the branch button only for lines that have a branch dialog.
     */
    private void updateStationLabels() {
        if (this.lineCode.equals("1") || this.lineCode.equals("5") || this.lineCode.equals("G") || this.lineCode.equals("K")) {
            this.branchButton.setVisibility(View.VISIBLE);
        } else {
            this.branchButton.setVisibility(View.GONE);
        }

        // Line "2" is a loop, so it gets the fixed inner and outer circle labels instead of end
        // stations.
        if (this.lineCode.equals("2")) {
            this.rightDestText.setText(getString(R.string.train_inner_circle));
            this.leftDestText.setText(getString(R.string.train_outer_circle));
            return;
        }

        ArrayList reachedStations = new ArrayList();
        boolean isBranchLine = false;

        for (int sectionIdx = 0; sectionIdx < this.routeSections.size(); ++sectionIdx) {
            ArrayList currentStations = (ArrayList) this.routeSections.get(sectionIdx);
            for (int stationIdx = 0; stationIdx < currentStations.size(); ++stationIdx) {
                StationLineData currentStation = (StationLineData) currentStations.get(stationIdx);
                reachedStations.add(currentStation);
                // Stations "430", "446" and "64" mark the end of a branch. At a marker the left
                // label takes the marker itself, the newest collected station, and the right label
                // takes the first station. For example, sections [[A, B, 430, C]] give left 430
                // and right A.
                if (!currentStation.getNode().equals("430") && !currentStation.getNode().equals("446") && !currentStation.getNode().equals("64")) {
                    continue;
                }
                isBranchLine = true;
                StationLineData firstStation = (StationLineData) reachedStations.get(0);
                StationLineData lastStation = (StationLineData) reachedStations.get(reachedStations.size() - 1);
                this.leftDestText.setText(lastStation.getStationName());
                this.rightDestText.setText(firstStation.getStationName());
                // This break leaves only the current section; later sections are still collected,
                // and a later marker overwrites both labels.
                break;
            }
        }

        // With no marker, the labels span the whole list: left is the last station of the last
        // section, and right is the first station of the first section. With no stations at all,
        // the labels stay blank from setListMode.
        if (!isBranchLine) {
            if (reachedStations.isEmpty()) {
                return;
            }

            StationLineData firstStation = (StationLineData) reachedStations.get(0);
            StationLineData lastStation = (StationLineData) reachedStations.get(reachedStations.size() - 1);
            this.leftDestText.setText(lastStation.getStationName());
            this.rightDestText.setText(firstStation.getStationName());
        }
    }

    /**
     * Replaces any running Timer with one that fires now and every 10 seconds. The TimerTask runs
     * on the Timer's own thread and only moves work onto the handler.
     */
    private void startRefreshTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timerTask = new TimerTask() {

            @Override
            public void run() {
                // Removing first keeps at most one refreshTask queued, even when refreshTask has
                // already rescheduled itself.
                handler.removeCallbacks(refreshTask);
                handler.post(refreshTask);
            }

        };
        this.timer = new Timer();
        this.timer.schedule(this.timerTask, new Date(), 10 * 1000L);
    }

    /**
     * Stops every source of further polls: the queued Runnable, the Timer and the newest
     * TransitApiClient. Each is null-checked, so it can run before any line was applied.
     */
    public void stopUpdates() {
        if (this.handler != null) {
            removeRefreshCallbacks();
        }

        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.apiClient != null) {
            this.apiClient.cancel();
        }
    }

    /**
     * Scrolls the line strip so item index starts at w/2 - w/2.5/2, which is 0.3 of the first
     * screen-size value w, truncated to an int. For example, w = 1080 gives 540 - 216 = 324 px.
     */
    public final void scrollToLine(int index) {
        int[] screenSize = DisplayUtil.getScreenSize(getActivity(), false);
        int movePos = (int) (screenSize[0] / 2 - screenSize[0] / 2.5 / 2.0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.lineRecycler.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, movePos);
    }

    /**
     * Builds the main section of a line: it finds the line's stations in the given area, picks a
     * start station, and walks the neighbour links from there. It then appends the section and
     * adds the line's extra sections through buildRoute. It expects sectionTitles and
     * routeSections to exist already, as applyLine arranges.
     */
    public void loadLineData(SavedLine line, String country) {
        try {
            String lineCode = line.lineCode;
            ArrayList<StationLineData> lineStations = new ArrayList<>();

            ArrayList<StationLineData> data = new ArrayList<>();
            // Narrows the shared station list to the requested area; entries that are null or from
            // another area are skipped.
            for (int i = 0; i < MainActivity.stationList.size(); i++) {
                StationLineData stationLineData = (StationLineData) MainActivity.stationList.get(i);
                if (stationLineData != null && stationLineData.getCountry().equals(country)) {
                    data.add(stationLineData);
                }
            }
            for (int i = 0; i < data.size(); i++) {
                StationLineData station = data.get(i);
                if (station != null) {
                    try {
                        for (int j = 0; j < station.copyStationLine().length; j++) {
                            station.getStationName().equals("구산");
                            // A station joins lineStations once for each slot of its line array
                            // that equals lineCode.
                            if (station.copyStationLine()[j].equals(lineCode)) {
                                lineStations.add(station);
                            }
                        }
                    } catch (NullPointerException e) {
                        Logger.error(logTag, "selectLineListData - station data null 967");
                        errorLogger.logWithTag("selectLineListData", "station data null 967 : " + e);
                    }
                }
            }

            // The first matching station only seeds the search for the real start.
            String stationCode = lineStations.get(0).getNode();
            String startCode;

            // Line "2" in the default area starts at "183", and line "6" starts at "493". Every
            // other line walks to an end of the line to find its start.
            if (lineCode.equals("2") && country.equals(DisplayStrings.defaultAreaCode)) {
                startCode = "183";
            } else if (lineCode.equals("6")) {
                startCode = "493";
            } else {
                // walk to the end of the line to find the first station of the route
                startCode = "";
                // Each step moves one neighbour toward the far end, and the start is the station
                // whose neighbour there is blank. If no blank is met within lineStations.size()
                // steps, startCode stays "" and the walk below starts from the last stationCode
                // reached.
                for (int j = 0; j < lineStations.size(); j++) {
                    StationLineData trainData = trainPositionStore.getStationInfo(stationCode);
                    if (trainData != null) {
                        int index = trainData.indexOfLine(lineCode);
                        StationLineData stationLineData2 = StationUtil.setStationPreNextData(getContext(), lineStations, trainData);

                        if (isSpecialLine(lineCode)) {
                            StationLineData prevStation = stationLineData2.copyPrevStations()[index];
                            stationCode = prevStation.getNode();

                            if (prevStation.getNode() == null || prevStation.getNode().isEmpty()) {
                                startCode = stationLineData2.getNode();
                                break;
                            }
                        } else {
                            StationLineData nextStation = stationLineData2.copyNextStations()[index];
                            stationCode = nextStation.getNode();
                            if (nextStation.getNode() == null || nextStation.getNode().isEmpty()) {
                                startCode = stationLineData2.getNode();
                                break;
                            }
                        }
                    }
                }
            }

            ArrayList<StationLineData> routeStations = new ArrayList<>();

            for (int i = 0; i < lineStations.size(); i++) {
                StationLineData stationInfo;
                try {
                    // The start station is used once and then cleared, so later iterations follow
                    // stationCode; the text "null" counts as no start.
                    if (startCode != null && !startCode.equals("null") && !startCode.isEmpty()) {
                        stationInfo = trainPositionStore.getStationInfo(startCode);
                        startCode = "";
                    } else {
                        stationInfo = trainPositionStore.getStationInfo(stationCode);
                    }
                } catch (Exception e) {
                    continue;
                }

                try {
                    int index = stationInfo.indexOfLine(lineCode);
                    StationLineData station = StationUtil.setStationPreNextData(getContext(), lineStations, stationInfo);
                    station.setStationIndex(index);
                    routeStations.add(station);

                    // The walk goes the opposite way from the start search, so it runs from one
                    // end of the line toward the other.
                    if (isSpecialLine(lineCode)) {
                        stationCode = station.copyNextStations()[index].getNode();
                    } else {
                        stationCode = station.copyPrevStations()[index].getNode();
                    }

                    // Only the second "1-4" pass has reachedEnd set. At "167" it drops what it has
                    // gathered and adds the realtime_section_1 title, so that pass's section
                    // begins after "167".
                    if (station.getNode().equals("167") && reachedEnd) {
                        routeStations.clear();
                        sectionTitles.add(getString(R.string.realtime_section_1));
                        continue;
                    }
                    // Branch "G-2" at "372" drops the main walk, adds a blank title and builds its
                    // section from "316". The emptied routeStations is still appended after the
                    // loop, with one more blank title.
                    if (station.getNode().equals("372") && line.branch.equals("G-2")) {
                        routeStations.clear();
                        sectionTitles.add("");
                        stationCode = "316";
                        buildRoute(lineStations, stationCode, lineCode, line);
                        break;
                    }
                    // Branch "K-2" does the same at "175", building its section from "187".
                    if (station.getNode().equals("175") && line.branch.equals("K-2")) {
                        routeStations.clear();
                        sectionTitles.add("");
                        stationCode = "187";
                        buildRoute(lineStations, stationCode, lineCode, line);
                        break;
                    }
                    // Each line "1" branch ends its main section at a fixed station: "154" for "1"
                    // and "1-2", "427" for "1-3", and "172" for "1-4".
                    if ((station.getNode().equals("154") && line.branch.equals("1"))
                            || (station.getNode().equals("154") && line.branch.equals("1-2"))
                            || (station.getNode().equals("427") && line.branch.equals("1-3"))
                            || (station.getNode().equals("172") && line.branch.equals("1-4"))) {
                        break;
                    }
                    // Station "355", or a blank next code, ends the walk for any line.
                    if (station.getNode().equals("355") || stationCode == null || stationCode.isEmpty()) {
                        break;
                    }
                    // Line "2" stops when the next code would be its start "183", so the loop is
                    // listed once.
                    if (stationCode.equals("183") && lineCode.equals("2")) {
                        Logger.info(logTag, "2호선 마지막 :: " + station.getStationName());
                        break;
                    }
                } catch (Exception e) {
                    // the station could not be resolved; go on with the next one
                }
            }

            // Line "9" is listed in reverse walk order.
            if (lineCode.equals("9")) {
                Collections.reverse(routeStations);
            }

            // The main section is appended here, before any extra sections, so it is always listed
            // first; later changes to routeStations still show because the same list object is
            // stored.
            sectionTitles.add("");
            routeSections.add(routeStations);

            switch (lineCode) {
                case "1":
                    // Each line "1" branch adds a second section from its own start code, and "1"
                    // and "1-1" share "155". An unknown branch returns with only the main section.
                    if (line.branch.equals("1") || line.branch.equals("1-1")) {

                        sectionTitles.add("");
                        stationCode = "155";
                    } else if (line.branch.equals("1-2")) {

                        sectionTitles.add("");
                        stationCode = "83";
                    } else if (line.branch.equals("1-3")) {

                        sectionTitles.add("");
                        stationCode = "430";
                    } else if (line.branch.equals("1-4")) {

                        sectionTitles.add("");
                        stationCode = "125";
                    } else {
                        return;
                    }
                    buildRoute(lineStations, stationCode, lineCode, line);
                    break;
                case "2":

                    // Line "2" gets two titled sections walked under the pseudo codes "21" (from
                    // "289") and "22" (from "140").
                    sectionTitles.add(getString(R.string.realtime_section_2_1));
                    buildRoute(lineStations, "289", "21", line);

                    sectionTitles.add(getString(R.string.realtime_section_2_2));
                    buildRoute(lineStations, "140", "22", line);
                    break;
                case "5":
                    // Line "5" branches "5" and "5-1" start their second section at "405", and
                    // "5-2" starts it at "406"; any other branch keeps only the main section.
                    if (line.branch.equals("5") || line.branch.equals("5-1")) {

                        sectionTitles.add("");
                        stationCode = "405";
                    } else if (line.branch.equals("5-2")) {

                        sectionTitles.add("");
                        stationCode = "406";
                    } else {
                        return;
                    }
                    buildRoute(lineStations, stationCode, lineCode, line);
                    break;
                case "6":

                    // Each station is inserted at index 0, so after the six inserts the section
                    // begins 493, 33, 23, 31, 22, 32, followed by the walked stations. The section
                    // was already stored in routeSections, so these inserts appear there too.
                    StationLineData station32 = createStationInfo("32", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station32));

                    StationLineData station22 = createStationInfo("22", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station22));

                    StationLineData station31 = createStationInfo("31", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station31));

                    StationLineData station23 = createStationInfo("23", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station23));

                    StationLineData station33 = createStationInfo("33", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station33));

                    StationLineData station493 = createStationInfo("493", lineCode);
                    routeStations.add(0, StationUtil.setStationPreNextData(getContext(), lineStations, station493));
                    break;
            }
        } catch (NullPointerException e2) {
            Logger.error(logTag, "data null error 1177");
            errorLogger.logWithTag("selectLineListData", "data null error 1177 : " + e2);
        }
    }

    /**
     * Goes back to the line grid and stops all polling.
     */
    public void releaseResources() {
        setListMode(false);
        stopUpdates();
    }

    /**
     * Must be set before setListMode, which points the panel at whichever view scrolls.
     */
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    public void onPanelCollapsed() {
    }


    /**
     * Sets up the repository, the route and train lists, the main handler, a first API client and
     * the error logger that the later methods share. sectionTitles is left for applyLine to
     * create.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        this.trainPositionStore = new SubwayRepository(this.getActivity());
        this.routeSections = new ArrayList();
        this.trainInfos2 = new ArrayList();
        // The no-argument Handler binds to the looper of the thread running initData, and
        // refreshTask runs there.
        this.handler = new Handler();
        this.apiClient = new TransitApiClient();
        this.appConfig = new DisplayStrings();
        this.errorLogger = LogManager.getInstance(this.getContext());
    }

    /**
     * Public way back to the grid; polling keeps running.
     */
    public void showLineGrid() {
        setListMode(false);
    }


    /**
     * Finds the views, binds the station list adapter, loads the line list, wires the branch
     * dialog and the accessibility arrows, and attaches the horizontal line adapter last.
     */
    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.titleText = (TextView) view.findViewById(R.id.tv_real_title);
        this.lineRecycler = (RecyclerView) view.findViewById(R.id.lv_line_hor2);
        // Orientation 0 is horizontal, giving a side-scrolling strip of lines.
        LinearLayoutManager lineLayout = new LinearLayoutManager(getContext(), 0, false);
        this.lineRecycler.setLayoutManager(lineLayout);
        this.horizontalLineSelector = (RelativeLayout) view.findViewById(R.id.rl_hor_line_sel);
        // The strip stays hidden until setListMode(true) shows it.
        this.horizontalLineSelector.setVisibility(View.GONE);
        this.lineGrid = (GridView) view.findViewById(R.id.lv_line_list_all);
        this.leftDestText = (TextView) view.findViewById(R.id.tv_real_left_dst_nm);
        // Keeps the TextView selected, which marquee scrolling needs when the layout asks for it.
        this.leftDestText.setSelected(true);
        this.rightDestText = (TextView) view.findViewById(R.id.tv_real_right_dst_nm);
        this.rightDestText.setSelected(true);
        this.trainListAdapter = new StationListAdapter(getContext(), android.R.layout.simple_list_item_1);
        this.trainListAdapter.setListener(this.trainActionListener);
        this.stationListView = (PinnedSectionListView) view.findViewById(R.id.lv_station_real);
        this.stationListView.setShadowVisible(false);
        this.stationListView.setAdapter(this.trainListAdapter);
        this.titleText.setText(getString(R.string.realtime_train_info));
        // Needs trainPositionStore from initData.
        this.lineInfos = this.trainPositionStore.getLineList(getContext(), DisplayStrings.defaultAreaCode);
        this.branchButton = (ImageView) view.findViewById(R.id.iv_branch);
        this.branchButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Lists the branch choices of the current line ("1" has three, "5", "G"
                        // and "K" two each); other lines get an empty list, but the button is
                        // hidden for them. Branch "1-4" is not offered because applyLine loads it
                        // on its own as a second pass.
                        SavedLine line1;
                        SavedLine line2;
                        ArrayList<SavedLine> items = new ArrayList();
                        if (lineCode.equals("1")) {
                            line1 = new SavedLine();
                            line1.lineName = getString(R.string.common_station_sinchang);
                            line1.lineCode = "1";
                            line1.branch = "1-1";
                            line1.lineColorCode = "#263F93";
                            items.add(line1);

                            line2 = new SavedLine();
                            line2.lineName = getString(R.string.common_station_incheon);
                            line2.lineCode = "1";
                            line2.branch = "1-2";
                            line2.lineColorCode = "#263F93";
                            items.add(line2);

                            line1 = new SavedLine();
                            line1.lineName = getString(R.string.common_station_wdongtan);
                            line1.lineCode = "1";
                            line1.branch = "1-3";
                            line1.lineColorCode = "#263F93";
                            items.add(line1);
                        } else if (lineCode.equals("5")) {
                            line1 = new SavedLine();
                            line1.lineName = getString(R.string.common_station_hanam);
                            line1.lineCode = "5";
                            line1.branch = "5-1";
                            line1.lineColorCode = "#883FDB";
                            items.add(line1);

                            line2 = new SavedLine();
                            line2.lineName = getString(R.string.common_station_macheon);
                            line2.lineCode = "5";
                            line2.branch = "5-2";
                            line2.lineColorCode = "#883FDB";
                            items.add(line2);
                        } else if (lineCode.equals("G")) {
                            line1 = new SavedLine();
                            line1.lineName = getString(R.string.common_station_cheongryang);
                            line1.lineCode = "G";
                            line1.branch = "G-1";
                            line1.lineColorCode = "#19AE7E";
                            items.add(line1);

                            line2 = new SavedLine();
                            line2.lineName = getString(R.string.common_station_gwangwoon);
                            line2.lineCode = "G";
                            line2.branch = "G-2";
                            line2.lineColorCode = "#19AE7E";
                            items.add(line2);
                        } else if (lineCode.equals("K")) {
                            line1 = new SavedLine();
                            line1.lineName = getString(R.string.common_station_jipyeong);
                            line1.lineCode = "K";
                            line1.branch = "K-1";
                            line1.lineColorCode = "#7EC4A6";
                            items.add(line1);

                            line2 = new SavedLine();
                            line2.lineName = getString(R.string.common_station_seoul);
                            line2.lineCode = "K";
                            line2.branch = "K-2";
                            line2.lineColorCode = "#7EC4A6";
                            items.add(line2);
                        }

                        new CustomDialog(getActivity()).showLineList(items, new CustomDialog.DialogCallback() {

                            @Override
                            public void onResult(DialogInterface dialogInterface, int whichButton, int index, Object item2) {
                                // The dialog returns the chosen position as an Integer in item2,
                                // which is used to index the items built above.
                                int pos = (Integer) item2;
                                SavedLine line = items.get(pos);
                                applyLine(line);
                            }

                        });
                    }

                }
        );
        this.stationUpButton = (ImageView) view.findViewById(R.id.iv_stn_up);
        this.stationDownButton = (ImageView) view.findViewById(R.id.iv_stn_down);
        this.lineControllerLayout = (LinearLayout) view.findViewById(R.id.ll_line_controler);
        this.stationControllerLayout = (LinearLayout) view.findViewById(R.id.ll_stn_list_controler);
        // With accessibility on, arrow buttons step through lineInfos and the station list can be
        // scrolled by buttons; otherwise only the line arrows are hidden here, and setListMode
        // hides the station buttons.
        if (LocaleHelper.isAccessibilityEnabled(getContext())) {
            this.lineControllerLayout.setVisibility(View.VISIBLE);
            this.stationControllerLayout.setVisibility(View.VISIBLE);
            this.lineLeftButton = (ImageView) view.findViewById(R.id.btn_line_left);
            this.lineLeftButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = trainInfos.getSelectedPosition();
                            --index;
                            // The left arrow stops before index -1, and the right arrow below
                            // stops at lineInfos.size(), so neither wraps around.
                            if (index != -1) {
                                SavedLine line = (SavedLine) lineInfos.get(index);
                                applyLine(line);
                                scrollToLine(index);
                                // The button's spoken description becomes the name of the line
                                // just applied.
                                lineLeftButton.setContentDescription(line.lineName);
                            }
                        }

                    }
            );
            this.lineRightButton = (ImageView) view.findViewById(R.id.btn_line_right);
            this.lineRightButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = trainInfos.getSelectedPosition();
                            ++index;
                            if (index != lineInfos.size()) {
                                SavedLine line = (SavedLine) lineInfos.get(index);
                                applyLine(line);
                                scrollToLine(index);
                                lineRightButton.setContentDescription(line.lineName);
                            }
                        }

                    }
            );
        } else {
            this.lineControllerLayout.setVisibility(View.GONE);
        }

        // Created last, after lineInfos is loaded; setListMode calls setItems on it, so list mode
        // can only be switched once initView is done.
        this.trainInfos = new LineAdapter(getContext());
        this.trainInfos.setListener(this.lineSelectListener);
        this.trainInfos.setItems(this.lineCode, this.lineInfos);
        this.lineRecycler.setAdapter(this.trainInfos);
    }


    /**
     * stopUpdates reads the handler to remove queued work, so it must run before the handler is
     * cleared.
     */
    @Override
    public void onRelease() {
        this.stopUpdates();
        this.handler = null;
    }

    /**
     * true shows the station list with the line strip and scroll buttons; false shows the line
     * grid with the title.
     */
    public final void setListMode(boolean isListVisible) {
        if (isListVisible) {
            // Labels are cleared so stale names from the last line do not show while the new one
            // loads.
            this.leftDestText.setText("");
            this.rightDestText.setText("");
            this.branchButton.setVisibility(View.GONE);
            this.stationListView.setVisibility(View.VISIBLE);
            this.lineGrid.setVisibility(View.GONE);
            this.titleText.setVisibility(View.GONE);
            // The sliding panel scrolls whichever view is visible: the station list here, the grid
            // in the other branch.
            this.slidingPanel.setScrollableView(this.stationListView);
            this.horizontalLineSelector.setVisibility(View.VISIBLE);
            // Reloads the lines and rebinds the strip so it shows the current lineCode.
            this.lineInfos = this.trainPositionStore.getLineList(getContext(), DisplayStrings.defaultAreaCode);
            this.trainInfos.setItems(this.lineCode, this.lineInfos);

            // The panel is expanded 150 ms later, after the view changes above have been posted.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }

            }, 150L);

            if (LocaleHelper.isAccessibilityEnabled(getContext())) {
                this.stationUpButton.setVisibility(View.VISIBLE);
                this.stationUpButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Each press scrolls the station list 250 px, up for this button
                                // and down for the other.
                                stationListView.scrollListBy(-250);
                            }

                        }
                );
                this.stationDownButton.setVisibility(View.VISIBLE);
                this.stationDownButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                stationListView.scrollListBy(250);
                            }

                        }
                );
            } else {
                this.stationDownButton.setVisibility(View.GONE);
                this.stationUpButton.setVisibility(View.GONE);
            }
        } else {
            this.stationDownButton.setVisibility(View.GONE);
            this.stationUpButton.setVisibility(View.GONE);
            this.horizontalLineSelector.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            // A new grid adapter is built from the current lineInfos on each switch. A tap scrolls
            // the strip to the same position and applies that line.
            LineListAdapter lineListAdapter = new LineListAdapter(getContext(), this.lineInfos);
            lineListAdapter.setListener(
                    new LineListAdapter.ItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            SavedLine line = (SavedLine) lineInfos.get(position);
                            lineRecycler.smoothScrollToPosition(position);
                            applyLine(line);
                        }

                    }
            );
            this.lineGrid.setAdapter(lineListAdapter);
            this.stationListView.setVisibility(View.GONE);
            this.lineGrid.setVisibility(View.VISIBLE);
            this.slidingPanel.setScrollableView(this.lineGrid);
        }
    }


    @Override
    public void onAttachContext(Context context) {

    }


}
