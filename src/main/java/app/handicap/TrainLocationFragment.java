/*
 * Draws a strip of subway stations around a train's current stop and places a train marker along
 * it. bindTrain drives the flow: it stores the train data and fills the station's neighbour data.
 * loadStations then walks up to three stops forward and three backward into the six stop fields.
 * showStations picks which of those fill the previous, next and after-next slots, writes their
 * names, tints the strip with the line's color and positions the marker. initView looks up the
 * views and initData creates the drawing and repository helpers, and both must have run before
 * bindTrain.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import app.base.BaseFragment;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.DisplayUtil;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;
import app.metro.MetroDatabaseVO;
import app.model.LineData;
import app.model.StationLineData;

public class TrainLocationFragment extends BaseFragment {

    public final String tag = getClass().getSimpleName();

    public Button prevStationButton;
    public TextView prevStationName;
    public Button curStationButton;
    public TextView curStationName;
    public Button nextStationButton;
    public TextView nextStationName;
    public Button nextNextStationButton;
    public TextView nextNextStationName;

    public ImageView barImage;
    public Button prevStationColorButton;
    public Button curStationColorButton;
    public Button nextStationColorButton;
    public Button nextNextStationColorButton;

    public RelativeLayout lineTitleLayout;
    public RelativeLayout trainContainer;
    public RelativeLayout trainInfoLayout;
    public ImageView trainImage;
    public LineButtonFactory barDrawer;

    public SubwayRepository stationProvider;
    public MetroDatabaseVO trainInfo;
    public StationLineData train;
    /**
     * Stops chosen for the three labelled slots; which chain they come from depends on the
     * direction flag read in showStations.
     */
    public StationLineData displayPrev, displayNext, displayNextNext;

    /**
     * Up to three stops on each side of the current station, filled by loadStations; any step it
     * cannot reach stays null.
     */
    public StationLineData prevStop = null,
            prevPrevStop = null,
            prevPrevPrevStop = null,
            nextStop = null,
            nextNextStop = null,
            nextNextNextStop = null;


    public TrainLocationFragment() {
        super(R.layout.fragment_my_location_train);
    }


    /**
     * Resets all six stop fields so a stop from an earlier train cannot linger when the new chain
     * is shorter.
     */
    public final void clearStops() {
        nextStop = null;
        nextNextStop = null;
        nextNextNextStop = null;
        prevStop = null;
        prevPrevStop = null;
        prevPrevPrevStop = null;
    }

    /**
     * Reads train, so bindTrain must have set it first; the line values "7" and "8" make
     * loadStations swap its forward and backward chains.
     */
    public final boolean isSpecialLine() {
        return train.getCurrentLine().equals("7") || train.getCurrentLine().equals("8");
    }

    /**
     * Takes the first element of the array from DisplayUtil.getScreenSize and divides it by four
     * with integer division; 1080 gives 270, the base x of the train marker.
     */
    public final int getQuarterScreenWidth() {
        return DisplayUtil.getScreenSize(getActivity(), false)[0] / 4;
    }

    /**
     * The same width divided by twelve; 1080 gives 90.
     */
    public final int getTwelfthScreenWidth() {
        return DisplayUtil.getScreenSize(getActivity(), false)[0] / 12;
    }

    /**
     * Marks the view selected only when LocaleUtil reports a non-Korean locale; the name views
     * already start selected from initView.
     */
    public final void selectIfOffline(View view) {
        if (!LocaleUtil.isKorean(getContext())) {
            view.setSelected(true);
        }
    }

    /**
     * Builds each chain link by link. A step runs only when the previous stop's neighbour array is
     * non-null, so the chain ends at the first null array and later fields stay null. Each step
     * takes the array element at the stop's own index and fills it through setStationPreNextData
     * with the default area's line list. That result is passed to setNextStationData or
     * setPrevStationData together with the stop it follows. The index must lie within the array,
     * or an exception escapes.
     */
    public void loadStations(StationLineData station) {
        clearStops();

        StationLineData tempCurStation;
        StationLineData tempNextStation = null;
        StationLineData tempNextNextStation = null;
        StationLineData tempNextNextNextStation = null;
        StationLineData tempPrevStation = null;
        StationLineData tempPrevPrevStation = null;
        StationLineData tempPrevPrevPrevStation = null;

        if (station.copyPrevStations() != null) {
            tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), station.copyPrevStations()[station.getStationIndex()]);

            tempNextStation = StationUtil.setNextStationData(getContext(), station, tempCurStation);
            nextStop = tempNextStation;

            // Each deeper step reads the arrays of the stop just found, not those of the original
            // station.
            if (tempNextStation.copyPrevStations() != null) {
                tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), tempNextStation.copyPrevStations()[tempNextStation.getStationIndex()]);

                tempNextNextStation = StationUtil.setNextStationData(getContext(), tempNextStation, tempCurStation);
                nextNextStop = tempNextNextStation;

                if (tempNextNextStation.copyPrevStations() != null) {
                    tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), tempNextNextStation.copyPrevStations()[tempNextNextStation.getStationIndex()]);

                    tempNextNextNextStation = StationUtil.setNextStationData(getContext(), tempNextNextStation, tempCurStation);
                    nextNextNextStop = tempNextNextNextStation;
                }
            }
        }

        // The backward chain mirrors the forward one, using copyNextStations and setPrevStationData.
        if (station.copyNextStations() != null) {
            tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), station.copyNextStations()[station.getStationIndex()]);

            tempPrevStation = StationUtil.setPrevStationData(getContext(), station, tempCurStation);
            prevStop = tempPrevStation;

            if (tempPrevStation.copyNextStations() != null) {
                tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), tempPrevStation.copyNextStations()[tempPrevStation.getStationIndex()]);

                tempPrevPrevStation = StationUtil.setPrevStationData(getContext(), tempPrevStation, tempCurStation);
                prevPrevStop = tempPrevPrevStation;

                if (tempPrevPrevStation.copyNextStations() != null) {
                    tempCurStation = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), tempPrevPrevStation.copyNextStations()[tempPrevPrevStation.getStationIndex()]);

                    tempPrevPrevPrevStation = StationUtil.setPrevStationData(getContext(), tempPrevPrevStation, tempCurStation);
                    prevPrevPrevStop = tempPrevPrevPrevStation;
                }
            }
        }

        // For these lines the forward and backward results trade places, so prevStop ends up as
        // the stop setNextStationData produced. The swap reads from the temporaries, so
        // overwriting one field never loses a value the other side still needs.
        if (isSpecialLine()) {
            prevStop = tempNextStation;
            prevPrevStop = tempNextNextStation;
            prevPrevPrevStop = tempNextNextNextStation;

            nextStop = tempPrevStation;
            nextNextStop = tempPrevPrevStation;
            nextNextNextStop = tempPrevPrevPrevStation;
        }
    }

    /**
     * When toggleDirection returns 1, the slots are filled from the opposite chain: the previous
     * slot shows nextStop and the next two slots show prevStop and prevPrevStop. Any other value
     * keeps prevStop, nextStop and nextNextStop. The third stop on each side is never displayed.
     */
    public final void showStations(StationLineData station, MetroDatabaseVO info) {
        if (info.toggleDirection() == 1) {
            displayPrev = nextStop;
            displayNext = prevStop;
            displayNextNext = prevPrevStop;
        } else {
            displayPrev = prevStop;
            displayNext = nextStop;
            displayNextNext = nextNextStop;
        }

        try {
            // A missing stop hides its label with INVISIBLE rather than GONE, so the label still
            // holds its place in the strip's layout.
            if (displayPrev == null) {
                prevStationName.setVisibility(View.INVISIBLE);
            } else {
                prevStationName.setText(displayPrev.getStationName());
                prevStationName.setVisibility(View.VISIBLE);
                selectIfOffline(prevStationName);
            }

            // The current name goes on the button, not on curStationName, and comes from the
            // station argument exactly as passed to bindTrain.
            curStationButton.setText(station.getStationName());

            if (displayNext == null) {
                nextStationName.setVisibility(View.INVISIBLE);
            } else {
                nextStationName.setText(displayNext.getStationName());
                nextStationName.setVisibility(View.VISIBLE);
                selectIfOffline(nextStationName);
            }

            if (displayNextNext == null) {
                nextNextStationName.setVisibility(View.INVISIBLE);
            } else {
                nextNextStationName.setText(displayNextNext.getStationName());
                nextNextStationName.setVisibility(View.VISIBLE);
                selectIfOffline(nextNextStationName);
            }

            // The line code at the station's index picks the line whose color fills the bar and
            // strokes each station button. A null result from getLineInfo ends in the
            // NullPointerException handler below.
            String stationCode = station.copyStationLine()[station.getStationIndex()];
            LineData lineData = stationProvider.getLineInfo(stationCode, DisplayStrings.defaultAreaCode);

            barDrawer.setFillColor(barImage, lineData.lineColorCode);
            barDrawer.setStrokeColor(prevStationColorButton, lineData.lineColorCode, "#ffffff", 2);
            barDrawer.setStrokeColor(curStationColorButton, lineData.lineColorCode, "#ffffff", 3);
            barDrawer.setStrokeColor(nextStationColorButton, lineData.lineColorCode, "#ffffff", 2);
            barDrawer.setStrokeColor(nextNextStationColorButton, lineData.lineColorCode, "#ffffff", 2);

            // Horizontal position of the train marker, shifted by the train's status
            int quarterWidth = getQuarterScreenWidth();
            int trainWidth = getTwelfthScreenWidth();
            float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            // Worked example at 1080 pixels wide and a density of 3: the quarter is 270, the
            // twelfth 90 and 35dp is 105, so the default x is 165. Status 2 gives 270 + 45 = 315,
            // status 3 gives 270 + 180 = 450, and status 4 adds 180 + 240 to the default for 585.
            int trainPosition = quarterWidth - (int) y;
            if (info.getStatus() == 2) {
                float xPos = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                trainPosition = quarterWidth + (int) xPos;
            } else if (info.getStatus() == 3) {
                float xPos = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                trainPosition = quarterWidth + (int) xPos;
            } else if (info.getStatus() == 4) {
                float xPos = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                // Only this branch builds on the default value; the other two replace it with an
                // offset from quarterWidth.
                trainPosition += trainWidth * 2 + (int) xPos;
            }

            trainImage.setBackgroundResource(R.drawable.ico_train_black);
            ((TextView) trainInfoLayout.findViewById(R.id.tv_train_num)).setVisibility(View.GONE);
            trainInfoLayout.setContentDescription("No. " + info.getTrainNo() + " train " + trainInfo.getStationName() + " station " + trainInfo.getStationName());
            trainInfoLayout.setX(trainPosition);
            // Clearing the container first detaches the marker left from an earlier call; adding a
            // view that still has a parent throws IllegalStateException.
            trainContainer.removeAllViews();
            trainContainer.addView(trainInfoLayout);

            Logger.debug(tag, "[내위치] 나와라.....");

            lineTitleLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Logger.error(tag, "error 253 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
        }
    }

    @Override
    public void onAttachContext(Context context) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // showStations uses these helpers to color the strip and look up the line.
        barDrawer = new LineButtonFactory(getActivity());
        stationProvider = new SubwayRepository(getActivity());
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prevStationButton = (Button) view.findViewById(R.id.my_prev_station);
        prevStationName = (TextView) view.findViewById(R.id.my_prev_station_name);
        prevStationName.setSelected(true);
        curStationButton = (Button) view.findViewById(R.id.my_cur_station);
        curStationName = (TextView) view.findViewById(R.id.my_cur_station_name);
        curStationName.setSelected(true);
        nextStationButton = (Button) view.findViewById(R.id.my_next_station);
        nextStationName = (TextView) view.findViewById(R.id.my_next_station_name);
        nextStationName.setSelected(true);
        nextNextStationButton = (Button) view.findViewById(R.id.my_nextnext_station);
        nextNextStationName = (TextView) view.findViewById(R.id.my_nextnext_station_name);
        nextNextStationName.setSelected(true);

        lineTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_line_title);
        barImage = (ImageView) view.findViewById(R.id.img_my_bar);
        // The color buttons are looked up by the same ids as the station buttons, so each pair
        // refers to one view and the stroke colors land on the station buttons themselves.
        prevStationColorButton = (Button) view.findViewById(R.id.my_prev_station);
        curStationColorButton = (Button) view.findViewById(R.id.my_cur_station);
        nextStationColorButton = (Button) view.findViewById(R.id.my_next_station);
        nextNextStationColorButton = (Button) view.findViewById(R.id.my_nextnext_station);

        trainContainer = (RelativeLayout) view.findViewById(R.id.rl_my_train_container);
        // Inflated with no parent, so showStations can attach it to trainContainer itself on each
        // update.
        trainInfoLayout = (RelativeLayout) inflater.inflate(R.layout.station_right_train_info_layout, null);
        trainImage = (ImageView) trainInfoLayout.findViewById(R.id.img_train);
    }


    /**
     * train must be assigned before loadStations, because isSpecialLine reads it, and loadStations
     * must finish before showStations reads the stop fields. showStations receives the station as
     * passed in, while loadStations works from the value returned by setStationPreNextData.
     */
    public void bindTrain(StationLineData station, MetroDatabaseVO metroDB) {
        trainInfo = metroDB;
        train = station;
        train = StationUtil.setStationPreNextData(getContext(), StationUtil.getLineList(DisplayStrings.defaultAreaCode), train);
        loadStations(train);
        showStations(station, metroDB);
    }

    @Override
    public void onRelease() {

    }



}
