/*
 * Shows one subway station's detail panel: a strip of neighbouring stations, a row of
 * transfer-line buttons, live trains or a timetable, platform and facility details, office contact
 * and a favorite toggle. A station arrives through setStationData or onStationChanged, and
 * refreshStationLayout then sets the region-dependent visibility before updateStationInfo fills
 * names, colours and transfer buttons. Building the buttons posts HANDLE_INIT to the Handler, and
 * handleMessage answers it by issuing the train, office, platform and amenity requests.
 * refreshTrainInfo re-posts HANDLE_REFRESH ten seconds ahead on each run, so trains keep reloading
 * until stopRefresh removes the message. Live trains come from request 3010 or, as a fallback,
 * from TransitApiClient, and both fill the shared trainMap before addTrainInfo draws it.
 */
package app.station.train;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.renbevan.safetykeeper.view.BusActivity;
import com.renbevan.safetykeeper.view.FaultInfoActivity;
import com.renbevan.safetykeeper.view.StationTitleFragment;
import com.renbevan.safetykeeper.view.SubwayTimeTableActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.network.TransitApiClient;
import app.base.BaseFragment;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.history.HistoryDatabase;
import app.history.SubwayRepository;
import app.net.HttpResponse;
import app.core.IntentFactory;
import app.listener.AppBackKeyListener;
import app.model.LineData;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.net.HttpRequest;
import app.handicap.RealTimeTrainFragment;
import app.sollaria.ActivityHelper;
import app.sollaria.DateFormatter;
import app.sollaria.LineButtonFactory;
import app.sollaria.LineListHelper;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainInfoFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = "" + getClass().getSimpleName();

    /**
     * What values handled by handleMessage: HANDLE_INIT starts the full set of station requests,
     * HANDLE_REFRESH only reloads trains.
     */
    public final int HANDLE_INIT = 2000;  // 초기화 핸들러코드
    public final int HANDLE_VIEW_SINGLE = 1;
    public final int HANDLE_VIEW_DOUBLE = 2;
    /**
     * Removed before each re-post in refreshTrainInfo, so at most one refresh is pending at a
     * time.
     */
    public final int HANDLE_REFRESH = 3000; // 열차 정보 갱신 표시용 핸들러 코드
    public final long RUN_TIME = 15000L;

    /**
     * Receives onMainAction(160, ...) from the title fragment when area is not "CA"; it must be
     * set through setNavigator before a station is picked in such an area.
     */
    public AppBackKeyListener sliderHelper;
    /**
     * Created in initData with this fragment as its callback, so messages go to handleMessage on
     * the looper of the thread that ran initData; the refresh loop and error paths both need it to
     * be non-null.
     */
    public Handler handler;

    /**
     * Replaced with a new list at the start of each train request and rebuilt from trainMap by
     * createIncombingTrainInfo before drawing.
     */
    public ArrayList<TrainInfo> trainList;
    /**
     * 실시간 열차 정보를 열차 번호별로 저장
     */
    public HashMap<String, TrainInfo> trainMap;
    // 현재 역 주변 역 이름
    public HashMap transferTrainNames;
    public ArrayList arrTrain;

    /**
     * dbHelper and lineHelper are separate repository instances; only lineHelper is read in this
     * class, for line colour and active flags.
     */
    public SubwayRepository dbHelper;
    public SubwayRepository lineHelper;
    /**
     * lineBtnRenderer styles the transfer-line buttons, while buttonFactory paints the line colour
     * onto the neighbour strip.
     */
    public LineButtonFactory lineBtnRenderer;
    public LineButtonFactory buttonFactory;
    /**
     * Shared dialog for server messages in the favorite-removal path; phone confirmation builds
     * its own dialog instead.
     */
    public CustomDialog alertDialog;
    /**
     * Holds favorite and history rows; getFavoriteYn on it decides both the favorite icon and
     * whether a tap adds or removes.
     */
    public HistoryDatabase favoriteHelper;
    public ProgressHelper progressHelper;
    public LogManager logManager;

    /**
     * Created in initView and placed into detailLayout; updateStationInfo pushes each new station
     * to it.
     */
    public StationTitleFragment mStationTitle;
    public FrameLayout detailLayout;

    // 현재 역 정보
    public StationLineData station = null;
    /**
     * Set true only inside loadRealtimeTrainPositions, where it filters out trains bound for the
     * excluded terminus names.
     */
    public boolean isExpressLine = false;
    public String stationName = "";
    /**
     * Code of the station at the selected line index, copied in updateStationInfo and sent with
     * the office, platform, amenity and favorite requests.
     */
    public String stationCd = "";
    //전화번호
    public String phoneNum = "";
    // 지역 코드
    public String area = "CA";
    /**
     * Read only in initView, so setStationData must run before the view is created for the hidden
     * flag to apply.
     */
    public boolean isBottomImgHidden = false;
    /**
     * When true at view creation, initView fills the layout immediately instead of waiting for
     * onStationChanged.
     */
    public boolean isRequestedGPSLocation = false;

    /**
     * Passed to the sliding panel as its scrollable child and reset to the top by scrollToTop.
     */
    public ScrollView areaScrollView;
    /**
     * Injected through setSlidingPanel; if it is null when initView runs the scroll view is never
     * linked to the panel.
     */
    public SlidingUpPanelLayout mLayout;
    public LinearLayout ll_transfer_line; //환승 정보 layout
    public LinearLayout linear_platform_info;
    public LinearLayout trainLayout;
    public LinearLayout facilityLayout;
    public LinearLayout easyLayout;
    public LinearLayout busLayout;
    //주소 레이아웃
    public LinearLayout addressLayout;
    //지역/타지역 타임테이블 표시
    public LinearLayout areaTimeTableLayout;
    public FrameLayout areaTimeTableContainer;
    public RelativeLayout ll_bus_info;
    public RelativeLayout upTrainContainer;
    public RelativeLayout downTrainContainer;
    public LinearLayout transfer_info_layout;
    public LinearLayout elevator_info_layout;
    public LinearLayout star_info_layout;
    public LinearLayout escel_info_layout;
    public ImageView bottomImage;
    /**
     * Shown only when the selected line reports isActive in updateStationInfo.
     */
    public ImageView iv_train_congestion; // 혼잡도 표시
    public ImageButton favoriteButton; // 즐겨찾기 추가/삭제 표시 버튼
    public ImageButton timeButton;
    public ImageButton handicapButton;
    public TextView easyBuildText;
    public TextView telText;
    public TextView addressText;
    public TextView leftStationName;
    public TextView rightStationName;
    public ImageView img_right_line1;
    public ImageView img_left_line1;

    public TextView tv_left_1;
    public TextView tv_right_1;
    public TextView tv_left_2;
    public TextView tv_right_2;
    public TextView tv_left_3;
    public TextView tv_right_3;
    public TextView tv_left_4;
    public TextView tv_right_4;

    /**
     * Painted with the line fill colour in setLineStyle, along with the five station buttons
     * around it.
     */
    public ImageView myStationRow;
    public Button prevprevStationButton;
    public Button prevStationButton;
    public Button curStationButton;
    public Button nextStationButton;
    public Button nextNextStationButton;
    public TextView prevPrevStationName;
    public TextView prevStationName;
    public TextView nextStationName;
    public TextView nextNextStationName;

    public TextView tv_platform_type; // 승강장 타입
    public ImageView platformTypeImg;
    public TextView tv_door; // 열차 문
    public ImageView doorImg;
    public TextView tv_restroom; // 화장실
    public TextView tv_cross_platform; // 승강장 열차 건너 갈 수 있는지

    /**
     * Passes the layout resource to BaseFragment, which inflates it and then calls initView.
     */
    public TrainInfoFragment() {
        super(R.layout.fragment_train_info2);
    }

    /**
     * Creates the helpers and the Handler; it must precede initView and any station update, since
     * buildTransferButtons posts to handler without a null check.
     */
    @Override
    public void initData(Bundle args) {
        lineBtnRenderer = new LineButtonFactory(getActivity());
        alertDialog = new CustomDialog(getActivity());
        favoriteHelper = new HistoryDatabase(getActivity());
        arrTrain = new ArrayList<>();
        handler = new Handler(this);
        buttonFactory = new LineButtonFactory(getActivity());
        lineHelper = new SubwayRepository(getActivity());
        progressHelper = new ProgressHelper(getContext());
        logManager = LogManager.getInstance(getContext());
        dbHelper = new SubwayRepository(getContext());
    }

    /**
     * Binds views and click listeners and attaches the station title fragment; favorite, time,
     * handicap and bus-panel clicks all go to onClick here.
     */
    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bottomImage = (ImageView) view.findViewById(R.id.iv_bottom);
        if (isBottomImgHidden) {
            bottomImage.setVisibility(View.GONE);
        }

        areaScrollView = (ScrollView) view.findViewById(R.id.scr_view);

        HorizontalScrollView scrTransfer =
                (HorizontalScrollView) view.findViewById(R.id.hsv_line_title);
        ll_transfer_line =
                (LinearLayout) view.findViewById(R.id.ll_transfer_line);
        // The panel is only known if setSlidingPanel ran before the view was built.
        if (mLayout != null) {
            mLayout.setScrollableView(areaScrollView);
        }

        easyBuildText = (TextView) view.findViewById(R.id.tv_easy_build);
        telText = (TextView) view.findViewById(R.id.tv_tel);
        addressText = (TextView) view.findViewById(R.id.tv_address);
        linear_platform_info =
                (LinearLayout) view.findViewById(R.id.ll_info_platform); //승강장,출입문 방향등 데이터

        facilityLayout = (LinearLayout) view.findViewById(R.id.ll_faci_layout);
        easyLayout = (LinearLayout) view.findViewById(R.id.ll_easy_layout);
        busLayout = (LinearLayout) view.findViewById(R.id.ll_bus_layout);
        //주소 레이아웃
        addressLayout = (LinearLayout) view.findViewById(R.id.ll_address_layout);
        //열차 정보
        trainLayout = (LinearLayout) view.findViewById(R.id.ll_train_layout);
        iv_train_congestion = (ImageView) view.findViewById(R.id.iv_train_congestion);

        areaTimeTableLayout = (LinearLayout) view.findViewById(R.id.ll_area_train_time_layout);
        areaTimeTableContainer = (FrameLayout) view.findViewById(R.id.fl_area_train_time_container);

        ll_bus_info = (RelativeLayout) view.findViewById(R.id.rl_info_bus);
        ll_bus_info.setOnClickListener(this);

        leftStationName = (TextView) view.findViewById(R.id.tv_station_starait_left);
        rightStationName = (TextView) view.findViewById(R.id.tv_station_starait_right);

        img_left_line1 = (ImageView) view.findViewById(R.id.iv_left_arrow_dumy);
        img_right_line1 = (ImageView) view.findViewById(R.id.iv_right_arrow_dumy);

        //환승통로
        transfer_info_layout = (LinearLayout) view.findViewById(R.id.ll_transfer_info);
        elevator_info_layout = (LinearLayout) view.findViewById(R.id.ll_elevator_info);
        star_info_layout = (LinearLayout) view.findViewById(R.id.ll_star_info);
        escel_info_layout = (LinearLayout) view.findViewById(R.id.ll_escol_info);

        tv_left_1 = (TextView) view.findViewById(R.id.tv_left_1);
        tv_right_1 = (TextView) view.findViewById(R.id.tv_right_1);

        tv_left_2 = (TextView) view.findViewById(R.id.tv_left_2);
        tv_right_2 = (TextView) view.findViewById(R.id.tv_right_2);

        tv_left_3 = (TextView) view.findViewById(R.id.tv_left_3);
        tv_right_3 = (TextView) view.findViewById(R.id.tv_right_3);

        tv_left_4 = (TextView) view.findViewById(R.id.tv_left_4);
        tv_right_4 = (TextView) view.findViewById(R.id.tv_right_4);

        // 즐겨찾기 추가/삭제
        favoriteButton = (ImageButton) view.findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);

        tv_platform_type = (TextView) view.findViewById(R.id.tv_platform_type);
        platformTypeImg = (ImageView) view.findViewById(R.id.iv_platform_type);

        tv_door = (TextView) view.findViewById(R.id.tv_door);
        doorImg = (ImageView) view.findViewById(R.id.iv_door);

        tv_restroom = (TextView) view.findViewById(R.id.tv_restroom);
        tv_cross_platform = (TextView) view.findViewById(R.id.tv_cross_platform);

        timeButton = (ImageButton) view.findViewById(R.id.btn_time);
        timeButton.setOnClickListener(this);
        //버튼설정
        handicapButton = (ImageButton) view.findViewById(R.id.btn_handicap);
        handicapButton.setOnClickListener(this);
        // station title
        detailLayout = (FrameLayout) view.findViewById(R.id.fl_line_title_detail);

        myStationRow = (ImageView) view.findViewById(R.id.img_my_bar);

        prevprevStationButton = (Button) view.findViewById(R.id.my_prevprev_station);
        prevStationButton = (Button) view.findViewById(R.id.my_prev_station);
        nextStationButton = (Button) view.findViewById(R.id.my_next_station);
        nextNextStationButton = (Button) view.findViewById(R.id.my_nextnext_station);
        curStationButton = (Button) view.findViewById(R.id.my_cur_station);
        curStationButton.setSelected(true);

        prevPrevStationName = (TextView) view.findViewById(R.id.my_prevprev_station_name);
        // Selected text views let long station names marquee.
        prevPrevStationName.setSelected(true);
        prevStationName = (TextView) view.findViewById(R.id.my_prev_station_name);
        prevStationName.setSelected(true);
        nextStationName = (TextView) view.findViewById(R.id.my_next_station_name);
        nextStationName.setSelected(true);
        nextNextStationName = (TextView) view.findViewById(R.id.my_nextnext_station_name);
        nextNextStationName.setSelected(true);

        upTrainContainer = (RelativeLayout) view.findViewById(R.id.rl_my_train_container_up);
        downTrainContainer = (RelativeLayout) view.findViewById(R.id.rl_my_train_container_down);

        mStationTitle = new StationTitleFragment();
        // A station picked in the title goes to the parent listener in area "CA", and the callback
        // stops quietly if there is none; other areas send it to sliderHelper.
        mStationTitle.setStationSelectListener(new StationTitleFragment.OnStationSelectListener() {
            @Override
            public void onStationSelected(StationLineData selected) {
                AppBackKeyListener h;
                if (area.equals("CA")) {
                    if (getParentListener() == null) return;
                    h = getParentListener();
                } else {
                    h = sliderHelper;
                }
                h.onMainAction(160, selected, null);
            }
        });
        // Added once per view creation; updateStationInfo later decides between showStation and
        // setStation depending on whether this child has its view yet.
        addFragment(detailLayout, mStationTitle);

        if (isRequestedGPSLocation) {
            refreshStationLayout();
        }
    }

    /**
     * Leaving the screen cancels the pending refresh and empties the train containers.
     */
    @Override
    public void onRelease() {
        stopRefresh();
    }

    @Override
    public void onAttachContext(Context context) {
        Logger.info(TAG, "trainInfoFragment : appResume");
    }

    /**
     * Only stores values; the layout is not refreshed until onStationChanged or
     * refreshStationLayout runs.
     */
    public void setStationData(boolean isHidden, StationLineData stationLineData) {
        isBottomImgHidden = isHidden;
        station = stationLineData;
    }

    /**
     * Later requests and visibility checks read area, so it should be set before the station is
     * shown.
     */
    public void setAreaCode(String areaCode) {
        area = areaCode;
    }

    public void setSlidingPanel(SlidingUpPanelLayout panel) {
        mLayout = panel;
    }

    public void setNavigator(AppBackKeyListener h) {
        sliderHelper = h;
    }

    /**
     * Replaces the station and redraws everything, which also restarts the request cycle through
     * buildTransferButtons.
     */
    public void onStationChanged(StationLineData stationLineData) {
        station = stationLineData;
        refreshStationLayout();
    }

    /**
     * Visibility has to be set first, because the train request started later by updateStationInfo
     * turns trainLayout back on for live lines.
     */
    public final void refreshStationLayout() {
        setStationInfoLayout();
        updateStationInfo(station);
    }

    /**
     * 지역에 따라 달라지는 항목들의 표시 여부를 설정한다.
     */
    public final void setStationInfoLayout() {
        // In "CA" every region-specific section is made visible; elsewhere the bus section,
        // favorite and handicap buttons and train layout are hidden, while facility, easy and
        // address sections keep whatever state they had.
        int visibility;
        if (area.equals("CA")) {
            visibility = View.VISIBLE;
            facilityLayout.setVisibility(View.VISIBLE);
            easyLayout.setVisibility(View.VISIBLE);
            busLayout.setVisibility(View.VISIBLE);
            // 주소
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            visibility = View.GONE;
            busLayout.setVisibility(View.GONE);
        }
        favoriteButton.setVisibility(visibility);
        handicapButton.setVisibility(visibility);
        trainLayout.setVisibility(visibility);
    }

    /**
     * 승강장안내 데이터
     */
    public void sendPlatformInfoDir() {
        // Requests command 4090 for the current stationCd and area; the response fills the four
        // per-direction lists of nearest gates and the four platform fact fields.
        Hashtable<String, String> reqHeader = new Hashtable<>();
        reqHeader.put("stationCd", stationCd);
        reqHeader.put("areaCd", area);

        HttpRequest req = new HttpRequest(getContext());
        req.request("4090", reqHeader, true);
        // Error and failure paths post their hiding to handler; onResponse changes the views
        // directly.
        req.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse r) {
                Logger.error(TAG, "승강장안내 onNetErr : " + r.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        linear_platform_info.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public boolean onResponse(String command, HttpResponse r) {
                try {
                    // A missing or empty platformVOList hides the whole platform panel, but the
                    // platform facts below are still read and written.
                    if (!r.getJson().isNull("platformVOList")) {
                        JSONArray platformArr = (JSONArray) r.getJson().get("platformVOList");
                        if (platformArr.length() == 0) {
                            linear_platform_info.setVisibility(View.GONE);
                        } else {
                            // Visibility here depends on SubwayWebView.displayMode, so a non-empty
                            // list can still leave the panel hidden.
                            setPlatformInfoVisibility();

                            // direction "1" 은 오른쪽, 그 외는 왼쪽 승강장
                            String leftTransfer = "";
                            // Each string collects ", gate" pieces for one equipment kind on one
                            // side; direction "1" fills the right side and any other value fills
                            // the left.
                            String leftElevator = "";
                            String leftStairs = "";
                            String leftEscalator = "";
                            String rightTransfer = "";
                            String rightElevator = "";
                            String rightStairs = "";
                            String rightEscalator = "";

                            // getString throws JSONException when an entry lacks direction, gateNo
                            // or eqmCd, which sends the whole response to the catch and hides the
                            // panel.
                            for (int i = 0; i < platformArr.length(); i++) {

                                String direction = ((JSONObject) platformArr.get(i)).getString("direction");
                                String gateNo = ((JSONObject) platformArr.get(i)).getString("gateNo");
                                String tdGbn = ((JSONObject) platformArr.get(i)).getString("eqmCd");

                                // Equipment codes 001, 002, 003 and 005 map to elevator,
                                // escalator, stairs and transfer passage; entries with any other
                                // code are skipped. Example: direction "1", eqmCd "001", gate "3"
                                // then "7" gives right elevator ", 3, 7".
                                if (direction.equals("1")) {
                                    if (tdGbn.equals("001")) { //엘리베이터
                                        rightElevator += ", " + gateNo;
                                    } else if (tdGbn.equals("002")) { //에스컬레이터
                                        rightEscalator += ", " + gateNo;
                                    } else if (tdGbn.equals("003")) { //계단
                                        rightStairs += ", " + gateNo;
                                    } else if (tdGbn.equals("005")) { //환승통로
                                        rightTransfer += ", " + gateNo;
                                    }
                                } else if (tdGbn.equals("001")) {
                                    leftElevator += ", " + gateNo;
                                } else if (tdGbn.equals("002")) {
                                    leftEscalator += ", " + gateNo;
                                } else if (tdGbn.equals("003")) {
                                    leftStairs += ", " + gateNo;
                                } else if (tdGbn.equals("005")) {
                                    leftTransfer += ", " + gateNo;
                                }
                            }
                            // ", 1, 4" -> " 1, 4"
                            leftTransfer = leftTransfer.replaceFirst(",", "");
                            // Only the first comma is removed, so every non-empty value keeps a
                            // leading space; an empty value stays empty.
                            leftElevator = leftElevator.replaceFirst(",", "");
                            leftStairs = leftStairs.replaceFirst(",", "");
                            leftEscalator = leftEscalator.replaceFirst(",", "");
                            rightTransfer = rightTransfer.replaceFirst(",", "");
                            rightElevator = rightElevator.replaceFirst(",", "");
                            rightStairs = rightStairs.replaceFirst(",", "");
                            rightEscalator = rightEscalator.replaceFirst(",", "");
                            //승강장안내 텍스트
                            if (!leftTransfer.equals("") || !leftElevator.equals("") || !leftStairs.equals("")
                                    || !leftEscalator.equals("") || !rightTransfer.equals("") || !rightElevator.equals("")
                                    || !rightStairs.equals("") || !rightEscalator.equals("")) {
                                // Side labels reuse the neighbour names set by updateStationInfo,
                                // which runs before HANDLE_INIT triggers this request; a blank or
                                // "-" neighbour leaves its label empty.
                                if (!prevStationName.getText().equals("") && !prevStationName.getText().equals("-")) {
                                    leftStationName.setText(getString(R.string.direction_format, prevStationName.getText().toString()));
                                } else {
                                    leftStationName.setText("");
                                }

                                if (!nextStationName.getText().equals("") && !nextStationName.getText().equals("-")) {
                                    rightStationName.setText(getString(R.string.direction_format, nextStationName.getText().toString()));
                                } else {
                                    rightStationName.setText("");
                                }
                                // The same displayMode check is applied again once there is at
                                // least one gate to show.
                                setPlatformInfoVisibility();
                                // 환승통로
                                if (leftTransfer.equals("") && rightTransfer.equals("")) {
                                    transfer_info_layout.setVisibility(View.GONE);
                                } else {
                                    transfer_info_layout.setVisibility(View.VISIBLE);
                                }

                                // 엘리베이터
                                if (leftElevator.equals("") && rightElevator.equals("")) {
                                    elevator_info_layout.setVisibility(View.GONE);
                                } else {
                                    elevator_info_layout.setVisibility(View.VISIBLE);
                                }

                                // 계단
                                if (leftStairs.equals("") && rightStairs.equals("")) {
                                    star_info_layout.setVisibility(View.GONE);
                                } else {
                                    star_info_layout.setVisibility(View.VISIBLE);
                                }

                                // 에스컬레이터
                                if (leftEscalator.equals("") && rightEscalator.equals("")) {
                                    escel_info_layout.setVisibility(View.GONE);
                                } else {
                                    escel_info_layout.setVisibility(View.VISIBLE);
                                }

                                // 1. 환승통로
                                tv_left_1.setText(leftTransfer);
                                tv_right_1.setText(rightTransfer);
                                // Spoken description joins the side label and the gate list for
                                // each side, so screen readers get both directions in one phrase.
                                transfer_info_layout.setContentDescription("환승통로" +
                                        ", 가까운 승강장: " + leftStationName.getText() + leftTransfer +
                                        ", " + rightStationName.getText() + rightTransfer);

                                // 2. 엘리베이터
                                tv_left_2.setText(leftElevator);
                                tv_right_2.setText(rightElevator);
                                elevator_info_layout.setContentDescription("엘레베이터"
                                        + ", 가까운 승강장: "
                                        + leftStationName.getText() + leftElevator
                                        + ", " + rightStationName.getText() + rightElevator
                                );

                                // 3. 계단
                                tv_left_3.setText(leftStairs);
                                tv_right_3.setText(rightStairs);
                                star_info_layout.setContentDescription("계단, " +
                                        "가까운 승강장: "
                                        + leftStationName.getText() + leftStairs
                                        + ", " + rightStationName.getText() + rightStairs
                                );

                                // 4. 에스컬레이터
                                tv_left_4.setText(leftEscalator);
                                tv_right_4.setText(rightEscalator);
                                escel_info_layout.setContentDescription("에스컬레이터" +
                                        ", 가까운 승강장: " + leftStationName.getText() + leftEscalator
                                        + ", " + rightStationName.getText() + rightEscalator
                                );
                            } else {
                                linear_platform_info.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        linear_platform_info.setVisibility(View.GONE);
                    }

                    // 승강장안내 정보, 알 수 없는 값은 그대로 표시
                    String platform = r.getJson().getString("platformType");
                    // getString throws when any of these four keys is absent, which skips all four
                    // fields and hides the platform panel through the catch.
                    String passType = r.getJson().getString("passType");
                    String restroom = r.getJson().getString("restRoomType");
                    String transfer = r.getJson().getString("crossOverType");

                    // 승강장 타입
                    if (platform.equals("S")) {
                        // Only "S" and "I" are mapped with an image; any other platformType is
                        // shown as its raw code and keeps the previous image.
                        platform = getString(R.string.train_platform) + "\n" + getString(R.string.train_platform_both);
                        platformTypeImg.setBackgroundResource(R.drawable.ico_facilities1_1_2);
                    } else if (platform.equals("I")) {
                        platform = getString(R.string.train_platform) + "\n" + getString(R.string.train_platform_center);
                        platformTypeImg.setBackgroundResource(R.drawable.ico_facilities1_1_1);
                    }
                    tv_platform_type.setText(platform);

                    // 승강장 출입문 위치
                    if (passType.equals("A")) {
                        // "A" changes the text but not the door image, so the image left from an
                        // earlier station or the layout default stays in place.
                        passType = getString(R.string.train_door) + "\n" + getString(R.string.train_door_both);
                    } else if (passType.equals("L")) {
                        passType = getString(R.string.train_door) + "\n" + getString(R.string.train_door_left);
                        doorImg.setBackgroundResource(R.drawable.ico_facilities1_2_2);
                    } else if (passType.equals("R")) {
                        passType = getString(R.string.train_door) + "\n" + getString(R.string.train_door_right);
                        doorImg.setBackgroundResource(R.drawable.ico_facilities1_2_1);
                    }
                    tv_door.setText(passType);

                    // 화장실 위치
                    if (restroom.equals("B")) {
                        restroom = getString(R.string.train_toilet) + "\n" + getString(R.string.train_toilet_both);
                    } else if (restroom.equals("I")) {
                        restroom = getString(R.string.train_toilet) + "\n" + getString(R.string.train_toilet_inside);
                    } else if (restroom.equals("O")) {
                        restroom = getString(R.string.train_toilet) + "\n" + getString(R.string.train_toilet_outside);
                    } else if (restroom.equals("T")) {
                        // "T" is given the same inside text as "I".
                        restroom = getString(R.string.train_toilet) + "\n" + getString(R.string.train_toilet_inside);
                    }
                    tv_restroom.setText(restroom);

                    // 승강장 열차 건너갈 수 있는지 정보
                    if (transfer.equals("Y")) {
                        transfer = getString(R.string.train_cross) + "\n" + getString(R.string.train_cross_enable);
                    } else if (transfer.equals("N")) {
                        transfer = getString(R.string.train_cross) + "\n" + getString(R.string.train_cross_disable);
                    } else if (transfer.equals("E")) {
                        // "E" reads like "N" and "T" reads like "Y"; other codes are shown as
                        // received.
                        transfer = getString(R.string.train_cross) + "\n" + getString(R.string.train_cross_disable);
                    } else if (transfer.equals("T")) {
                        transfer = getString(R.string.train_cross) + "\n" + getString(R.string.train_cross_enable);
                    }
                    tv_cross_platform.setText(transfer);
                    // Returns true only when the facts were parsed; a JSON error returns false
                    // after hiding the panel.
                    return true;
                } catch (JSONException e) {
                    Logger.error(TAG, "승강장안내 Exception : " + e);
                    logManager.logWithTag("platformInfoDir", "승강장안내 Exception : " + e);
                    linear_platform_info.setVisibility(View.GONE);
                    return false;
                }
            }

            @Override
            public void onFailure(HttpResponse r) {
                Logger.error(TAG, "승강장안내 onNetErr : " + r.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        linear_platform_info.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public final void setPlatformInfoVisibility() {
        // Modes 0 and 1 show the platform panel; any other mode hides it.
        int mode = SubwayWebView.displayMode;
        if (mode != 0 && mode != 1) {
            linear_platform_info.setVisibility(View.GONE);
        } else {
            linear_platform_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 역무실 데이터
     */
    public final void sendOfficeInfo() {
        // Cleared before the request so a station without a phone number does not keep the
        // previous station's number for the dial action.
        phoneNum = "";

        Hashtable<String, String> reqHeader = new Hashtable<>();
        reqHeader.put("stationCd", stationCd);
        reqHeader.put("areaCd", area);

        HttpRequest req = new HttpRequest(getContext());
        req.request("4040", reqHeader, true);
        req.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse r) {
                Logger.error(TAG, " 역무실 정보 onHttpPostErr : " + r.toString());
            }

            @Override
            public boolean onResponse(String command, HttpResponse r) {
                try {
                    if (!r.getJson().isNull("officeVO")) {
                        JSONObject jObj = (JSONObject) r.getJson().get("officeVO");
                        String address = jObj.isNull("address") ? "" : (String) jObj.get("address");
                        // Missing address or phone1 becomes an empty string rather than an
                        // exception.
                        phoneNum = jObj.isNull("phone1") ? "" : (String) jObj.get("phone1");

                        addressText.setText(address);
                        telText.setText(phoneNum);
                        // The listener reads phoneNum when the confirmation is accepted, so it
                        // dials whatever number the latest office response stored.
                        telText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog dialog = new CustomDialog(getContext());
                                dialog.showConfirmDialog(getString(R.string.dialog_alert_title), getString(R.string.msg_connect_confirm), "");
                                dialog.setListener(new CustomDialog.DialogCallback() {
                                    @Override
                                    public void onResult(DialogInterface customDialog, int pos, int func, Object arg) {
                                        // Dialing happens only when the dialog reports position
                                        // 10001; any other result closes without a call.
                                        if (pos == 10001) {
                                            new ActivityHelper(getContext()).dial(getContext(), phoneNum);
                                        }
                                    }
                                });
                            }
                        });
                        addressLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Without office data the address layout is hidden; onResponse returns false
                        // on every path.
                        addressLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, " station office exception : " + e);
                    logManager.logWithTag("stationInfoAddress", "station office exception : " + e);
                    addressLayout.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse r) {
                Logger.error(TAG, " 역무실 정보 onNetErr : " + r.toString());
            }
        });
    }

    public final void addFavorite(final StationLineData station) {
        // A favorite is tied to the stored phone number; when it matches the all-zeros value, the
        // method shows a toast and returns before any request or progress indicator.
        String userPhone = PrefsHelper.getString2(getContext(), "USER_PHONE_NUM");
        if (userPhone.equals("00000000000")) {
            showToast("전화번호를 확인할 수 없습니다.");
            return;
        }
        progressHelper.showMessage("즐겨찾기 추가");

        // Name and code come from the station argument, while the request body uses the stationCd
        // field; onClick passes the field station, and for it the two agree once updateStationInfo
        // has run.
        final String sName = station.getStationName();
        final String code = station.copyStationCodes()[station.getStationIndex()];

        // The current favorite row decides the direction of the toggle: "Y" sends a removal,
        // anything else sends an addition, both as command 1030.
        if (favoriteHelper.getFavoriteYn(this.station).equals("Y")) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("areaCd", area);
            params.put("stationCd", stationCd);
            params.put("userPhone", userPhone);
            // isCheck "N" marks removal, and isPush is forced to "N" with it.
            params.put("isCheck", "N");
            params.put("isPush", "N");

            HttpRequest request = new HttpRequest(getContext());
            request.request("1030", params, true);
            request.setCallback(new HttpRequest.ApiCallback() {
                @Override
                public void onError(HttpResponse r) {
                    progressHelper.dismissLoading();
                    alertDialog.showMessage(getString(R.string.dialog_alert_title),
                            r.toString(), 2);
                    Logger.error(TAG, "[즐겨찾기] 삭제 onHttpPostErr: " + r);
                }

                @Override
                public boolean onResponse(String command, HttpResponse r) {
                    progressHelper.dismissLoading();
                    try {
                        // A missing isValid key throws and is only logged, so the progress
                        // indicator is already gone but no message or icon change follows.
                        boolean isValid = (boolean) r.getJson().get("isValid");
                        if (isValid) {
                            // Removal deletes the local history rows for this code first, so
                            // updateFavoriteIcon then reads the station as not favorite and shows
                            // the empty star.
                            recordStationHistory(code);
                            updateFavoriteIcon();
                            showToast(StationUtil.toShortStationName(getContext(), sName) + "역이 삭제되었습니다.");
                        } else {
                            String invalidMsg = (String) r.getJson().get("invalidMsg");
                            alertDialog.showMessage(getString(R.string.dialog_alert_title),
                                    invalidMsg, 2);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "insert invalidMsg Exception : " + e);
                        logManager.logWithTag("setStationSetting", "CongnaviDataAsync.CongnaviDataCDataListener - insert invalidMsg Exception : " + e);
                    }

                    return false;
                }

                @Override
                public void onFailure(HttpResponse r) {
                    progressHelper.dismissLoading();
                    alertDialog.showMessage(getString(R.string.dialog_alert_title),
                            r.toString(), 2);
                    Logger.error(TAG, "[즐겨찾기] 삭제 onNetErr: " + r);
                }
            });
        } else {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("areaCd", area);
            params.put("stationCd", stationCd);
            params.put("userPhone", userPhone);
            // isCheck "Y" marks an addition, with the push flag taken from pushYn for this
            // station.
            params.put("isCheck", "Y");
            params.put("isPush", pushYn(station));

            HttpRequest request = new HttpRequest(getContext());
            request.request("1030", params, true);
            request.setCallback(new HttpRequest.ApiCallback() {
                @Override
                public void onError(HttpResponse r) {
                    Logger.error(TAG, "insert invalidMsg : onHttpPostErr " + r.toString());
                    progressHelper.dismissLoading();
                    showToast("서버 에러가 발생했습니다.[3]");
                }

                @Override
                public boolean onResponse(String command, HttpResponse r) {
                    progressHelper.dismissLoading();
                    try {
                        boolean isValid = (boolean) r.getJson().get("isValid");
                        if (isValid) {
                            // The server accepts the favorite before it is written locally;
                            // saveFavorite returns 0 on success and -1 when no SIM is available,
                            // and any other value is shown raw.
                            int result = saveFavorite(station);
                            if (result == 0) {
                                updateFavoriteIcon();
                                showToast(StationUtil.toShortStationName(getContext(), sName) + "역이 추가되었습니다.");
                            } else if (result == -1) {
                                showToast("전화번호를 확인할 수 없어. 즐겨찾기 추가 기능을 사용할 수 없습니다.");
                            } else {
                                showToast("error result > " + result);
                            }
                        } else {
                            String invalidMsg = (String) r.getJson().get("invalidMsg");
                            showToast("에러 " + invalidMsg);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "insert invalidMsg Exception : " + e);
                        logManager.logWithTag("setStationSetting", "CongnaviDataAsync.CongnaviDataCDataListener - insert invalidMsg Exception : " + e);
                        showToast("에러가 발생했습니다.[1]");
                    }

                    return false;
                }

                @Override
                public void onFailure(HttpResponse r) {
                    progressHelper.dismissLoading();
                    showToast(getString(R.string.error_server_type, "2"));
                }
            });
        }
    }

    public final void updateFavoriteIcon() {
        // Nothing happens before a station is set; otherwise icon and spoken label follow the
        // stored favorite flag.
        if (station != null) {
            if (favoriteHelper.getFavoriteYn(station).equals("Y")) {
                favoriteButton.setBackgroundResource(R.drawable.ico_24_fav_on);
                favoriteButton.setContentDescription("선택됨, " + station.getStationName() + "역 즐겨찾기");
            } else {
                favoriteButton.setBackgroundResource(R.drawable.ico_24_fav);
                favoriteButton.setContentDescription(station.getStationName() + "역 즐겨찾기");
            }
        }
    }

    public final void setLineStyle(StationLineData station) {
        // Colour lookup uses the line code at the current index with the area field; a null
        // LineData throws here, and updateStationInfo catches it.
        final String line_cd = station.copyStationLine()[station.getStationIndex()];
        LineData lineData = lineHelper.getLineInfo(line_cd, area);

        buttonFactory.setFillColor(myStationRow, lineData.lineColorCode);
        buttonFactory.setStrokeColor(prevprevStationButton, lineData.lineColorCode, "#ffffff", 3);
        buttonFactory.setStrokeColor(prevStationButton, lineData.lineColorCode, "#ffffff", 3);
        // The current station button gets a width of 4 against 3 for its neighbours, so it stands
        // out in the strip.
        buttonFactory.setStrokeColor(curStationButton, lineData.lineColorCode, "#ffffff", 4);
        buttonFactory.setStrokeColor(nextStationButton, lineData.lineColorCode, "#ffffff", 3);
        buttonFactory.setStrokeColor(nextNextStationButton, lineData.lineColorCode, "#ffffff", 3);
    }

    /**
     * 편의시설 데이터
     */
    public void loadStationAmenities() {
        // Requests command 4080 and lists the station's amenity names in easyBuildText.
        Hashtable<String, String> reqHeader = new Hashtable<>();
        reqHeader.put("stationCd", stationCd);
        reqHeader.put("areaCd", area);

        HttpRequest req = new HttpRequest(getContext());
        req.request("4080", reqHeader, true);
        req.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse r) {
                Logger.error(TAG, r.toString());
            }

            @Override
            public boolean onResponse(String command, HttpResponse r) {
                if (r.isSuccess()) {
                    try {
                        // Without data or with a null amenityVOList the text is left unchanged; an
                        // empty list shows the preparing message instead.
                        if (r.hasData() && !r.getJson().isNull("amenityVOList")) {
                            JSONArray amenityArr = (JSONArray) r.getJson().get("amenityVOList");
                            if (amenityArr.length() > 0) {
                                String list = "";
                                for (int i = 0; i < amenityArr.length(); i++) {
                                    JSONObject amenityObj = (JSONObject) amenityArr.get(i);
                                    list += ", " + ((String) amenityObj.get("amenityName"));
                                }
                                // substring(1) drops only the first comma. Example: names A and B
                                // build ", A, B", which displays " A, B".
                                easyBuildText.setText(list.substring(1));
                            } else {
                                easyBuildText.setText(getString(R.string.agency_preparing));
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, e.toString());
                        logManager.logWithTag("dataBuildAsync", "onData - exception : " + e);
                    }
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse r) {
                Logger.error(TAG, r.toString());
            }
        });
    }

    public final void recordStationHistory(String stationCode) {
        // Removes HISTORY_MST2 rows matching both this station code and the current area, which is
        // how a favorite is cleared locally.
        Hashtable<String, String> histParam = new Hashtable<>();
        histParam.put("station_cd", stationCode);
        histParam.put("area", area);

        favoriteHelper.deleteRows("HISTORY_MST2", histParam);
    }

    /**
     * 잠시 멈춤
     */
    public void stopRefresh() {
        // Removing the pending message ends the polling loop, since each refresh is started only
        // by the previous one.
        if (handler != null) {
            handler.removeMessages(HANDLE_REFRESH);
        }
        clearTrainViews();
    }

    /**
     * 화면의 실시간 도착열차 정보 재발송
     */
    public final void refreshTrainInfo() {
        // Pending refreshes are removed before one is scheduled ten seconds ahead, so repeated
        // calls keep a single timer and the loop continues until stopRefresh.
        if (handler != null) {
            handler.removeMessages(HANDLE_REFRESH);
            handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 10000L);
            try {
                // A null station or code array throws NullPointerException here, and the catch
                // falls back to loadRealtimeTrainPositions.
                String lineCodeSet = station.copyStationLine()[station.getStationIndex()];
                // The branch reads DisplayStrings.defaultAreaCode, not the area field, so a
                // fragment set to another area still takes the "CA" path when the default area is
                // "CA".
                if (DisplayStrings.defaultAreaCode.equals("CA")) {
                    // Lines accepted by LineListHelper.isLineCodeValid, or code "SL", use request
                    // 3010, which falls back to loadRealtimeTrainPositions on its own errors.
                    if (LineListHelper.isLineCodeValid(station) || lineCodeSet.equals("SL")) {
                        addRealTimeTableInfo();
                        return;
                    }
                    // Codes I, I2, E, U, GG and SR skip to the timetable below; any other code
                    // goes to loadRealtimeTrainPositions.
                    if (!lineCodeSet.equals("I")
                            && !lineCodeSet.equals("I2")
                            && !lineCodeSet.equals("E")
                            && !lineCodeSet.equals("U")
                            && !lineCodeSet.equals("GG")
                            && !lineCodeSet.equals("SR")) {
                        // Codes outside both listed sets are still requested through
                        // loadRealtimeTrainPositions; they are only logged first.
                        if (!lineCodeSet.equals("9")
                                && !lineCodeSet.equals("UI")
                                && !lineCodeSet.equals("XA")
                                && !lineCodeSet.equals("S")
                                && !lineCodeSet.equals("A")) {
                            Logger.error(TAG, "what????? " + lineCodeSet);
                        }
                        loadRealtimeTrainPositions();
                        return;
                    }
                }
                // 시간표 표시 노선 및 타 지역
                addRealTimeTable();
            } catch (NullPointerException e) {
                Logger.error(TAG, "error 970 >> " + e.toString());
                logManager.logWithTag("sendTrainInfoCall", "error 970 : " + e);
                loadRealtimeTrainPositions();
            }
        }
    }

    /**
     * 현재 열차 정보 초기화
     */
    public final void clearTrainViews() {
        // Each reference is checked because this can run from onRelease or from a response after
        // the view is gone.
        if (trainList != null) {
            trainList.clear();
        }

        if (upTrainContainer != null) {
            upTrainContainer.removeAllViews();
        }

        if (downTrainContainer != null) {
            downTrainContainer.removeAllViews();
        }
    }

    public void scrollToTop() {
        // Assumes initView has bound the scroll view.
        areaScrollView.scrollTo(0, 0);
    }

    /**
     * 현재 보여지는 역 정보 갱신
     *
     * @param station instance
     */
    public void updateStationInfo(StationLineData station) {
        // A NullPointerException anywhere in this block is logged and ends the update, so later
        // steps such as buildTransferButtons and its HANDLE_INIT post do not run for that station.
        try {
            this.station = station;
            // Colours are applied before the names so the strip matches the selected line.
            setLineStyle(station);
            // The map is keyed by Integer 0 to 4: two stations back, one back, the current
            // station, one ahead and two ahead.
            this.transferTrainNames = this.station.buildDisplayMap(getContext(), station);

            // These keys are Integer objects, matching the autoboxed keys used in addTrainInfo.
            prevPrevStationName.setText((CharSequence) transferTrainNames.get(0));
            prevStationName.setText((CharSequence) transferTrainNames.get(1));
            curStationButton.setText((CharSequence) transferTrainNames.get(2));
            nextStationName.setText((CharSequence) transferTrainNames.get(3));
            nextNextStationName.setText((CharSequence) transferTrainNames.get(4));

            // Once the title child has its view it redraws now; before that setStation only stores
            // the station for when it is shown.
            if (mStationTitle.getView() != null) {
                mStationTitle.showStation(station);
            } else {
                mStationTitle.setStation(station);
            }

            stationName = this.station.getStationName();
            // stationCd must be refreshed before buildTransferButtons, because that method posts
            // HANDLE_INIT and the resulting requests read stationCd.
            stationCd = this.station.copyStationCodes()[this.station.getStationIndex()];

            buildTransferButtons();
            updateFavoriteIcon();

            // The congestion icon uses the station's country for the lookup, unlike setLineStyle,
            // which uses the area field.
            LineData lineData = lineHelper.getLineInfo(this.station.copyStationLine()[this.station.getStationIndex()], this.station.getCountry());
            if (lineData != null) {
                iv_train_congestion.setVisibility(lineData.isActive() ? View.VISIBLE : View.GONE);
            } else {
                iv_train_congestion.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Logger.error(TAG, "error 685 " + e);
            logManager.logWithTag("setStationSetting", "error 685 : " + e);
        }
    }

    /**
     * 환승라인 선을 관리하여 click시 데이터를 변경한다.
     */
    public final void buildTransferButtons() {
        // Rebuilds one button per line code with its index as view id, then posts HANDLE_INIT
        // after the try, so the request cycle starts even when building the buttons fails.
        try {
            if (station.copyStationLine() != null) {
                if (ll_transfer_line.getChildCount() > 0) {
                    ll_transfer_line.removeAllViews();
                }

                // Captured by each click listener so a click can restyle and re-add this same set
                // of buttons.
                final ArrayList<Button> lineButtons = new ArrayList<>();

                for (int i = 0; i < station.copyStationLine().length; i++) {
                    String line_cd = station.copyStationLine()[i];
                    Button btn;

                    // Only the button at the station's current index gets the selected style.
                    if (i == station.getStationIndex()) { //현재 정보
                        btn = lineBtnRenderer.setupLineButton(station.getCountry(), new Button(getContext()), line_cd, 1.0f, true, true);
                    } else {
                        btn = lineBtnRenderer.setupLineButton(station.getCountry(), new Button(getContext()), line_cd, 1.0f, false, true);
                    }

                    // The view id is the line index, which the click handler feeds back into
                    // setStationIndex.
                    btn.setId(i);
                    btn.setClickable(true);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                int checkedId = v.getId();

                                // Moving the index changes which code, line and line type every
                                // later request uses.
                                station.setStationIndex(checkedId);
                                // updateStationInfo rebuilds the row itself and posts HANDLE_INIT;
                                // the loop below then clears that row and puts back this
                                // listener's own buttons with the new selection.
                                updateStationInfo(station);

                                ll_transfer_line.removeAllViews();

                                // Line codes are read by the same index j as the button list, so
                                // both must keep the order in which the buttons were created.
                                for (int j = 0; j < lineButtons.size(); j++) {
                                    Button toggle = lineButtons.get(j);
                                    String clCd = station.copyStationLine()[j];
                                    if (j == checkedId) {
                                        toggle = lineBtnRenderer.setupLineButton(station.getCountry(), toggle, clCd, 1.0f, true, true);
                                    } else {
                                        toggle = lineBtnRenderer.setupLineButton(station.getCountry(), toggle, clCd, 1.0f, false, true);
                                    }
                                    ll_transfer_line.addView(toggle);
                                }
                                // The parent gets action 200 with whether the newly selected line
                                // supports congestion.
                                if (getParentListener() != null)
                                    getParentListener().onMainAction(200, station.isCongestionSupported(), null);

                            } catch (NullPointerException e) {
                                Logger.error(TAG, "error 456 " + e);
                                logManager.logWithTag("setTransferLine", "error 456 : " + e);
                            }
                        }
                    });
                    lineButtons.add(btn);
                    ll_transfer_line.addView(btn);
                }
            }
        } catch (NullPointerException e) {
            Logger.error(TAG, "error 466 " + e);
            logManager.logWithTag("setTransferLine", "error 466 : " + e);
        }

        // 역 정보 요청
        handler.sendEmptyMessage(HANDLE_INIT);
    }

    /**
     * 3010 실시간 열차 정보 요청, 실패시 실시간 위치 정보를 요청한다.
     */
    private void addRealTimeTableInfo() {
        // Request 3010 always uses the train view rather than the timetable container.
        trainLayout.setVisibility(View.VISIBLE);
        areaTimeTableLayout.setVisibility(View.GONE);

        String upDownCd = station.copyStationCodes()[station.getStationIndex()];
        // The line code comes from the station's code-to-line lookup rather than directly from the
        // line array.
        String lineCd = station.getStationLineByCode(upDownCd);

        HttpRequest mHttpRequest = new HttpRequest(getContext());
        Hashtable<String, String> reqHeader = new Hashtable<>();

        reqHeader.put("stationCd", upDownCd);
        reqHeader.put("lineCd", lineCd);
        // Line type "2" is sent as lineGbn "1"; any other type is sent as "0".
        reqHeader.put("lineGbn", station.copyStationLineGbn()[station.getStationIndex()].equals("2") ? "1" : "0");
        // List and map are reset before sending, so a late response from an earlier station fills
        // fresh containers.
        trainList = new ArrayList<>();
        trainMap = new HashMap<>();
        mHttpRequest.request("3010", reqHeader, true);
        mHttpRequest.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onError(HttpResponse r) {
                Logger.error(TAG, "실시간 열차 TTC 에러 Override : " + r.toString());
                try {
                    // When the error carries JSON, a missing invalidMsg throws and is logged;
                    // either way the method falls back to the position feed.
                    String msg = r.getJson() != null ? (String) r.getJson().get("invalidMsg")
                            : "열차정보를 확인할 수 없습니다.";
                    Logger.error(TAG, "[실시간] " + msg);
                } catch (JSONException e) {
                    Logger.error(TAG, "[실시간] " + e);
                    logManager.logWithTag("CongnaviDataAsync.CongnaviDataCDataListener", "[실시간] " + "열차 에러 exception : " + e);
                }
                loadRealtimeTrainPositions();
            }

            @Override
            public boolean onResponse(String command, HttpResponse r) {
                try {
                    // isValid and trainVOList are required; if either key is absent the catch
                    // falls back to loadRealtimeTrainPositions.
                    boolean isValid = (boolean) r.getJson().get("isValid");

                    JSONArray trainVOList = r.getJson().getJSONArray("trainVOList");
                    // An empty train list also falls back to the position feed, whereas a
                    // non-empty list is drawn even if every entry is empty.
                    if (trainVOList.length() > 0) {
                        for (int i = 0; i < trainVOList.length(); i++) {
                            JSONObject ksr = (JSONObject) trainVOList.get(i);
                            TrainInfo ttcInfo = new TrainInfo();

                            ttcInfo.setLine(ksr.isNull("line") ? "" : ksr.getString("line"));
                            ttcInfo.setTrainP(ksr.isNull("trainP") ? "" : ksr.getString("trainP"));
                            ttcInfo.setTrainNo(ksr.isNull("trainY") ? "" : ksr.getString("trainY"));
                            ttcInfo.setStationCode(ksr.isNull("stnCd") ? "" : ksr.getString("stnCd"));
                            ttcInfo.setStatus(ksr.isNull("sts") ? 0 : ksr.getInt("sts"));
                            ttcInfo.setDirection(ksr.isNull("dir") ? 0 : ksr.getInt("dir"));

                            ttcInfo.setDstStationCode(ksr.isNull("dstStn") ? "" : ksr.getString("dstStn"));
                            ttcInfo.setOrigStation(ksr.isNull("orgStn") ? "" : ksr.getString("orgStn"));
                            ttcInfo.setOrigStationName(ksr.isNull("orgStnNm") ? "" : ksr.getString("orgStnNm"));

                            ttcInfo.setExpress(ksr.isNull("express") ? "" : ksr.getString("express"));

                            ttcInfo.setDstStationName(ksr.isNull("dstStnNm") ? "" : StationLineData.getNameByName(getContext(), ksr.getString("dstStnNm")));
                            ttcInfo.setStationName(ksr.isNull("stnNm") ? "" : StationLineData.getNameByName(getContext(), ksr.getString("stnNm")));
                            // Map key is the train number with its first character dropped when
                            // longer than four. Example: "12345" becomes "2345", while "1234"
                            // stays "1234".
                            String train_cd = ttcInfo.getTrainNo();

                            if (ttcInfo.getTrainNo().length() > 4) {
                                train_cd = ttcInfo.getTrainNo().substring(1);
                            }

                            // 같은 열차 번호가 있고 현재 값이 비어있으면 기존 정보를 사용
                            TrainInfo srcTrain = trainMap.get(train_cd);
                            // When a later entry for the same key has no usable trainP (null,
                            // empty or "000"), the earlier entry is kept; otherwise the later one
                            // replaces it.
                            if (srcTrain != null && (ttcInfo.getTrainP() == null || ttcInfo.getTrainP().equals("") || ttcInfo.getTrainP().equals("000"))) {
                                ttcInfo = srcTrain;
                            }
                            trainMap.put(train_cd, ttcInfo);
                        }

                        // Old train views are cleared only after parsing succeeds, so a bad
                        // response leaves the previous drawing until the fallback runs.
                        clearTrainViews();
                        if (trainMap.size() > 0) {
                            addTrainInfo();
                        } else {
                            Logger.error(TAG, "[실시간] 에러 : 현재 표시할 수 있는 역정보가 없습니다.");
                        }
                    } else {
                        Logger.error(TAG, "[실시간] 에러 : 열차정보가 없습니다");
                        // No trains from 3010 means the position feed is tried instead.
                        loadRealtimeTrainPositions();
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "[실시간] 열차 에러 exception : " + e);
                    logManager.logWithTag("showTtcLocationTrain", "onData - exception : " + e);
                    loadRealtimeTrainPositions();
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse r) {
                Logger.error(TAG, "실시간 열차 TTC 에러 onNetErr : " + r.toString());
                loadRealtimeTrainPositions();
            }
        });
    }

    /**
     * 실시간 열차 TTC 표시
     */
    public final void addTrainInfo() {
        try {
            // 현재역, 다음역, 다다음역
            HashMap forwardNames = new HashMap<>();
            // Forward names run from the current station onward and backward names end at it, so
            // slot 2 of backward and slot 0 of forward are both the current station.
            forwardNames.put(0, transferTrainNames.get(2));
            forwardNames.put(1, transferTrainNames.get(3));
            forwardNames.put(2, transferTrainNames.get(4));

            // 전전역, 이전역, 현재역
            HashMap backwardNames = new HashMap<>();
            backwardNames.put(0, transferTrainNames.get(0));
            backwardNames.put(1, transferTrainNames.get(1));
            backwardNames.put(2, transferTrainNames.get(2));

            // A null LineData for the current line throws here, and the broad catch only logs it,
            // leaving the containers empty.
            trainList = createIncombingTrainInfo(lineHelper.getLineInfo(station.copyStationLine()[station.getStationIndex()], station.getCountry()).isActive());

            // A new renderer is made per draw; it receives both containers and the two name maps
            // to place up and down trains.
            StationTrainRenderer renderer = new StationTrainRenderer(getContext());
            renderer.setActivity(getActivity());
            renderer.drawTtcTrains(trainList,
                    station, upTrainContainer, downTrainContainer, forwardNames, backwardNames);
        } catch (Exception e) {
            // Any failure while drawing is swallowed so the refresh loop continues.
            Logger.error(TAG, "addTrain - exception : " + e);
        }
    }

    /**
     * 열차 시간표 화면을 표시한다.
     */
    public final void addRealTimeTable() {
        try {
            // Timetable mode hides the train strip and shows the area timetable container.
            trainLayout.setVisibility(View.GONE);
            areaTimeTableLayout.setVisibility(View.VISIBLE);

            // A new timetable fragment is created on each call, so each ten-second refresh on a
            // timetable line replaces the previous one.
            RealTimeTrainFragment fragment = new RealTimeTrainFragment();
            fragment.setLineCode(station.copyStationLine()[station.getStationIndex()]);
            fragment.setCallback(new RealTimeTrainFragment.Callback() {
                @Override
                public void showError(String errCode) {
                    Logger.error(TAG, "시간표 정보를 표시할 수 없습니다.");
                }

                @Override
                public void onComplete() {}
            });
            fragment.setStationInfo(station);
            // Each call replaces the container's fragment with a new instance without adding the
            // transaction to the back stack. commitAllowingStateLoss lets this run after state is
            // saved, and the change is lost if that state is restored.
            getFragmentManager().beginTransaction().replace(areaTimeTableContainer.getId(), fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.error(TAG, "addRealTimeTable - exception : " + e);
        }
    }

    /**
     * Handles favorite, fault info, timetable and bus clicks; each opening of a screen uses an
     * intent from createClearTaskIntent.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btn_favorite:
                try {
                    // Exceptions from the favorite toggle, including a null station, are logged
                    // instead of propagating.
                    addFavorite(station);
                } catch (Exception e) {
                    Logger.error(TAG, "onClick btn_favorite - exception : " + e);
                }
                break;
            case R.id.btn_handicap:
                // The fault screen opens only when a station is set.
                if (station != null) {
                    i = IntentFactory.getInstance().createClearTaskIntent(getContext(),
                            FaultInfoActivity.class);
                    i.putExtra("stationName", station.getStationName());
                    i.putExtra("isActivity", true);
                    startActivity(i);
                }
                break;
            case R.id.btn_time:
                try {
                    // A null station throws here and is caught below, so nothing opens.
                    int stationIndex = station.getStationIndex();
                    i = IntentFactory.getInstance().createClearTaskIntent(getActivity(), SubwayTimeTableActivity.class);
                    // The timetable screen gets DisplayStrings.defaultAreaCode rather than the
                    // area field, plus the code, index, line type and line for the selected index.
                    i.putExtra("areaCd", DisplayStrings.defaultAreaCode);
                    i.putExtra("stationName", stationName);
                    i.putExtra("stationCode", station.copyStationCodes()[stationIndex]);
                    i.putExtra("stationIndex", stationIndex);
                    i.putExtra("lineGbn", station.copyStationLineGbn()[stationIndex]);
                    i.putExtra("line", station.copyStationLine()[stationIndex]);
                    startActivity(i);
                } catch (Exception e) {
                    Logger.error(TAG, "onClick btn_time - exception : " + e);
                }
                break;
            case R.id.rl_info_bus:
                // The bus screen needs only the current station name.
                i = IntentFactory.getInstance().createClearTaskIntent(getContext(), BusActivity.class);
                i.putExtra("stationName", stationName);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the selected line of the station into HISTORY_MST2 as a favorite.
     */
    public final int saveFavorite(StationLineData station) {
        // Returns -1 before touching the database when no phone is available. Otherwise it returns
        // favoriteHelper.insertOrUpdate's result, with existing rows matched by station code.
        if (!new ActivityHelper(getContext()).isUsimAvailable()) {
            return -1;
        }
        Hashtable<String, String> qParams = new Hashtable<>();
        qParams.put("node", station.getNode());
        // Route fields are written empty because this row describes a single station, not a
        // journey.
        qParams.put("start_station_cd", "");
        qParams.put("start_station_name", "");
        qParams.put("via_station_cd", "");
        qParams.put("via_station_name", "");
        qParams.put("end_station_cd", "");
        qParams.put("end_station_name", "");
        qParams.put("station_cd", station.copyStationCodes()[station.getStationIndex()]);
        qParams.put("station_name", station.getStationName());
        qParams.put("line_code", station.copyStationLine()[station.getStationIndex()]);
        qParams.put("line_idx", String.valueOf(station.getStationIndex()));
        qParams.put("favorite_yn", "Y");
        qParams.put("save_type", "favorite");
        qParams.put("is_push", pushYn(station));
        // The update time is stamped when the row is written.
        qParams.put("update_dt", DateFormatter.format(new Date()));
        qParams.put("area", area);

        Hashtable<String, String> hashWhere = new Hashtable<>();
        hashWhere.put("station_cd", station.copyStationCodes()[station.getStationIndex()]);
        return favoriteHelper.insertOrUpdate("HISTORY_MST2", qParams, hashWhere);
    }

    /**
     * The result is "Y" when LineListHelper.isValidStationCode returns false and "N" when it
     * returns true; it feeds both the 1030 request and the stored is_push.
     */
    public final String pushYn(StationLineData station) {
        // "N" for stations that LineListHelper.isValidStationCode excludes from push, otherwise "Y".
        return !LineListHelper.isValidStationCode(station) ? "Y" : "N";
    }

    /**
     * Builds the draw list from trainMap in the map's iteration order, which a HashMap does not
     * fix.
     */
    public final ArrayList<TrainInfo> createIncombingTrainInfo(boolean congestionSupported) {
        ArrayList<TrainInfo> trains = new ArrayList<>();
        for (String key : trainMap.keySet()) {
            TrainInfo train = trainMap.get(key);
            // Mutates the TrainInfo objects held in trainMap, so the flag and updated state stay
            // on them for later reads.
            train.congestionSupported = congestionSupported;
            train.updateState();
            Logger.debug(TAG, "getArrTtc : " + train);
            trains.add(train);
        }
        return trains;
    }

    // 역 이름 뒤의 괄호 부분을 제거
    public final String cleanStationName(String stationName) {
        // Returns everything before the first "("; a name without one comes back unchanged.
        // Example: "Name(Sub)" gives "Name".
        return stationName.split("[(]")[0];
    }

    /**
     * 실시간 열차 위치 정보 요청
     */
    public final void loadRealtimeTrainPositions() {
        // Loads trains from the realtime position feed; it also serves as the fallback for request
        // 3010 and for refresh errors.
        try {
            trainLayout.setVisibility(View.VISIBLE);
            areaTimeTableLayout.setVisibility(View.GONE);

            // Both containers are reset before the request, so any earlier 3010 data is dropped.
            trainList = new ArrayList<>();
            trainMap = new HashMap<>();

            // The express flag is recomputed for each load: six fixed station codes or line type
            // "2" set it.
            isExpressLine = false;
            String lineCode = station.copyStationLine()[station.getStationIndex()];
            String stationCode = station.copyStationCodes()[station.getStationIndex()];
            if (stationCode.equals("0250") || stationCode.equals("0245") || stationCode.equals("0244")
                    || stationCode.equals("0247") || stationCode.equals("0248") || stationCode.equals("0249")) {
                isExpressLine = true;
            }
            if (station.copyStationLineGbn()[station.getStationIndex()].equals("2")) {
                isExpressLine = true;
            }

            String encodedNm;
            try {
                // The feed is queried by the URL-encoded display label of the line; if UTF-8 is
                // reported unsupported, the raw label is used.
                encodedNm = URLEncoder.encode(DisplayStrings.lineLabel(getActivity(), lineCode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "unsuport encoding : " + e);
                logManager.logWithTag("realTimeTrainLoaction", "unsuport encoding : " + e);
                encodedNm = DisplayStrings.lineLabel(getActivity(), lineCode);
            }

            // Callbacks may arrive off the main thread, so both paths post their view work before
            // touching views.
            new TransitApiClient(new TransitApiClient.ResponseListener() {
                @Override
                public void onError(final String ec, String em) {
                    Logger.error(TAG, "실시간 열차 topis 에러 onError======================================" + ec + " :: " + em);
                    // On error the trains are cleared; only error code "ON_NET_RETRY" switches to
                    // the timetable, and other codes leave the strip empty.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                clearTrainViews();
                                if (ec.equals("ON_NET_RETRY")) {
                                    addRealTimeTable();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(String api, final int statusCode, final Object response) {
                    // Responses for APIs other than "11000" are ignored.
                    if (api.equals("11000")) {
                        // Posts to a new main-looper Handler rather than the field handler, so
                        // this path does not depend on the field being set.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Views are cleared before parsing, so a response with no usable
                                // trains leaves the strip empty.
                                clearTrainViews();
                                JSONObject result = (JSONObject) response;
                                try {
                                    if (!result.isNull("realtimePositionList")) {
                                        // The code lookup result is not stored; a missing key in
                                        // an entry throws and ends the whole loop through the
                                        // catch.
                                        String currentStationCode = station.copyStationCodes()[station.getStationIndex()];
                                        station.getStationLineByCode(currentStationCode);
                                        JSONArray realtimePositionList = result.getJSONArray("realtimePositionList");

                                        for (int t = 0; t < realtimePositionList.length(); t++) {
                                            // Bracketed suffixes are removed from the current
                                            // station name so it can be compared with the terminus
                                            // name below.
                                            String statnNm = cleanStationName(realtimePositionList.getJSONObject(t).getString("statnNm"));
                                            realtimePositionList.getJSONObject(t).getString("subwayNm");
                                            String trainNo = realtimePositionList.getJSONObject(t).getString("trainNo");
                                            String updnLine = realtimePositionList.getJSONObject(t).getString("updnLine");
                                            String trainSttus = realtimePositionList.getJSONObject(t).getString("trainSttus");
                                            String directAt = realtimePositionList.getJSONObject(t).getString("directAt");
                                            String subwayId = realtimePositionList.getJSONObject(t).getString("subwayId");
                                            String statnId = realtimePositionList.getJSONObject(t).getString("statnId");
                                            String statnTid = realtimePositionList.getJSONObject(t).getString("statnTid");
                                            String statnTnm = realtimePositionList.getJSONObject(t).getString("statnTnm");
                                            realtimePositionList.getJSONObject(t).getString("lstcarAt");

                                            // 급행 노선은 성수 종착 열차 제외
                                            if (isExpressLine && (statnTnm.equals("성수종착") || statnTnm.equals("성수"))) {
                                                // On express stations trains bound for either listed
                                                // terminus name are skipped; this runs before the
                                                // "null" check below.
                                                continue;
                                            }
                                            // A terminus given as "null" is replaced by the train
                                            // number, so the equality test below is not confused
                                            // by a missing name.
                                            if (statnTnm == null || statnTnm.equals("null")) {
                                                statnTnm = trainNo;
                                            }

                                            // 종착역에 도착한 열차 제외
                                            if (statnNm.equals(statnTnm)) {
                                                // Trains already at their terminus are skipped.
                                                continue;
                                            }

                                            TrainInfo trainInfo = new TrainInfo();

                                            // Each kept entry becomes a TrainInfo with trainP
                                            // fixed at "0000" and the line code converted from
                                            // subwayId.
                                            trainInfo.setLine(StationLineData.convertLineCode(subwayId));
                                            trainInfo.setTrainP("0000");
                                            trainInfo.setTrainNo(trainNo);
                                            trainInfo.setStationCode(statnId);
                                            trainInfo.setStationName(statnNm);
                                            trainInfo.setStatus(StationLineData.toDirectionType(trainSttus));
                                            // updnLine "0" maps to direction 1 and every other
                                            // value to direction 2.
                                            trainInfo.setDirection(updnLine.equals("0") ? 1 : 2);
                                            trainInfo.setDstStationName(statnTnm);
                                            trainInfo.setDstStationCode(statnTid);
                                            // directAt "1" or "7" marks an express train ("Y");
                                            // other values give "N".
                                            trainInfo.setExpress(!directAt.equals("1") && !directAt.equals("7") ? "N" : "Y");

                                            // Same key rule as request 3010: more than four
                                            // characters drops the first. Example: "K1234" becomes
                                            // "1234".
                                            String trainNumber = trainNo;
                                            if (trainNumber.length() > 4) {
                                                trainNumber = trainNumber.substring(1);
                                            }
                                            // A later entry with the same key overwrites the
                                            // earlier one.
                                            trainMap.put(trainNumber, trainInfo);
                                        }

                                        // Drawing runs only when at least one train remained after
                                        // filtering.
                                        if (trainMap.size() > 0) {
                                            addTrainInfo();
                                            return;
                                        }
                                        Logger.error(TAG, "현재 운행중이 열차가 없습니다.===============================================");
                                    } else {
                                        Logger.error(TAG, "실시간 열차 topis 정보 없음 :=============================================== ");
                                    }
                                } catch (JSONException e) {
                                    Logger.error(TAG, "실시간 열차 topis 에러 exception :=============================================== " + e);
                                    logManager.logWithTag("realTimeTrainLoaction", "실시간 열차 topis 에러 exception : " + e);
                                }
                            }
                        });
                    }
                }
            }).fetchRealtimePosition(getContext(), encodedNm);
        } catch (Exception e) {
            // Setup failures, such as a null station, are logged and no request is sent.
            Logger.error(TAG, "realTimeTrainLocation - exception : " + e);
        }
    }

    /**
     * Both message codes reload trains; only HANDLE_INIT also requests office, platform and
     * amenity data for the current stationCd.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // refreshTrainInfo runs first and schedules the next HANDLE_REFRESH, which keeps the
            // train loop going after the one-time requests.
            case HANDLE_INIT:
                refreshTrainInfo();
                sendOfficeInfo();
                sendPlatformInfoDir();
                loadStationAmenities();
                break;

            case HANDLE_REFRESH:
                refreshTrainInfo();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
