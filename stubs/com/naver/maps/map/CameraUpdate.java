// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class CameraUpdate {

    final LatLng target;
    final double zoom;
    CameraAnimation animation;

    private CameraUpdate(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraUpdate scrollAndZoomTo(LatLng target, double zoom) {
        return new CameraUpdate(target, zoom);
    }

    public CameraUpdate animate(CameraAnimation animation) {
        this.animation = animation;
        return this;
    }
}
