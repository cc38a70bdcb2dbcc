/*
 * Shows the current station's name and line colours together with previous and next neighbour
 * labels, and lets the user step to a neighbour. A station can be handed over before the view
 * exists through setStation, which only stores it and sets stationPending, and initView then draws
 * it. showStation instead draws immediately and so needs the views in place. Tapping a neighbour
 * looks that station up by the label's displayed text, fills in its neighbours and passes it to
 * the registered listener. If no station is found, a last-station alert appears instead.
 */
package com.renbevan.safetykeeper.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renbevan.safetykeeper.R;

import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;
import app.model.StationLineData;

import app.base.BaseFragment;

public class StationTitleFragment extends BaseFragment implements View.OnClickListener {

    public interface OnStationSelectListener {
        void onStationSelected(StationLineData item);

    }
    public OnStationSelectListener stationSelectListener;

    public ImageView titleImage;
    public ImageView centerImage;
    public TextView currentStationText;
    public TextView prevStationText;
    public TextView nextStationText;
    public RelativeLayout prevLayout;
    public RelativeLayout nextLayout;

    public StationLineData station;
    /**
     * Set only by setStation and never cleared, so every later initView redraws the stored
     * station.
     */
    public boolean stationPending = false;

    public LineButtonFactory stationImageLoader;

    public StationTitleFragment() {
        super(R.layout.fragment_line_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created in initData. If updateStationTitle runs before this, the null loader ends in its
        // NullPointerException catch.
        stationImageLoader = new LineButtonFactory(getContext());
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onAttachContext(@NonNull Context context) {
    }

    @Override
    public void initView(@NonNull View root, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        titleImage = (ImageView)root.findViewById(R.id.img_station_name_title);
        centerImage = (ImageView)root.findViewById(R.id.img_station_name_center);

        currentStationText = (TextView)root.findViewById(R.id.tv_cur_station_name);
        currentStationText.setSelected(true);
        currentStationText.performClick();
        prevStationText = (TextView)root.findViewById(R.id.btn_prev_station_name);
        prevStationText.setSelected(true);
        nextStationText= (TextView)root.findViewById(R.id.btn_next_station_name);
        nextStationText.setSelected(true);
        prevLayout = root.findViewById(R.id.btn_prev_station_name_layout);
        prevLayout.setOnClickListener(this);
        nextLayout = root.findViewById(R.id.btn_next_station_name_layout);
        nextLayout.setOnClickListener(this);
        // Draws a station handed over through setStation before the views existed.
        if(stationPending) {
            showStation(station);
        }

    }

    /**
     * Station fields are parallel per-line arrays indexed by getStationIndex(). For a station on
     * two lines with index 1, the line name, previous and next all come from element 1. A missing
     * neighbour is shown as none; any other null ends in the catch, and views not yet updated keep
     * their old text.
     */
    public final void updateStationTitle() {
        String LineName;
        StationLineData prevStation = null;
        StationLineData nextStation = null;

        try {
            LineName = station.copyStationLine()[station.getStationIndex()];
            stationImageLoader.applyLineColors(titleImage, centerImage, LineName, DisplayStrings.defaultAreaCode);

            String stationName = LocaleUtil.isKorean(getContext()) ? station.getStationName() : station.getStationNameLanguage();
            currentStationText.setText(stationName);
            currentStationText.setContentDescription(stationName);
            // Selected state is set again after each text change, as for the two neighbour labels
            // below.
            currentStationText.setSelected(true);

            if (station.copyPrevStations() != null) {
                prevStation = station.copyPrevStations()[station.getStationIndex()];
            }
            if ((station.copyNextStations() != null)) {
                nextStation = station.copyNextStations()[station.getStationIndex()];
            }

            LineName = station.copyStationLine()[station.getStationIndex()];

            // On special lines the stored previous and next neighbours swap places. The label on
            // the previous side then shows the station the data lists as next, and
            // selectAdjacentStation follows whichever name is displayed.
            if (StationLineData.getInstance().isSpecialLine(LineName)) {
                StationLineData temp = prevStation;
                prevStation = nextStation;
                nextStation = temp;
            }

            // "-" or a missing neighbour marks no neighbour. The label is emptied and the screen
            // reader announces the last-station text instead.
            if (prevStation == null || prevStation.getStationName().equals("-")) {
                prevStationText.setText("");
                prevStationText.setContentDescription(getContext().getString(R.string.common_station_last));
            } else {
                prevStationText.setText(LocaleUtil.isKorean(getContext()) ? prevStation.getStationName() : prevStation.getStationNameLanguage());
                prevStationText.setContentDescription(getContext().getString(R.string.common_station_before) + ", " + prevStationText.getText());
            }
            prevStationText.setSelected(true);

            if (nextStation == null || nextStation.getStationName().equals("-")) {
                nextStationText.setText("");
                nextStationText.setContentDescription(getContext().getString(R.string.common_station_last));
            } else {
                nextStationText.setText(LocaleUtil.isKorean(getContext()) ? nextStation.getStationName() : nextStation.getStationNameLanguage());
                nextStationText.setContentDescription(getContext().getString(R.string.common_station_next) + ", " + nextStationText.getText());
            }
            nextStationText.setSelected(true);
        } catch (NullPointerException e) {
                Logger.error("LineTitleFragment", "error 150 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
            }
        }

    /**
     * Finds the neighbour by the text currently shown in its label, which is the Korean name or
     * the alternate-language name depending on locale. When that lookup returns null, only the
     * last-station alert is shown and the listener is not called. Callers must ensure
     * stationSelectListener is set; onClick checks this before calling.
     */
    public final void selectAdjacentStation(boolean ifnext) {
            StationLineData currentStation;

            Logger.info("TAG", "[역상세] " + ifnext);
            if (ifnext == true) {
                // The next label is read, so the direction follows what is displayed, including
                // any swap made for special lines.
                currentStation = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 0, nextStationText.getText().toString());
                if (currentStation == null) {
                    CustomDialog mDialog = new CustomDialog(getContext());
                    mDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.dialog_last_station), -1);
                    return;
                }
                // The new station gets its neighbours filled in before the listener hears of it.
                StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), currentStation);
                Logger.debug("TAG", "[역상세] 다음 " + currentStation.getStationName());
                stationSelectListener.onStationSelected(currentStation);
            } else {
                currentStation = StationUtil.findStation(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), 0, prevStationText.getText().toString());
                if(currentStation == null) {
                    CustomDialog mDialog = new CustomDialog(getContext());
                    mDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.dialog_last_station), -1);
                    return;
                }
                // Same order as the next branch: neighbours are filled in before the listener is
                // notified.
                StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), currentStation);
                stationSelectListener.onStationSelected(currentStation);
            }
        }

    /**
     * Touches the views directly through updateStationTitle, so it should be used only after
     * initView. Before the views exist, use setStation.
     */
    public void showStation(StationLineData station) {
            this.station = station;
            updateStationTitle();
    }

    /**
     * Stores the station without drawing it. It is shown on the next initView.
     */
    public void setStation(StationLineData station) {
        this.station = station;
        stationPending = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_prev_station_name_layout) {
            // Taps do nothing until a listener is registered.
            if (stationSelectListener == null) return;
            selectAdjacentStation(false);
        } else if (id == R.id.btn_next_station_name_layout) {
            if (stationSelectListener == null) return;
            selectAdjacentStation(true);
        }
    }

    public void setStationSelectListener(OnStationSelectListener stationSelectListener) {
        this.stationSelectListener = stationSelectListener;
    }

}
