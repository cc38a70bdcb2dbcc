/*
 * Shows accessibility fault information for a single station. initLayout pads the root for system
 * bars, reads the station name and the isActivity flag from the intent, and looks the station up
 * among the "CA" line lists. It then creates a HandicapInfoFragment with that station data and a
 * back-button setting, and places it in the container.
 */
package com.renbevan.safetykeeper.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import com.renbevan.safetykeeper.R;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseActivity;
import app.handicap.HandicapInfoFragment;
import app.model.StationLineData;
import app.sollaria.StationUtil;

/**
 * 장애 정보 표시
 */
public class FaultInfoActivity extends BaseActivity {
    public final String tag = this.getClass().getSimpleName();
    public FrameLayout container = null;

    public FaultInfoActivity() {
        super(R.layout.activity_fault_info);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // The root is padded by the system-bar and cutout insets, which are then consumed.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root_fault), (v, insets) -> {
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

        container = (FrameLayout) findViewById(R.id.rl_fault_layout);

        String stationName = getIntent().getStringExtra("stationName"); // 표시할 역명
        // When the launching intent lacks "isActivity", this defaults to false and the fragment is
        // told not to show its back button.
        boolean isActivity = getIntent().getBooleanExtra("isActivity", false);

        // Only the "CA" line list is searched, starting at index 0, so a station outside that area
        // cannot be found by this lookup.
        StationLineData stationData = StationUtil.findStation(this, StationUtil.getLineList("CA"), 0, stationName);

        // 장애 정보 프래그먼트 생성
        HandicapInfoFragment fragment = new HandicapInfoFragment();
        fragment.setBackButtonShown(isActivity);
        fragment.setRouteInfo(stationData);

        // replace removes any fragment already in the container before adding this one, so running
        // initLayout again does not stack fragments.
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commit();
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }
}
