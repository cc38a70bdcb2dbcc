/*
 * Shows one alarm message passed as a JSON string in the "MSG" intent extra. The title and the
 * content each pass through TrainNameFormatter.format before they reach their views. initLayout
 * pads the root view for the system bars, parses the extra and then wires the OK button. The
 * screen finishes on OK, on back, and when the user leaves it through onUserLeaveHint.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseActivity;
import app.dialog.Logger;
import app.sollaria.TrainNameFormatter;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.gcm.FirebaseInstanceIDService;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiAlarmShowActivity extends BaseActivity {
    private final String tag = this.getClass().getSimpleName();// 로그용 tag
    public NotiAlarmShowActivity() {
        super(R.layout.activity_noti_alarm_show);
    }
    @Override public void onAppDestroy() {}
    @Override public void onAppResume() {}
    @Override
    public void initLayout(Bundle savedInstanceState) {

        // Padding by the combined system-bar and cutout insets keeps content out from under the
        // status bar, the navigation bar and any cutout. Returning CONSUMED stops child views from
        // applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_alarm), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        // On API 35 and above this requests the light status-bar appearance, which draws dark
        // icons. Below that level the status bar is left as the theme sets it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController wic = getWindow().getInsetsController();
            if(wic != null) wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_noti_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_noti_content);

        try {
            Intent intent = getIntent();
            String msg = intent.getStringExtra("MSG");
            // As the notification showed it: a message without TITLE under the default title. If
            // "MSG" is malformed or lacks CONTENT, the error is only logged. The views keep their
            // layout text and no screen title is set.
            JSONObject jsonobj = new JSONObject(msg);
            tv_title.setText(TrainNameFormatter.format(jsonobj.isNull("TITLE") ? FirebaseInstanceIDService.DEFAULT_TITLE : jsonobj.getString("TITLE")));
            tv_content.setText(TrainNameFormatter.format(jsonobj.getString("CONTENT")));
            super.setToolbarTitle("알람");
        } catch (JSONException e) {
            Logger.error(tag, "error 43 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
        }

        // The OK button is wired outside the try, so it still closes the screen when the message
        // could not be parsed.
        Button ok_btn = (Button) findViewById(R.id.btn_noti_ok);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        this.finish();
    }
}
