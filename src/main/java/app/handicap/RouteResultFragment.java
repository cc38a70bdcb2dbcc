/*
 * Shows a subway route search result as a header summary (departure and arrival times, duration,
 * card and cash fares, stop count, transfer count) above a list of route segments, transfers and
 * per-line segment groups handed to RouteDetailAdapter. The route JSON must be stored with
 * setRouteJson before the view is built, because initView immediately calls updateRouteResult,
 * which parses it in two independent try blocks: the header first, then the list rows. Tapping a
 * station in the list toggles a filter entry and re-runs the whole parse. Outside compact mode the
 * header's departure-time row opens a StartTimeDialog whose choice is passed to the presenter for
 * a new search, and every update notifies the parent listener.
 */
package app.handicap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.RouteDetailAdapter;
import app.base.BaseFragment;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.DateFormatter;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;
import app.model.RouteDetail;
import app.model.RouteDetailTransfer;
import app.model.StationLineData;
import app.station.train.SubwayFragment;

/**
 *
 * 검색결과 메뉴를  그려주는 뷰
 */

@SuppressLint("ValidFragment")
public class RouteResultFragment extends BaseFragment {

    /**
     * Runtime simple class name, used as the tag for every log call here.
     */
    public final String tag = this.getClass().getSimpleName();

    public View headerView;                        // 상단의 출발지 ~ 도착지 까지의 정보를 정의한 뷰
    // 출발역 ~ 환승정보 까지의 상세항목들을 그려주는 곳
    public ListView listView;
    /**
     * Created in initView; receives rows only when the second parsing block in updateRouteResult
     * finishes without an exception.
     */
    public RouteDetailAdapter resultAdapter;
    /**
     * Read by every updateRouteResult call; if it is still null, both parsing blocks stop at a
     * NullPointerException that is only logged.
     */
    public JSONObject routeJson;

    public String startStationCode;                // 상.하단에서 쓰는 변수들이다 보니 전역으로 선언

    /**
     * Kept with the start and end codes so the time picker callback can repeat the same search
     * with a new departure time.
     */
    public String viaStationCode;
    public String endStationCode;

    /**
     * Must be set before initView runs, or the list is never registered as the panel's scrollable
     * view.
     */
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Used only by the time picker callback, so it must be set before the user picks a time.
     */
    public SubwayFragment presenter;

    public void setSlidingPanel(SlidingUpPanelLayout panel) {
        this.slidingPanel = panel;
    }

    public final int state = 0;
    /**
     * When true, the header hides its drop image, the departure row gets no click listener, and
     * the parent is not notified after updates.
     */
    public boolean compact = false;

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * The layout id handed to BaseFragment is the one initView searches for the route list.
     */
    public RouteResultFragment() {
        super(R.layout.fragment_find_result);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    public SubwayRepository lineNameHelper;
    /**
     * Filter state toggled by toggleStationFilter; it is created in initData, so toggling before
     * that point would dereference null.
     */
    public ArrayList<String> filteredStations;

    @Override
    public void initData(Bundle savedInstanceState) {
        Logger.debug(tag, "[길찾기] addview oncreate");

        lineNameHelper = new SubwayRepository(getContext());
        filteredStations = new ArrayList<String>();
    }

    public void setRouteJson(JSONObject json) {
        this.routeJson = json;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "[길찾기] addview");

        listView = (ListView) view.findViewById(R.id.lv_route_result);

        if (slidingPanel != null) {
            slidingPanel.setScrollableView(listView);
        }

        // Inflated without a parent so it can be attached as a list header; updateRouteResult
        // finds its child views directly on it, so it can be filled before addHeaderView.
        headerView = inflater.inflate(R.layout.find_result_header, null, false);

        resultAdapter = new RouteDetailAdapter(getActivity());

        // Runs before the header is attached and the adapter is set; passing null means no filter
        // applies, so rows caught by the Korean-locale check are all left out.
        updateRouteResult(null);

        listView.addHeaderView(headerView);

        listView.setAdapter(resultAdapter);
    }

    @Override
    public void onRelease() {
        Logger.debug(tag, "[길찾기] destory");
    }

    /**
     * Rebuilds the header and the adapter data from routeJson. The parameter shadows the field:
     * the first block only logs it, and the second uses it to decide which rows without a start
     * time are kept. A failure in the header block does not stop the row block.
     */
    public final void updateRouteResult(ArrayList<String> filteredStations) {
        try {

            if (filteredStations != null) {
                for (int i = 0; i < filteredStations.size(); i++) {
                    Logger.info(tag, "setRouteResult " + i + " : " + filteredStations.get(i));
                }
            }
            // 지하철 경로안내 API 데이터에서 가져오는 변수입니다.
            startStationCode = routeJson.has("startStationCode") ? routeJson.getString("startStationCode") : "";

            endStationCode = routeJson.has("endStationCode") ? routeJson.getString("endStationCode") : "";

            viaStationCode = routeJson.has("viaStationCode") ? routeJson.getString("viaStationCode") : "";

            String transferNum = "";
            if (routeJson.has("transferNum")) {
                transferNum = routeJson.getString("transferNum");
            }

            String totalTime = "";

            if (routeJson.has("totalTime")) {
                totalTime = routeJson.getString("totalTime");
            }

            String price = "";

            if (routeJson.has("price")) {
                price = routeJson.getString("price");
            }

            String price2 = "";

            if (routeJson.has("price2")) {
                price2 = routeJson.getString("price2");
            }

            if (routeJson.has("sPath")) {
                JSONObject sPathObject = routeJson.getJSONObject("sPath");

                JSONArray pathList = null;
                JSONObject pathStartObject = null;
                JSONObject pathEndObject = null;

                String pathStartTimeString = null;
                String pathEndTimeString = null;

                if (sPathObject != null && sPathObject.has("pathList")) {
                    pathList = sPathObject.getJSONArray("pathList");

                    // Times are read only when there are at least two segments; with zero or one,
                    // both time strings stay null when they are formatted below.
                    if (pathList != null && pathList.length() > 1) {
                        pathStartObject = (JSONObject) pathList.get(0);
                        pathEndObject = (JSONObject) pathList.get(pathList.length() - 1);

                        if (pathStartObject.has("startTime")) {
                            pathStartTimeString = pathStartObject.getString("startTime");
                        } else {
                            // A missing key and a literal "null" string are treated alike, both
                            // ending up as "00:00".
                            pathStartTimeString = "null";
                        }

                        if ("null".equals(pathStartTimeString)) {
                            pathStartTimeString = "00:00";
                        }

                        if (pathEndObject.has("endTime")) {
                            pathEndTimeString = pathEndObject.getString("endTime");
                        } else {
                            pathEndTimeString = "null";
                        }
                        if ("null".equals(pathEndTimeString)) {
                            pathEndTimeString = "00:00";

                        }
                    }
                }

                // The click listener is attached again on every update; setting it replaces the
                // previous one.
                if (compact) {
                    // 로그 : 미리보기의 경우 하단 드롭 이미지가 필요 없으므로 비활성화 합니다. (GONE 처리)
                    ImageView iv_drop_img1 = (ImageView) headerView.findViewById(R.id.iv_drop_img);
                    iv_drop_img1.setVisibility(View.GONE);
                } else {
                    // 로그 : "출발시간 선택" 클릭 리스너
                    RelativeLayout time_select_layout = (RelativeLayout) headerView.findViewById(R.id.rl_chul_layout);
                    time_select_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showTimePicker();
                        }
                    });
                }

                // 출발시간, 도착시간 표시
                ((TextView) headerView.findViewById(R.id.tv_start_time)).setText(getString(R.string.station_departure) + " " + DateFormatter.formatTime(pathStartTimeString));
                ((TextView) headerView.findViewById(R.id.tv_end_time)).setText(getString(R.string.station_arrival) + " " + DateFormatter.formatTime(pathEndTimeString));


                // 로그 : 환승역 확인용 반복문
                HashMap<Integer, String> transferStation = new HashMap<Integer, String>();
                // Example: segment types spath, tpath, spath, vpath give a stop count of 3 and one
                // transfer entry at index 0 holding the tpath's end station name.
                int transferStationIndex = 0;
                int stopStationCount = 0;
                for (int i = 0; i < pathList.length(); i++) {
                    JSONObject path = (JSONObject) pathList.get(i);

                    String pathType = "";
                    if (path.has("pathType")) {
                        pathType = path.getString("pathType");
                    }

                    // 환승역 이름 확인용
                    if (pathType.equals("tpath")) {
                        String endStationName = "";
                        if (path.has("endStationName")) {
                            endStationName = path.getString("endStationName");
                        }
                        transferStation.put(transferStationIndex, endStationName);
                        transferStationIndex++;
                    } else if (pathType.equals("spath")) {    //모든 경로의 개수 (멈추는정거장 카운트)
                        stopStationCount++;
                    } else if (pathType.equals("vpath")) {
                        if (path.has("endStationCode")) {
                            path.getString("endStationCode");
                        }
                        stopStationCount++;
                    }
                }


                TextView Item_totalTime = (TextView) headerView.findViewById(R.id.tv_time);

                // 이동시간을 시,분으로 분리
                String totaltime = totalTime.isEmpty() ? "" : DateFormatter.formatDuration(getContext(), Integer.parseInt(totalTime));
                Item_totalTime.setText(totaltime);

                TextView tv_price = (TextView) headerView.findViewById(R.id.tv_price);
                tv_price.setText(getString(R.string.handicap_route_card) + " " + DateFormatter.formatPrice(price));

                TextView tv_price_cash = (TextView) headerView.findViewById(R.id.tv_price_cash);
                tv_price_cash.setText(getString(R.string.handicap_route_cash) + " " + DateFormatter.formatPrice(price2));

                TextView tv_txt_stop_station = (TextView) headerView.findViewById(R.id.tv_txt_stop_station);
                tv_txt_stop_station.setText(stopStationCount + " " + getString(R.string.find_result_stop));

                // When transferNum is empty neither branch below runs, so this view keeps whatever
                // text an earlier call left in it.
                TextView tv_txt_transfer = (TextView) headerView.findViewById(R.id.tv_txt_transfer);
                // Only the exact text "0" shows the no-transfer label. Any other non-empty value
                // is parsed as an integer for the count string.
                if (transferNum.equals("0")) {
                    tv_txt_transfer.setText(getString(R.string.transfer_none));
                } else if (!transferNum.isEmpty()) {
                    // Example: transferNum "2" fills the transfer_count format string with the
                    // integer 2.
                    tv_txt_transfer.setText(getString(R.string.transfer_count, Integer.parseInt(transferNum)));
                }
            }

        } catch (NullPointerException e) {
            // Only the header block ends here; the row building below still runs.
            Logger.error(tag, "error 411 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
        } catch (JSONException e) {
            Logger.error(tag, "error 414 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
        }

        // routeDetailList holds rows in display order, transferList maps a previous line code to
        // its transfer details, lineStattionList maps a line code to its group of segments, and
        // lineList collects distinct line codes.
        ArrayList<RouteDetail> routeDetailList = new ArrayList<RouteDetail>();
        HashMap<String, RouteDetailTransfer> transferList = new HashMap<String, RouteDetailTransfer>();
        HashMap<String, ArrayList<RouteDetail>> lineStattionList = new HashMap<String, ArrayList<RouteDetail>>();
        ArrayList<String> lineList = new ArrayList<String>();
        try {
            JSONObject routeJsonMap = null;
            if (routeJson.has("sPath")) {
                routeJsonMap = routeJson.getJSONObject("sPath");
            }

            JSONArray pathList = null;
            ArrayList<String> arrivalStation = new ArrayList<String>();

            if (routeJsonMap != null) {
                if (routeJsonMap.has("pathList")) {
                    pathList = routeJsonMap.getJSONArray("pathList");
                }

                JSONArray ttcVOList = null;
                if (routeJson.has("ttcVOList")) {
                    ttcVOList = routeJson.getJSONArray("ttcVOList");
                }

                if (pathList != null) {
                    // depturelist gathers segments that have a runTime until a segment with an
                    // endTime closes the group; ttcindex points to the next unused congestion
                    // entry.
                    ArrayList<RouteDetail> depturelist = new ArrayList<>();
                    int ttcindex = 0;
                    for (int i = 0; i < pathList.length(); i++) {
                        JSONObject path = (JSONObject) pathList.get(i);
                        Logger.debug(tag, "길찾기  : " + path);

                        RouteDetail detail = new RouteDetail();
                        // Each key read with getString is required; a missing one throws
                        // JSONException, which aborts the rest of this block so setItems is
                        // skipped and the adapter keeps its previous rows.
                        detail.pathType = path.getString("pathType");
                        detail.startStationCode = path.getString("startStationCode");
                        detail.startStationName = StationLineData.getNameByStationCode(getContext(), detail.startStationCode);
                        detail.endStationCode = path.getString("endStationCode");
                        detail.endStationName = StationLineData.getNameByStationCode(getContext(), detail.endStationCode);
                        detail.runTime = path.getString("runTime");
                        detail.startTime = path.getString("startTime");
                        detail.endTime = path.getString("endTime");
                        detail.dir = path.getString("upDown");

                        // Resolves the station's line data from the default area's line list; when
                        // nothing is found, lineCode, downInfo and upDown keep whatever defaults
                        // RouteDetail has.
                        StationLineData line = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, detail.startStationCode);
                        if (line != null) {
                            detail.lineCode = line.getStationLineByCode(detail.startStationCode);
                            // The door-opening code at this station's index is converted to a
                            // display label.
                            detail.downInfo = toDirectionLabel(line.getDownDoorInfo()[line.getStationIndex()]);
                            detail.upDown = getTrainDirectionName(getContext(), path.getString("upDown"), detail.lineCode);
                        }

                        if (!lineList.contains(detail.lineCode)) {
                            lineList.add(detail.lineCode);
                        }

                        // 출발시간만 있고 도착시간이 없는 구간이나 첫 구간에 혼잡도 정보를 붙인다.
                        if ((detail.startTime != null && !detail.startTime.equals("null") && (detail.endTime == null || detail.endTime.equals("null"))) || i == 0) {
                            // Congestion entries are taken strictly in order. Example: with two
                            // entries and qualifying segments at indexes 0, 2 and 4, the segments
                            // at 0 and 2 get an entry and the one at 4 gets none.
                            if (ttcVOList != null && ttcindex < ttcVOList.length()) {
                                detail.json = (JSONObject) ttcVOList.get(ttcindex);
                                System.out.println("혼잡도표시역: " + ttcVOList.length() + " , " + detail.startStationName + " , " + detail.lineCode + " , " + detail.json);
                                ttcindex++;
                            }
                        }


                        // Because && binds tighter than ||, the filter applies in a Korean locale
                        // when startTime is null, or when it is the string "null" on an spath
                        // segment; such a row is kept only if the list passed in contains its
                        // lineCode, and every other row is always added.
                        if ((detail.startTime == null || detail.startTime.equals("null") && detail.pathType.equals("spath")) && LocaleUtil.isKorean(getContext())) {
                            if (filteredStations != null && filteredStations.contains(detail.lineCode)) {
                                routeDetailList.add(detail);
                            }
                        } else {
                            routeDetailList.add(detail);
                        }

                        // Start codes of tpath and vpath segments are collected in order; the i-th
                        // transfer entry below is paired with the i-th code, so both sequences
                        // need to line up.
                        if (detail.pathType.equals("tpath") || detail.pathType.equals("vpath")) {
                            arrivalStation.add(detail.startStationCode);
                        }

                        // Segments with no runTime are left out of the current group but still
                        // appear as rows.
                        if (detail.runTime == null || detail.runTime.equals("null")) {

                        } else {
                            depturelist.add(detail);
                        }


                        // A segment with an endTime closes the current group, including itself if
                        // it had a runTime. Example: A (runTime, no endTime) then B (runTime,
                        // endTime, line "3") store [A, B] under "3"; a later group with the same
                        // key replaces it.
                        if (detail.endTime != null && !detail.endTime.equals("null")) {

                            // For these two end station codes the lineCode is overwritten before
                            // the group is stored, which also changes the row already added to
                            // routeDetailList, since it is the same object.
                            if (detail.endStationCode.equals("1750")) {
                                detail.lineCode = "1-1";
                            } else if (detail.endStationCode.equals("1749")) {
                                detail.lineCode = "1-2";
                            }
                            lineStattionList.put(detail.lineCode, depturelist);
                            depturelist = new ArrayList<>();
                        }
                    }
                }
            }
            // A route without "sTransfer" throws JSONException here, so no rows reach the adapter.
            JSONObject routeJsonMapTransfer = routeJson.getJSONObject("sTransfer");

            // isNull is true both for an absent key and for a JSON null, so either case skips
            // transfers.
            if (!routeJsonMapTransfer.isNull("transferList")) {
                JSONArray tranSfer = routeJsonMapTransfer.getJSONArray("transferList");

                for (int i = 0; i < tranSfer.length(); i++) {
                    String stationCode = arrivalStation.get(i);
                    Logger.debug(tag, "");
                    StationLineData line = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, stationCode);
                    JSONObject transfer = (JSONObject) tranSfer.get(i);

                    Logger.debug(tag, "[길찾기] before line " + transfer);

                    // The transfer's route name is converted to a line code, which serves as both
                    // the map key and the lookup for door info.
                    String beforeLine = lineNameHelper.getLineCodeByRouteName(transfer.getString("beforeLine"));
                    String timeAvg = transfer.getString("timeavg");
                    String door = transfer.getString("door");
                    String train = transfer.getString("train");

                    String beforLineDown = "";
                    if (line.getDownDoorInfo() != null) {
                        // Door info at the transfer station is indexed by the position of the
                        // previous line within that station's lines.
                        beforLineDown = line.getDownDoorInfo()[line.indexOfLine(beforeLine)];
                    }

                    RouteDetailTransfer transferDetail = new RouteDetailTransfer();
                    // Example: train "3" and door "2" give "3-2".
                    transferDetail.door = train + "-" + door;
                    transferDetail.beforeLine = beforeLine;
                    transferDetail.averageTime = timeAvg;
                    transferDetail.transferDownInfo = beforLineDown;
                    // Keyed by previous line, so two transfers out of the same line leave only the
                    // later one.
                    transferList.put(beforeLine, transferDetail);
                }
            }


            JSONObject lastPathObject = null;
            if (pathList == null) {
                lastPathObject = null;
            } else {
                // With an empty pathList, get(-1) throws JSONException and the block ends before
                // setItems.
                lastPathObject = (JSONObject) pathList.get(pathList.length() - 1);
            }

            if (lastPathObject != null) {
                // Appends a closing arrival row built from the last segment: its start and end are
                // both the final station, and the "null" runTime and startTime mark it as having
                // no departure.
                RouteDetail detail = new RouteDetail();
                detail.pathType = "tpath";
                detail.startStationCode = lastPathObject.has("endStationCode") ? lastPathObject.getString("endStationCode") : "";
                detail.endStationCode = lastPathObject.has("endStationCode") ? lastPathObject.getString("endStationCode") : "";
                detail.startStationName = StationLineData.getNameByStationCode(getContext(), detail.startStationCode);
                detail.endStationName = StationLineData.getNameByStationCode(getContext(), detail.endStationCode);
                detail.runTime = "null";
                detail.startTime = "null";
                detail.endTime = lastPathObject.has("endTime") ? lastPathObject.getString("endTime") : "";
                detail.dir = lastPathObject.has("upDown") ? lastPathObject.getString("upDown") : "";

                StationLineData line = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 2, detail.endStationCode);
                if (line != null) {
                    detail.lineCode = line.getStationLineByCode(detail.endStationCode);
                    detail.downInfo = toDirectionLabel(line.getDownDoorInfo()[line.getStationIndex()]);
                    detail.upDown = getTrainDirectionName(getContext(), lastPathObject.getString("upDown"), detail.lineCode);
                }
                routeDetailList.add(detail);

                if (!lineList.contains(detail.lineCode)) {
                    lineList.add(detail.lineCode);
                }
            }

            // Reached only when every parsing step above succeeded.
            resultAdapter.setItems(routeDetailList, transferList, lineStattionList);

            // Each station click toggles that code in the filter and triggers a full rebuild
            // through updateRouteResult.
            resultAdapter.setListener(new RouteDetailAdapter.StationClickListener() {
                @Override
                public void onStationClick(String stationCode) {
                    toggleStationFilter(stationCode);
                }
            });

        } catch (JSONException e) {
            Logger.warn(tag, "JSON Parse Error Find[1]");

        } catch (NullPointerException e) {
            Logger.warn(tag, "data null Error Find[2]");

        }

        // Runs after every update, including one whose parsing failed and was only logged.
        if (!compact) {
            // 확장형태에서만 호출하도록 한다.
            getParentListener().onMainAction(190, null, null);
        }
    }

    /**
     * Example: with an empty filter, clicking station "X" gives ["X"]; clicking it again gives [].
     * The field list is passed on, so the rebuild applies the current filter.
     */
    public final void toggleStationFilter(String stationCode) {
        if (filteredStations.contains(stationCode)) {
            filteredStations.remove(stationCode);
        } else {
            filteredStations.add(stationCode);
        }

        updateRouteResult(filteredStations);
    }

    public void setPresenter(SubwayFragment presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing when the fragment has no context. On selection it reads the time and week tag
     * from the bundle, notifies the parent with action 810, then repeats the search using the
     * station codes saved by the last update.
     */
    public final void showTimePicker() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        StartTimeDialog dialog = new StartTimeDialog(context, new StartTimeDialog.StartTimeListener() {
            @Override
            public void onTimeSelected(Bundle data) {
                Logger.debug(tag, "[길찾기] 출발시간: " + data);
                String sTime = data.getString("sTime");
                String weekTag = data.getString("weekTag");
                Logger.debug(tag, "[길찾기] " + startStationCode + " , " + viaStationCode + " , " + endStationCode);

                getParentListener().onMainAction(810, null, null);
                presenter.searchRouteWithTime(startStationCode, viaStationCode, endStationCode, sTime, weekTag);
            }
        });

        dialog.show();
    }

    /**
     * Any code other than "UP", including "DOWN", takes the second branch. Line "2" uses the inner
     * and outer circle labels; every other line uses upward and downward. Example: "UP" on line
     * "4" gives the upward label. A null code throws NullPointerException.
     */
    public static String getTrainDirectionName(Context context, String upDownCode, String line) {
        if (upDownCode.equals("UP")) {
            return context.getString((line.equals("2") ? R.string.train_inner_circle : R.string.train_upward));
        } else {
            return context.getString((line.equals("2")) ? R.string.train_outer_circle : R.string.train_downward);
        }
    }

    // 문 열림 방향 코드(R/L/A)를 표시 문구로 변환
    public static String toDirectionLabel(String code) {
        // Codes other than R, L and A are returned unchanged, e.g. "X" stays "X"; a null code
        // throws NullPointerException, which the callers' try blocks catch.
        String dir = code;
        if (code.equals("R")) {
            dir = "오른쪽";
        } else if (code.equals("L")) {
            dir = "왼쪽";
        } else if (code.equals("A")) {
            dir = "양쪽";
        }
        return dir;
    }
}
