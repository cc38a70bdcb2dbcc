/*
 * Hosts a Naver map in a child MapFragment and sets it up once the map is ready, according to
 * mapMode. Callers set mapMode, plus station for mode 0 or the listener for mode 2, before the
 * view is created, because those fields are read only once, in the map-ready callback.
 * onCreateView reuses a child MapFragment that the child fragment manager already holds, or adds a
 * new one. It then requests the map asynchronously. The callback stores the map and applies the
 * mode: follow the device location, centre on the station, or hand the map to the listener.
 */
package com.renbevan.safetykeeper.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renbevan.safetykeeper.R;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.OnMapReadyCallback;

import app.dialog.Logger;
import com.naver.maps.map.util.FusedLocationSource;
import app.model.StationLineData;

public class StationMapFragment extends Fragment {

    public interface OnMapReadyListener {
        void onMapReady(NaverMap naverMap);
    }

    /**
     * The stored listener is called only when mapMode is 2. With mode 2 and no listener set, the
     * map-ready callback throws.
     */
    public void setTitleFragment(OnMapReadyListener listener) {
        this.titleFragment = listener;
    }

    /**
     * Read once, when the map becomes ready. Changing it afterwards has no effect on an already
     * configured map.
     */
    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    public OnMapReadyListener titleFragment;



    public MapFragment mapFragment;
    public NaverMap naverMap;
    public final String tag = this.getClass().getSimpleName();
    /**
     * Must be non-null when mapMode is 0, since moveToStation reads its coordinate arrays
     * directly.
     */
    public StationLineData station = null;
    /**
     * -1 matches no case, so the map gets only the basic map type.
     */
    public int mapMode = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapLayout = inflater.inflate(R.layout.fragment_nmap, container, false);

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager already holds the map fragment under this
        // id, so looking it up first avoids adding a second one.
        mapFragment = (MapFragment) fm.findFragmentById(R.id.map_fragment);


        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            fm.beginTransaction().add(R.id.map_fragment, mapFragment).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull NaverMap map) {
                Logger.info(tag, " onMapppppppppppppppppppp ==" + map + " , " + naverMap);
                // The map is stored before setMapUpdateListener runs, because that method reads
                // the field.
                setNaverMap(map);
                setMapUpdateListener();
            }
        });

        return mapLayout;
    }

    private void setNaverMap(NaverMap map) {
        this.naverMap = map;
    }

    private void setMapUpdateListener() {
        naverMap.setMapType(NaverMap.MapType.Basic);

        // 0: centre on the station, 1: follow the device location, 2: hand the map to the listener
        switch (mapMode) {
            case 1 : {

                FusedLocationSource location = new FusedLocationSource(getActivity(), 100 );
                naverMap.setLocationSource(location);
                // Face tracking keeps the camera on the device position and turns it with the
                // device heading.
                naverMap.setLocationTrackingMode(LocationTrackingMode.Face);
                break;
            }
            case 0 : {
                moveToStation(station);
                break;
            }
            case 2 : {
                titleFragment.onMapReady(naverMap);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks which coordinate pair to use. If the arrays hold exactly one entry, element 0 is used
     * whatever getStationIndex returns, so a station with index 2 but a single coordinate still
     * reads element 0. Otherwise the station index selects the entry, and it must be within the
     * arrays. The X array is taken as latitude and the Y array as longitude. Both are parsed from
     * strings, so a non-numeric entry throws NumberFormatException.
     */
    private void moveToStation(StationLineData currentData) {
        int index = 0;
        if(currentData.getGpsX().length != 1) {
            index = currentData.getStationIndex();
        }

        double lat = Double.parseDouble(currentData.getGpsX()[index]);
        double lon = Double.parseDouble(currentData.getGpsY()[index]);

        moveCameraTo(lat, lon);
    }

    private void moveCameraTo(double lat, double lon) {
        // Moves the centre and sets zoom level 15 in one camera update.
        CameraUpdate cameraUpdate = CameraUpdate.scrollAndZoomTo(
                new LatLng(lat, lon),
                15);
        naverMap.moveCamera(cameraUpdate);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
