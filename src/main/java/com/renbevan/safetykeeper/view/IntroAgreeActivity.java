/*
 * Shows the terms-of-agreement screen: five asset text files fill the agreement texts, five
 * switches record consent, and a master switch turns them all on or off. onCheckedChanged keeps
 * the master switch and the allAgreed flag in step with the five switches through
 * allSwitchesChecked. The OK button continues only when every switch is on; it then saves
 * "AGREEMENT2" as true and restarts at LaunchScreenActivity on a cleared task. The cancel button
 * asks for confirmation through CustomDialog before finishing.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.core.IntentFactory;
import app.dialog.CustomDialog;
import app.sollaria.PrefsHelper;
import app.sollaria.StationUtil;

import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import app.base.BaseActivity;

public class IntroAgreeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    public ScrollView scrollView;
    public TextView agree1Text;
    public TextView agree2Text;
    public TextView agree3Text;
    public TextView agree4Text;
    public TextView agree12Text;
    public Button okButton;
    public Button cancelButton;
    public Switch allAgreeSwitch;
    /**
     * Filled in initLayout in the order agree1, agree12, agree2, agree3, agree4;
     * allSwitchesChecked and the master switch loop over this array.
     */
    public Switch agreeSwitches[];
    public CustomDialog agreeDialog;

    /**
     * Tracks whether all five switches are on. The master switch's click flips it, and
     * onCheckedChanged resets it from the actual switch states.
     */
    public boolean allAgreed = false;
    /**
     * Lets the anonymous listeners pass the activity as a Context to IntentFactory.
     */
    public final IntroAgreeActivity self = this ;

    public IntroAgreeActivity() {
        super(R.layout.activity_intro_agree);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {

        // Pads the root by the system bar and display cutout insets; returning CONSUMED keeps
        // child views from applying them again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_agree), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM ) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if( windowInsetsController != null ) {
                windowInsetsController.setSystemBarsAppearance( WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS , WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS );
            }
        }

        agreeDialog = new CustomDialog(this);

        RelativeLayout backBtnLayout =  (RelativeLayout) findViewById(R.id.rl_back);
        backBtnLayout.setVisibility(View.GONE);

        // 스크롤뷰
        scrollView = (ScrollView) findViewById(R.id.scr_agree_view);

        // 텍스트
        agree1Text = (TextView) findViewById(R.id.tv_agree1);
        // Each text view gets the contents of one asset file read through
        // StationUtil.readAssetText with the application context.
        agree1Text.setText(StationUtil.readAssetText(getApplicationContext(), "data/agree11.txt"));

        agree2Text = (TextView) findViewById(R.id.tv_agree2);
        agree2Text.setText(StationUtil.readAssetText(getApplicationContext(), "data/agree2.txt"));

        agree3Text = (TextView) findViewById(R.id.tv_agree3);
        agree3Text.setText(StationUtil.readAssetText(getApplicationContext(), "data/agree3.txt"));

        agree4Text = (TextView) findViewById(R.id.tv_agree4);
        agree4Text.setText(StationUtil.readAssetText(getApplicationContext(), "data/agree4.txt"));

        agree12Text = (TextView) findViewById(R.id.tv_agree12);
        agree12Text.setText(StationUtil.readAssetText(getApplicationContext(), "data/agree12.txt"));

        // The order here fixes each switch's index in agreeSwitches, and every switch reports to
        // this activity's onCheckedChanged.
        int switchIds[] = { R.id.sw_agree1, R.id.sw_agree12, R.id.sw_agree2, R.id.sw_agree3, R.id.sw_agree4};
        agreeSwitches = new Switch[switchIds.length];
        for (int i = 0; i < agreeSwitches.length; i++) {
            agreeSwitches[i] = (Switch) findViewById(switchIds[i]);
            agreeSwitches[i].setOnCheckedChangeListener(this);
        }

        // 전체 버튼
        allAgreeSwitch = (Switch) findViewById(R.id.sw_agree_all);
        allAgreeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped instead of reading the switch, so it relies on
                // onCheckedChanged keeping allAgreed equal to the real state. Each setChecked
                // below that changes a switch fires onCheckedChanged, which recomputes allAgreed;
                // once the loop has turned all five on, allAgreed is true and the view has
                // scrolled down.
                allAgreed = !allAgreed;
                if (allAgreed) {
                    for (int i = 0; i < agreeSwitches.length; i++) {
                        agreeSwitches[i].setChecked(true);
                    }
                    // Re-applies the intended state after the loop, since onCheckedChanged set the
                    // master switch from the partial states while the loop ran.
                    allAgreeSwitch.setChecked(true);
                }
                else {
                    for (int i = 0; i < agreeSwitches.length; i++) {
                        agreeSwitches[i].setChecked(false);
                    }
                    allAgreeSwitch.setChecked(false);
                }
            }
        });


        // 확인 버튼
        okButton = (Button) findViewById(R.id.btn_agree_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five switches must be on; otherwise a dialog is shown and nothing is saved.
                if (allSwitchesChecked()) {
                    // The stored preference records that the agreement was accepted. The
                    // clear-task intent removes this activity and the rest of the task before
                    // LaunchScreenActivity starts.
                    PrefsHelper.putData(getApplicationContext(), "AGREEMENT2", Boolean.valueOf(true));
                    Intent myIntent = IntentFactory.getInstance().createClearTaskIntent(self, LaunchScreenActivity.class);
                    startActivity(myIntent);
                    finish();
                }
                else {
                    agreeDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.agreement_required_msg), 2);
                }

            }
        });

        // 취소 버튼
        cancelButton = (Button) findViewById(R.id.btn_agree_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached after showConfirmDialog. Only a result with msgId 10001
                // finishes the activity; any other result leaves the screen open.
                agreeDialog.showConfirmDialog(getString(R.string.dialog_alert_title), getString(R.string.agreement_refuse_confirm_msg),"");
                agreeDialog.setListener(new CustomDialog.DialogCallback(){

                    @Override
                    public void onResult(DialogInterface dialog, int which, int msgId, Object obj) {
                        if(msgId == 10001) {
                            finish();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for every change to any of the five switches, including the changes made by the
        // master switch loop.
        boolean checkedAll = allSwitchesChecked();
        allAgreeSwitch.setChecked(checkedAll);
        allAgreed = checkedAll;
        if (checkedAll) {
            // ScrollView clamps the target to its scroll range, so content shorter than 10000
            // pixels ends scrolled to its bottom.
            scrollView.smoothScrollTo(0, 10000);
        }
    }

    /**
     * Returns false at the first unchecked switch. result becomes true only after a checked one,
     * so an empty array yields false. Example: the states on, on, off, on, on return false at
     * index 2.
     */
    public final boolean allSwitchesChecked() {
        boolean result = false;

        for (int i = 0; i < agreeSwitches.length; i++) {
            if (agreeSwitches[i].isChecked()) {
                result = true;
            }
            else {
                return false;
            }
        }

        return result;
    }
}
