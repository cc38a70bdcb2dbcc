/*
 * Lets the user pick a favourite station for a home-screen widget of the two-row type, the type
 * fixed by widgetType. initLayout first marks the result as cancelled, reads the widget id from
 * the launching intent, loads all favourites from HistoryDatabase into the list adapter, and
 * switches between the list and the empty-state text. Tapping an item only records it. On back, a
 * recorded station is broadcast to the widget provider with the widget id and station extras, and
 * is also returned as the OK result. The activity finishes whether or not anything was chosen.
 */
package com.renbevan.safetykeeper.view;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.widjet.TrainInfoWidjet;
import com.renbevan.safetykeeper.widjet.TrainInfoWidjet2;

import app.adapter.FavoriteListAdapter;
import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.history.HistoryDatabase;
import app.model.StationHistoryVo;

import java.util.ArrayList;
import java.util.LinkedList;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import app.base.BaseActivity;

public class WidjetListActivity extends BaseActivity implements FavoriteListAdapter.FavoriteActionListener {

    public WidjetListActivity() {
        super(R.layout.activity_widjet_list);
    }

    public final String tag = WidjetListActivity.this.getClass().getSimpleName();
    public HistoryDatabase trainInfoStore;
    public CustomDialog alertHelper;
    public ListView widgetList;
    public ArrayList widgetItems;
    public TextView emptyText;

    public FavoriteListAdapter adapter;
    /**
     * Final and FALSE, so onAction never returns early.
     */
    public final Boolean selectionLocked = Boolean.FALSE;
    public StationHistoryVo selectedStation;
    public int appWidgetId = 0;
    /**
     * Not reassigned in this class, so onBackPressed targets TrainInfoWidjet.
     */
    public String widgetType = AppConfig.WIDGET_DOUBLE_KEY;

    /**
     * Reads widgetList, so it must run after widgetList is assigned in initLayout. A null or empty
     * favourites list shows the empty-state text and hides the list.
     */
    private void updateEmptyView(LinkedList favoriteStations) {
        emptyText = findViewById(R.id.tv_Widjet_yn);
        if (favoriteStations == null || favoriteStations.size() == 0) {
            widgetList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            widgetList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }


    @Override
    public void initLayout(Bundle savedInstanceState) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_widget_list), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning CONSUMED keeps child views from also applying these insets, since the
                // root padding already covers the bars and any cutout.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // On API 35 and above, status-bar icons are drawn dark to suit a light background. On
        // older versions this step is skipped.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        // Cancelled is set first, so leaving without a choice, or before one is made, reports
        // cancel to the caller.
        setResult(RESULT_CANCELED);
        // If the launching intent carries no widget id, INVALID_APPWIDGET_ID is used and later
        // sent with the broadcast as is.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Logger.debug(tag, "[위젯] 아이디 >> " + appWidgetId + "," + savedInstanceState);

        trainInfoStore = new HistoryDatabase(this);
        alertHelper = new CustomDialog(this);

        widgetItems = new ArrayList();
        LinkedList data = trainInfoStore.getAllFavorites();
        adapter = new FavoriteListAdapter(this);
        adapter.setEditMode(appWidgetId);
        // Replaces the empty list created above with the adapter's converted favourites.
        widgetItems = adapter.toFavoriteItems(data);
        adapter.setItems(widgetItems);
        adapter.setListener(this);
        widgetList = (ListView) findViewById(R.id.lv_widjet_list);
        widgetList.setAdapter(adapter);
        updateEmptyView(data);
    }

    @Override
    public void onAction(int position, StationHistoryVo vo) {
        if(selectionLocked) {
            return;
        }
        new StringBuilder().append("[위젯]:넘어옴 ").append(vo);
        // Only the most recent tap counts. Each tap overwrites the previous choice, and nothing is
        // sent until back is pressed.
        selectedStation = vo;

    }

    @Override
    public void onAppDestroy() {

    }

    @Override
    public void onAppResume() {

    }


    @Override
    public void onBackPressed() {
        Logger.debug(tag, "[위젯] 백키 : 위젯id: " + appWidgetId + " , " + widgetType + "");
        // Without a selection nothing is broadcast and the result stays cancelled.
        if(selectedStation != null) {
            Intent intent;
            if(widgetType.equals(AppConfig.WIDGET_SINGLE_KEY)) {
                intent = new Intent(this, TrainInfoWidjet2.class);
            } else {
                intent = new Intent(this, TrainInfoWidjet.class);
            }
            // The action constant comes from TrainInfoWidjet for either target class.
            intent.setAction(TrainInfoWidjet.ACTION_STATION_SELECTED);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The extra names form the data the receiving provider reads, so they must match on
            // both sides.
            intent.putExtra("stationCd", selectedStation.stnCd);
            intent.putExtra("index", selectedStation.lineIdx);
            intent.putExtra("stationName", selectedStation.stnName);
            intent.putExtra("lineCd", selectedStation.lineCd);
            sendBroadcast(intent);
            // The broadcast intent doubles as the result data.
            setResult(RESULT_OK, intent);

        }
        // The superclass back handling is not called, so finish is what closes the screen on back.
        finish();
    }
}
