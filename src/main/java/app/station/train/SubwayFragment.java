/*
 * Shows a pannable, zoomable subway map: a WebView inside a gesture layout, with native overlay
 * views for the start, via and end markers, a transfer tooltip, a station info panel and an
 * accessibility selection layer, all placed in map coordinates. Results from the page arrive
 * through the WebView's load-result listener. Codes 100 and 800 carry a tapped station, which pans
 * the map to it and opens the info panel; code 300 carries a drawn route, which places markers,
 * fits the zoom and adds transfer tooltips. Button clicks copy the picked station into the shared
 * routeSearch through pickStart, pickVia or pickEnd, and a search runs once start and end are both
 * known; the network reply goes through handleRouteResponse to the parent listener. Page positions
 * are multiplied by screenSize.scale before use, and visible overlays are rescaled by the inverse
 * map zoom on every gesture state change. initView reads screenSize and other objects made in
 * initData, so initData must already have run.
 */
package app.station.train;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.utils.GravityUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.LoadingDialog;
import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.history.HistoryDatabase;
import app.sollaria.LineListHelper;
import app.sollaria.LocaleHelper;
import app.sollaria.LocaleUtil;
import app.sollaria.LogManager;
import app.sollaria.StationUtil;
import app.model.LineRange;
import app.model.RouteInfo;
import app.model.StationLineData;
import app.network.TransitApiClient;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.SubwayWebView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every button and marker registered in initView; onClick
 * branches on the view id.
 */
public class SubwayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for Logger calls, taken from the runtime class name, so a subclass logs under its own
     * name.
     */
    public final String logTag = "" + this.getClass().getSimpleName();
    public GestureFrameLayout gestureView;

    public Button serviceButton = null;
    public RelativeLayout infoContainer;

    public SubwayWebView webView;
    public FrameLayout webContainer;
    public HistoryDatabase stationDb;
    public RelativeLayout infoContainerArea;

    public JSONObject stationJson;
    public LoadingDialog naviHelper;
    public ArrayList routeList;

    /**
     * Screen positions (already scaled) last given to placeMarker for the start, via and end
     * markers; each placeMarker call for that kind overwrites them.
     */
    public int startMarkerX, startMarkerY, viaMarkerX, viaMarkerY, endMarkerX, endMarkerY;
    public RouteInfo routeSearch;
    public DisplayStrings screenSize;

    public CustomDialog alertDialog;

    public RelativeLayout startMarker, viaMarker, endMarker;

    public RelativeLayout markerLayer, tooltip;

    public Button startMarkerButton, viaMarkerButton, endMarkerButton;

    public TextView transferText;

    public ImageButton startButton, wayButton, arriveButton, detailInfoButton, detailInfoAreaButton;
    public SlidingUpPanelLayout slidingPanel;

    public ImageButton startAccButton, wayAccButton, arriveAccButton, detailInfoAccButton;
    public LinearLayout accessControl, accInfoContainer;
    public ImageButton scaleUpButton, scaleDownButton, moveUpButton, moveDownButton, moveLeftButton, moveRightButton;

    /**
     * While this is true, handleRouteResponse returns at once and ignores the response.
     */
    public boolean routeBusy = false;
    /**
     * Read by the first onPageFinished from initView's loadMap, which clears it, so the initial
     * station move and zoom run once; setFirstLoad(true) allows them to run again.
     */
    public boolean firstLoad = true;
    /**
     * Station records matched from the last picked node. pickStart, pickVia and pickEnd read them
     * and copy them into routeSearch; clearStations, clearAllRoutes and clearMarker set them back
     * to null.
     */
    public StationLineData startStation, viaStation, endStation;
    public Hashtable requestParams;
    /**
     * Screen position of the last transfer tooltip placed. There is one tooltip view, so with
     * several transfers only the last position is kept.
     */
    public int transferX, transferY;
    /**
     * Parsed station nodes. In LineRange, parseStationNode puts the node id in name, position.left
     * in start and position.top in end, so start is an x and end is a y.
     */
    public LineRange startNode, viaNode, endNode;
    public final float minScale = 2.5f;
    public final float midScale = 1.5f;


    public final JSONObject cachedRoute = null;
    public final StationLineData cachedStation = null;
    public final int baseX = 0;
    public final int baseY = 0;
    /**
     * Scaled screen position of the station most recently sent by the page as event 100 or 800.
     * The start, via and arrive buttons place their marker here, and offsetInfoX/offsetInfoY
     * anchor the info panel to it.
     */
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Passed to loadMap. When it is 1, pressing start, via or arrive first sets it to 0, reloads
     * the map in that mode, and finishes the pick in onPageFinished.
     */
    public int subwayMode = 0;
    /**
     * Read in initView by loadMap and by the region check there. Any value other than "CA" hides
     * the pick buttons and points infoContainer at the area panel, so setRegionCode only matters
     * if it is called before initView.
     */
    public String regionCode = "CA";

    public GestureController imageController;
    public LogManager logger;

    /**
     * Optional listener. It receives every page result after this fragment has handled it,
     * including codes the switch below ignores.
     */
    public LoadResultListener resultListener;

    public interface LoadResultListener {
        void onLoadResult(int i, Object o);
    }

    public SubwayFragment() {
        super(R.layout.fragment_subway_vector);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Creates the helpers that the rest of the class uses without null checks: screenSize in
        // every coordinate conversion, routeSearch in clearMarker, alertDialog and logger on error
        // paths.
        screenSize = new DisplayStrings();
        routeSearch = new RouteInfo();
        alertDialog = new CustomDialog(getContext());
        stationDb = new HistoryDatabase(getActivity());
        this.requestParams = new Hashtable();
        this.routeList = new ArrayList();
        this.naviHelper = new LoadingDialog(this.getContext());
        logger = LogManager.getInstance(getContext());
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.gestureView = view.findViewById(R.id.gesture_view);
        // Every touch on the map reports event 800 to the parent. Returning false does not consume
        // the event, so the gesture layout still handles the pan or zoom.
        this.gestureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getParentListener().onMainAction(800, null, null);
                return false;
            }
        });
        this.accessControl = (LinearLayout) view.findViewById(R.id.ll_acces_controll);
        this.scaleUpButton = (ImageButton) view.findViewById(R.id.btn_scale_up);
        this.scaleUpButton.setOnClickListener(this);
        this.scaleDownButton = (ImageButton) view.findViewById(R.id.btn_scale_down);
        this.scaleDownButton.setOnClickListener(this);
        this.moveUpButton = (ImageButton) view.findViewById(R.id.btn_move_up);
        this.moveUpButton.setOnClickListener(this);
        this.moveDownButton = (ImageButton) view.findViewById(R.id.btn_move_down);
        this.moveDownButton.setOnClickListener(this);
        this.moveLeftButton = (ImageButton) view.findViewById(R.id.btn_move_left);
        this.moveLeftButton.setOnClickListener(this);
        this.moveRightButton = (ImageButton) view.findViewById(R.id.btn_move_right);
        this.moveRightButton.setOnClickListener(this);
        this.serviceButton = (Button) view.findViewById(R.id.btn_fab_service);
        this.serviceButton.setOnClickListener(this);
        // Called only after accessControl is found, because the method dereferences it.
        updateAccessControlVisibility();
        this.webContainer = (FrameLayout) view.findViewById(R.id.fl_webview_container);
        this.infoContainer = (RelativeLayout) view.findViewById(R.id.rl_info_container);
        this.infoContainerArea = (RelativeLayout) view.findViewById(R.id.rl_info_container_area);
        this.startMarker = (RelativeLayout) view.findViewById(R.id.rl_start_marker);
        this.startMarker.setOnClickListener(this);
        this.viaMarker = (RelativeLayout) view.findViewById(R.id.rl_via_marker);
        this.viaMarker.setOnClickListener(this);
        this.endMarker = (RelativeLayout) view.findViewById(R.id.rl_end_marker);
        this.endMarker.setOnClickListener(this);
        this.startMarkerButton = (Button) view.findViewById(R.id.btn_start_marker);
        this.startMarkerButton.setOnClickListener(this);
        // The drawable chosen here also marks the marker kind: placeMarker and hideMarkerFor
        // branch on the resource id, so both language variants of each icon must stay in their
        // checks.
        this.startMarkerButton.setBackgroundResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e);
        this.viaMarkerButton = (Button) view.findViewById(R.id.btn_via_marker);
        this.viaMarkerButton.setOnClickListener(this);
        this.viaMarkerButton.setBackgroundResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e);
        this.endMarkerButton = (Button) view.findViewById(R.id.btn_end_marker);
        this.endMarkerButton.setOnClickListener(this);
        this.endMarkerButton.setBackgroundResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e);
        this.markerLayer = (RelativeLayout) view.findViewById(R.id.rl_marker);
        this.tooltip = (RelativeLayout) view.findViewById(R.id.rl_tooltip);
        this.transferText = (TextView) view.findViewById(R.id.tv_tooltip_transfer);
        this.startButton = (ImageButton) view.findViewById(R.id.btn_start);
        this.startButton.setOnClickListener(this);
        this.startButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e);
        this.wayButton = (ImageButton) view.findViewById(R.id.btn_way);
        this.wayButton.setOnClickListener(this);
        this.wayButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e);
        this.arriveButton = (ImageButton) view.findViewById(R.id.btn_arrive);
        this.arriveButton.setOnClickListener(this);
        this.arriveButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e);
        this.detailInfoButton = (ImageButton) view.findViewById(R.id.btn_detail_info);
        this.detailInfoButton.setOnClickListener(this);
        this.detailInfoAreaButton = (ImageButton) view.findViewById(R.id.btn_detail_info_area);
        this.detailInfoAreaButton.setOnClickListener(this);
        this.accInfoContainer = (LinearLayout) view.findViewById(R.id.ll_info_container_acc_ko);
        this.startAccButton = (ImageButton) view.findViewById(R.id.btn_start_acc_ko);
        this.startAccButton.setOnClickListener(this);
        this.startAccButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e);
        this.wayAccButton = (ImageButton) view.findViewById(R.id.btn_way_acc_ko);
        this.wayAccButton.setOnClickListener(this);
        this.wayAccButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e);
        this.arriveAccButton = (ImageButton) view.findViewById(R.id.btn_arrive_acc_ko);
        this.arriveAccButton.setOnClickListener(this);
        this.arriveAccButton.setImageResource(LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e);
        this.detailInfoAccButton = (ImageButton) view.findViewById(R.id.btn_detail_info_acc_ko);
        this.detailInfoAccButton.setOnClickListener(this);
        // Outside region CA the pick buttons and the regular panel are hidden, and infoContainer
        // is rebound to the area panel. From here on, positioning, scaling, visibility and
        // accessibility calls on infoContainer act on rl_info_container_area.
        if (!this.regionCode.equals("CA")) {
            this.arriveAccButton.setVisibility(View.GONE);
            this.wayAccButton.setVisibility(View.GONE);
            this.startAccButton.setVisibility(View.GONE);
            this.startButton.setVisibility(View.GONE);
            this.wayButton.setVisibility(View.GONE);
            this.arriveButton.setVisibility(View.GONE);
            this.infoContainer.setVisibility(View.GONE);
            this.infoContainer = this.infoContainerArea;
        }
        this.webView = (SubwayWebView) view.findViewById(R.id.wv_subway);
        // The map loads with the regionCode and subwayMode that hold at this moment; later setter
        // calls take effect only on a reload such as the one in onClick.
        this.webView.loadMap(getActivity(), regionCode, subwayMode, new SubwayWebView.PageListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finish moves the page to the fixed node "187 " and, 10 ms later,
                // animates a zoom to 0.8 around the view centre. Clearing AppConfig.loaded makes
                // event 800 pan without opening the info panel or highlight until that flag is set
                // true again.
                if (firstLoad) {
                    firstLoad = false;
                    AppConfig.loaded = false;
                    webView.loadUrl(MapWebInterface.buildMoveStationScript("187 "));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            State fromMatrix = imageController.getState().copy();
                            fromMatrix.zoomTo(0.8f, (float) getViewCenter().x, (float) getViewCenter().y);
                            imageController.animateStateTo(fromMatrix);
                        }
                    }, 10);
                }
                Logger.error(logTag, "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> appcreate::: " + url);
            }
        });
        // UI work in this callback is posted to the main looper or wrapped in runOnUiThread rather
        // than done directly.
        this.webView.setLoadResultListener(new SubwayWebView.OnLoadResultListener() {
            @Override
            public void onLoadResult(int i, Object data) {

                // Each result, whatever its code, first queues removal of any highlight on the
                // page.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(MapWebInterface.buildRemoveHighlightScript());
                    }
                });
                switch (i) {
                    // Route result: the string form of data is parsed as JSON with optional start,
                    // end, bound and transfer keys, and each key is handled only when it is
                    // present and not null. A via position is not read here.
                    case 300:
                        try {
                            JSONObject routeObject = new JSONObject(data.toString());

                            int topdata, leftdata;
                            if (!routeObject.isNull("start")) {
                                JSONObject stationObject = routeObject.getJSONObject("start");
                                startNode = parseStationNode(stationObject);
                                JSONObject posObject = stationObject.getJSONObject("position");
                                topdata = Math.round(posObject.getInt("top"));
                                leftdata = Math.round(posObject.getInt("left"));
                                // Page positions become overlay positions by multiplying by
                                // screenSize.scale; for example, left 120 with a scale of 1.5
                                // gives x 180. The locals shadow the fields of the same name, and
                                // placeMarker sets those fields.
                                int startMarkerX = (int) (leftdata * screenSize.scale);
                                int startMarkerY = (int) (topdata * screenSize.scale);
                                placeMarker(startMarkerX, startMarkerY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e, null, false);
                            }
                            if (!routeObject.isNull("end")) {
                                JSONObject stationObject = routeObject.getJSONObject("end");
                                endNode = parseStationNode(stationObject);
                                JSONObject posObject = stationObject.getJSONObject("position");
                                topdata = Math.round(posObject.getInt("top"));
                                leftdata = Math.round(posObject.getInt("left"));
                                int endMarkerX = (int) (leftdata * screenSize.scale);
                                int endMarkerY = (int) (topdata * screenSize.scale);
                                placeMarker(endMarkerX, endMarkerY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e, null, false);
                            }
                            // A route bound lowers the minimum zoom to 0.2 so a long route can fit
                            // on screen; resetNavigation sets it back to 0.320.
                            if (!routeObject.isNull("bound")) {
                                imageController.getSettings().setMinZoom(0.2f);

                                JSONObject boundObject = routeObject.getJSONObject("bound");
                                int top = boundObject.getInt("top");
                                int left = boundObject.getInt("left");
                                int bottom = boundObject.getInt("bottom");
                                int right = boundObject.getInt("right");
                                Rect rect = new Rect(left, top, right, bottom);

                                float viewWidth = imageController.getSettings().getViewportW();
                                float viewHeight = imageController.getSettings().getViewportH();
                                float contentWidth = rect.width();
                                float contentHeight = rect.height();
                                // The zoom applied is the viewport width divided by 2.2 times the
                                // bound width. Example: a 1080-wide viewport and a bound 300 units
                                // wide give 1080 / 660 ≈ 1.64.
                                float zoomX = viewWidth / (2.2f * contentWidth);
                                float zoomY = viewHeight / (4.0f * contentHeight);
                                float scale = zoomX;
                                // The zoom runs after 200 ms and the pan below runs after 50 ms.
                                // The pan therefore centres the route at the current zoom, and the
                                // zoom then animates around the view centre, which keeps the route
                                // centred.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        zoomTo(scale);
                                    }
                                }, 200);

                                int centerX = (int) (rect.centerX() * screenSize.scale);
                                // Before scaling, 60 page units are added to the centre y, and
                                // that point is brought to the view centre. The route's real
                                // centre therefore ends up above the middle of the view. Example:
                                // centre y 400 with scale 2 gives 920.
                                int centerY = (int) ((rect.centerY() + 60) * screenSize.scale);

                                panToPosition(false, centerX, centerY);
                            }
                            // Each transfer entry moves the single tooltip to its position and
                            // sets its door label. The placements run in order, so the last entry
                            // is the one left on screen.
                            if (!routeObject.isNull("transfer")) {
                                JSONArray transArray = routeObject.getJSONArray("transfer");
                                for (int idx = 0; idx < transArray.length(); idx++) {
                                    JSONObject transObject = transArray.getJSONObject(idx);
                                    Logger.debug(logTag, "[\uAE38\uCC3E\uAE30] \uD658\uC2B9\uC815\uBCF4: " + transObject.toString());
                                    String doorLabel = transObject.getString("door");
                                    JSONObject posObject = transObject.getJSONObject("position");
                                    int leftData = posObject.getInt("left");
                                    int topData = posObject.getInt("top");
                                    int convertToScreenX = (int) (leftData * screenSize.scale);
                                    int convertToScreenY = (int) (topData * screenSize.scale);
                                    placeMarker(convertToScreenX, convertToScreenY, R.drawable.bg_tooltip_2, doorLabel, true);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.error(logTag, "error 494 ===============================\n" + e);
                            logger.logWithTag("appCreate", "error 494 : " + e);
                        }
                        break;
                    case 100:
                        try {
                            // Logged before the assignment below, so this line prints the previous
                            // station.
                            Logger.debug(logTag, "[\uB178\uC120\uB3C4]: \uC624\uD508\uBDF0 OPEN_VIEW: " + stationJson + " , " + AppConfig.loaded);
                            // Station tap: data must be a JSONObject. If data is null,
                            // parseStationNode throws NullPointerException, which is caught below
                            // and logged.
                            stationJson = (JSONObject) data;
                            LineRange lineRange = parseStationNode(stationJson);
                            if (lineRange != null) {
                                // start holds left and end holds top, so after scaling these are
                                // the x and y of the tapped station.
                                targetX = (int) (lineRange.start * screenSize.scale);
                                targetY = (int) (lineRange.end * screenSize.scale);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // offsetInfoX and offsetInfoY read the panel's current
                                        // size, so the panel must already be laid out for the
                                        // anchor to land on the target.
                                        infoContainer.setX(offsetInfoX());
                                        infoContainer.setY(offsetInfoY());
                                    }
                                });
                                // The pan animates only on API 29 and above; older devices jump
                                // straight to the position.
                                panToPosition(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, targetX, targetY);
                                scaleInfoContainer();
                                setInfoVisible(true);
                            }
                        } catch (NullPointerException err) {
                            Logger.error(logTag, "data null error [subway 283]");
                            logger.logWithTag("appCreate", "data null error [subway 283]");
                        }
                        break;
                    // Unlike event 100, the pan here always runs when the node parses. The info
                    // panel and the page highlight for lineRange.name appear only when
                    // AppConfig.loaded is also true.
                    case 800:
                        stationJson = (JSONObject) data;
                        Logger.debug(logTag, "[\uB178\uC120\uB3C4]: \uAE38\uCC3E\uAE30 move_station: " + stationJson + " , " + AppConfig.loaded);
                        final LineRange lineRange = parseStationNode(stationJson);
                        if (lineRange != null) {
                            targetX = (int) (lineRange.start * screenSize.scale);
                            targetY = (int) (lineRange.end * screenSize.scale);
                            panToPosition(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, targetX, targetY);
                        }
                        if (AppConfig.loaded && lineRange != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    infoContainer.setX(offsetInfoX());
                                    infoContainer.setY(offsetInfoY());
                                }
                            });
                            scaleInfoContainer();
                            setInfoVisible(true);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(MapWebInterface.buildShowHighlightScript(lineRange.name));
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                if (resultListener != null) {
                    resultListener.onLoadResult(i, data);
                }
            }

        });

        this.imageController = this.gestureView.getController();
        // Zoom limits: minimum 0.320 (lowered to 0.2 while a route bound is shown), maximum 1.5
        // with an overzoom factor of 1.5, and 200 ms animations. Double tap zoom is on.
        imageController.getSettings()
                .setOverzoomFactor(1.5f)
                .setMaxZoom(1.5f)
                .setMinZoom(0.320f)
                .setDoubleTapEnabled(true)
                .setAnimationsDuration(200)
                .setOverscrollDistance(getContext(), 2.5f, 2.5f);
        // Only gestures from the user report event 30 to the parent; other state sources do
        // nothing.
        imageController.setOnStateSourceChangeListener(new GestureController.OnStateSourceChangeListener() {
            @Override
            public void onStateSourceChanged(GestureController.StateSource event) {
                if (event == GestureController.StateSource.USER) {
                    getParentListener().onMainAction(30, null, null);
                } else if (event == GestureController.StateSource.NONE) {

                }
            }
        });
        // On every state change each visible overlay gets the inverse-zoom scale again, so markers
        // keep their on-screen size. markerLayer is not in this list; it is rescaled only when it
        // is placed.
        imageController.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                if (infoContainer.getVisibility() == View.VISIBLE) {
                    scaleInfoContainer();
                }
                if (startMarker.getVisibility() == View.VISIBLE) {
                    scaleStartMarker();
                }
                if (viaMarker.getVisibility() == View.VISIBLE) {
                    scaleViaMarker();
                }
                if (endMarker.getVisibility() == View.VISIBLE) {
                    scaleEndMarker();
                }
                if (tooltip.getVisibility() == View.VISIBLE) {
                    scaleTooltip();
                }
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                Logger.error(logTag, "state reset");
            }
        });
        // The web container's layout params are set to the scaled map size, screenSize.scaledWidth
        // by screenSize.scaledHeight.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) this.webContainer.getLayoutParams();
        DisplayStrings display = this.screenSize;
        fl.width = display.scaledWidth;
        fl.height = display.scaledHeight;
    }

    @Override
    public void onAttachContext(Context context) {
    }

    public final void updateAccessControlVisibility() {
        // The on-screen zoom and pan buttons are shown only when LocaleHelper reports
        // accessibility as enabled; otherwise they are GONE and take no space.
        int visibility = LocaleHelper.isAccessibilityEnabled(getContext()) ? View.VISIBLE : View.GONE;
        accessControl.setVisibility(visibility);
    }

    /**
     * Read by loadMap in initView and by onClick; must be set before initView to affect the first
     * load.
     */
    public void setSubwayMode(int mode) {
        subwayMode = mode;
    }

    public void setRegionCode(String code) {
        regionCode = code;
    }

    /**
     * Runs on the UI thread. The pivot is the bottom centre, so the point that
     * offsetInfoX/offsetInfoY put on the target stays fixed while the panel grows or shrinks.
     */
    public final void scaleInfoContainer() {
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float scale = computeMarkerScale();
                infoContainer.setScaleX(scale);
                infoContainer.setScaleY(scale);
                int anchorX = infoContainer.getWidth() / 2;
                int anchorY = infoContainer.getHeight();
                infoContainer.setPivotX(anchorX);
                infoContainer.setPivotY(anchorY);
            }
        });
    }

    // Markers keep their on-screen size by countering the map zoom.
    public final float computeMarkerScale() {
        // Example: zoom 2 gives 0.5, and zoom 0.32 gives 3.125. A zoom of 0 would give infinity.
        return 1.0f / imageController.getState().getZoom();
    }

    /**
     * Unlike the other scale methods, this one reads the zoom before posting, so it uses the zoom
     * at call time. The pivot at the bottom centre keeps the marker's tip on the station.
     */
    public final void scaleStartMarker() {
        float scale = computeMarkerScale();
        webView.post(new Runnable() {
            @Override
            public void run() {
                startMarker.setScaleX(scale);
                startMarker.setScaleY(scale);

                int anchorX = startMarker.getWidth() / 2;
                int anchorY = startMarker.getHeight();

                startMarker.setPivotX(anchorX);
                startMarker.setPivotY(anchorY);
            }
        });
    }

    /**
     * Posted to the webView's queue, then scaled with a pivot at the bottom centre so the marker's
     * tip stays on the station.
     */
    public final void scaleViaMarker() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                float scale = computeMarkerScale();
                viaMarker.setScaleX(scale);
                viaMarker.setScaleY(scale);

                int anchorX = viaMarker.getWidth() / 2;
                int anchorY = viaMarker.getHeight();

                viaMarker.setPivotX(anchorX);
                viaMarker.setPivotY(anchorY);
            }
        });
    }

    /**
     * Same pattern as scaleViaMarker; the zoom is read when the posted task runs.
     */
    public final void scaleEndMarker() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                float scale = computeMarkerScale();
                endMarker.setScaleX(scale);
                endMarker.setScaleY(scale);

                int anchorX = endMarker.getWidth() / 2;
                int anchorY = endMarker.getHeight();

                endMarker.setPivotX(anchorX);
                endMarker.setPivotY(anchorY);
            }
        });
    }

    /**
     * The tooltip scales around its bottom centre, the point offsetTooltipX/offsetTooltipY put on
     * the transfer position.
     */
    public final void scaleTooltip() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                float scale = computeMarkerScale();
                tooltip.setScaleX(scale);
                tooltip.setScaleY(scale);

                int anchorX = tooltip.getWidth() / 2;
                int anchorY = tooltip.getHeight();

                tooltip.setPivotX(anchorX);
                tooltip.setPivotY(anchorY);
            }
        });
    }

    /**
     * Scales the accessibility selection layer around its bottom centre; the zoom is read when the
     * posted task runs.
     */
    public final void scaleMarkerLayer() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                float scale = computeMarkerScale();
                markerLayer.setScaleX(scale);
                markerLayer.setScaleY(scale);

                int anchorX = markerLayer.getWidth() / 2;
                int anchorY = markerLayer.getHeight();

                markerLayer.setPivotX(anchorX);
                markerLayer.setPivotY(anchorY);
            }
        });
    }

    /**
     * Centres the panel horizontally on targetX; for example, a width of 200 at targetX 500 gives
     * 400.
     */
    public final int offsetInfoX() {
        return targetX - infoContainer.getWidth() / 2;
    }

    /**
     * The two integer halves put the panel's bottom near targetY. Example: height 101 gives 50 +
     * 50 = 100, so the top is at targetY - 100 and the bottom at targetY + 1; an even height puts
     * the bottom exactly on targetY.
     */
    public final int offsetInfoY() {
        return targetY - infoContainer.getHeight() / 2 - infoContainer.getHeight() / 2;
    }

    /**
     * Left edge that centres the marker on rawX; for example, width 60 at rawX 300 gives 270.
     */
    public final int offsetStartMarkerX(int rawX) {
        return rawX - startMarker.getWidth() / 2;
    }

    /**
     * Top edge that puts the marker's bottom, its tip, on rawY.
     */
    public final int offsetStartMarkerY(int rawY) {
        return rawY - startMarker.getHeight();
    }

    /**
     * Left edge that centres the via marker on rawX.
     */
    public final int offsetViaMarkerX(int rawX) {
        return rawX - viaMarker.getWidth() / 2;
    }

    /**
     * Top edge that puts the via marker's bottom on rawY.
     */
    public final int offsetViaMarkerY(int rawY) {
        return rawY - viaMarker.getHeight();
    }

    /**
     * Left edge that centres the end marker on rawX.
     */
    public final int offsetEndMarkerX(int rawX) {
        return rawX - endMarker.getWidth() / 2;
    }

    /**
     * Top edge that puts the end marker's bottom on rawY.
     */
    public final int offsetEndMarkerY(int rawY) {
        return rawY - endMarker.getHeight();
    }

    /**
     * Left edge that centres the tooltip on rawX.
     */
    public final int offsetTooltipX(int rawX) {
        return rawX - tooltip.getWidth() / 2;
    }

    /**
     * Top edge that puts the tooltip's bottom on rawY.
     */
    public final int offsetTooltipY(int rawY) {
        return rawY - tooltip.getHeight();
    }

    /**
     * Returns 0, so computeScreenY adds nothing to rawY.
     */
    public final int baseOffset() {
        return 0;
    }

    // Translation that brings the given map x coordinate to the view center.
    public final int computeScreenX(int rawX) {
        // Example: getImageW() 1000 and getZoom() 2 give a content width of 2000. With a view width of 1080,
        // startX is 540 - 1000 = -460, and rawX 300 gives an inset of 1000 - 600 = 400. The result
        // is -60, and 300 * 2 - 60 = 540 lands on the view centre.
        int contentWidth = (int) (imageController.getSettings().getImageW() * imageController.getState().getZoom());
        int viewWidth = imageController.getSettings().getViewportW();
        int viewCenterX = viewWidth / 2;
        int contentCenterX = contentWidth / 2;
        int startX = viewCenterX - contentCenterX;
        float insetX = contentCenterX - rawX * imageController.getState().getZoom();
        return (int) (startX + insetX);
    }

    // Translation that brings the given map y coordinate to the view center.
    public final int computeScreenY(int rawY) {
        // Example: getImageH() 800, zoom 1 and viewport height 600 give startY 300 - 400 = -100.
        // rawY 500 gives an inset of 400 - 500 = -100, so the result is -200, and 500 - 200 = 300
        // is the view centre. Apart from truncation, the terms reduce to viewHeight / 2 - rawY *
        // zoom.
        int offsetY = baseOffset();
        int contentHeight = (int) (imageController.getSettings().getImageH() * imageController.getState().getZoom());
        int viewHeight = imageController.getSettings().getViewportH();
        int viewCenterY = viewHeight / 2;
        int contentCenterY = contentHeight / 2;
        int startY = viewCenterY - contentCenterY;
        float insetY = contentCenterY - (rawY + offsetY) * imageController.getState().getZoom();
        return (int) (startY + insetY);
    }


    /**
     * The work is deferred 50 ms and skipped if controller.isAnimating() is true when it runs.
     * With immediate set, the matrix goes through controller.animateStateTo. Otherwise it is handed
     * to getState().set, and updateState() is posted to the main looper. Callers pass coordinates already multiplied by
     * screenSize.scale.
     */
    public void panToPosition(final boolean immediate, final int rawX, final int rawY) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GestureController controller = imageController;

                // A pan asked for during an animation is dropped, not retried.
                if (controller.isAnimating()) return;

                // Changes a copy, so the new translation reaches the controller only through
                // animateStateTo or through set followed by updateState.
                State matrix = controller.getState().copy();

                int screenX = computeScreenX(rawX);
                int screenY = computeScreenY(rawY);

                matrix.translateTo(screenX, screenY);

                if (immediate) {
                    controller.animateStateTo(matrix);
                } else {
                    // set changes the state in place. updateState, posted to the main looper, then
                    // applies it and notifies state listeners, which rescale the overlays.
                    controller.getState().set(matrix);
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            controller.updateState();
                        }
                    });
                }
            }
        }, 50);
    }


    /**
     * Posted to the main looper. With accessibility enabled, showing keeps the panel invisible and
     * instead places the selection layer at the target and focuses startAccButton; hiding then
     * removes the accessibility layers. Without accessibility, hiding also moves the panel to 0,0.
     */
    public void setInfoVisible(final boolean visible) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (LocaleHelper.isAccessibilityEnabled(getContext())) {
                        infoContainer.setVisibility(View.INVISIBLE);
                        toggleAccStart(true);
                        return;
                    }
                    infoContainer.setVisibility(View.VISIBLE);
                    toggleAccStart(false);
                } else {
                    infoContainer.setVisibility(View.INVISIBLE);

                    if (!LocaleHelper.isAccessibilityEnabled(getContext())) {
                        infoContainer.setX(0);
                        infoContainer.setY(0);
                    } else {
                        toggleAccStart(false);
                    }
                }
            }
        });
    }

    /**
     * Applies to whatever view infoContainer holds; outside region CA that is the area panel.
     */
    public void setAccessibilityImportant(boolean important) {
        int mode = important ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;

        infoContainer.setImportantForAccessibility(mode);
        startButton.setImportantForAccessibility(mode);
        wayButton.setImportantForAccessibility(mode);
        arriveButton.setImportantForAccessibility(mode);
        detailInfoButton.setImportantForAccessibility(mode);
        detailInfoAreaButton.setImportantForAccessibility(mode);
    }

    /**
     * true places the selection layer at targetX/targetY through placeMarker's select-icon branch
     * and moves accessibility focus to startAccButton. false hides accInfoContainer and
     * markerLayer with GONE.
     */
    public final void toggleAccStart(boolean forStart) {
        if (forStart) {
            placeMarker(targetX, targetY, R.drawable.ic_ico_select_ko, null, false);
            LocaleHelper.focusForAccessibility(startAccButton);
        } else {
            accInfoContainer.setVisibility(View.GONE);
            markerLayer.setVisibility(View.GONE);
        }
    }


    /**
     * The resource id decides which overlay moves, and any other id does nothing. On the webView's
     * queue, the matching branch stores the position, puts the view's bottom centre at (x, y),
     * scales it for the current zoom, then posts it visible. label is used only for the tooltip
     * text.
     */
    public final void placeMarker(final int x, final int y, final int iconResId, final String label, final boolean scrollToView) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (iconResId == R.drawable.btn_from || iconResId == R.drawable.btn_from_e) {
                    startMarkerX = x;
                    startMarkerY = y;

                    startMarker.setX(offsetStartMarkerX(startMarkerX));
                    startMarker.setY(offsetStartMarkerY(startMarkerY));

                    scaleStartMarker();

                    setStartMarkerVisible(true);
                } else if (iconResId == R.drawable.btn_into || iconResId == R.drawable.btn_into_e) {
                    viaMarkerX = x;
                    viaMarkerY = y;

                    viaMarker.setX(offsetViaMarkerX(viaMarkerX));
                    viaMarker.setY(offsetViaMarkerY(viaMarkerY));

                    scaleViaMarker();

                    setViaMarkerVisible(true);
                } else if (iconResId == R.drawable.btn_to || iconResId == R.drawable.btn_to_e) {
                    endMarkerX = x;
                    endMarkerY = y;

                    endMarker.setX(offsetEndMarkerX(endMarkerX));
                    endMarker.setY(offsetEndMarkerY(endMarkerY));

                    scaleEndMarker();

                    setEndMarkerVisible(true);
                } else if (iconResId == R.drawable.bg_tooltip_2) {
                    transferX = x;
                    transferY = y;

                    tooltip.setX(offsetTooltipX(transferX));
                    tooltip.setY(offsetTooltipY(transferY));
                    transferText.setText(label);

                    scaleTooltip();

                    setTooltipVisible(true);
                } else if (iconResId == R.drawable.ic_ico_select_ko) {
                    markerLayer.setX(offsetTooltipX(x));
                    markerLayer.setY(offsetTooltipY(y) - 80);

                    scaleMarkerLayer();
                    setMarkerLayerVisible(true);
                }
            }
        });
    }

    /**
     * Hiding uses INVISIBLE and moves the view to 0,0, so it next appears at the position
     * placeMarker gives it.
     */
    public void setMarkerLayerVisible(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    markerLayer.setVisibility(View.VISIBLE);
                } else {
                    markerLayer.setVisibility(View.INVISIBLE);
                    markerLayer.setX(0);
                    markerLayer.setY(0);
                }
            }
        });
    }

    /**
     * Hiding the tooltip also resets it to 0,0; the label text stays until the next placement.
     */
    public void setTooltipVisible(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    tooltip.setVisibility(View.VISIBLE);
                } else {
                    tooltip.setVisibility(View.INVISIBLE);
                    tooltip.setX(0);
                    tooltip.setY(0);
                }
            }
        });
    }

    /**
     * Hiding the start marker also clears startStation once the posted task runs; the via and end
     * setters do not clear their stations.
     */
    public void setStartMarkerVisible(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    startMarker.setVisibility(View.VISIBLE);
                } else {
                    startMarker.setVisibility(View.INVISIBLE);
                    startMarker.setX(0);
                    startMarker.setY(0);
                    startStation = null;
                }
            }
        });
    }

    public void setViaMarkerVisible(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    viaMarker.setVisibility(View.VISIBLE);
                } else {
                    viaMarker.setVisibility(View.INVISIBLE);
                    viaMarker.setX(0);
                    viaMarker.setY(0);
                }
            }
        });
    }

    public void setEndMarkerVisible(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    endMarker.setVisibility(View.VISIBLE);
                } else {
                    endMarker.setVisibility(View.INVISIBLE);
                    endMarker.setX(0);
                    endMarker.setY(0);
                }
            }
        });
    }

    /**
     * Start, via and arrive follow one pattern. In subwayMode 1 the map is reloaded in mode 0 and
     * the pick finishes in onPageFinished. Otherwise the marker goes straight to the last selected
     * station, the panel closes and the pick is recorded. The parent receives event 100 for start,
     * 220 for via and 110 for arrive, but the reload path sends an event only for start.
     */
    @Override
    public void onClick(View v) {
        LineRange lineRange;
        int id = v.getId();

        // Tapping a placed marker or its button removes that endpoint from the route without
        // starting a new search.
        if (id == R.id.rl_start_marker || id == R.id.btn_start_marker) {
            clearMarker("start");
        } else if (id == R.id.rl_via_marker || id == R.id.btn_via_marker) {
            clearMarker("via");
        } else if (id == R.id.rl_end_marker || id == R.id.btn_end_marker) {
            clearMarker("end");
        } else if (id == R.id.btn_start || id == R.id.btn_start_acc_ko) {
            // Depends on stationJson and targetX/targetY from an earlier event 100 or 800. Because
            // subwayMode is set to 0 before loadMap, a second press does not trigger another
            // reload.
            if (subwayMode == 1) {
                subwayMode = 0;
                webView.loadMap(getContext(), regionCode, subwayMode, new SubwayWebView.PageListener() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        setInfoVisible(false);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e, null, false);
                        startNode = parseStationNode(stationJson);
                        // Looks up the node name with lookup type 1, always in the CA line list
                        // whatever regionCode holds.
                        startStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, startNode.name);
                        pickStart();
                        getParentListener().onMainAction(100, null, null);
                        Logger.error(logTag, "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 출발 버튼 클릭::: " + url);
                    }
                });
                return;
            }
            lineRange = parseStationNode(stationJson);
            // The parsed node is kept on the marker view; clearMarker sets this tag back to null.
            startMarker.setTag(lineRange);
            placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e, null, false);
            setInfoVisible(false);
            // slidingPanel must have been set through setSlidingPanel before this point.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            startNode = parseStationNode(stationJson);
            startStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, startNode.name);

            pickStart();
            getParentListener().onMainAction(100, null, null);
        } else if (id == R.id.btn_way || id == R.id.btn_way_acc_ko) {
            if (subwayMode == 1) {
                subwayMode = 0;
                webView.loadMap(getContext(), regionCode, subwayMode, new SubwayWebView.PageListener() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        setInfoVisible(false);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e, null, false);
                        viaNode = parseStationNode(stationJson);
                        viaStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, viaNode.name);
                        pickVia();
                        Logger.error(logTag, "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 경유 버튼 클릭::: " + url);
                    }
                });
                return;
            }
            lineRange = parseStationNode(stationJson);
            viaMarker.setTag(lineRange);
            placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e, null, false);
            setInfoVisible(false);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            viaNode = parseStationNode(stationJson);
            viaStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, viaNode.name);

            pickVia();
            getParentListener().onMainAction(220, null, null);
        } else if (id == R.id.btn_arrive || id == R.id.btn_arrive_acc_ko) {
            if (subwayMode == 1) {
                subwayMode = 0;
                webView.loadMap(getContext(), regionCode, subwayMode, new SubwayWebView.PageListener() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        setInfoVisible(false);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e, null, false);
                        endNode = parseStationNode(stationJson);
                        endStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, endNode.name);
                        pickEnd();
                        Logger.error(logTag, "finish >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 경유 버튼 클릭::: " + url);
                    }
                });
                return;
            }
            lineRange = parseStationNode(stationJson);
            endMarker.setTag(lineRange);
            placeMarker(targetX, targetY, LocaleUtil.isKorean(getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e, null, false);
            setInfoVisible(false);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            endNode = parseStationNode(stationJson);
            endStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 1, endNode.name);

            pickEnd();
            getParentListener().onMainAction(110, null, null);
        } else if (id == R.id.btn_detail_info || id == R.id.btn_detail_info_acc_ko) {
            getParentListener().onMainAction(90, null, null);
        } else if (id == R.id.btn_detail_info_area) {
            // Only an anchored panel expands; in any other state the tap does nothing.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        } else if (id == R.id.btn_scale_up) {
            zoomBy(true);
        } else if (id == R.id.btn_scale_down) {
            zoomBy(false);
        } else if (id == R.id.btn_move_up) {
            // Pan buttons shift the map by 200 pixels. Move up adds 200 to y, which moves the
            // content down and shows the area above.
            panBy(0f, 200f);
        } else if (id == R.id.btn_move_down) {
            panBy(0f, -200f);
        } else if (id == R.id.btn_move_left) {
            panBy(200f, 0f);
        } else if (id == R.id.btn_move_right) {
            panBy(-200f, 0f);
        } else if (id == R.id.btn_fab_location) {
            getParentListener().onMainAction(150, null, null);
        } else if (id == R.id.btn_fab_service) {
            getParentListener().onMainAction(170, null, null);
        }
    }

    /**
     * Moves to the current translation plus the delta and animates there.
     */
    private void panBy(float dx, float dy) {
        State matrix = imageController.getState().copy();
        matrix.translateTo(matrix.getX() + dx, matrix.getY() + dy);
        imageController.animateStateTo(matrix);
    }

    /**
     * Steps are 0.3 of absolute zoom, so 1.0 becomes 1.3 or 0.7, centred on getViewCenter.
     */
    private void zoomBy(boolean zoomIn) {
        State matrix = imageController.getState().copy();

        float newScale = zoomIn ? matrix.getZoom() + 0.3f : matrix.getZoom() - 0.3f;

        // 중심 좌표 기준 줌
        matrix.zoomTo(newScale, getViewCenter().x, getViewCenter().y);

        imageController.animateStateTo(matrix);
    }

    /**
     * Pivot point from the gesture settings, filled in by GravityUtils.getDefaultPivot; zoomBy,
     * zoomTo and the first-load zoom use it as the zoom focus.
     */
    private Point getViewCenter() {
        Point center = new Point();
        GravityUtils.getDefaultPivot(imageController.getSettings(), center);
        return center;
    }

    public int getSubwayModeValue() {
        return this.subwayMode;
    }

    /**
     * Clears only the picked-station fields; routeSearch keeps its stations and codes.
     */
    public final void clearStations() {
        startStation = null;
        viaStation = null;
        endStation = null;
    }

    /**
     * startStation must be non-null. Checks run in order: equal to the end, then equal to the via,
     * then a new or different start is stored, and otherwise the same start is refused. Each
     * refusal only shows a toast.
     */
    public void pickStart() {
        if (this.routeSearch == null) {
            this.routeSearch = new RouteInfo();
        }
        if (this.routeSearch.getEndStation() != null && this.routeSearch.getEndStation().getStationName().equals(this.startStation.getStationName())) {
            showToast("출발역과 도착역이 서로 같아 길찾기 안내를 할 수 없습니다.");
        } else if (this.routeSearch.getViaStation() != null && this.routeSearch.getViaStation().getStationName().equals(this.startStation.getStationName())) {
            showToast("이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.");
        } else if (this.routeSearch.getStartStation() == null || !this.routeSearch.getStartStation().getStationName().equals(this.startStation.getStationName())) {
            this.routeSearch.setStartStation(this.startStation);
            // The code stored is the entry at getStationIndex in the station's code array, the
            // same indexing that pickVia and pickEnd use.
            this.routeSearch.setStartCode(this.startStation.copyStationCodes()[this.startStation.getStationIndex()]);
            showToast("출발역 : " + this.startStation.getStationName());
            // A start alone does not search. With an end already set, the via code is passed along
            // and searchRoute leaves it out when it is null.
            if (this.routeSearch.getStartStation() != null && this.routeSearch.getEndStation() != null) {
                searchRoute(this.routeSearch.getStartCode(), this.routeSearch.getViaCode(), this.routeSearch.getEndCode());
            }
            this.markerLayer.setVisibility(View.GONE);
        } else {
            showToast("이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.");
        }
    }

    public void setFirstLoad(boolean first) {
        this.firstLoad = first;
    }

    /**
     * Maps a marker resource id back to its visibility setter; ids outside these groups are
     * ignored.
     */
    public final void hideMarkerFor(int iconRes) {
        if (iconRes == R.drawable.btn_from || iconRes == R.drawable.btn_from_e) {
            setStartMarkerVisible(false);
        } else if (iconRes == R.drawable.btn_into || iconRes == R.drawable.btn_into_e) {
            setViaMarkerVisible(false);
        } else if (iconRes == R.drawable.btn_to || iconRes == R.drawable.btn_to_e) {
            setEndMarkerVisible(false);
        } else if (iconRes == R.drawable.bg_tooltip_2) {
            setTooltipVisible(false);
        }
    }

    /**
     * Hides every overlay, replaces routeSearch with a fresh RouteInfo, forgets the picked
     * stations and posts the page script that closes the route. The node fields and marker tags
     * are left as they are.
     */
    public final void clearAllRoutes() {
        setStartMarkerVisible(false);
        setViaMarkerVisible(false);
        setEndMarkerVisible(false);
        setTooltipVisible(false);
        setInfoVisible(false);

        this.routeSearch = new RouteInfo();
        this.startStation = null;
        this.viaStation = null;
        this.endStation = null;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(MapWebInterface.buildCloseRouteScript());
            }
        });
    }

    /**
     * Only "start", "via" and "end" do anything. The matching marker is hidden and its node,
     * station, route entry and view tag are cleared; routeSearch must be non-null.
     */
    public final void clearMarker(String markerType) {
        if (markerType.equals("start")) {
            hideMarkerFor(LocaleUtil.isKorean(this.getContext()) ? R.drawable.btn_from : R.drawable.btn_from_e);

            startNode = null;
            startStation = null;
            routeSearch.setStartStation(null);
            routeSearch.setStartCode(null);
            this.startMarker.setTag(null);
        } else if (markerType.equals("via")) {
            hideMarkerFor(LocaleUtil.isKorean(this.getContext()) ? R.drawable.btn_into : R.drawable.btn_into_e);

            viaNode = null;
            viaStation = null;
            routeSearch.setViaCode(null);
            routeSearch.setViaStation(null);
            this.viaMarker.setTag(null);
        } else if (markerType.equals("end")) {
            hideMarkerFor(LocaleUtil.isKorean(this.getContext()) ? R.drawable.btn_to : R.drawable.btn_to_e);

            endNode = null;
            endStation = null;
            routeSearch.setEndCode(null);
            routeSearch.setEndStation(null);
            this.endMarker.setTag(null);
        }
    }

    public void filterStations(ArrayList stationIds) {
        ArrayList found = new ArrayList();
        ArrayList lineList = StationUtil.getLineList("CA");
        for (int i = 0; i < lineList.size(); i++) {
            StationLineData station = (StationLineData) lineList.get(i);
            for (int j = 0; j < station.copyStationCodes().length; j++) {
                if (stationIds.contains(station.copyStationCodes()[j])) {
                    found.add(station);
                }
            }
        }
    }

    public void searchRouteByCodes(String startCode, String endCode) {
        filterStations(new ArrayList());
        searchRouteBetween(startCode, endCode);
    }

    /**
     * Runs resetNavigation, then hides the info panel once more.
     */
    public void resetRoute() {
        resetNavigation();
        setInfoVisible(false);
    }

    /**
     * Checks run in the same order as pickStart, against the start and then the end. Unlike
     * pickStart and pickEnd, storing a via never starts a search, so a via picked after both ends
     * counts only from the next search.
     */
    public void pickVia() {
        if (this.routeSearch == null) {
            this.routeSearch = new RouteInfo();
        }
        if (this.routeSearch.getStartStation() != null && this.routeSearch.getStartStation().getStationName().equals(this.viaStation.getStationName())) {
            showToast("이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.");
        } else if (this.routeSearch.getEndStation() != null && this.routeSearch.getEndStation().getStationName().equals(this.viaStation.getStationName())) {
            showToast("이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.");
        } else if (this.routeSearch.getViaStation() == null || !this.routeSearch.getViaStation().getStationName().equals(this.viaStation.getStationName())) {
            this.routeSearch.setViaStation(this.viaStation);
            this.routeSearch.setViaCode(this.viaStation.copyStationCodes()[this.viaStation.getStationIndex()]);
            showToast("경유역 지정 : " + this.viaStation.getStationName());
            this.markerLayer.setVisibility(View.GONE);
        } else {
            showToast("다른역을 지정해주세요.");
        }
    }

    /**
     * Mirrors pickStart with the roles of start and end swapped; it searches only when a start is
     * already set.
     */
    public void pickEnd() {
        if (this.routeSearch == null) {
            this.routeSearch = new RouteInfo();
        }
        if (this.routeSearch.getStartStation() != null && this.routeSearch.getStartStation().getStationName().equals(this.endStation.getStationName())) {
            showToast("출발역과 도착역이 서로 같아 길찾기 안내를 할 수 없습니다");
        } else if (this.routeSearch.getViaStation() != null && this.routeSearch.getViaStation().getStationName().equals(this.endStation.getStationName())) {
            showToast("이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.");
        } else if (this.routeSearch.getEndStation() == null || !this.routeSearch.getEndStation().getStationName().equals(this.endStation.getStationName())) {
            this.routeSearch.setEndStation(this.endStation);
            this.routeSearch.setEndCode(this.endStation.copyStationCodes()[this.endStation.getStationIndex()]);
            showToast("도착역 : " + this.endStation.getStationName());
            if (this.routeSearch.getStartStation() != null && this.routeSearch.getEndStation() != null) {
                searchRoute(this.routeSearch.getStartCode(), this.routeSearch.getViaCode(), this.routeSearch.getEndCode());
            }
            this.markerLayer.setVisibility(View.GONE);
        } else {
            showToast("이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.");
        }
    }

    /**
     * Each of the five listed regions looks the code up with lookup type 0 in its own line list;
     * any other region finds nothing and sends no script. The script gets the node and a type code
     * built from the number of lines through the station.
     */
    public void loadStationData(String stationCode, String regionCode) {
        StationLineData foundStation;
        if (regionCode.equals("CA")) {
            foundStation = StationUtil.findStation(getContext(), StationUtil.getLineList(regionCode), 0, stationCode);
        } else if (regionCode.equals("BS")) {
            foundStation = StationUtil.findStation(getContext(), StationUtil.getLineList(regionCode), 0, stationCode);
        } else if (regionCode.equals("DG")) {
            foundStation = StationUtil.findStation(getContext(), StationUtil.getLineList(regionCode), 0, stationCode);
        } else if (regionCode.equals("DJ")) {
            foundStation = StationUtil.findStation(getContext(), StationUtil.getLineList(regionCode), 0, stationCode);
        } else {
            foundStation = regionCode.equals("GJ") ? StationUtil.findStation(getContext(), StationUtil.getLineList(regionCode), 0, stationCode) : null;
        }
        if (foundStation != null) {
            webView.loadUrl(MapWebInterface.buildSearchStationScript(foundStation.getNode(), StationLineData.toTypeCode(foundStation.copyStationLine().length)));
        }
    }

    /**
     * Sends the search script directly with the given node code and a type code built from
     * lineCount.
     */
    public void loadStationPage(String stationCode, int lineCount) {
        String script = MapWebInterface.buildSearchStationScript(stationCode, StationLineData.toTypeCode(lineCount));
        webView.loadUrl(script);
    }

    /**
     * Reads node and position.left/top. If any key is missing or has the wrong type, it logs and
     * returns null. A null argument throws NullPointerException, which this method does not catch.
     */
    public final LineRange parseStationNode(JSONObject stationObject) {
        try {
            String nodeId = stationObject.getString("node");
            JSONObject positionObj = stationObject.getJSONObject("position");
            LineRange range = new LineRange();
            range.name = nodeId;
            range.start = positionObj.getInt("left");
            range.end = positionObj.getInt("top");
            return range;
        } catch (JSONException err) {
            Logger.error(logTag, "json parse error [subway 956]");
            logger.logWithTag("getStationWebData", "json parse error [subway 956] : " + err);
            return null;
        }
    }

    /**
     * Uses lookup type 2 in the CA list. If either code matches nothing, the code access throws
     * NullPointerException, which is caught and logged with no search; the stations are stored in
     * routeSearch before that point.
     */
    public void searchRouteBetween(String startCode, String endCode) {
        if (this.routeSearch == null) {
            this.routeSearch = new RouteInfo();
        }
        Logger.debug(logTag, startCode + " , " + endCode);
        StationLineData startStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 2, startCode);
        StationLineData endStation = StationUtil.findStation(getContext(), StationUtil.getLineList("CA"), 2, endCode);
        try {
            this.routeSearch.setStartStation(startStation);
            this.routeSearch.setEndStation(endStation);
            this.routeSearch.setStartCode(startStation.copyStationCodes()[startStation.getStationIndex()]);
            this.routeSearch.setEndCode(endStation.copyStationCodes()[endStation.getStationIndex()]);
            if (this.routeSearch.getStartStation() != null && this.routeSearch.getEndStation() != null) {
                searchRoute(this.routeSearch.getStartCode(), this.routeSearch.getViaCode(), this.routeSearch.getEndCode());
            }
        } catch (NullPointerException err) {
            Logger.error(logTag, "error 1956 ===============================\n" + err);
            logger.logWithTag("startFindPath", "error 1956 : " + err);
        }
    }

    // True when the start, via or end station lies on the GTX line.
    public final boolean hasGtxRoute() {
        if (this.routeSearch == null) return false;
        // Checks the start, then the via, then the end, and returns at the first station whose
        // line list contains XA.
        String transTag = "XA";
        boolean hit = false;
        if (this.routeSearch.getStartStation() != null) {
            String[] lineList = this.routeSearch.getStartStation().copyStationLine();
            for (int i = 0; i < lineList.length; i++) {
                if (lineList[i].equals(transTag)) {
                    hit = true;
                    break;
                }
            }
        }
        if (hit) return true;

        boolean found = false;
        if (this.routeSearch.getViaStation() != null) {
            String[] lineList = this.routeSearch.getViaStation().copyStationLine();
            for (int i = 0; i < lineList.length; i++) {
                if (lineList[i].equals(transTag)) {
                    found = true;
                    break;
                }
            }
        }
        if (found) return true;

        if (this.routeSearch.getEndStation() != null) {
            String[] lineList = this.routeSearch.getEndStation().copyStationLine();
            for (int i = 0; i < lineList.length; i++) {
                if (lineList[i].equals(transTag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * inout selects the key: 1 reads stRouteVO and 0 reads sRouteVO. A missing route or a missing
     * sPath ends with a dialog, progress turned off and a reset. When isAcc is false, the whole
     * response and routeSearch go to the parent as event 130 and the picked stations are
     * forgotten.
     */
    public void handleRouteResponse(JSONObject responseData, int inout, boolean isAcc) {
        try {
            if (this.routeBusy) return;
            if (inout == 1) {
                if (responseData.isNull("stRouteVO")) {
                    if (hasGtxRoute()) {
                        alertDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.msg_gtx_route_not_supported), 2);
                    } else {
                        alertDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.msg_no_route_info), 2);
                    }
                    showProgress(false);
                    resetNavigation();
                    return;
                }
            } else if (inout == 0) {
                if (responseData.isNull("sRouteVO")) {
                    showProgress(false);
                    resetRoute();
                    new CustomDialog(getContext()).showMessage(getString(R.string.dialog_alert_title), getString(R.string.dialog_no_route), -1);
                    return;
                }
            }
            // For an inout other than 0 or 1, neither null check above ran, so a missing key ends
            // in the JSONException handler.
            JSONObject routeVO = inout == 1 ? responseData.getJSONObject("stRouteVO") : responseData.getJSONObject("sRouteVO");
            if (routeVO.isNull("sPath")) {
                if (hasGtxRoute()) {
                    alertDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.msg_gtx_route_not_supported), 2);
                } else {
                    alertDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.msg_no_route_info), 2);
                }
                showProgress(false);
                resetNavigation();
                return;
            }
            if (!isAcc) {
                getParentListener().onMainAction(130, responseData, routeSearch);
                clearStations();
            }
            JSONArray pathList = routeVO.getJSONObject("sPath").getJSONArray("pathList");
            // Reading the entries fails with a JSONException on a malformed path list.
            for (int i = 0; i < pathList.length(); i++) {
                JSONObject routeItem = (JSONObject) pathList.get(i);
                routeItem.getString("endStationCode");
                routeItem.getString("pathType");
            }
        } catch (JSONException err) {
            Logger.error(logTag, "error 1867===============================\n" + err);
            logger.logWithTag("findRouting", "error 1867 : " + err);
            showProgress(false);
        } catch (NullPointerException err) {
            Logger.error(logTag, "error 1846===============================\n" + err);
            logger.logWithTag("findRouting", "error 1846 : " + err);
            showProgress(false);
        }
    }

    /**
     * Sends the loading flag to the parent listener as event 2000.
     */
    public final void showProgress(boolean loading) {
        getParentListener().onMainAction(2000, loading, null);
    }

    /**
     * Builds the API 4100 request: start and end codes, the via only when non-null, the current
     * time and a day type from LineListHelper. A reply goes to handleRouteResponse with inout 0
     * and isAcc false; an error shows its message and resets the route.
     */
    public void searchRoute(String startCode, String viaCode, String endStationCode) {
        showProgress(true);
        Hashtable params = new Hashtable();
        params.put("startStationCd", startCode);
        params.put("endStationCd", endStationCode);
        if (viaCode != null) {
            params.put("viaStationCd", viaCode);
        }
        Date now = Calendar.getInstance().getTime();
        // HHmm is a 24-hour time with leading zeros, so 9:05 becomes 0905.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        String timeStr = timeFormat.format(now);
        if (timeStr != null) {
            if (timeStr.length() == 3) {
                timeStr = "0" + timeStr;
            }
            params.put("sTime", timeStr);
        }
        LineListHelper helper = new LineListHelper(getActivity());
        params.put("weekTag", String.valueOf(helper.getDayType()));

        Logger.debug(logTag, "길찾기 : 4100  : " + params);

        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String fm, String msg) {
                showProgress(false);
                alertDialog.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                resetNavigation();
            }

            @Override
            public void onResponse(String fm, int code, Object raw) {
                JSONObject json = (JSONObject) raw;
                handleRouteResponse(json, 0, false);
            }
        }).postMobileApi(getContext(), "4100", params);
    }

    /**
     * Same request as searchRoute, but with a caller-supplied time and weekTag. A three-digit time
     * such as 905 is padded to 0905, and a null time leaves sTime out.
     */
    public void searchRouteWithTime(String startCode, String viaCode, String endStationCode, String timeStr, String weekTag) {
        showProgress(true);
        Hashtable params = new Hashtable();
        params.put("startStationCd", startCode);
        params.put("endStationCd", endStationCode);
        if (viaCode != null) {
            params.put("viaStationCd", viaCode);
        }
        if (timeStr != null) {
            if (timeStr.length() == 3) {
                timeStr = "0" + timeStr;
            }
            params.put("sTime", timeStr);
        }
        params.put("weekTag", weekTag);

        Logger.debug(logTag, "길찾기 출발시간 설정: 4100  : " + params);

        new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String fm, String msg) {
                showProgress(false);
                alertDialog.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                resetNavigation();
            }

            @Override
            public void onResponse(String fm, int code, Object raw) {
                JSONObject json = (JSONObject) raw;
                handleRouteResponse(json, 0, false);
            }
        }).postMobileApi(getContext(), "4100", params);
    }

    /**
     * This differs from clearSubwayData only in putting the minimum zoom back to 0.320f; both send event 140.
     */
    public void resetNavigation() {
        Logger.debug(this.logTag, "경로 제거>>>>>>>>>>");
        clearAllRoutes();
        this.imageController.getSettings().setMinZoom(0.320f);
        getParentListener().onMainAction(140, null, null);
    }

    /**
     * Keeps the minimum zoom at its current value, which is 0.2 after a route bound has been
     * shown.
     */
    public void clearSubwayData() {
        Logger.debug(this.logTag, "노선도 데이터 제거>>>>>>>>>>");
        clearAllRoutes();
        getParentListener().onMainAction(140, null, null);
    }

    /**
     * Needed before any non-reload start, via or arrive click and before a detail-area tap, since
     * those dereference slidingPanel.
     */
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * Animates to an absolute zoom around the view centre; a route bound result calls it after 200
     * ms.
     */
    public void zoomTo(float scale) {
        State matrix = imageController.getState().copy();
        matrix.zoomTo(scale, getViewCenter().x, getViewCenter().y);
        imageController.animateStateTo(matrix);
    }
}
