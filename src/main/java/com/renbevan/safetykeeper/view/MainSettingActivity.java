/*
 * Settings screen that loads three on/off preferences and a language choice from PrefsHelper,
 * shows the device phone number, and saves the language choice only through the save button. The
 * three switches write their preference as soon as they are clicked, and the push switch also
 * sends the new value to the server as request 1010. The language switch and the radio group
 * change only the in-memory isSystem and language fields, which the save button then persists.
 * When started with the appStart extra, the screen is part of first launch: both buttons also
 * record phone-number settings and open LaunchScreenActivity before finishing.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;

import app.base.BaseActivity;

import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;

import androidx.core.graphics.Insets;

import app.net.HttpRequest;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import app.net.HttpResponse;

import app.sollaria.ActivityHelper;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = "" + getClass().getSimpleName();

    /**
     * True when the screen was opened during first launch; it is read from the appStart intent
     * extra in initLayout and checked by both buttons and by onAppResume.
     */
    private boolean mIsStartApp = false;

    // 언어 설정
    private Switch mLangSysSwitch;
    private RadioGroup mLangRadioGroup;
    private LogManager mErrReporter; // 에러로그
    /**
     * Language code picked in the radio group (ko, en, ja or zh); it is written to preferences
     * only by the save button.
     */
    private String language = "";
    /**
     * Whether the device locale is followed instead of the radio choice; it mirrors the system
     * switch and is saved alongside LANGUAGE.
     */
    private boolean isSystem = false;
    /**
     * Holds the three preference switches in swResId order; each switch's tag is its index here,
     * which onClick uses to pick the preference key.
     */
    private Switch[] mArrSwitch;

    private CustomDialog alertHelper; // 설정 메시지
    private ProgressHelper loadingHelper; // 프로그래스 메시지

    public MainSettingActivity() {
        super(R.layout.activity_main_setting);
    }

    /* 초기화 :: start */
    @Override
    public void onAppDestroy() {

    }

    @Override
    public void onAppResume() {
        // The toolbar title is replaced only on the first-launch path.
        if (mIsStartApp) {
            super.setToolbarTitle("전화번호 설정");
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Pads the root view by the system bar and display cutout insets and consumes them, so
        // nested views do not apply the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_setting), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // On Android 15 and later, asks for dark status bar icons so they stay readable on a light
        // background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        Intent intent = getIntent();

        Logger.debug(tag, "mIsStartApp : " + mIsStartApp + " , " + intent);

        // A missing intent or extra leaves mIsStartApp false, so the screen then behaves as a
        // plain settings page.
        if(intent != null) {
            mIsStartApp = intent.getBooleanExtra("appStart", false);
        }

        alertHelper = new CustomDialog(this);
        loadingHelper = new ProgressHelper(this);

        mErrReporter = LogManager.getInstance(this);

        // The order of these ids fixes the indexes (0 push, 1 history, 2 location) that the switch
        // below and onClick both rely on.
        int[] swResId = { R.id.sw_sns, R.id.sw_history, R.id.sw_location};

        ActivityHelper activityHelper = new ActivityHelper(this);

        mArrSwitch = new Switch[swResId.length];

        for (int i = 0; i < mArrSwitch.length; i++) {

            mArrSwitch[i] = findViewById(swResId[i]);
            mArrSwitch[i].setTag(i);

            mArrSwitch[i].setOnClickListener(this);

            switch (i) {
                case 0:
                    // Reading the stored flag and writing it back normalises it: any value other
                    // than Y is rewritten as N and the switch is shown off.
                    if (PrefsHelper.getString2(getApplicationContext(), "IS_PUSH_UPDATE").equals("Y")) {
                        PrefsHelper.putData(getApplicationContext(), "IS_PUSH_UPDATE", "Y");
                        mArrSwitch[i].setChecked(true);

                    } else {
                        PrefsHelper.putData(getApplicationContext(), "IS_PUSH_UPDATE", "N");
                        mArrSwitch[i].setChecked(false);
                    }

                    break;

                case 1:
                    if (PrefsHelper.getString2(getApplicationContext(), "IS_SAVE_HISTORY").equals("Y")) {
                        PrefsHelper.putData(getApplicationContext(), "IS_SAVE_HISTORY", "Y");
                        mArrSwitch[i].setChecked(true);
                    } else {
                        PrefsHelper.putData(getApplicationContext(), "IS_SAVE_HISTORY", "N");
                        mArrSwitch[i].setChecked(false);
                    }

                    break;

                case 2:
                    if (PrefsHelper.getString2(getApplicationContext(), "IS_START_LOCATION").equals("Y")) {
                        PrefsHelper.putData(getApplicationContext(), "IS_START_LOCATION", "Y");
                        mArrSwitch[i].setChecked(true);
                    } else {
                        PrefsHelper.putData(getApplicationContext(), "IS_START_LOCATION", "N");
                        mArrSwitch[i].setChecked(false);
                    }

                    break;
            }
        }

        isSystem = PrefsHelper.getBoolean2(getApplicationContext(), "IS_LANGUAGE_SYSTEM");
        language = PrefsHelper.getString2(getApplicationContext(), "LANGUAGE");

        Logger.info(tag, "language - isSystem : " + isSystem + ", language : " + language);
        // With the system flag off and no stored code, Korean (ko) becomes the default. When
        // isSystem is true, an empty code is kept, so setLanguage checks the Korean button while
        // the group stays disabled.
        if (!isSystem && (language.isEmpty())) {
            language = Locale.KOREAN.getLanguage();

            Logger.error(tag, "language - language : " + language);

        }

        mLangSysSwitch = findViewById(R.id.sw_lang_sys);
        mLangRadioGroup = findViewById(R.id.rg_lang);

        mLangSysSwitch.setChecked(isSystem);
        setLangRadioGroupEnabled(!isSystem);
        // The radio group listener is attached only further down, so this initial check does not
        // run it.
        setLanguage(language);

        mLangSysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug(tag, "mLangSysSwitch - onCheckedChanged : " + isChecked);

                // Only the in-memory flag changes here; nothing is persisted until the save button
                // is pressed.
                isSystem = isChecked;
                setLangRadioGroupEnabled(!isChecked);
            }
        });

        mLangRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logger.debug(tag, "mLangRadioGroup - onCheckedChanged : " + checkedId);

                // Maps the checked button to a code: rb_lang_en gives en, rb_lang_jp gives ja,
                // rb_lang_cn gives zh, and any other id gives ko.
                if(checkedId == R.id.rb_lang_en) {
                    language = Locale.ENGLISH.getLanguage();
                } else if(checkedId == R.id.rb_lang_jp) {
                    language = Locale.JAPANESE.getLanguage();
                } else if (checkedId == R.id.rb_lang_cn) {
                    language = Locale.CHINESE.getLanguage();
                } else {
                    language = Locale.KOREAN.getLanguage();
                }

                // setLanguage checks the same id again; RadioGroup ignores a check of the button
                // that is already checked, so this does not loop back here.
                setLanguage(language);
            }
        });


        Button btnSetCancel = (Button) findViewById(R.id.btn_set_cancel);

        // 처음 시작일 경우, 안내 문구 다름
        if (mIsStartApp) {
            btnSetCancel.setText(getString(R.string.dialog_skip_btn));
        }

        btnSetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On first launch, skipping sets SAVE_PHONE_SETTING_JUMP to true, stores
                // 00000000000 as USER_PHONE_NUM and opens LaunchScreenActivity; language changes
                // are not saved on this path.
                if (mIsStartApp) {

                    // 해당 등록값 이용
                    // 로컬에 저장한다
                    PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING_JUMP", Boolean.TRUE);
                    PrefsHelper.putData(getApplicationContext(), "USER_PHONE_NUM", "00000000000");

                    Intent intent = new Intent(getApplicationContext(), LaunchScreenActivity.class);
                    startActivity(intent);
                }

                // The screen finishes in both cases; on the first-launch path this happens after
                // the next activity has been started.
                finish();
            }
        });

        Button btnSetSave = (Button) findViewById(R.id.btn_set_save);
        btnSetSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On first launch, the device number from ActivityHelper becomes USER_PHONE_NUM,
                // and the skip flag is cleared before LaunchScreenActivity opens.
                if (mIsStartApp) {
                    // 해당 등록값 이용
                    // 로컬에 저장한다
                    String mPhoneNum = activityHelper.getPhoneNumber();
                    PrefsHelper.putData(getApplicationContext(), "USER_PHONE_NUM", mPhoneNum);
                    PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING", Boolean.TRUE);
                    PrefsHelper.putData(getApplicationContext(), "SAVE_PHONE_SETTING_JUMP", Boolean.FALSE);

                    Intent intent = new Intent(getApplicationContext(), LaunchScreenActivity.class);
                    startActivity(intent);
                }

                // Language settings are saved on every save, not only at first launch.
                PrefsHelper.putData(getApplicationContext(), "IS_LANGUAGE_SYSTEM", isSystem);
                Logger.debug(tag, "btnSave - default language : " + Locale.getDefault().getLanguage()
                        + ", current : " + language);

                // With isSystem on, the default locale's code is stored instead of the radio
                // choice; for example, a device set to English stores en even when Japanese is
                // checked.
                PrefsHelper.putData(getApplicationContext(), "LANGUAGE",
                        isSystem ? Locale.getDefault().getLanguage() : language);

                finish();
            }
        });

        // 번호 표시
        String mPhoneNum = activityHelper.getPhoneNumber();

        TextView tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvPhoneNum.setText(mPhoneNum);
    }
    /* 초기화 :: end */

    /* 이벤트 리스너 :: start */
    @Override
    public void onClick(View v) {

        // Only the switches in mArrSwitch register this listener, so the Switch cast and the
        // Integer tag set in initLayout hold here.
        Switch chk = (Switch) v;
        int index = (int) chk.getTag();

        switch (index) {
            case 0: // push

                if(chk.isChecked()){
                    // The preference is written before sendPushUpdate runs, because that method
                    // reads IS_PUSH_UPDATE back to build its request.
                    PrefsHelper.putData(getApplicationContext(), "IS_PUSH_UPDATE", "Y");
                }else{
                    PrefsHelper.putData(getApplicationContext(), "IS_PUSH_UPDATE", "N");
                }

                sendPushUpdate();

                break;

            case 1: // location history
                if (chk.isChecked()) {
                    PrefsHelper.putData(getApplicationContext(), "IS_SAVE_HISTORY", "Y");
                } else {
                    PrefsHelper.putData(getApplicationContext(), "IS_SAVE_HISTORY", "N");
                }

                break;

            case 2: // 앱 시작 시 위치접근 권한 확인
                if (chk.isChecked()) {
                    PrefsHelper.putData(getApplicationContext(), "IS_START_LOCATION", "Y");
                } else {
                    PrefsHelper.putData(getApplicationContext(), "IS_START_LOCATION", "N");
                }

                break;
        }
    }
    /* 이벤트 리스너 :: end */

    /**
     * (1010) Push 설정
     */
    private void sendPushUpdate() {

        if (loadingHelper != null) {
            loadingHelper = new ProgressHelper(this);
        }
        loadingHelper.showMessage("설정중...");

        // The request sends the stored phone number and the Y or N push flag just saved by
        // onClick.
        String phoneNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");
        String isWant = PrefsHelper.getString2(getApplicationContext(), "IS_PUSH_UPDATE");

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("userPhone", phoneNum);
        params.put("isPush", isWant);

        HttpRequest httpRequest = new HttpRequest(MainSettingActivity.this);
        httpRequest.request("1010", params, true);

        // Each of the three callbacks first dismisses the progress message shown above.
        httpRequest.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public void onFailure(HttpResponse response) {

                loadingHelper.dismissLoading();

                try {
                    // An alert appears only when the reply JSON has a non-null invalidMsg;
                    // otherwise the only visible effect is the dismissed progress message.
                    if (!response.getJson().isNull("invalidMsg")) {
                        String msg = (String) response.getJson().get("invalidMsg");

                        alertHelper.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                    }
                } catch (JSONException e) {
                    // JSON errors are logged and passed to LogManager rather than shown to the
                    // user.
                    Logger.error(tag, "error 241 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);

                    mErrReporter.logWithTag("sendPushUpdate", "erro 241 : " + e);
                }

            }

            @Override
            public void onError(HttpResponse response) {
                loadingHelper.dismissLoading();

                try {

                    if (!response.getJson().isNull("invalidMsg")) {

                        String msg = (String) response.getJson().get("invalidMsg");

                        alertHelper.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                    }
                } catch (JSONException e) {
                    Logger.error(tag, "error 261 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);

                    mErrReporter.logWithTag("sendPushUpdate", "erro 261 : " + e);
                }


            }

            @Override
            public boolean onResponse(String reqUrl, HttpResponse response) {
                loadingHelper.dismissLoading();
                boolean isValid;
                String msg;

                try {

                    isValid = (Boolean) response.getJson().get("isValid");

                    Logger.info(tag, reqUrl + " , " + params + " \n" + response);

                    // A reply with isValid false shows its invalidMsg; a valid reply needs nothing
                    // further, because the preference was saved before the request.
                    if (!isValid) {
                        msg = (String) response.getJson().get("invalidMsg");
                        alertHelper.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                    }
                } catch (JSONException e) {
                    Logger.error(tag, "error 150 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
                    mErrReporter.logWithTag("sendPushUpdate", "erro 150 : " + e);
                }
                return false;
            }

        });

    }

    /**
     * 언어 radiogroup을 활성화, 비활성화한다.
     */
    private void setLangRadioGroupEnabled(boolean isEnable) {
        Logger.debug(tag, "setLangRadioGroupEnable : " + isEnable);

        View rbLang;
        // Enables or disables each radio button child rather than the group itself, leaving the
        // checked button as it is.
        for(int i = 0; i < mLangRadioGroup.getChildCount(); i++) {
            rbLang = mLangRadioGroup.getChildAt(i);
            rbLang.setEnabled(isEnable);
        }
    }

    /**
     * 언어설정
     */
    private void setLanguage(String language) {
        this.language = language;
        Logger.debug(tag, "setLanguage : " + this.language);
        Logger.info(tag, "Language Samples : " + Locale.KOREAN.getLanguage() + ", "
                + Locale.ENGLISH.getLanguage() + ", "
                + Locale.JAPANESE.getLanguage() + ", "
                + Locale.CHINESE.getLanguage());

        int id;
        // Any code other than en, ja or zh falls to the Korean button; that includes ko, an empty
        // string and, for example, fr.
        if(this.language.equals(Locale.ENGLISH.getLanguage())) {
            id = R.id.rb_lang_en;
        } else if(this.language.equals(Locale.JAPANESE.getLanguage())) {
            id = R.id.rb_lang_jp;
        } else if(this.language.equals(Locale.CHINESE.getLanguage())) {
            id = R.id.rb_lang_cn;
        } else {
            id = R.id.rb_lang_kr;
        }

        mLangRadioGroup.check(id);
    }
}
