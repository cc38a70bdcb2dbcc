/*
 * Shows the permission information screen, padding its root for the system bars and, on API 35 and
 * above, requesting the light status-bar appearance. OK stores true under "PERMISSION_AGREE",
 * starts LaunchScreenActivity through the intent from createClearTaskIntent, and finishes this
 * screen.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.core.IntentFactory;
import app.sollaria.PrefsHelper;

import com.renbevan.safetykeeper.LaunchScreenActivity;
import com.renbevan.safetykeeper.R;

public class PermissionInfoActivity extends AppCompatActivity {

    private final String logTag = this.getClass().getSimpleName();// 로그용 tag

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_permission), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController wic = getWindow().getInsetsController();
            if(wic != null) wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        Button okBtn = (Button) findViewById(R.id.btn_permi_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before the launch screen starts, so it is already stored when
                // that screen runs.
                PrefsHelper.putData(getApplicationContext(), "PERMISSION_AGREE", true);
                Intent intent = IntentFactory.getInstance().createClearTaskIntent(getApplicationContext(), LaunchScreenActivity.class);
                startActivity(intent);
                // Finishing after startActivity removes this screen, so back does not return to
                // it.
                finish();
            }
        });
    }
}
