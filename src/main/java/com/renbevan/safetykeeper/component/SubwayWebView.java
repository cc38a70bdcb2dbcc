package com.renbevan.safetykeeper.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.MapWebInterface;
import app.sollaria.SubwayStorage;

/**
 * Web view that shows the downloaded route map (svgMap/subwaymap_ko.html in the subway folder).
 * The page talks to the app through MapWebInterface, whose result codes and data are handed to the
 * OnLoadResultListener unchanged: 0 location, 1 beacon found, 2 no beacon, 3 finish, 4 no location,
 * 100 open view, 200 close view, 300 route transfer marker, 400 done, 800 move station.
 */
public class SubwayWebView extends WebView implements MapWebInterface.MapCallback {

    /**
     * Bottom menu index of the route finding tab.
     */
    public static final int TAB_FIND = 0;
    /**
     * Region code of the map loaded last, e.g. "CA".
     */
    public static String currentMap = "";
    /**
     * Mode of the map loaded last: 0 for the whole map, 1 for express stations.
     */
    public static int displayMode = 0;
    /**
     * Map mode chosen together with the region.
     */
    public static int mapMode = 0;

    public MapWebInterface webInterface;
    public OnLoadResultListener loadResultListener;

    /**
     * Page load progress of one loadMap call.
     */
    public interface PageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    /**
     * Receives every result the map page sends through MapWebInterface.
     */
    public interface OnLoadResultListener {
        void onLoadResult(int resultCode, Object resultData);
    }

    public SubwayWebView(Context context) {
        super(context);
    }

    public SubwayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubwayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadResultListener(OnLoadResultListener listener) {
        this.loadResultListener = listener;
    }

    /**
     * Loads the map of the region in the given mode. The bridge is added once, on the first load,
     * with the context passed then; each load replaces the page listener.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void loadMap(Context context, String regionCode, int mode, final PageListener listener) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        if (webInterface == null) {
            webInterface = new MapWebInterface(context, this);
            addJavascriptInterface(webInterface, "JAppInfoInterface");
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }
        });

        currentMap = regionCode;
        displayMode = mode;

        String mapPath = SubwayStorage.getSubwayDir(context).getPath() + "/svgMap/subwaymap_ko.html";
        loadUrl("file://" + mapPath + "?area=" + regionCode + "&mode=" + mode);
    }

    @Override
    public void onResult(int resultCode, Object resultData) {
        if (loadResultListener != null) {
            loadResultListener.onLoadResult(resultCode, resultData);
        }
    }
}
