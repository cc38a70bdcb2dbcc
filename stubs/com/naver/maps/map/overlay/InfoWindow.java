// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map.overlay;

import android.content.Context;

/**
 * Opening on a marker asks the adapter for the text, as the SDK does when it builds the window.
 */
public final class InfoWindow extends Overlay {

    public abstract static class DefaultTextAdapter {
        public DefaultTextAdapter(Context context) {
        }

        public abstract CharSequence getText(InfoWindow infoWindow);
    }

    private DefaultTextAdapter adapter;
    private Marker marker;
    private CharSequence text;

    public void setAdapter(DefaultTextAdapter adapter) {
        this.adapter = adapter;
    }

    public Marker getMarker() {
        return marker;
    }

    public void open(Marker marker) {
        this.marker = marker;
        setMap(marker.getMap());
        text = adapter.getText(this);
    }
}
