/*
 * Shows train information for one station. It looks up the station from the "node" extra in the
 * default area's line list, fills in its previous and next stations, and selects the line from the
 * "lineCd" extra when one is given. The station is then shown in a TrainInfoFragment placed in the
 * container. Later station changes reach the fragment through onMainAction.
 */
package com.renbevan.safetykeeper.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renbevan.safetykeeper.R;

import app.listener.AppBackKeyListener;
import app.history.SubwayRepository;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.station.train.TrainInfoFragment;
import app.dialog.DisplayStrings;

import java.util.ArrayList;

import app.base.BaseActivity;

public class TrainInfoActivity extends BaseActivity implements AppBackKeyListener {

    private final String tag = getClass().getSimpleName();

    private SubwayRepository presenter;
    private TrainInfoFragment stationFragment;
    private FrameLayout stationContainer;

    public TrainInfoActivity() {
        super(R.layout.activity_train_info);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        View toolbar = (View)findViewById(R.id.root_train_info);
        // Pads the root by the status-bar and navigation-bar insets and consumes them, as the
        // other screens do.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                androidx.core.graphics.Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());

                view.setPadding(statusBarsInsets.left, statusBarsInsets.top, statusBarsInsets.right, statusBarsInsets.bottom);

                return WindowInsetsCompat.CONSUMED;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 35
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        presenter = new SubwayRepository(this);
        stationContainer = (FrameLayout) findViewById(R.id.fl_station_container);
        String lineCd = getIntent().getStringExtra("lineCd");
        String search = getIntent().getStringExtra("node");
        ArrayList list = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
        // Searches the default area's line list for the "node" value; when no station matches, no
        // fragment is added.
        StationLineData station = StationUtil.findStation(this, list, 1, search);
        if (station != null) {
            StationUtil.setStationPreNextData(this, list, station);
            if (lineCd != null) {
                // With a "lineCd" extra, the station's index is set to that line's position;
                // without one, the index findStation left is kept.
                station.setStationIndex(station.indexOfLine(lineCd));
            }
            stationFragment = new TrainInfoFragment();
            // The fragment gets this activity as its navigator, so it can call back into it.
            stationFragment.setStationData(true, station);
            stationFragment.setNavigator(this);
            // replace swaps out whatever is in the container, and addToBackStack lets the back key
            // reverse the transaction.
            getSupportFragmentManager().beginTransaction()
                    .replace(stationContainer.getId(), stationFragment)
                    .addToBackStack(null)
                    .commit();

            // commit() runs the transaction later, not immediately. Delaying onStationChanged by
            // 20 ms gives the fragment time to be attached before it is asked to show the station.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stationFragment.onStationChanged(station);
                }
            }, 20);
        }
    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {
        setResult(911);
    }

    @Override
    public void onMainAction(int action, Object object, Object object1) {
        switch (action) {
            // Action 160 carries the new station as object; a null station is ignored, and all
            // other actions do nothing.
            case 160:
                StationLineData station = (StationLineData) object;
                if (station != null) {
                    stationFragment.onStationChanged(station);
                }
                break;
        }
    }

}
