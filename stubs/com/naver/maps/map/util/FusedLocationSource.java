// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map.util;

import android.app.Activity;

import com.naver.maps.map.LocationSource;

/**
 * Location source for an activity; requestCode is the code of its location permission request.
 */
public class FusedLocationSource implements LocationSource {

    private final Activity activity;
    private final int requestCode;

    public FusedLocationSource(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
