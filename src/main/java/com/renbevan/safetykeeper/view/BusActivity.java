/*
 * Shows bus stops near a subway station, both as map markers and as a list, and opens a web page
 * for a chosen stop. initLayout resolves the station from the "stationName" extra and shows a
 * title fragment. showStations then swaps in a new map fragment, and once that map is ready,
 * loadNearbyBus queries TransitApiClient with the station's coordinates. The response is parsed
 * into OutdoorBusStop objects, which feed showMarkers and the list adapter. markers, busStops and
 * the adapter's items are built in the same order, so one index identifies the same stop in all
 * three. List taps, marker taps and info window taps all move the camera and keep the list
 * selection in step.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.BusAdapter;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.sollaria.LineButtonFactory;
import app.sollaria.StationUtil;
import app.model.OutdoorBusStop;
import app.model.StationLineData;
import app.network.TransitApiClient;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.CustomWebView;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import app.base.BaseActivity;

/**
 * 역사주변 버스 정류장 정보를 지도위에 출력하고 선택한 정류장의 상세 정보를 웹 페이지로 출력하는 클래스
 */
public class BusActivity extends BaseActivity implements AdapterView.OnItemClickListener, BusAdapter.OnItemSelectListener, View.OnClickListener {

    public final String logTag = this.getClass().getSimpleName();
    /**
     * Holds the same busStops list that produced the markers, so adapter positions line up with
     * marker indices.
     */
    public BusAdapter busAdapter;
    public LineButtonFactory busMapHelper;
    public ListView busListView;
    public String stationName = "";
    public StationLineData stationInfo;
    public ProgressHelper loadingDialog = null;
    public FrameLayout titleContainer;
    public InfoWindow infoWindow;
    /**
     * Set whenever the info window asks for its text, so it is the marker the window was last
     * opened on; the info window click handler reads it.
     */
    public Marker selectedMarker;
    /**
     * Stays null until the first successful response, so findIndexOf and moveToItem need a
     * completed load.
     */
    public ArrayList busStops = null;
    public NaverMap naverMap;
    /**
     * Entry i is the marker for busStops entry i, because showMarkers adds them in list order.
     */
    public ArrayList markers;
    public final ImageView leftIcon = null, rightIcon = null;
    public StationTitleFragment stationDetailAdapter;
    public StationMapFragment mapFragment;


    public BusActivity() {
        super(R.layout.activity_bus);
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }

    @Override
    public void initLayout(@Nullable Bundle savedInstanceState) {

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_bus), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();

            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        markers = new ArrayList();
        busMapHelper = new LineButtonFactory(this);
        busListView = findViewById(R.id.lv_but_list);

        busListView.setOnItemClickListener(this);
        titleContainer = findViewById(R.id.fl_line_title);

        loadingDialog = new ProgressHelper(this);
        // The loading message stays up until one of the loadNearbyBus callbacks dismisses it, on
        // success or failure.
        loadingDialog.showMessage("목록 조회중입니다.");
        busAdapter = new BusAdapter(this, this);
        Intent intent = getIntent();
        stationName = intent.getStringExtra("stationName");

        stationInfo = StationUtil.findStation(BusActivity.this, StationUtil.getLineList("CA"), 0, stationName);
        stationDetailAdapter = new StationTitleFragment();
        stationDetailAdapter.setStation(stationInfo);

        // Picking another station in the title fragment updates the title and rebuilds the map,
        // which triggers a new stop query for that station.
        stationDetailAdapter.setStationSelectListener(new StationTitleFragment.OnStationSelectListener() {
            @Override
            public void onStationSelected(StationLineData station) {
                stationDetailAdapter.showStation(station);
                showStations(station);
            }
        });
        showFragment(titleContainer, stationDetailAdapter);

        showStations(stationInfo);
    }

    public final void refreshDetail() {
        stationDetailAdapter.showStation(stationInfo);
    }

    /**
     * Stations with a single coordinate pair always use index 0; otherwise getStationIndex chooses
     * the pair. For example, with three gpsX entries and a station index of 2, the coordinates at
     * index 2 are used.
     */
    public final int getSelectedIndex() {
        int index = 0;
        if (stationInfo.getGpsX().length == 1) {
            index = 0;
        } else {
            index = stationInfo.getStationIndex();
        }

        return index;
    }

    /**
     * Uses exact double equality, which matches because marker positions are built from the same
     * getLatitude and getLongitude values. If no stop matches, it returns 0, so the first stop is
     * selected.
     */
    public final int findIndexOf(LatLng position) {
        int selectIndex = 0;

        for (int idx = 0; idx < busStops.size(); idx++) {
            OutdoorBusStop target = (OutdoorBusStop) busStops.get(idx);

            if ((target.getLatitude() == position.latitude) && (target.getLongitude() == position.longitude)) {
                selectIndex = idx;
                break;
            }
        }

        return selectIndex;
    }

    /**
     * Each call replaces the map fragment with a new one. Loading waits for that map's onMapReady,
     * so naverMap is set before loadNearbyBus and showMarkers use it.
     */
    public final void showStations(StationLineData station) {
        stationInfo = station;


        mapFragment  = new StationMapFragment();
        mapFragment.setMapMode(2);
        mapFragment.setTitleFragment(new StationMapFragment.OnMapReadyListener() {
            @Override
            public void onMapReady(NaverMap map) {
                naverMap = map;
                // 지도의 마커 위치와 각 버스에 대한 정보를 얻기 위해서 조회 시작
                loadNearbyBus();
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nmap_container_bus, mapFragment);
        fragmentTransaction.commit();
    }

    public final void moveCamera(LatLng position) {
        new StringBuilder().append("[버스]: ").append(position);

        // Scrolls to the position at the current zoom level, animated with easing, unlike
        // moveCameraToStation, which forces zoom 15.
        com.naver.maps.map.CameraUpdate cameraUpdate = com.naver.maps.map.CameraUpdate.scrollAndZoomTo(position, naverMap.getCameraPosition().zoom);
        cameraUpdate.animate(com.naver.maps.map.CameraAnimation.Easing);
        naverMap.moveCamera(cameraUpdate);
    }

    /**
     * index is a busStops position, the same index used by markers and the adapter.
     */
    public final void moveToItem(int index) {
        OutdoorBusStop item = (OutdoorBusStop) busStops.get(index);
        new StringBuilder().append("[버스]: ").append(index).append(" , ").append(item);
        LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
        moveCamera(position);

    }

    /**
     * Picks the coordinate pair the same way getSelectedIndex does. gpsX is parsed as latitude and
     * gpsY as longitude.
     */
    public final void moveCameraToStation(StationLineData station) {
        int idx;
        if (station.getGpsX().length != 1) {
            idx = station.getStationIndex();
        } else {
            idx = 0;
        }

        double latitude = Double.parseDouble(station.getGpsX()[idx]);
        double longitude = Double.parseDouble(station.getGpsY()[idx]);
        LatLng center = new LatLng(latitude, longitude);
        com.naver.maps.map.CameraUpdate update = com.naver.maps.map.CameraUpdate.scrollAndZoomTo(center, 15.0);
        naverMap.moveCamera(update);
    }

    public final void loadNearbyBus() {
        // The station's chosen coordinate pair becomes the centre of the nearby-stop search.
        double latitude = Double.parseDouble(stationInfo.getGpsX()[getSelectedIndex()]);
        double longitude = Double.parseDouble(stationInfo.getGpsY()[getSelectedIndex()]);

        // 역 위치 주변의 버스 정류장 목록을 조회 한다.
        TransitApiClient busApi = new TransitApiClient(new TransitApiClient.ResponseListener() {
            @Override
            public void onError(String code, String message) {
                Logger.error(logTag, "버스 : " + message);
                loadingDialog.dismissLoading();
                showAlert(BusActivity.this, getString(R.string.bus_near));
            }

            @Override
            public void onResponse(String adds, int wait, Object res) {
                JSONObject jsondObj = (JSONObject) res;

                // Posts the handling to the main looper so list, map and dialog updates run on the
                // UI thread whichever thread delivers the response.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh list replaces any stops from an earlier load.
                            busStops = new ArrayList();
                            // A missing or null resultList shows the no-nearby-stops alert. An
                            // empty array takes the success path and ends with no markers and an
                            // empty list.
                            if (!jsondObj.isNull("resultList")) {
                                JSONArray array = (JSONArray) jsondObj.get("resultList");
                                Logger.debug(logTag, "array :: " + array);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = (JSONObject) array.get(i);
                                    OutdoorBusStop outdoorBusStop = new OutdoorBusStop(item.getString("stationNm"),
                                            item.getString("arsId"), item.getString("gpsX"),
                                            item.getString("gpsY"), item.getString("arsId"));
                                    busStops.add(outdoorBusStop);
                                }

                                // 지도 상에 마커 표시
                                showMarkers(stationInfo, busStops);
                                // 아이템 표시
                                busAdapter.setItems(busStops);
                                busAdapter.notifyDataSetInvalidated();
                                // The adapter is attached only after its items are set, so the
                                // list first draws with the loaded stops.
                                busListView.setAdapter(busAdapter);

                                // 역 정보 갱신
                                refreshDetail();
                                loadingDialog.dismissLoading();
                            } else {
                                loadingDialog.dismissLoading();
                                showAlert(BusActivity.this, getString(R.string.bus_near));
                            }
                        } catch (JSONException e) {
                            Logger.error(logTag, "bus json parse err : " + e);
                            loadingDialog.dismissLoading();
                            showAlert(BusActivity.this, getString(R.string.bus_error));
                        }
                    }
                });
            }
        });

        busApi.searchNearbyStations(this, latitude, longitude);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The list position indexes markers directly, relying on the shared ordering. Opening the info
     * window on that marker also updates selectedMarker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Marker marker = (Marker) markers.get(position);
        infoWindow.open(marker);
        moveToItem(position);
        busListView.setSelection(position);
    }

    /**
     * selectedIndex is an adapter position. The page address is built by appending the stop's
     * station id as the search parameter, and the camera then moves to that stop.
     */
    public final void openBusWeb(int selectedIndex) {
        OutdoorBusStop busStop = (OutdoorBusStop) busAdapter.getItem(selectedIndex);

        // 웹뷰 호출
        Intent intent = new Intent(this, CustomWebView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("category", "bus");
        intent.putExtra("url", "http://m.bus.go.kr/mBus/bus.bms?search=" + busStop.getStationId());
        startActivity(intent);

        moveToItem(selectedIndex);
        busAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Moves the camera to the station, creates one info window shared by all markers, then builds
     * one marker per stop in list order.
     */
    public final void showMarkers(StationLineData stationInfo, ArrayList nearstStations) {
        // 선택한 역 위치로 지도 이동
        moveCameraToStation(stationInfo);

        // 별도의 간단한 정보창 생성하고 선택시 정류장 정보 웹 페이지 출력
        infoWindow = new InfoWindow();
        infoWindow.setAdapter(new InfoWindow.DefaultTextAdapter(this) {
            @NonNull
            @Override
            public CharSequence getText(@NonNull InfoWindow infoWindow) {
                selectedMarker = infoWindow.getMarker();
                // Shows the tag set below, which has the form "name (arsId)".
                return (CharSequence) infoWindow.getMarker().getTag();
            }
        });
        infoWindow.setOnClickListener(new Overlay.OnClickListener() {
            @Override
            public boolean onClick(@NonNull Overlay overlay) {
                // Stays null until the info window has been opened on a marker at least once.
                if (selectedMarker != null) {
                    int selectIndex = findIndexOf(selectedMarker.getPosition());
                    openBusWeb(selectIndex);
                }
                // Returning true consumes the click so it is not passed on to the map.
                return true;
            }
        });

        markers.clear();
        for (int idx = 0; idx < nearstStations.size(); idx++) {
            OutdoorBusStop target = (OutdoorBusStop) nearstStations.get(idx);
            LatLng item = new LatLng(target.getLatitude(), target.getLongitude());
            Marker marker = new Marker();
            marker.setPosition(item);
            marker.setWidth(50);
            marker.setHeight(70);
            marker.setIconTintColor(Color.BLUE);
            // A stop named A with arsId 01234 gets the tag "A (01234)", and the info window shows
            // that text.
            marker.setTag(target.getStationName() + " (" + target.getArsId() + ")");

            marker.setOnClickListener(new Overlay.OnClickListener() {
                @Override
                public boolean onClick(@NonNull Overlay overlay) {
                    Marker selected = (Marker) overlay;
                    infoWindow.open(selected);
                    moveCamera(selected.getPosition());
                    // Maps the tapped marker back to its busStops index, so the list scrolls to
                    // the matching row.
                    busListView.setSelection(findIndexOf(selected.getPosition()));
                    return true;
                }
            });
            // Attaches the marker to the current map, which is the one delivered by onMapReady for
            // this load.
            marker.setMap(naverMap);

            markers.add(marker);
        }
    }
}
