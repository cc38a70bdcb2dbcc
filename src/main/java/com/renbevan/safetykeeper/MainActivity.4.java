package com.renbevan.safetykeeper;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.IntentFactory;
import app.core.LocationTracker;

import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;

import app.handicap.BeaconNotAlertDialog;

import app.sollaria.LocaleUtil;
import app.sollaria.LogManager;

import listener.AppBackKeyListener;

import com.google.android.material.navigation.NavigationView;
import com.renbevan.safetykeeper.view.AgreeActivity;
import com.renbevan.safetykeeper.view.CallCenterActivity;
import com.renbevan.safetykeeper.view.MainSettingActivity;
import com.renbevan.safetykeeper.view.NoticeActivity;
import com.renbevan.safetykeeper.view.TutorialActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.LinkedHashMap;
import org.json.JSONObject;

import base.BaseActivity;

import config.NetworkErrorMessageUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppBackKeyListener, LocationTracker.LocationListener {

    // ............................. 변수 선언.............................

    public CustomDialog alertDialog;

    public ProgressHelper beaconScanner;

    public SlidingUpPanelLayout slidingPanel;

    public Button btnVoice;

    public TextView statusText;

    public FrameLayout stationMainLayout;

    public FrameLayout fragmentMainLayout;

    public int lastState;

    public LogManager logManager;

    public RelativeLayout stationTextLayout;

    public final String TAG = MainActivity.class.getSimpleName();

    public DrawerLayout drawerLayout;

    public final float minPanelRatio;

    public JSONObject routeInfo;

    public Button confirmButton;

    public Button bottomButton;

    public final String changeAction;

    /**
     * Builds the navigation drawer. It hides the issue button, sets the version label and sends
     * menu taps to other screens, apps or web pages.
     */
    public final void setDrawer() {

        Button btnIssue = findViewById(R.id.btn_issue);
        btnIssue.setVisibility(View.GONE);


        NavigationView navigationView = findViewById(R.id.nav_view);

        // 접근성 플래그 추가
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            navigationView.getMenu().findItem(R.id.nav_talk).setContentDescription("가온톡, 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_rplus).setContentDescription("레일플러스(Rail+), 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_gwangju).setContentDescription("광주, 새 앱 열림");
            navigationView.getMenu().findItem(R.id.nav_daejun).setContentDescription("대전, 새 앱 열림");
        }
        View headerView = navigationView.getHeaderView(0);
        String className = "";
        TextView tvVersion = headerView.findViewById(R.id.nav_version);
        String ver;
        PackageManager packageManager = this.getPackageManager();
        try {

            PackageInfo pi = packageManager.getPackageInfo(this.getPackageName(), 0);
            ver = pi.versionName;
            // Non-release builds show the version with a "dev " prefix.
            if (!NetworkErrorMessageUtil.isRelease) {
                ver = "dev " + ver;
            }
            tvVersion.setText(ver);
        } catch (PackageManager.NameNotFoundException e) {
            // 버전명 못찾을 때 예외처리 코드
            className = this.getClass().getSimpleName() + " NameNotFoundException Error!! ";
            Logger.error(TAG, className);
            // If the version cannot be read, the header hides the version field instead of showing
            // an empty one.
            tvVersion.setVisibility(View.GONE);
            logManager.error("setDrawer", "PackageManager.NameNotFoundException : " + e.toString());
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every branch returns false, so NavigationView never marks a tapped item as
                // selected.
                switch (item.getItemId()) {
                    case R.id.nav_notice: {

                        Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return false;
                    }
                    case R.id.nav_talk:
                        // getLaunchIntentForPackage returns null when the app is not installed, so
                        // the store page for the package opens instead.
                        Intent _intent = getPackageManager().getLaunchIntentForPackage("com.renbevan.talk");
                        if (_intent == null) {
                            _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.renbevan.talk"));
                            startActivity(_intent);
                            return false;
                        } else {
                            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(_intent);
                            return false;
                        }
                    case R.id.nav_lost: {

                        // Without CALL_PHONE only the request is made, with request code 3000, and
                        // the dialog is not shown on this tap.
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.CALL_PHONE};
                            requestPermissions(permissions, 3000);
                            return false;
                        } else {
                            getAlertDialogBuilder(MainActivity.this)
                                    .showConfirmDialog("유실물", "가온철도에서는 유실물 발생 시 경찰청에서 운영하는 통합포탈(LOST112)로\n    일원화하여 유실물을 등록하고 이관하고 있습니다. \n유실물 발생 시 통합포탈\n    (LOST112)에서 \n검색하여 찾으시기 바랍니다.", "");


                            getAlertDialogBuilder(MainActivity.this).setListener(new CustomDialog.DialogCallback() {
                                @Override
                                public void onResult(DialogInterface dialog, int dialogId, int code, Object data) {
                                    switch (dialogId) {
                                        // Dialog id 10001 opens the portal in an external app. If
                                        // no activity can take it or it is refused, the same URL
                                        // opens in the in-app web view, tagged with category
                                        // "lost".
                                        case 10001:
                                            try {
                                                Intent intent1 = IntentFactory.getInstance().createViewUrlIntent("https://m.lost112.go.kr/find/findList.do");
                                                startActivity(intent1);
                                            } catch (ActivityNotFoundException | SecurityException e) {
                                                Intent newIntent2 = IntentFactory.getInstance().createWebViewIntent(MainActivity.this, "https://m.lost112.go.kr/find/findList.do");
                                                newIntent2.putExtra("category", "lost");
                                                startActivity(newIntent2);
                                            }
                                            break;
                                    }

                                }
                            });

                        }
                        break;
                    }
                    case R.id.nav_rplus: {
                        PackageManager manager = getPackageManager();
                        Intent _intent1 = manager.getLaunchIntentForPackage("com.mic.set.hce.railpluscardserviceandroid");
                        if (_intent1 == null) {
                            _intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.mic.set.hce.railpluscardserviceandroid"));
                            startActivity(_intent1);
                            return false;
                        } else {
                            _intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(_intent1);
                            return false;
                        }

                    }
                    case R.id.nav_gwangju: {
                        saveSetting(MainActivity.this, "gj", "https://www.grtc.co.kr/cyber");
                        return false;
                    }
                    case R.id.nav_daejun: {
                        saveSetting(MainActivity.this, "dj", "https://www.djtc.kr/kor/cyberStation.do?menuIdx=28");
                        return false;

                    }
                    case R.id.nav_delay: {
                        saveSetting(MainActivity.this, "delay", "https://synctransp.onntapi.com/chatbot/openLink/platform_type=6512bd43d9caa6e02c990b0a82652dca&component_name=db82736d15edc3faad5c40a4bedfc534&lang=ko");
                        return false;

                    }
                    case R.id.nav_tutorial: {

                        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), TutorialActivity.class);
                        newIntent.putExtra("tutorial", "Y");
                        startActivity(newIntent);
                        return false;
                    }
                    case R.id.nav_location: {

                        Intent newIntent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), AgreeActivity.class);
                        newIntent.putExtra("agree", AppConfig.LOCATION_KEY);
                        startActivity(newIntent);
                        return false;
                    }
                    case R.id.nav_privacy: {
                        Intent newIntent2 = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), AgreeActivity.class);
                        newIntent2.putExtra("agree", AppConfig.PRIVACY_KEY);
                        startActivity(newIntent2);
                        return false;
                    }
                    case R.id.nav_setting: {

                        // Request code 3 marks the result that comes back from the settings
                        // screen.
                        startActivityForResult(IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), MainSettingActivity.class), 3);
                        return false;
                    }
                    default:
                        return false;
                }
                return false;
            }
        });

        // A null tint list keeps the menu icons in their own colors instead of a uniform tint.
        navigationView.setItemIconTintList(null);


        drawerLayout = findViewById(R.id.drawer_layout);
        if (null != drawerLayout) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    super.onDrawerClosed(drawerView);

                    // The options menu is rebuilt whenever the drawer closes or opens.
                    MainActivity.this.invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                }
            });
        }
    }



    /**
     * The icon depends on the search state and the locale. Non-Korean locales use the _en
     * variants.
     */
    public final void updateButtonIcon(boolean isSearching) {

        boolean korean = LocaleUtil.isKorean(this);
        int iconRes;
        if (isSearching) {
            iconRes = korean ? R.mipmap.ico_56_speed : R.mipmap.ico_56_speed_en;
        } else {
            iconRes = korean ? R.mipmap.ico_56_normal : R.mipmap.ico_56_normal_en;
        }


        btnVoice.setBackgroundResource(iconRes);


    }

    public final void showReportDialog(String message) {

        // An open alert and the loading indicator are closed first, so they do not stay under the
        // report dialog.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }

        if (null != beaconScanner) {
            beaconScanner.dismissLoading();
        }

        setBottomButtonVisible(false);
        BeaconNotAlertDialog dialog = new BeaconNotAlertDialog();
        dialog.setMessage(message);
        dialog.setListener(new BeaconNotAlertDialog.BeaconAlertListener() {
            @Override
            public void onResult(int type, String value) {
                Logger.debug(MainActivity.getTag(MainActivity.this), "불편신고 수동 : " + type + " ,d" + value);

                // Type 1 places a phone call and type 2 builds a manual beacon entry. Other types
                // do nothing.
                if (type == 1) {
                    MainActivity.getActivityHelper(MainActivity.this).callPhone(MainActivity.getContext(MainActivity.this), "1500-0000");
                } else if (type == 2) {

                    // LinkedHashMap keeps the keys in the order they are put below.
                    LinkedHashMap<String, String> beaconData = new LinkedHashMap<>();
                    String trainC_idx = "0";
                    // The car index is taken from a fixed position: for a 6-character value
                    // "123456" it is "4", and for a 4-character value "1234" it is "2". Any other
                    // length keeps "0".
                    if (value.length() == 6) {
                        trainC_idx = value.substring(3, 4);
                    } else if (value.length() == 4) {
                        trainC_idx = value.substring(1, 2);
                    }


                    // A manual report has no real beacon, so line, mac, major and minor stay empty
                    // and the other fields get fixed values.
                    beaconData.put("line", "");
                    beaconData.put("train_c", value);
                    beaconData.put("train_p", "0000");
                    beaconData.put("train_c_idx", trainC_idx);
                    beaconData.put("train_c_cnt", "0");

                    beaconData.put("mac", "");
                    beaconData.put("major", "");
                    beaconData.put("minor", "");
                    beaconData.put("battery", "50");

                    // Searching is switched on before the stop map is updated with this manual
                    // entry.
                    MainActivity.setSearching(MainActivity.this, true);

                    MainActivity.updateStopMap(MainActivity.this, beaconData);
                }

            }
        });

        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }


    /**
     * Values above 0.7 leave the view untouched; between 0.1 and 0.7 it is shown with alpha equal
     * to the value; at or below 0.1 it is hidden with alpha 0. For example, 0.5 shows it at half
     * opacity and 0.05 hides it. The second check runs after the first, so it wins for low values.
     */
    public final void applyPanelAlpha(View v, float value) {
        if (value <= 0.7f) {
            v.setVisibility(View.VISIBLE);
            v.setAlpha(value);
        }
        if (value <= 0.1f) {
            v.setVisibility(View.GONE);
            v.setAlpha(0f);
        }
    }


    public final void startCallCenter() {

        Intent intent = IntentFactory.getInstance().createClearTaskIntent(getBaseContext(), CallCenterActivity.class);
        startActivity(intent);
    }


    /**
     * GONE removes the button from the layout. Nothing happens before bottomButton is set.
     */
    public final void setBottomButtonVisible(boolean isVisible) {
        if (bottomButton != null) {
            bottomButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

}
