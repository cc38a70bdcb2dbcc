// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The map view is an empty FrameLayout. The map is ready once that view is created; callbacks
 * asked for before then are called at that point.
 */
public class MapFragment extends Fragment {

    private NaverMap naverMap;
    private final ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (naverMap == null) {
            naverMap = new NaverMap();
        }
        for (OnMapReadyCallback callback : pendingCallbacks) {
            callback.onMapReady(naverMap);
        }
        pendingCallbacks.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (naverMap != null) {
            callback.onMapReady(naverMap);
        } else {
            pendingCallbacks.add(callback);
        }
    }
}
