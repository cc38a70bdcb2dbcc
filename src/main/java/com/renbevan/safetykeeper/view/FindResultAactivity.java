/*
 * Shows the route saved by ArriveAlarmService and lets the user cancel an active arrival alarm.
 * The header buttons take the start and end station names from savedRouteJson. The content
 * fragment depends on savedPathJson: when it is null, a compact RouteResultFragment is built from
 * the route JSON; otherwise a HandicapRouteFragment is given both JSON objects. The alarm button
 * reflects AppConfig.isArriveAlarmSet, and on click it asks for confirmation before cancelling the
 * alarm and closing the screen.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.service.ArriveAlarmService;

import org.json.JSONException;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.handicap.HandicapRouteFragment;
import app.handicap.RouteResultFragment;
import app.sollaria.AlarmUtil;

public class FindResultAactivity extends BaseActivity {
    public final String tag = this.getClass().getSimpleName();

    public FindResultAactivity() {
        super(R.layout.activity_find_result);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Pads the root by the system-bar and cutout insets and returns CONSUMED so children are
        // not padded again.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root_find), (v, insets) -> {
            Insets barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, barsInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Android 15 이상: 밝은 상태바 모양(어두운 아이콘) 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                int mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                controller.setSystemBarsAppearance(mask, mask);
            }
        }


        FrameLayout container = (FrameLayout) findViewById(R.id.fl_find_result_container);

        // A missing station-name key throws JSONException, and a null savedRouteJson throws
        // NullPointerException. Both are only logged, which leaves the header text and fragment
        // unset, but the alarm button below is still configured.
        try {
            Logger.info(tag, "[도착알람] 액티비티 :: saveRoute 일반: " + ArriveAlarmService.savedRouteJson);
            Logger.info(tag, "[도착알람] 액티비티 :: saveRoute 교통약자: " + ArriveAlarmService.savedPathJson);

            Button btnStart = (Button) findViewById(R.id.btn_find_header_start_activity);
            btnStart.setText(ArriveAlarmService.savedRouteJson.getString("startStationName"));

            Button btnEnd = (Button) findViewById(R.id.btn_find_header_end_activity);
            btnEnd.setText(ArriveAlarmService.savedRouteJson.getString("endStationName"));

            BaseFragment fragment = null;

            // The choice depends only on whether savedPathJson is null; savedRouteJson is used on
            // both branches.
            if (ArriveAlarmService.savedPathJson == null) {
                RouteResultFragment handicap = new RouteResultFragment();
                handicap.setRouteJson(ArriveAlarmService.savedRouteJson);
                handicap.setCompact(true);

                fragment = handicap;

            } else { // 교통약자 버전
                HandicapRouteFragment f = new HandicapRouteFragment();
                // The handicap branch passes the path JSON as route detail and the route JSON as
                // route info, after enabling the last-time check.
                f.setLastTimeCheck(true);
                f.setRouteDetail(ArriveAlarmService.savedPathJson);
                f.setRouteInfo(ArriveAlarmService.savedRouteJson);

                fragment = f;
            }

            showFragment(container, fragment);

        } catch (JSONException e) {
            Logger.error(tag, "error 57==========================\n" + e);
        } catch (NullPointerException e) {
            Logger.error(tag, "error 62==========================\n" + e);
        }

        // 알람 해제 버튼 처리
        Button alarmBtn = (Button) findViewById(R.id.btn_arrive_alarm_activity);
        // The alarm icon is applied only while an alarm is set; otherwise the button keeps the
        // background from the layout.
        if(AppConfig.isArriveAlarmSet) {
            alarmBtn.setBackgroundResource(R.drawable.ico_56_alarm);
        }

        alarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog dialogHelper = new CustomDialog(FindResultAactivity.this);
                // When no arrival alarm is set, the click does nothing and no dialog is shown.
                if(AppConfig.isArriveAlarmSet) {
                    dialogHelper.showConfirmDialog(getString(R.string.dialog_alert_title), "이미 도착 알람이 실행 중 입니다. 등록된 도착역 알람을 해제 하시겠습니까?", "");
                    dialogHelper.setListener(new CustomDialog.DialogCallback() {
                        @Override
                        public void onResult(DialogInterface dialog, int which, int dialogId, Object dataObj) {
                            switch (which) {
                                // Only result 10001 cancels the alarm and then finishes the
                                // activity; the order means the screen closes after the
                                // cancellation call has returned.
                                case 10001:
                                    AlarmUtil.cancelArriveAlarm(FindResultAactivity.this);
                                    FindResultAactivity.this.finish();
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }
}
