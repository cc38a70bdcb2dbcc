/*
 * Hosts a WebView whose start URL, category and station name come from the launching intent, and
 * sets the toolbar title from the category on resume. Page scripts reach the app through
 * MapWebInterface under the name JAppInfoInterface. That interface reports back through onResult,
 * which forwards location and beacon results to JavaScript functions on the page. For file
 * uploads, onShowFileChooser keeps the page's callback, launchImageChooser opens a
 * gallery-or-camera chooser with request code 2002, and onActivityResult hands the chosen or
 * captured URI back and clears the callback. The JavaScript alert and confirm dialogs are shown as
 * native dialogs that stay open until a button is pressed.
 */
package com.renbevan.safetykeeper.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.renbevan.safetykeeper.R;

import androidx.core.graphics.Insets;

import java.io.File;

import app.ble.BleScanResult;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.Logger;
import app.dialog.MapWebInterface;
import app.dialog.ProgressHelper;

import app.base.BaseActivity;

public class CustomWebView extends BaseActivity implements MapWebInterface.MapCallback {

    public final String tag = this.getClass().getSimpleName();

    public WebView webView;    // 웹뷰
    public WebSettings settings;   // 웹뷰 설정

    public ProgressBar progressBar;    // 프로그레스 바
    /**
     * Set by launchImageChooser to the file the camera should write to. onActivityResult falls
     * back to it when the result intent carries no data URI.
     */
    public Uri photoUri = null;    // 파일 URI
    public ProgressHelper infoBridge;  // 상태 표시용 프로그래스 다이얼로그

    /**
     * Both callbacks are answered at most once: each delivery in onActivityResult or
     * onShowFileChooser sets the field back to null.
     */
    public ValueCallback uploadCallback;   // 업로드 콜백 리스너
    public ValueCallback filePathCallback; // 파일 저장 경로 콜백 리스너

    /**
     * onBackPressed calls contains on this value, so the launching intent must supply the url
     * extra.
     */
    public String url = "";    // URL
    public String category, stationName;   // 카테고리, 역명

    public CustomWebView() {
        super(R.layout.custom_web_view);
    }

    /********************************************************
     *  함 수 명   : initView
     *  함수 설명   : 웹 화면 구성
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void initLayout(Bundle savedInstanceState) {
        // ViewCompat 인셋 처리
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.root_web),
                new OnApplyWindowInsetsListener() {
                    // Pads the root by the system bar and display cutout insets so the page is not
                    // drawn under them. Returning CONSUMED stops the insets from being passed to
                    // child views.
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        // 지정한 타입의 인셋 크기를 가져옴
                        Insets insetSize = insets.getInsets(
                                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                        );

                        // 가져온 인셋 값만큼 레이아웃에 패딩을 적용 (좌, 상, 우, 하 순서)
                        view.setPadding(insetSize.left, insetSize.top, insetSize.right, insetSize.bottom);

                        // 윈도우 인셋 처리가 완료되었음을 안드로이드 시스템에 알림
                        return WindowInsetsCompat.CONSUMED;
                    }
                }
        );

        // From API 35 the status bar icons switch to their dark variant for a light background.
        // Passing the same flag as both value and mask changes only that appearance bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        // getStringExtra returns null for a missing extra; a null category makes onAppResume leave
        // the title unchanged.
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.category = intent.getStringExtra("category");
        this.stationName = intent.getStringExtra("stationName");
        // progress
        this.progressBar = findViewById(R.id.pro_loading);
        // The bar stays hidden, but onProgressChanged still updates its value.
        progressBar.setVisibility(View.GONE);

        // WebView 가져오기
        Logger.debug(this.tag, "웹뷰 appCreate url: " + this.url);
        this.webView = findViewById(R.id.web_view);
        this.webView.loadUrl(this.url);

        // ChromeClient
        this.webView.setWebChromeClient(new CustomChromeClient());
        // Client
        this.webView.setWebViewClient(new CustomWebViewClient());
        // InitialScale
        this.webView.setInitialScale(100);
        // Settings
        this.settings = this.webView.getSettings();
        this.settings.setJavaScriptEnabled(true); // 자바스크립트 허용
        this.settings.setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트 새창 띄우기(멀티뷰) 허용
        this.settings.setSupportMultipleWindows(true); // 멀티 윈도우 사용 여부 세팅
        // LOAD_NO_CACHE loads every page from the network instead of the cache, despite the inline
        // wording.
        this.settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 브라우저 캐시 허용 여부
        this.settings.setPluginState(WebSettings.PluginState.ON); // 플러그인 사용 설정
        this.settings.setAllowFileAccess(true); // 파일 엑세스 사용 여부
        this.settings.setDisplayZoomControls(false); //줌 컨트롤 여부
        this.settings.setBuiltInZoomControls(true); // 줌 사용여부
        this.settings.setSupportZoom(true); // 줌 지원여부
        this.settings.setUseWideViewPort(true); // 광폭 뷰포트 사용여부
        this.settings.setTextZoom(100);  //100%
        // usewideviewport 사용 시 화면이 커지도록 변경
        this.settings.setUseWideViewPort(true);
        // overviewmode 사용 시 컨텐츠 크기가 웹뷰 너비에 맞춰지도록 변경
        this.settings.setLoadWithOverviewMode(true);

        // Bridge
        this.infoBridge = new ProgressHelper(this);
        // This activity is passed as the MapCallback, so bridge results arrive in onResult.
        // infoBridge is created after loadUrl has already been called, which is why the page
        // callbacks test it for null.
        this.webView.addJavascriptInterface(new MapWebInterface(this, this), "JAppInfoInterface");
    }

    /********************************************************
     *  함 수 명   : releaseWebView
     *  함수 설명   : 웹뷰자원 해제 메소드
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void onAppDestroy() {
        // The null check covers a destroy that happens before initLayout has assigned the view.
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroy();
        }
    }

    /********************************************************
     *  함 수 명   : updateTitle
     *  함수 설명   : 카테고리에 따라 명칭 변경하는 메소드
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void onAppResume() {
        // Categories are matched by exact string. An unmatched category returns before
        // setToolbarTitle, so the title stays as it was.
        if (this.category != null) {
            String titles;
            if(this.category.equals("bus")){
                titles = getString(R.string.base_title_bus);
            } else if(this.category.equals("event")){
                titles = getString(R.string.base_title_event);
            } else if(this.category.equals("stamp")){
                titles = getString(R.string.base_title_stamp_tour);
            } else if(this.category.equals("notice")){
                titles = getString(R.string.base_title_notification);
            } else if(this.category.equals("amenity9")){
                titles = getString(R.string.facility_auto_safety);
            } else if(this.category.equals("amenity7")){
                titles = getString(R.string.facility_auto_wheel);
            } else if(this.category.equals("amenity6")){
                titles = getString(R.string.facility_video_call);
            } else if(this.category.equals("wheel")){
                titles = getString(R.string.base_title_wheelchair);
            } else if(this.category.equals("usil")){
                titles = getString(R.string.base_title_lost);
            } else if(this.category.equals("my_complain")){
                titles = getString(R.string.base_title_minwon);
            } else if(this.category.equals("timetable")){
                // The station name is appended in parentheses, e.g. the short timetable title
                // followed by (stationName); a missing extra shows as (null).
                titles = getString(R.string.base_title_timetable_short) + "(" + stationName +")";
            } else if(this.category.equals("lost")){
                titles = getString(R.string.base_title_lost);
            } else if(this.category.equals("tour")){
                titles = getString(R.string.bottom_menu_nearby);
            } else if(this.category.equals("bs")){
                titles = getString(R.string.common_station_busan_short);
            } else if(this.category.equals("gj")){
                titles = getString(R.string.main_drawer_gwangju);
            } else if(this.category.equals("dg")){
                titles = getString(R.string.common_station_daegu_short);
            } else if(this.category.equals("ds")){
                titles = getString(R.string.common_station_daejeon_short);
            } else if(this.category.equals("delay")){
                titles = getString(R.string.main_drawer_delay);
            } else if(this.category.equals("noticelink")){
                // noticelink uses the start URL itself as the title.
                titles = this.url;
            } else {
                return;
            }
            super.setToolbarTitle(titles);
        }
    }

    /********************************************************
     *  클 래 스 명  : CustomWebViewClient
     *  함수 설명   : 페이지 로드 시작/종료와 오류 처리
     *******************************************************/
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation reaching this method is loaded in this same WebView and reported as
            // handled, so the link stays inside the activity.
            super.shouldOverrideUrlLoading(view, url);
            Logger.debug(tag, "웹뷰 shouldOverrideUrlLoading : " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Pages whose URL contains "mobile" load without the loading message. onPageFinished
            // dismisses the loading display either way.
            if (!url.contains("mobile") && infoBridge != null) {
                infoBridge.showMessage("로딩중.");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (infoBridge != null) {
                infoBridge.dismissLoading();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The superclass applies the default SSL error handling; this override only adds a log
            // line.
            super.onReceivedSslError(view, handler, error);
            Logger.error(this.getClass().getSimpleName(), "@@ ### onReceivedSslError4>>>  " + error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(this.getClass().getSimpleName(), "@@ ### onReceivedError3 " + errorCode + ", " + description + ", failingUrl : " + failingUrl);
        }
    }

    /********************************************************
     *  함 수 명   : startImageChooser
     *  함수 설명   : 파일을 저장할 위치 설정 메소드
     *******************************************************/
    public static void startImageChooser(CustomWebView customWebView, boolean isCapture) {
        // Static entry point used by CustomChromeClient that forwards to the instance method on
        // the given activity.
        customWebView.launchImageChooser(isCapture);
    }

    /********************************************************
     *  함 수 명   : launchImageChooser
     *  함수 설명   : 파일을 저장할 위치 설정 메소드
     *  리턴 정보   : void
     *******************************************************/
    public final void launchImageChooser(boolean isCapture) {
// 사진 저장 위치 설정
        File photoDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/" + getApplicationContext().getResources().getString(R.string.app_name)
        );
        // Captured photos go into a folder named after the app under the public DCIM directory,
        // which is created on first use.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        // The current time in milliseconds names the file, so successive captures get different
        // names.
        String takePhotoPath = photoDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

        File photoFile = new File(takePhotoPath);
        // From API 24 a file URI may not be shared with another app, so a content URI from the
        // FileProvider registered as packageName.fileprovider is used. Older versions use the
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = getApplicationContext().getPackageName() + ".fileprovider";
            photoUri = FileProvider.getUriForFile(this, authorities, photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }

        // The chooser lists the apps that can pick from the image gallery, and the camera is added
        // as an extra initial choice.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        String pickTitle = "사진 가져올 방법을 선택하세요.";
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        // 갤러리, 카메라 intent 구분자 추가
        Intent[] intentArray = new Intent[1];
        intentArray[0] = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // EXTRA_OUTPUT is added after the array is put into the chooser; this still reaches the
        // camera because the array holds the same Intent object, and extras are read only when the
        // activity starts.
        intentArray[0].putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Request code 2002 sends the result to the photo branch of onActivityResult.
        startActivityForResult(chooserIntent, 2002);
    }

    /********************************************************
     *  함 수 명   : onResult
     *  함수 설명   : 지오로케이션으로부터 gps 값 받아오는 메소드
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void onResult(int method, Object data) {
        // Codes as handled here: 0 location, 1 beacon found, 2 beacon scan failed, 3 close the
        // activity, 4 location unavailable; any other code is ignored.
        switch(method) {
            case 0:
                // 로케이션 결과 콜백함수
                double[] gpss = (double[]) data;
                // 메인 스레드에서 처리
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {

                            @Override
                            public void run() {
                                // Joins the first two array values with a comma, e.g. {35.1,
                                // 129.0} gives 35.1,129.0. The result is sent as a quoted string.
                                String location = gpss[0] + "," + gpss[1];
                                Logger.debug(tag, "================== " + location);
                                // 웹뷰 js 결과 보냄 콜백
                                webView.loadUrl("javascript:onGpsResult('" + location + "')");
                            }
                        }
                );
                break;
            case 1:
                // 비콘 스캔 서비스 리스너
                 final BleScanResult scanResult = (BleScanResult) data;
                 // Bridge callbacks can arrive off the main thread, and WebView must be called on
                 // the UI thread, hence the post.
                 this.webView.post(new Runnable() {
                     @Override
                     public void run() {
                         Logger.debug(tag, "BEACON_SCAN_OK : " + scanResult.getPayload());
                         // The payload is inserted unquoted, so it must already be a valid
                         // JavaScript expression, such as a JSON object.
                         webView.loadUrl("javascript:onBeaconScanOk(" + scanResult.getPayload() + ")");
                     }
                 });
                break;
            case 2:
                Logger.debug(tag, "BEACON_SCAN_FAIL : ");
                this.webView.post(new Runnable() {

                                       @Override
                                       public void run() {
                                           webView.loadUrl("javascript:onBeaconScanFail()");
                                       }
                                   }
                );

                break;
            case 3:
                finish();
                break;

            case 4:
                // 위치 결과 없이 콜백 호출
                this.webView.loadUrl("javascript:onGpsResult('" + null + "')");
                break;

            default:
                break;
        }
    }

    /********************************************************
     *  함 수 명   : onBackPressed
     *  함수 설명   : 카카오 링크이거나 이전 페이지가 없으면 종료하고,
     *                그렇지 않으면 웹뷰의 이전 페이지로 이동함
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void onBackPressed() {

        // 카카오링크 일때 바로 종료
        if(url.contains("kakao.com")){
            // The check is on the start URL, not the current page. So when the activity was opened
            // for that domain, back always closes it instead of walking the page history.
            finish();
            return;
        }

        // 웹뷰에서 보이고 있는 웹페이지를 히스토리 순서대로 확인하고 존재 한다면 뒤로 이동
        if (this.webView.canGoBack()) {
            // Walks back through in-page history first; the activity finishes only when the
            // WebView has no earlier entry.
            this.webView.goBack();
        }
        else {
            finish();
        }
    }

    /********************************************************
     *  함 수 명   : onActivityResult
     *  함수 설명   : 웹뷰에서 요청한 저장 경로 콜백에 파일 URI를 reply 하여 첨부함
     *  리턴 정보   : void
     *******************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Only RESULT_OK is delivered here; result is null only when no intent came back.
            case 2001:  // 단일 파일 업로드 결과
                if (resultCode == RESULT_OK) {
                    if (uploadCallback == null) {
                        return;
                    }
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
                break;
            case 2002:  // 사진 선택/촬영
                if (resultCode == RESULT_OK) {
                    if (filePathCallback == null) {
                        return;
                    }
                    // Camera captures written through EXTRA_OUTPUT can return no intent or no data
                    // URI, so photoUri takes their place. parseResult then turns the intent's data
                    // into a one-element Uri array.
                    if (data == null)
                        data = new Intent();
                    if (data.getData() == null)
                        data.setData(photoUri);

                    filePathCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(
                                    resultCode, data)
                    );
                    filePathCallback = null;
                }
                // 카메라 호출 후 취소 버튼 클릭한 경우 이전 클릭 이벤트 안타도록 종료 시킴
                else {
                    // A cancelled chooser answers any pending callback with null. WebView needs
                    // the file chooser callback answered before it will offer the chooser again.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                }
                break;
        }

        // Runs for every request code, except when an early return above fires because the
        // callback was already null.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /********************************************************
     *  클 래 스 명  : CustomChromeClient
     *  함수 설명   : 프로그레스 업데이트와 사진, 파일 업로드시 파일경로 할당과 컨펌 다이얼로그에 대한 설정
     *******************************************************/
    public class CustomChromeClient extends WebChromeClient {
        public CustomChromeClient() {
            super();
        }

        // 프로그레스 바 업데이트
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Progress runs from 0 to 100 as reported by WebView.
            progressBar.setProgress(progress);
        }

        // alert 처리
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Returning true means the dialog is handled here. Because it cannot be cancelled, the
            // page's alert() stays blocked until the button calls result.confirm().
            String dialog_alert_title = getString(R.string.dialog_alert_title);
            new AlertDialog.Builder(view.getContext())
                .setTitle(dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
            return true;
        }

        // confirm 처리
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            String dialog_alert_title = getString(R.string.dialog_alert_title);
            // The two buttons resolve the page's confirm() to true or false through
            // result.confirm() and result.cancel().
            new AlertDialog.Builder(view.getContext())
                .setTitle(dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(view.getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
            return true;
        }


        // file 업로드 처리
        public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams
        ) {
            // A new request while an earlier one is pending first answers the old callback with
            // null, so the earlier request is closed before it is replaced.
            if (CustomWebView.this.filePathCallback != null) {
                CustomWebView.this.filePathCallback.onReceiveValue(null);
                CustomWebView.this.filePathCallback = null;
            }

            CustomWebView.this.filePathCallback = filePathCallback;

            // isCaptureEnabled reflects the capture attribute of the page's file input and is
            // forwarded to the chooser.
            boolean isCapture = fileChooserParams.isCaptureEnabled();
            CustomWebView.startImageChooser(CustomWebView.this, isCapture);

            // Returning true tells WebView the callback will be answered later, which happens in
            // onActivityResult.
            return true;
        }

        // 폼 컨트롤에서 권한 부여 처리
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Every resource the page requests is granted without showing a prompt.
            request.grant(request.getResources());
        }
    }
}
