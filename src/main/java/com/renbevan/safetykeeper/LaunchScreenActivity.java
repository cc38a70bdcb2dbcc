/*
 * Runs app start-up. A launch from a notification opens a popup or shows a dialog. Any other
 * launch checks network, rooting, agreement and permissions, then fetches an FCM token and calls
 * login API 1000. The login response fills infoMap with database and app versions and downloadMap
 * with URL-to-directory pairs. downloadData fetches those files, unzipMapFile expands a new route
 * map, and goToNextScreen stores DB_VER and opens the tutorial or main screen. Permission results
 * re-enter through onRequestPermissionsResult (codes 100 and 400) and onActivityResult (code
 * 1000), and most dialogs reuse alertDialog with its listener replaced at each use.
 */
package com.renbevan.safetykeeper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.net.HttpResponse;
import app.network.NetworkErrorMessageUtil;

import app.base.BaseActivity;

import app.core.IntentFactory;
import app.core.PermissionLists;

import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.StationInfo;

import app.history.HistoryDatabase;
import app.history.SubwayRepository;

import app.net.HttpRequest;

import app.network.DownloadTask;

import com.gun0912.tedpermission.PermissionListener;

import com.gun0912.tedpermission.normal.TedPermission;

import app.play.PlayServices;

import app.sollaria.ActivityHelper;
import app.sollaria.ActivityUtils;
import app.sollaria.DateFormatter;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;
import app.sollaria.RootDetector;
import app.sollaria.SubwayStorage;
import app.sollaria.ToastHelper;

import app.zip.ZipListener;
import app.zip.ZipUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renbevan.safetykeeper.gcm.PushMsgPopupActivity;
import com.renbevan.safetykeeper.view.IntroAgreeActivity;
import com.renbevan.safetykeeper.view.MainSettingActivity;
import com.renbevan.safetykeeper.view.PermissionInfoActivity;
import com.renbevan.safetykeeper.view.TutorialActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work starts in the initLayout override; the constructor only passes the launch layout to
 * BaseActivity.
 */
public class LaunchScreenActivity extends BaseActivity {

    public final String tag = getClass().getSimpleName();
    /**
     * Lets anonymous Runnables and listeners name the activity, since this inside them refers to
     * the inner object.
     */
    public final LaunchScreenActivity self = this;

    /**
     * Set to this in initLayout and passed to NetworkErrorMessageUtil.getErrorMessage from
     * callbacks.
     */
    public Context context = null;
    public SubwayRepository networkHelper;
    public LogManager logger;

    public HistoryDatabase permissionHelper;
    /**
     * Used by checkPermissions for the storage request; onRequestPermissionsResult matches it as
     * the literal case 100, so both must change together.
     */
    public final int requestCodeBase = 100;
    public final int requestCodeSecond = 300;
    /**
     * Used by requestPhonePermission for the phone number request and handled as the literal case
     * 400.
     */
    public final int requestCodeThird = 400;
    /**
     * Used when opening the app details settings screen; onActivityResult matches it as case 1000
     * and asks for permissions again.
     */
    public final int requestCodeSettings = 1000;

    /**
     * Holds login response values by name (apdbVersion, apdbDownUrl, appVersion, forceGbn and
     * others). goToNextScreen requires the apdbVersion entry to be a numeric string.
     */
    public HashMap infoMap = null;

    /**
     * Set from appVerVO in onResponse and read later by the update dialog listener, after
     * onResponse has returned.
     */
    public String appDownUrl;
    public ProgressBar progressBar;
    public TextView stateText;
    /**
     * Replaced with a new HttpRequest on every requestLogin call.
     */
    public HttpRequest apiClient = null;
    /**
     * Starts as an empty string so the login table's regId entry always holds a string;
     * registerFcmToken replaces it when the token arrives.
     */
    public String fcmToken = "";

    public ActivityHelper helper;

    public LaunchScreenActivity() {
        super(R.layout.activity_launch_screen);
    }

    /**
     * Maps each download URL to the directory its file goes into. requestLogin recreates it,
     * onResponse fills it, and downloadData both deletes old files and checks results through it.
     */
    public HashMap downloadMap;
    public CustomDialog alertDialog;
    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Pads the root view by the system bar and display cutout insets, so the launch content
        // stays clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_launch),
                (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout());
                    // Apply the insets as padding to the view.
                    v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    // Return CONSUMED if you don't want the window insets to keep being
                    // passed down to descendant views.
                    return WindowInsetsCompat.CONSUMED;
                });
        // Android 15 이상일 경우 상태바 아이콘 색상을 어둡게 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // getInsetsController needs API 30; the surrounding check only enters on API 35 and
            // later, and a null controller is skipped.
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }
        context = this;

        logger = LogManager.getInstance(this);
        logger.logWithTag("appCreate", "created");

        helper = new ActivityHelper(this);
        // Creates the app's storage folders before any later step writes files into them.
        SubwayStorage.withContext(this).createFolders();

        infoMap = new HashMap();
        alertDialog = new CustomDialog(this);
        networkHelper = new SubwayRepository(this);
        permissionHelper = new HistoryDatabase(this);

        Intent intent = getIntent();
        String mFcmCategory = null;
        // Used as the dialog title whenever the notification carries no TITLE extra.
        String mFcmTitle = "예시운송공단지하철톡 알림메시지";
        String mFcmContent = "";
        String mSnsContent = "";

        if (intent.getStringExtra("CATEGORY") != null) { // 알림으로 실행된 경우

            // IS_APP_START stays N unless the extra is present, and it is passed through to
            // showSimpleDialog unchanged.
            String isAppStart = "N";
            if (intent.getStringExtra("IS_APP_START") != null) {
                isAppStart = intent.getStringExtra("IS_APP_START");
            }
            mFcmCategory = intent.getStringExtra("CATEGORY");
            if (intent.getStringExtra("TITLE") != null) {
                mFcmTitle = intent.getStringExtra("TITLE");
            }
            if (intent.getStringExtra("CONTENT") != null) {
                mFcmContent = intent.getStringExtra("CONTENT");
            }

            Logger.info(tag, "노티 실행 :::: " + mFcmCategory);
            // Question categories open PushMsgPopupActivity with the MSG extra in a new task and
            // document, and this activity finishes. Every other category stays here and shows a
            // dialog: USER_SNS uses SNS_CONTENT, the rest use CONTENT.
            if (mFcmCategory.equals("MGR_USER_QUE") || mFcmCategory.equals("CC_QUE_MSG")) {

                Intent intent2 = new Intent(this, PushMsgPopupActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("MSG", intent.getStringExtra("MSG"));
                intent2.putExtras(bundle);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent2);

                finish();
            } else {
                if (mFcmCategory.equals("USER_SNS")) {

                    mSnsContent = intent.getStringExtra("SNS_CONTENT");
                    alertDialog.showSimpleDialog(mFcmTitle, mSnsContent, isAppStart);
                } else {

                    alertDialog.showSimpleDialog(mFcmTitle, mFcmContent, isAppStart);
                }
            }
        } else {

            // The views are looked up only on this branch, and every call path in this class to
            // goToNextScreen, downloadData and unzipMapFile starts here.
            stateText = findViewById(R.id.tv_state);
            progressBar = findViewById(R.id.pro_loading_bar);

            Logger.error(tag, "REAL_SERVICE " + NetworkErrorMessageUtil.IS_REAL_SERVICES+ "LOOTING : " + ActivityUtils.getNetworkStatus(LaunchScreenActivity.this));

            // Without a connection, start-up proceeds only if DATA_DOWNLOAD is set, and then it
            // reuses the saved DB_VER. Otherwise the user is asked to check the connection and the
            // activity closes.
            if (ActivityUtils.getNetworkStatus(this) == ActivityUtils.NOT_CONNECTED) { // 연결 실패시(미확인)
                logger.logWithTag("appCreate", "네트워크 연결 미확인");
                boolean isDataDown = PrefsHelper.getBoolean2(this, "DATA_DOWNLOAD");

                if (isDataDown) {
                    // The int goes in as a string because goToNextScreen parses it back. For
                    // example, a saved 12 becomes "12" here and is written back as 12.
                    infoMap.put("apdbVersion", String.valueOf(PrefsHelper.getInt2(this, "DB_VER"))); // no login: goToNextScreen keeps the saved version
                    goToNextScreen();
                } else {
                    // Replaces the dialog created earlier in initLayout, so alertDialog now refers
                    // to this new instance.
                    alertDialog = new CustomDialog(this);
                    alertDialog.showMessage(getString(R.string.dialog_alert_title),
                            "인터넷 상태를 확인해 주세요.", 1);

                    // Only eventType 100011 dismisses the dialog and closes the activity; other
                    // events leave it open.
                    alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                        if (eventType == 100011) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {
                RootDetector rootDetector = new RootDetector();
                Logger.error(tag, "rootUtil " + rootDetector.isRooted() );
                // The whole online start-up chain is reached only when RootDetector reports the
                // device as not rooted.
                if (!rootDetector.isRooted()) {
                    if (!PrefsHelper.getBoolean2(LaunchScreenActivity.this.getApplicationContext(), "AGREEMENT2")) {
                        logger.logWithTag("appCreate", "권한 동의 화면으로 이동");
                        // The no-argument Handler binds to the calling thread's Looper, here the
                        // main thread, so the clear-task jump to IntroAgreeActivity runs on the UI
                        // thread 100 ms later.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = IntentFactory.getInstance().createClearTaskIntent(self, IntroAgreeActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }, 100);
                    } else {
                        // With PERMISSION_AGREE set, the phone number permission check comes next.
                        // Otherwise PermissionInfoActivity opens in a cleared task and this
                        // activity finishes.
                        boolean isPhonePermissionExplained = PrefsHelper.getBoolean2(LaunchScreenActivity.this.getApplicationContext(), "PERMISSION_AGREE");
                        if ( isPhonePermissionExplained ) {
                            logger.logWithTag("appCreate", "전화 관련 권한 다이얼로그 표시");
                            requestPhonePermission();
                        } else {
                            logger.logWithTag("appCreate", "권한 안내 화면으로 이동");
                            Intent i = IntentFactory.getInstance().createClearTaskIntent(this, PermissionInfoActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }else {//루팅된 폰..
                    logger.logWithTag("appCreate", "루팅된 폰");
                    // A rooted device gets a fresh dialog whose listener closes the activity on
                    // eventType 100011; nothing else runs.
                    alertDialog = new CustomDialog(this);
                    alertDialog.showMessage(getString(R.string.dialog_alert_title), "루팅폰은 앱을 사용할 수 없습니다.", 1);

                    alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                        if (eventType == 100011) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onAppResume() {
        Logger. info(tag, "=============appResume()");
    }

    @Override
    public void onAppDestroy() {

    }

    /*
        FCM 서버에 다운스트림 주소 등록
     */
    public final void registerFcmToken() {

        // Checks Play services, turns on FCM auto-init and subscribes to the ALL topic before
        // asking for the token. The token callback chooses the next step.
        PlayServices.checkPlayServices(LaunchScreenActivity.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("ALL");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {

                // onComplete runs only after the task finishes, so isComplete holds here. A failed
                // token fetch shows the generic network message and finishes on eventType 100011.
                if (task.isComplete()) {
                    if (!task.isSuccessful()) {
                        Logger. warn(tag, "[FCM] getInstanceId failed" + task.getException());
                        alertDialog.showMessage(getString(R.string.dialog_alert_title), NetworkErrorMessageUtil.getErrorMessage(context) + ".", 1);
                        alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                            if (eventType == 100011) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        return;
                    } else {

                        // The token is saved under the key spelled FCM_TOCKEN, so any reader must
                        // use that exact key. requestLogin also reads it through the fcmToken
                        // field.
                        fcmToken = task.getResult();
                        Logger. error(tag, "[FCM] fcm token :: " + fcmToken);
                        logger.logWithTag("FirebaseMessaging", "onComplete - token : " + fcmToken);
                        PrefsHelper.putData(LaunchScreenActivity.this.getApplicationContext(), "FCM_TOCKEN", fcmToken);
                        // If SAVE_PHONE_SETTING is set, login happens at once. Otherwise
                        // SAVE_PHONE_SETTING_JUMP decides: false opens settings through
                        // goToSettings and skips login, while true logs in anyway.
                        boolean pNum_save=PrefsHelper.getBoolean2(LaunchScreenActivity.this.getApplicationContext(), "SAVE_PHONE_SETTING");
                        Logger.debug(tag, "설정 저장 >> "+pNum_save);

                        if( pNum_save ){
                            logger.logWithTag("FirebaseMessaging", "onComplete - 기본 설정이 완료되어 로그인 요청");
                            requestLogin();//설정페이지로 이동하기전에 로그인을 요청해야함...
                        }
                        else {

                            boolean phonesettingJump=PrefsHelper.getBoolean2(LaunchScreenActivity.this.getApplicationContext(), "SAVE_PHONE_SETTING_JUMP");
                            Logger. debug(tag, "설정 저장 건너뛰기. >> "+phonesettingJump);
                            if(!phonesettingJump){
                                logger.logWithTag("FirebaseMessaging", "onComplete - 기본 설정 저장 건너뛰기하지 않아 기본 설정 화면으로 이동");
                                goToSettings();
                                return;
                            }
                            else{
                                logger.logWithTag("FirebaseMessaging", "onComplete - 기본 설정 저장 건너뛰기하여 로그인 요청");
                            }
                            requestLogin();//설정페이지로 이동하기전에 로그인을 요청해야함...
                        }

                    }
                }
        }});
    }

    /*
        설정 값이 없는 경우 기본값 저장
     */
    public final void initPushSettings() {
        // Each flag gets Y only when its stored value is the empty string, so an existing N is
        // kept. The values are compared with equals, so getString2 must return a non-null string.
        String isSendPush = PrefsHelper.getString2(getApplicationContext(), "IS_PUSH_UPDATE");
        String isSaveHistory = PrefsHelper.getString2(getApplicationContext(), "IS_SAVE_HISTORY");
        String isStartLocation = PrefsHelper.getString2(getApplicationContext(), "IS_START_LOCATION");

        if( isSendPush.equals("") ){
            PrefsHelper.putData(getApplicationContext(), "IS_PUSH_UPDATE", "Y");
        }
        if( isSaveHistory.equals("") ){
            PrefsHelper.putData(getApplicationContext(), "IS_SAVE_HISTORY", "Y");
        }
        if( isStartLocation.equals("") ){
            PrefsHelper.putData(getApplicationContext(), "IS_START_LOCATION", "Y");
        }
        // Logs the values read before the defaults were written, so a first run prints empty
        // strings.
        Logger.info(tag, "isStartLocation : " + isStartLocation + " , " + isSaveHistory + " , " + isSendPush);
    }

    /*
        모든 권한 요청
     */
    public final void requestAllPermissions() {

        // Asks through TedPermission for the phone permission set. A grant continues to
        // registerFcmToken, and a denial shows the settings dialog. It is reached from
        // onActivityResult after the user returns from system settings.
        final String[] phonePermissions = PermissionLists.getPhonePermissions();

        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger. error("Launcher","#####################onPermissionGranted#########################");
                registerFcmToken();
            }

            @Override
            public void onPermissionDenied(List deniedPermissions) {
                Logger. error("Launcher","#####################onPermissionDenied#########################");
                showStoragePermissionDialog();
            }
        };

        TedPermission.create()
                .setPermissionListener(listener)
                .setPermissions(phonePermissions)
                .check();
    }

    /*
        권한 다이얼로그
     */
    private void showStoragePermissionDialog() {

        // Fills the shared dialog with the launcher icon and the btn_setting and btn_close labels
        // before showing the confirm dialog.
        alertDialog.setCode(R.mipmap.ic_launcher);
        alertDialog.setExtra(getString(R.string.btn_setting));
        alertDialog.setContent(getString(R.string.btn_close));
        alertDialog.showConfirmDialog(
                getString(R.string.permission_dialog_title),
                getString(R.string.permission_all_required_msg), "");

        alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
            // messageType 10001 opens this app's details page for result code 1000, so coming back
            // re-runs requestAllPermissions and a further denial brings this dialog back.
            // messageType 20001 only cancels the dialog.
            if (messageType == 10001) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI uses a fixed package string rather than getPackageName(), so it has to
                // match the installed package name.
                i.setData(Uri.parse("package:" + "com.renbevan.safetykeeper"));
                startActivityForResult(i, requestCodeSettings);
            } else if (messageType == 20001) {
                dialogInterface.cancel();
            }
        });
    }

    /*
        권한 확인 후 FCM 토큰 요청 혹은 권한 요청
     */
    public final void checkPermissions() {

        // The storage permissions count as one group. Only when all are held does the flow go
        // straight to the token; otherwise they are requested with code 100, and the flow resumes
        // in onRequestPermissionsResult.
        String[] storagePermissions = PermissionLists.getStoragePermissions();

        Logger. debug(tag, "권한 " + PermissionLists.hasPermissions(this, storagePermissions));

        if (PermissionLists.hasPermissions(this, storagePermissions)) {
            logger.logWithTag("appCreate", "모든 권한에 동의되어 있어 FCM 토큰 획득");
            registerFcmToken();
        } else {
            logger.logWithTag("appCreate", "미동의 권한이 있어 권한 요청");
            ActivityCompat.requestPermissions(this, storagePermissions, requestCodeBase);
        }
    }

    /*
        서버 로그인 사용자 정보 조회 API 1000
     */
    public final void requestLogin() {

        Logger. info(tag, "로그인=======================");
        // A fresh map on each login means entries from an earlier response are never downloaded
        // again.
        downloadMap = new HashMap();
        // Broadcasts a launcher badge count of 0 for this package and class before logging in.
        Intent intent1 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        intent1.putExtra("badge_count_package_name", "com.renbevan.safetykeeper");
        intent1.putExtra("badge_count_class_name", "com.renbevan.safetykeeper.LaunchScreenActivity");
        intent1.putExtra("badge_count", 0);

        sendBroadcast(intent1);

        PackageManager pm = this.getPackageManager();
        PackageInfo pi;

        // If the package lookup fails, these defaults of -1 and "0" are what the server receives.
        int versionCode = -1;
        String versionName = "0";

        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger. error(tag, getClass().getSimpleName() + " NameNotFoundException Error!! ");
        }

        // The saved DB_VER goes to the server under both apDbVer and apdbVer with the same value.
        int apdbVer = PrefsHelper.getInt2(getApplicationContext(), "DB_VER");
        String pRegId = fcmToken;//fcm 토큰

        String mPhoneNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");
        boolean isAgreement = PrefsHelper.getBoolean2(getApplicationContext(), "AGREEMENT2");

        Logger. debug(tag, "=====================");
        Logger. debug(tag, "LOGIN apdbVer : " + apdbVer);
        Logger. debug(tag, "LOGIN pRegId : " + fcmToken);
        Logger. debug(tag, "LOGIN isAgreement : " + isAgreement);
        Logger. debug(tag, "LOGIN versionCode : " + versionCode);
        Logger. debug(tag, "LOGIN versionName : " + versionName);
        Logger. debug(tag, "LOGIN mPhoneNum : -" + mPhoneNum + "-");

        apiClient = new HttpRequest(LaunchScreenActivity.this);

        // Hashtable rejects null values, so a missing phone number is replaced with an
        // eleven-digit zero string before the put calls.
        if (mPhoneNum == null || mPhoneNum.equals("")) mPhoneNum = "00000000000";

        StationInfo dataSet = new StationInfo();
        Hashtable<String, String> table = new Hashtable<>();
        table.put("userPhone", mPhoneNum);
        table.put("nickNm", "");
        table.put("osType", "A");
        table.put("osVer", Build.VERSION.RELEASE);
        table.put("versionName", versionName);
        table.put("model", Build.MODEL);
        table.put("market", "G");
        table.put("appVer", versionCode + "");
        table.put("apDbVer", apdbVer + "");
        table.put("apdbVer", apdbVer + "");
        table.put("regId", pRegId);
        // StationInfo is loaded from the table's toString form, which is the same text that is
        // logged below.
        dataSet.load(table.toString());

        logger.logWithTag("FirebaseMessaging", "requestLogin - sendData : " + table.toString());

        Logger. info(tag, "API 1000 send --> " + table);

        // Outside the real service setting, a dev toast marks the build.
        if (!NetworkErrorMessageUtil.IS_REAL_SERVICES) {
            showToast(this, "dev");
        }

        apiClient.request("1000", table, true);
        apiClient.setCallback(new HttpRequest.ApiCallback() {

            @Override
            public boolean onResponse(String url, HttpResponse json) {
                // isOR is false on every return path, including the early return after the update
                // dialog.
                boolean isOR = false;

                try {
                    Logger. info("API 1000 , ", json.toString());
                    // The notice, favorite and banner arrays are copied into AppConfig's static
                    // fields only when present, so a missing key keeps the previous value.
                    if (!json.getJson().isNull("noticeVOList")) {
                        AppConfig.notices = (JSONArray) json.getJson().get("noticeVOList");
                    }
                    if (!json.getJson().isNull("userBookVOList")) {
                        AppConfig.favorites = (JSONArray) json.getJson().get("userBookVOList");
                    }
                    if (!json.getJson().isNull("bannerVOList")) {
                        AppConfig.banners = (JSONArray) json.getJson().get("bannerVOList");
                    }

                    if( !json.getJson().isNull("apDbVerVO") ) {
                        JSONObject apdbVerVO = (JSONObject) json.getJson().get("apDbVerVO");
                        String apdbVersion = String.valueOf(apdbVerVO.getInt("version"));
                        String apdbDownUrl = apdbVerVO.getString("downUrl");
                        String dbFileReal = apdbVerVO.getString("dbFileReal");
                        String dbFileUpload = apdbVerVO.getString("dbFileUpload");

                        // These entries are recorded whether or not a download follows.
                        // goToNextScreen later writes apdbVersion to DB_VER.
                        infoMap.put("apdbVersion", apdbVersion);
                        infoMap.put("apdbDownUrl", apdbDownUrl);
                        infoMap.put("dbFileReal", dbFileReal);
                        infoMap.put("dbFileUpload", dbFileUpload);

                        int apdbVer = PrefsHelper.getInt2(getApplicationContext(), "DB_VER");
                        // Any difference from the saved DB_VER, higher or lower, schedules a
                        // download. For example, saved 12 and server 13 removes the old files and
                        // queues the URL; DB_VER becomes 13 only when goToNextScreen runs.
                        if( apdbVer != Integer.parseInt( apdbVersion ) ) {

                            // the app's own databases folder, where RenbevanDbAdapter opens it (not /data/data/<pkg>, which is user 0's only)
                            File dbStorage = getDatabasePath(dbFileReal).getParentFile();

                            if (!dbStorage.exists()) {//디렉토리 없으면 생성...
                                dbStorage.mkdirs();
                            }
                            else {//디렉토리 있으면 기존 역 DB 파일 삭제...
                                // Deletes every file whose name begins with dbFileReal. That
                                // covers the database itself and names such as dbFileReal-journal.
                                String[] fileNames = dbStorage.list();//폴더 하위 파일 가져오기
                                if (fileNames != null) {//디렉토리 내 파일 있으면
                                    for (String fileName : fileNames) {
                                        if (!fileName.startsWith(dbFileReal)) continue;
                                        File file = new File(dbStorage, fileName);
                                        file.delete();
                                    }
                                }
                            }
                            // The value is the target directory; downloadData adds the file name
                            // taken from the URL.
                            downloadMap.put(apdbDownUrl, dbStorage.getPath() );
                        }
                    }

                    if (!json.getJson().isNull("offlineMapVO")) {

                        JSONObject offlineMapVO = json.getJson().getJSONObject("offlineMapVO");

                        String downUrl = offlineMapVO.getString("downUrl");

                        // Kept in a field so unzipMapFile can save it as OFF_MAP_VER after a
                        // successful unzip.
                        offMapVersion = (Integer) offlineMapVO.get("version");
                        int preVersion = PrefsHelper.getInt2(getApplicationContext(), "OFF_MAP_VER");

                        File routeMapDir = new File( SubwayStorage.getSubwayDir(getApplicationContext()).getPath()+ "/svgMap");
                        File routeMapIndex = new File( SubwayStorage.getSubwayDir(getApplicationContext()).getPath()+ "/svgMap/subwaymap_ko.html");

                        // The map is fetched again when its version changed or when the svgMap
                        // folder or its subwaymap_ko.html index is missing. For example, versions
                        // 5 and 5 with no index still set mapUpdateNeeded.
                        if( (offMapVersion != preVersion) || !routeMapDir.exists() || !routeMapIndex.exists() ) {

                            mapUpdateNeeded = true;
                            downloadMap.put(downUrl, SubwayStorage.getSubwayDir(getApplicationContext()).getPath() );
                        }
                    }

                    if (!json.getJson().isNull("appVerVO")) {

                        JSONObject appVerVO = (JSONObject) json.getJson().get("appVerVO");

                        String appVersion =  String.valueOf(appVerVO.getInt("version"));
                        String appVersionName = appVerVO.getString("versionName");
                        String forceGbn = appVerVO.getString("forceGbn");
                        String updateMessage = appVerVO.getString("updateMessage");
                        appDownUrl = appVerVO.getString("downUrl");

                        infoMap.put("appVersion", appVersion);
                        infoMap.put("appVersionName", appVersionName);
                        infoMap.put("forceGbn", forceGbn);
                        infoMap.put("updateMessage", updateMessage);
                        infoMap.put("appDownUrl", appDownUrl);

                        // Compares the installed versionCode with the server's version number;
                        // only a strictly lower installed code triggers the update dialog.
                        int currentVer = LaunchScreenActivity.this.getPackageManager().getPackageInfo(LaunchScreenActivity.this.getPackageName(), 0).versionCode;

                        int serverAppVer = Integer.parseInt(appVersion);

                        Logger.debug(tag, "App Ver ---> " + currentVer + " , server app ver --> " + serverAppVer + " , " + forceGbn);

                        if (currentVer < serverAppVer) {

                            // forceGbn "1" shows a message dialog, type 0. Any other value shows a
                            // confirm dialog that also offers to continue.
                            if( forceGbn.equals("1") ) {
                                alertDialog.showMessage("업데이트 알림",(String) infoMap.get("updateMessage"), 0);
                            } else {
                                alertDialog.showConfirmDialog("업데이트 알림",(String) infoMap.get("updateMessage"), "");
                            }
                            alertDialog.setCancelable(false);
                            // messageType 10001 or 100011 opens the download URL through
                            // createViewIntent with market "G" and closes the activity.
                            // messageType 20001 cancels the dialog and carries on to downloadData.
                            alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {

                                if (messageType == 10001 || messageType == 100011) {
                                    Intent intent = IntentFactory.getInstance().createViewIntent(getApplicationContext(), "G", appDownUrl);
                                    startActivity(intent);
                                    finish();

                                } else if (messageType == 20001) {
                                    dialogInterface.cancel();
                                    downloadData();
                                }
                            });
                            // Returns before downloadData, so the downloads wait until the user
                            // answers the update dialog.
                            isOR = false;
                            return isOR;
                        } else {
                            downloadData();
                        }
                    } else {
                        downloadData();
                    }

                } catch (JSONException e) {
                    Logger. error(tag, json + "  Exception");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.showMessage(getString(R.string.dialog_alert_title), NetworkErrorMessageUtil.getErrorMessage(context) + ".", 1);
                            alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                                if (eventType == 100011) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    Logger. error(tag, "pack err : " + e);
                }

                return isOR;
            }

            @Override
            public void onError(final HttpResponse json) {
                // Shows the error response's string form in a dialog on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        alertDialog.showMessage(getString(R.string.dialog_alert_title), json.toString(), 1);
                    }
                });
            }

            @Override
            public void onFailure(final HttpResponse error) {
                // A transport failure shows the generic network error message rather than the
                // response text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        alertDialog.showMessage(getString(R.string.dialog_alert_title), NetworkErrorMessageUtil.getErrorMessage(context) + ".", 1);
                    }
                });
            }
        });
    }

    /**
     * Set by onResponse when the route map must be fetched, and read in onAllFinished to decide
     * whether to unzip.
     */
    public boolean mapUpdateNeeded = false;
    public int offMapVersion = -1;
    /**
     * infoMap must hold apdbVersion as a numeric string; a missing entry makes Integer.parseInt
     * throw NumberFormatException.
     */
    public final void goToNextScreen() {
        int apdbVersion = Integer.parseInt((String) infoMap.get("apdbVersion"));
        PrefsHelper.putData(getApplicationContext(), "DB_VER", apdbVersion);

        // Resets the status text and progress bar through the main Looper, because this method can
        // be reached from download and unzip callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateText.setText("");
                progressBar.setVisibility(View.GONE);
            }
        });

        // TUTORIAL2 unset opens TutorialActivity; otherwise MainActivity opens. Both open in a
        // cleared task.
        if (!PrefsHelper.getBoolean2(getApplicationContext(), "TUTORIAL2")) {

            startActivity(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), TutorialActivity.class));
            finish();
            Logger.info(tag, "튜토리얼");
        } else {
            startActivity(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MainActivity.class));
            finish();
            Logger.info(tag, "모든 설정 완료");
        }

        Logger.info(tag, "finisi()===============================");
        progressBar.setVisibility(View.GONE);
        finish();
    }

    public final void downloadData() {
        // The progress bar becomes visible only when at least one file is queued.
        if (downloadMap.size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Set<String> keys = downloadMap.keySet();
        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {

            String downUrl = it.next();
            String fileName = DateFormatter.getFileName(downUrl);
            // Joins the directory from downloadMap with the name getFileName returns for the URL,
            // and removes any existing file at that path first.
            String savePath = (String) downloadMap.get(downUrl) + fileName;

            Log.e("LaunchScreenAct", "dataDownload - downUrl : " + downUrl + "\nfileName : " + fileName + "\nsavePath : " + savePath);
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
        }

        // The whole map goes to a single DownloadTask; the listener reports per-file progress and
        // final completion.
        DownloadTask task = new DownloadTask();
        task.execute(downloadMap);
        task.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onAllFinished() {
                try {
                    Set<String> keys = downloadMap.keySet();
                    Iterator<String> it = keys.iterator();
                    File file = null;
                    while (it.hasNext()) {
                        String key = it.next();
                        // Checks the directory path stored for each URL, not the downloaded file.
                        // If one is missing, it is created, a retry toast is shown and the
                        // activity closes.
                        String savePath = (String) downloadMap.get(key);

                        file = new File(savePath);
                        Logger. error(tag, "파일 존재:" + file.getName() + " , " + file.exists() + " , " + downloadMap);
                        if (!file.exists()) {
                            file.mkdir();
                            ToastHelper.show(getApplicationContext(), "일부 파일 다운로드가 실패하였습니다. 앱을 재실행 해주세요.");
                            finish();
                            return;
                        }

                    }
                    Logger. info(tag, "다운로드 완료");
                    // A map update goes through unzipMapFile only when routeMap.zip sits in the
                    // subway directory; without it, start-up continues with goToNextScreen.
                    if(mapUpdateNeeded) {
                        File zipFile = new File(SubwayStorage.getSubwayDir(LaunchScreenActivity.this.getApplicationContext()).getPath() + "/routeMap.zip");

                        if(zipFile.exists()) {
                            unzipMapFile(zipFile);
                        } else
                            goToNextScreen();
                    } else
                        goToNextScreen();
                } catch (NumberFormatException e) {
                    Logger. error(tag, "error 1126 :" +  e.toString());

                    alertDialog.showMessage(getString(R.string.dialog_alert_title), "파일이 없습니다.", 1);
                    alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {

                        if (eventType == 100011) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFileFinished(final int progress, final int position, final String fileName) {
                LaunchScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only logs the file name with the two counters; the UI is not updated
                        // here.
                        Logger. info(tag, fileName + " , " + progress + "/" + position + ")");
                    }
                });
            }

            @Override
            public void onFileProgress(int progress, int fileSize, final int progressPerFile, int dlPosition, final String fileName) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setProgress(progress);
                        String message = "";
                        // The first matching extension picks the message, so a name like a.db.zip
                        // shows the station text. A name matching none leaves only the counters.
                        if(fileName.contains(".png")) message = getString(R.string.launch_download_image);
                        else if(fileName.contains(".db")) message = getString(R.string.launch_download_station);
                        else if(fileName.contains(".apk")) message = getString(R.string.launch_download_install);
                        else if(fileName.contains(".zip")) message = getString(R.string.launch_download_line);

                        // Shows the message followed by fileSize and progressPerFile in
                        // parentheses, for example "(3/10)".
                        stateText.setText(message + "(" + fileSize + "/" + progressPerFile + ")");
                    }
                });

            }
        });
    }

    /*
     *  맵 파일 압축 풀기
     */
    public final void unzipMapFile(File zipFile) {
        // Extracts the map archive into the svgMap folder, the same folder onResponse checks on
        // the next launch.
        ZipUtils.unzip(zipFile.getPath(),
                SubwayStorage.getSubwayDir(getApplicationContext()).getPath()+ "/svgMap",
                new ZipListener() {
                    @Override
                    public void onStart() {
                        progressBar.setProgress(0);
                    }

                    @Override
                    public void onProgress(int percentage) {
                        progressBar.setProgress(percentage);
                    }

                    @Override
                    public void onFinish(boolean output) {
                        if( output ) {
                            // OFF_MAP_VER is saved only after a successful unzip. A failure keeps
                            // the old value, so the next launch fetches the map again.
                            PrefsHelper.putData(getApplicationContext(), "OFF_MAP_VER", offMapVersion);

                            progressBar.setProgress(100);
                            // After setting the bar to 100, goToNextScreen runs 500 ms later on
                            // the calling thread's Looper.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToNextScreen();
                                }
                            }, 500);
                        } else {
                            ToastHelper.show(getApplicationContext(), "일부 파일 다운로드가 실패하였습니다. 앱을 재실행 해주세요.");
                            finish();
                        }
                    }
                });
    }

    /*
        전화번호 권한 확인, 없으면 안내 다이얼로그 표시
     */
    public final void requestPhonePermission() {

        // Without the phone number permissions, a confirm dialog explains the need first. When
        // they are already held, the flow moves straight to the storage check.
        if (!PermissionLists.hasPermissions(this, PermissionLists.getPhoneNumberPermissions())) {
            alertDialog.showConfirmDialog("전화번호 전송", "지하철톡 앱은 불편신고 서비스 제공을 위하여 휴대전화번호를 예시운송공단로 전송합니다.\n권한 동의가 필요합니다.", "");
            alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {

                // eventType 10001 requests the permissions with code 400. eventType 20001 shows a
                // final message whose listener closes the activity on any event.
                if (eventType == 10001) {
                    requestPermissions(PermissionLists.getPhoneNumberPermissions(), requestCodeThird);
                } else if( eventType == 20001) {
                    alertDialog.showMessage(getString(R.string.dialog_alert_title),
                            "권한을 허용해야, 앱을 정상적으로 이용할 수 있습니다.\n앱을 종료합니다.", 2);
                    alertDialog.setListener((dialogInterface1, eventType1, messageType1, data1) -> {
                        finish();
                    });
                }
            });
        } else {
            checkPermissions();
        }
    }

    /*
        권한요청 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both cases below match request codes as literals, so they must stay in step with the
        // request code fields.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.debug(tag, "권한 " + requestCode + " :: " + permissions.length + "::" + grantResults.length);
        switch (requestCode) {
            // An empty grantResults, which happens when the request is interrupted, leaves the
            // flow where it is.
            case 100:
                if (grantResults.length > 0) {
                    // Re-checks the actual permission state for the requested names instead of
                    // reading grantResults.
                    if (PermissionLists.hasPermissions(this, permissions)) {//모든 권한이 있다면.
                        registerFcmToken();
                    } else {
                        alertDialog.showMessage(getString(R.string.dialog_alert_title),
                                "모든 권한을 허용해야 앱을 사용할 수 있습니다.", 2);
                        alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                            finish();
                        });
                    }
                }
                break;
            case 400:
                // The phone number result goes straight to goToSettings only when every entry was
                // granted; any denial shows a closing message.
                if( PermissionLists.allGranted(grantResults) ) {
                    goToSettings();
                } else {
                    alertDialog.showMessage(getString(R.string.dialog_alert_title),
                            "모든 권한을 허용해야, 앱을 정상적으로 이용할 수 있습니다.\n앱을 종료합니다.", 2);
                    alertDialog.setListener((dialogInterface, eventType, messageType, data) -> {
                        finish();
                    });
                }
            break;
        }
    }

    /*
        푸시 알림 기본값 설정 후 설정 화면으로 이동
     */
    public final void goToSettings() {
        // Writes the push defaults before opening settings, so MainSettingActivity always finds
        // the three flags set.
        initPushSettings();
        Intent intent = new Intent(this, MainSettingActivity.class);
        // appStart true is passed to MainSettingActivity, and this launch screen finishes.
        intent.putExtra( "appStart", true  );
        startActivity(intent);
        finish();
    }

    /**
     *  앱 설정 화면에서 돌아오면 권한을 다시 요청
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only the settings screen result (code 1000) is handled, and it always re-runs
            // requestAllPermissions whatever resultCode is.
            case 1000:
                requestAllPermissions();
                break;
        }
    }

}
