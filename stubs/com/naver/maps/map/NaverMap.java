// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

/**
 * Holds the map state the app sets and reads; the camera starts at Seoul City Hall, zoom 14.
 */
public final class NaverMap {

    public enum MapType {
        Basic
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(37.5666102, 126.9783881), 14);
    private MapType mapType = MapType.Basic;
    private LocationSource locationSource;
    private LocationTrackingMode locationTrackingMode;

    NaverMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setLocationTrackingMode(LocationTrackingMode mode) {
        this.locationTrackingMode = mode;
    }
}
