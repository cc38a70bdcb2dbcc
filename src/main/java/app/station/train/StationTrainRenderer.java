/*
 * Draws live train markers onto two horizontal strips, one for each direction of travel, for a
 * station screen. It also fills labels that name the nearest approaching train, draws a row of
 * numbered car markers with the user's car highlighted, and requests congestion data when a marker
 * is tapped. drawTrainMarkers and drawTtcTrains each match every TrainInfo to a station slot
 * through the index-to-name maps they receive. Each inflates a layout, places it horizontally by
 * pixel arithmetic and binds its text through bindTrainInfo. Every draw method clears its
 * containers first, so a repeated call replaces the markers instead of adding more. setActivity
 * must run before drawLocationTrains, and congestion callbacks store their dialog in the shared
 * confusionResult field.
 */
package app.station.train;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.MainActivity;
import com.renbevan.safetykeeper.R;

import com.bumptech.glide.Glide;

import app.sollaria.DisplayUtil;
import app.sollaria.LocaleHelper;
import app.sollaria.StationUtil;
import app.sollaria.ToastHelper;
import app.sollaria.TrainActionUtil;

import app.handicap.CongestionDialog;

import app.metro.MetroDatabaseVO;

import app.network.TransitApiClient;

import app.dialog.DisplayStrings;
import app.dialog.Logger;

import app.model.StationLineData;
import app.model.TrainInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationTrainRenderer {

    /**
     * The tag is the runtime simple class name, so a subclass logs under its own name.
     */
    public final String logTag = "" + this.getClass().getSimpleName();

    public final Context context;
    /**
     * Starts null and is replaced by every completed congestion request, whether it succeeds,
     * fails or falls back, so it always holds the most recently built dialog.
     */
    public CongestionDialog confusionResult;

    public StationTrainRenderer(Context context) {
        this.context = context;
    }

    /**
     * Only drawLocationTrains reads this field, to get its LayoutInflater, so setActivity has to
     * be called before that method runs.
     */
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Places one marker per matching train on the up or down container, then walks the line to
     * collect trains approaching this station and writes the nearest of them into the label views.
     * Keys in the two maps are Integer slot numbers and the values are station names. Label views
     * are left unchanged when no collected train matches a slot.
     */
    public void drawTrainMarkers(ArrayList<TrainInfo> trainInfos, StationLineData nextStations, RelativeLayout mUpLineContainer, RelativeLayout mDownLineContainer, HashMap downStationNameHashMap, HashMap upStationNameHashMap, TextView tvCloseTrain, TextView tvCloseTrainStation, TextView tvOtherTrain, TextView tvOtherTrainStation, String trainNoStr) {

        // Clearing first makes each call a full redraw; only this clear is guarded by the null
        // checks.
        if(mUpLineContainer != null) {
            mUpLineContainer.removeAllViews();
        }

        if(mDownLineContainer != null) {
            mDownLineContainer.removeAllViews();
        }

        // These lists hold only trains found by the line walks below, and they feed the
        // nearest-train label pass at the end.
        ArrayList<TrainInfo> upListAry = new ArrayList<>();
        ArrayList<TrainInfo> downListAry = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each train goes through DisplayStrings.isInnerLine on its line and direction to pick the
        // up branch or the down branch, never both.
        for(int j=0; j<trainInfos.size(); j++) {
            RelativeLayout mView;
            TrainInfo trainInfo = trainInfos.get(j);

            // 상하행 구분
            if(DisplayStrings.isInnerLine(trainInfo.getLine(), trainInfo.getDirection())) {


                /*
                    상행갈 열차 정보 표출
                 */
                Iterator<Integer> iter = upStationNameHashMap.keySet().iterator();
                // Keys come in HashMap order, not numeric order, and every key whose station
                // matches adds its own marker.
                while (iter.hasNext()) {
                    Integer index = iter.next();
                    if (upStationNameHashMap.get(index) == null ) {
                        continue;
                    }

                    // 역 이름이 같다면 그리자!
                    String stationName = ((String) upStationNameHashMap.get(index)).split("[(]")[0];

                    if (stationName == null) {
                        continue;
                    }

                    // Both names are cut at the first "(" before comparing, so "A(2)" and "A"
                    // count as the same station.
                    if (stationName.equals(trainInfo.getStationName().split("[(]")[0])) {

                        // Slots start at 1, so key 0 is drawn at slot 1.
                        int position = index + 1;
                        mView = (RelativeLayout) inflater.inflate(R.layout.station_left_train_info_layout, null);
                        bindTrainInfo(mView, trainInfo);

                        ImageView trainImg = (ImageView) mView.findViewById(R.id.img_train);

                        // The train whose number equals trainNoStr gets the black icon, but the
                        // express check below runs afterwards and overrides it.
                        if (trainNoStr != null) {
                            if (trainNoStr.equals(trainInfo.getTrainNo())) {
                                trainImg.setImageResource(R.mipmap.icon_transsmall_black_l);
                            }
                        }

                        if (trainInfo.getExpressYn().equals("Y")) {
                            trainImg.setImageResource(R.mipmap.icon_transsmred_l);
                        }

                        // Status 1 shifts the marker by +60 pixels and status 3 by -60. Any other
                        // status leaves it on the slot.
                        int leftSecond = 0;
                        if (trainInfo.getStatus() == 1) {
                            leftSecond = 60;
                        } else if (trainInfo.getStatus() == 3) {
                            leftSecond = -60;
                        }

                        // Worked example: key 2 gives position 3, so 175 * 3 + 43 = 568, and a
                        // status 1 train ends at x = 628. Positions above 4 get no correction.
                        int leftLength = 175 * position;

                        if (position == 2) {
                            leftLength = leftLength + 20;
                        } else if (position == 3) {
                            leftLength = leftLength + 43;
                        } else if (position == 4) {
                            leftLength = leftLength + 67;
                        }

                        // These are raw pixel values with no density scaling, added to the status
                        // shift.
                        mView.setX(leftLength + leftSecond);
                        mView.setTag(trainInfo);

                        Logger.debug(logTag, "mUpLineContainer.addView 0 : " + trainInfo);
                        // Up trains use the left-facing layout in this method.
                        mUpLineContainer.addView(mView);

                    }
                }

                /*
                    현재 역에서 상행으로 갈 열차 정보를 구한다.
                 */
                StationLineData searchStation = nextStations;
                // The walk starts at nextStations and follows the previous-station links until a
                // station named "-" or a missing link ends it.
                while (searchStation != null && !searchStation.getStationName().equals("-")) {

                    // This test reads nextStations, not searchStation, so its result is the same
                    // on every pass: a status 3 train at the station itself stops the walk before
                    // it can be added.
                    if (nextStations.getStationName().equals(trainInfo.getStationName())) {
                        if (trainInfo.getStatus() == 3) {
                            // 현재 역에 있는 상태 3 열차는 찾지 않는다
                            break;
                        }
                    }

                    // The station is looked up again by name in MainActivity.stationList to reach
                    // its link arrays; a failed lookup makes the next step null and ends the walk.
                    StationLineData curStation = StationUtil.findStation(context, MainActivity.stationList, 0, searchStation.getStationName());

                    // On a match the train is added once and the walk stops, so no train is listed
                    // twice for one call.
                    if (searchStation.getStationName().equals(trainInfo.getStationName().split("[(]")[0])) {
                        upListAry.add(trainInfo);

                        break;
                    } else {
                        // The link array is indexed by the found station's own getStationIndex,
                        // which picks one neighbour out of the array.
                        searchStation = curStation != null && curStation.copyPrevStations() != null ? curStation.copyPrevStations()[curStation.getStationIndex()] : null;
                    }
                }


            } else {

                /*
                    하행갈 열차 정보 표출
                 */
                Iterator<Integer> iter =  downStationNameHashMap.keySet().iterator();
                // The down branch mirrors the up branch. It uses the right-facing layout,
                // subtracts the status shift and walks next-station links instead of previous
                // ones.
                while (iter.hasNext()) {
                    Integer index = iter.next();
                    if(downStationNameHashMap.get(index) == null)
                        continue;

                    if ( ((String)downStationNameHashMap.get(index)).split("[(]")[0].equals(trainInfo.getStationName().split("[(]")[0])) {

                        int position = index + 1;
                        mView = (RelativeLayout)inflater.inflate(R.layout.station_right_train_info_layout, null);

                        bindTrainInfo(mView, trainInfo);

                        ImageView trainImg = (ImageView) mView.findViewById(R.id.img_train);

                        if (trainNoStr != null) {
                            if (trainNoStr.equals(trainInfo.getTrainNo())) {
                                trainImg.setImageResource(R.mipmap.icon_transsmall_black_r);
                            }
                        }

                        if (trainInfo.getExpressYn().equals("Y")) {
                            trainImg.setImageResource(R.mipmap.icon_transsmred_r);
                        }

                        int leftSecond = 0;
                        if (trainInfo.getStatus() == 1) {
                            leftSecond = 60;
                        } else if (trainInfo.getStatus() == 3) {
                            leftSecond = -60;
                        }

                        int leftLength = 175 * position;

                        if (position == 2) {
                            leftLength = leftLength + 20;
                        } else if (position == 3) {
                            leftLength = leftLength + 43;
                        } else if (position == 4) {
                            leftLength = leftLength + 67;
                        }

                        // Mirrored direction: with the 568 example, a status 1 train lands at 508
                        // here.
                        mView.setX(leftLength - leftSecond);
                        mView.setTag(trainInfo);

                        Logger.debug(logTag, "mDownLineContainer.addView 0 : " + trainInfo);
                        mDownLineContainer.addView(mView);

                    }
                }

                /*
                    현재 역에서 하행으로 갈 열차 정보를 구한다.
                 */
                StationLineData searchStation = nextStations;
                // Same termination rules as the up walk, but it moves through the next-station
                // links.
                while( searchStation != null && !searchStation.getStationName().equals("-")) {

                    if (nextStations.getStationName().equals(trainInfo.getStationName())) {
                        if (trainInfo.getStatus() == 3) {
                            // 현재 역에 있는 상태 3 열차는 찾지 않는다
                            break;
                        }
                    }

                    StationLineData curStation = StationUtil.findStation(context, MainActivity.stationList, 0, searchStation.getStationName());

                    if(searchStation.getStationName().equals(trainInfo.getStationName().split("[(]")[0])) {
                        downListAry.add(trainInfo);
                        break;
                    } else {
                        // If curStation is null or has no next-station array, searchStation
                        // becomes null and the loop exits.
                        searchStation = curStation != null && curStation.copyNextStations() !=null? curStation.copyNextStations()[curStation.getStationIndex()] : null;
                    }
                }
            }
        }

        /*
                가까운 역이 어딘지를 판단한다
         */
        boolean isBreak = false;
        // Slots 0 to 3 are scanned in ascending order, and the first slot whose name matches any
        // collected up train fills the "other" labels. The lowest matching key wins.
        for(int i=0; i<4;i++) {

            for (int j = 0; j < upListAry.size(); j++) {
                TrainInfo info = upListAry.get(j);

                // The int i is boxed to an Integer, so it matches the map's Integer keys. The name
                // is compared exactly here, without cutting at "(", unlike the drawing pass.
                if (upStationNameHashMap.get(i) != null && ((String) upStationNameHashMap.get(i)).equals(info.getStationName())) {

                    String dest = DisplayStrings.lineDirectionName(context, info.getDirection(), info.getLine());

                    String dest1 = DisplayStrings.withWhereSuffix(context, info.getDestinationName(context));

                    tvOtherTrain.setText(dest);
                    tvOtherTrainStation.setText(dest1);

                    isBreak = true;
                    break;
                }
            }

            if (isBreak){
                break;
            }

        }


        // Down slots are scanned from 3 down to 0, so the highest matching key wins. The return
        // ends the method on the first hit.
        for(int i=3; i>=0; i--) {

            for (int j = 0; j < downListAry.size(); j++) {
                TrainInfo info = downListAry.get(j);

                if (downStationNameHashMap.get(i) != null && ((String) downStationNameHashMap.get(i)).equals(info.getStationName())) {

                    String dest = DisplayStrings.lineDirectionName(context, info.getDirection(), info.getLine());

                    String dest1 = DisplayStrings.withWhereSuffix(context, info.getDestinationName(context));

                    tvCloseTrain.setText(dest);
                    tvCloseTrainStation.setText(dest1);

                    return;
                }
            }

        }
    }


    /**
     * A second placement scheme. Positions come from screen-derived column and row sizes plus dp
     * offsets, chosen by slot and status, and each marker gets a click handler for congestion
     * data. Trains that have left the current station are skipped, and on line code "9" the
     * direction of each TrainInfo is flipped in place before branching.
     */
    public void drawTtcTrains(ArrayList<TrainInfo> trainInfos, StationLineData station, RelativeLayout mUpLineContainer, RelativeLayout mDownLineContainer, HashMap downStnsHashMap, HashMap upStnsHashMap) {

        Logger.info(logTag, "drawTrainTTC");

        if(mUpLineContainer != null) {
            mUpLineContainer.removeAllViews();
        }

        if(mDownLineContainer != null) {
            mDownLineContainer.removeAllViews();
        }

        // Worked example: on a screen whose first size value is 1080, the column width is 216 and
        // the row height is 83.
        int width = getColumnWidth();
        int height = getRowHeight();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int j=0; j<trainInfos.size(); j++) {
            RelativeLayout mView;
            TrainInfo trainInfo = trainInfos.get(j);

            Logger.debug(logTag, "[실시간] ttc 3010 >>> "+trainInfo);


            // Only the text before the first "(" of the current station's name is used for the
            // skip test.
            String[] spliteStation = station.getStationName().split("[(]");
            String currentStation = spliteStation[0];

            // Trains at this station with status 3 or higher are dropped. A status 1 or 2 train at
            // the same station is still drawn.
            if (trainInfo.getStationName().equals(currentStation)
                    && trainInfo.getStatus() >= 3) {
                // 출발열차 삭제
                Logger.error(logTag, "[실시간] ttc  3010>>>출발열차 삭제  " + currentStation + " , " + trainInfo);
                continue;
            }

            // The flip changes the caller's TrainInfo objects. Any direction other than 2 becomes
            // 2, and calling this method twice on the same list flips direction 2 back again.
            if ( station.copyStationLine()[station.getStationIndex()].equals("9")) {

                if (trainInfo.getDirection() == 2) {
                    trainInfo.setDirection(1);
                } else {
                    trainInfo.setDirection(2);
                }
            }

            Logger.debug(logTag, "[실시간] 열차 :" +
                    trainInfo.getStationName() + " , " + trainInfo.getTrainNo() + " , dir : " +
                    trainInfo.getDirection() + " , sts : " +  trainInfo.getStatus() + "," + trainInfo.getDestinationName(context));

                // 상하행 구분
                if (DisplayStrings.isInnerLine(trainInfo.getLine(), trainInfo.getDirection())) {

                    Logger.info(logTag, "[실시간] isReverseTrainImage : true"+" 상행");

                    /*
                        상행갈 열차 정보 표출
                     */
                    Iterator<Integer> iter = upStnsHashMap.keySet().iterator();
                    // The map values are cast to String and shortened with
                    // StationUtil.toShortStationName. The train's own station name is compared as
                    // it stands.
                    while (iter.hasNext()) {
                        Integer index = iter.next();
                        // 역 이름이 같다면 그리자!
                        String upStaionName = StationUtil.toShortStationName(context, ((String) upStnsHashMap.get(index)).split("[(]")[0]);
                        Logger.debug(logTag, "[실시간] upStaionName : " + upStaionName + ", trainInfo.getStnNm() : " + trainInfo.getStationName());
                        if (upStaionName.equals(trainInfo.getStationName())) {
                            Logger.debug(logTag, "[실시간] isReverseTrainImage ttc 3010 >>>  " + trainInfo.getTrainNo() + " , " + trainInfo.getStationName() + " , " + trainInfo.getStatus() + " , " + trainInfo.getDestinationName(context) + " , " + trainInfo.getExpressYn());

                            // Position stays 0 when the key is outside 0 to 2 or the status is
                            // outside 1 to 4, so such markers sit at the left edge.
                            int position = 0;

                            int status = trainInfo.getStatus();

                            // Status 1 pulls the marker left by 15, 25 or 35 dp, status 2 nudges
                            // it by a few dp, and statuses 3 and 4 add a row height. Example: key
                            // 1, status 3, width 216, height 83 at density 3 gives 216 - 24 + 83 =
                            // 275.
                            switch (status) {
                                case 1:
                                    if (index == 0) {
                                        position = width * index - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
                                    } else if (index == 1) {
                                        position = width * index - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                                    } else if (index == 2) {
                                        position = width * index - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
                                    }
                                    break;

                                case 2:
                                    if (index == 0) {
                                        position = width * index + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
                                    } else if (index == 1) {
                                        position = width * index - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                                    } else if (index == 2) {
                                        position = width * index + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
                                    }
                                    break;

                                case 3:
                                case 4:
                                    if (index == 0) {
                                        position = width * index + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()) + height;
                                    } else if (index == 1) {
                                        position = width * index - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()) + height;
                                    } else if (index == 2) {
                                        position = width * index + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()) + height;
                                    }
                                    break;
                            }


                            Logger.debug(logTag, "[실시간] 상행 " + index + " , " + trainInfo.toString() + " , " + upStaionName + " , " + position);

                            // Unlike drawTrainMarkers, up trains here use the right-facing layout
                            // and down trains use the left-facing one.
                            RelativeLayout mLeftSideView = (RelativeLayout)inflater.inflate(R.layout.station_right_train_info_layout, null);

                            ImageView trainImage = (ImageView) mLeftSideView.findViewById(R.id.img_train);
                            // The handler captures this trainInfo, so a tap always refers to the
                            // train the marker was built for.
                            trainImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    TrainActionUtil.logTrainAction(context, trainInfo.getLine());

                                    // Congestion is fetched only for trains flagged
                                    // congestionSupported. All other trains show a toast built
                                    // from this class's toast fields.
                                    if (trainInfo.congestionSupported) {
                                        requestConfusionInfo(context, trainInfo);
                                    } else {
                                        ToastHelper.show(context, context.getString(R.string.congestion_not_provided), StationTrainRenderer.this.toastGravity, 0, StationTrainRenderer.this.toastYOffset, StationTrainRenderer.this.toastDuration);
                                        return;
                                    }
                                }
                            });

                            // Express trains get ico_train3 and all other trains get the black
                            // icon. Neither depends on a selected train number in this method.
                            if (trainInfo.getExpressYn().equals("Y")) {
                                trainImage.setImageResource(R.drawable.ico_train3);
                            } else {
                                trainImage.setImageResource(R.drawable.ico_train_black);
                            }

                            // bindTrainInfo runs after positioning and sets the marker's
                            // accessibility description and label text.
                            mLeftSideView.setX(position);
                            mLeftSideView.setTag(trainInfo);

                            bindTrainInfo(mLeftSideView, trainInfo);

                            Logger.debug(logTag, "mUpLineContainer.addView 2 : " + trainInfo);
                            mUpLineContainer.addView(mLeftSideView);
                        }
                    }

                } else {
                    Logger.info(logTag, "[실시간] isReverseTrainImage : false"+" 하행");

                    /*
                        하행갈 열차 정보 표출
                     */
                    Iterator<Integer> iter = downStnsHashMap.keySet().iterator();
                    // The down branch matches names the same way as the up branch, but maps keys 0
                    // to 2 onto slots 2 to 4.
                    while (iter.hasNext()) {
                        Integer index = iter.next();
                        // 역 이름이 같다면 그리자!
                        String downStaionName = StationUtil.toShortStationName(context, ((String) downStnsHashMap.get(index)).split("[(]")[0]);
                        Logger.debug(logTag, "[실시간] downStaionName : " + downStaionName + ", trainInfo.getStnNm() : " + trainInfo.getStationName());
                        if (downStaionName.equals(trainInfo.getStationName())) {
                            Logger.debug(logTag, "[실시간] else ttc 3010 >>> " + trainInfo.getTrainNo() + " , " + trainInfo.getStationName() + " , " + trainInfo.getStatus() + " , " + trainInfo.getDestinationName(context) + " , " + trainInfo.getExpressYn());

                            int position = 0;
                            int status = trainInfo.getStatus();

                            // The slot is index + 2. Example: key 0, status 1, width 216, height
                            // 83 at density 3 gives 216 * 2 + 83 * 2 + 6 = 604.
                            switch (status) {
                                case 1:
                                    if (index + 2 == 2) {
                                        position = width * (index + 2) + height * 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                                    } else if (index + 2 == 3) {
                                        position = width * (index + 2) + height * 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                                    } else if (index + 2 == 4) {
                                        position = width * (index + 2) + height * 2;
                                    }
                                    break;

                                case 2:
                                    if (index + 2 == 2) {
                                        position = width * (index + 2) + height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                                    } else if (index + 2 == 3) {
                                        position = width * (index + 2) + height + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
                                    } else if (index + 2 == 4) {
                                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                                        position = width * (index + 2) + height;
                                    }
                                    break;

                                case 3:
                                case 4:
                                    if (index + 2 == 2) {
                                        position = width * (index + 2) + height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                                    } else if (index + 2 == 3) {
                                        position = width * (index + 2) + height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

                                    } else if (index + 2 == 4) {
                                        position = width * (index + 2) + height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                                    }
                                    break;
                            }

                            // Down markers are built from the left-facing layout and placed with
                            // the position computed above.
                            RelativeLayout mLeftSideView = (RelativeLayout)inflater.inflate(R.layout.station_left_train_info_layout, null);

                            ImageView trainImage = (ImageView) mLeftSideView.findViewById(R.id.img_train);
                            trainImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    TrainActionUtil.logTrainAction(context, trainInfo.getLine());

                                    if (trainInfo.congestionSupported) {
                                        requestConfusionInfo(context, trainInfo);
                                    } else {
                                        ToastHelper.show(context, context.getString(R.string.congestion_not_provided), StationTrainRenderer.this.toastGravity, 0, StationTrainRenderer.this.toastYOffset, StationTrainRenderer.this.toastDuration);
                                        return;
                                    }
                                }
                            });

                            if (trainInfo.getExpressYn().equals("Y")) {
                                trainImage.setImageResource(R.drawable.ico_train3);
                                // Only the express icon is mirrored horizontally on the down
                                // strip; the black icon keeps its orientation.
                                trainImage.setScaleX(-1);
                            } else {
                                trainImage.setImageResource(R.drawable.ico_train_black);
                            }

                            mLeftSideView.setX(position);

                            mLeftSideView.setTag(trainInfo);

                            bindTrainInfo(mLeftSideView, trainInfo);

                            Logger.debug(logTag, "mDownLineContainer.addView 2 : " + trainInfo);
                            mDownLineContainer.addView(mLeftSideView);

                        }
                    }
                }
        }

        Logger.info(logTag, "[실시간] ttc  3010>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    /**
     * Draws one numbered marker per car. The car at getTrainIndex is highlighted, and the cars on
     * each side of it get a neighbour icon. Example: with count 10 and index 3, car "4" is
     * highlighted, and cars "3" and "5" get the neighbour icon. A count of zero or less draws
     * nothing, and an index outside the range highlights no car.
     */
    public void drawLocationTrains(MetroDatabaseVO saveMetroData, LinearLayout mMyLocationLayout) {

        if(mMyLocationLayout != null) {
            mMyLocationLayout.removeAllViews();
        }

        int max = saveMetroData.getTrainCount();
        int index = saveMetroData.getTrainIndex();
        Logger.debug(logTag, "내위치 : " + max + " , index : " + index);

        // The labels run from 1 to max, while index is compared with the zero-based loop counter.
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for(int i = 0; i < max; i++) {
            numbers.add(i+1);
        }


        // The 6 dp and 8 dp values are converted to pixels for this display and then used as text
        // sizes for the car labels.
        int view_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        int view_height_2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

        // Text size and typeface are changed only when the large-font setting is on. Otherwise the
        // layout defaults stay.
        boolean isElderly = LocaleHelper.isLargeFontEnabled(context);

        for(int i=0; i<max; i++) {
            // The inflater comes from activity, not context, so a null activity fails here.
            RelativeLayout mView = (RelativeLayout) ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_location_train_layout, null);
            ImageView imageView = (ImageView) mView.findViewById(R.id.img_location_train);
            TextView tvTrainCount = (TextView) mView.findViewById(R.id.tv_train_count);

            tvTrainCount.setText(numbers.get(i) + "");

            // The current car uses the "on" icon and the larger bold text. Cars at index + 1 and
            // index - 1 get bold text at the smaller size.
            if (i == index) {
                Glide.with(imageView.getContext()).load(R.mipmap.icon_transposition_on_2).dontAnimate().into(imageView);
                if (isElderly) {
                    tvTrainCount.setTextSize(view_height_2);
                    tvTrainCount.setTypeface(Typeface.DEFAULT_BOLD);

                }

            } else if(i == index+1) {
                Glide.with(imageView.getContext()).load(R.mipmap.icon_transposition_n2).dontAnimate().into(imageView);
                if (isElderly) {
                    tvTrainCount.setTextSize(view_height);
                    tvTrainCount.setTypeface(Typeface.DEFAULT_BOLD);

                }
            } else if (i == index-1) {
                Glide.with(imageView.getContext()).load(R.mipmap.icon_transposition_n2).dontAnimate().into(imageView);
                if (isElderly) {
                    tvTrainCount.setTextSize(view_height);
                    tvTrainCount.setTypeface(Typeface.DEFAULT_BOLD);
                }

            } else {
                Glide.with(imageView.getContext()).load(R.mipmap.icon_transposition_n).dontAnimate().into(imageView);
                if (isElderly) {
                    tvTrainCount.setTextSize(view_height);
                    tvTrainCount.setTypeface(Typeface.DEFAULT);
                }
            }

            // The items are added in loop order, so car 1 comes first in the layout.
            mMyLocationLayout.addView(mView);
        }
    }


    /**
     * 열차정보를 바인딩한다
     */
    public final void bindTrainInfo(RelativeLayout mView, TrainInfo trainInfo) {

        // Builds a spoken description of the marker from the destination, the train number, the
        // station and the status text.
        mView.setContentDescription(trainInfo.getDestinationName(context) + "행 열차, " +
                "열차번호 " + trainInfo.getTrainNo() + " " + trainInfo.getStationName() + "역 " + trainInfo.getStatusText(context));

        TextView tvCount = (TextView) mView.findViewById(R.id.tv_train_num);
        // The selected state lets a TextView scroll a marquee, if its layout turns one on, for
        // long labels.
        tvCount.setSelected(true);

        // A destination is shown unless it is null, empty, "하" or "상". Trains without one show an
        // empty label when their direction is 1 or 2, and their train number otherwise.
        if (trainInfo.getDestinationName(context) != null && !trainInfo.getDestinationName(context).equals("") && !trainInfo.getDestinationName(context).equals("하") && !trainInfo.getDestinationName(context).equals("상")) {
            tvCount.setText(trainInfo.getDestinationName(context));

        } else if (trainInfo.getDirection() == 1 || trainInfo.getDirection() == 2) {
            // 내선,외선열차

            tvCount.setText("");
        } else {
            tvCount.setText(trainInfo.getTrainNo());
        }
    }


    /**
     * 혼잡도 정보를 요청한다
     */
    public void requestConfusionInfo(final Context context, final TrainInfo trainInfo) {
        // Sends an asynchronous congestion request keyed by line and train number, then builds a
        // CongestionDialog in the callback: a detailed one when parsing succeeds, and a basic one
        // on a JSON error, a transport error or a NumberFormatException.
        try {

            TransitApiClient client=new TransitApiClient(new TransitApiClient.ResponseListener() {
                @Override
                public void onResponse(String transID, int responseCode, Object resultObj) {

                    try {
                        // The response body must be a JSON object string, because new JSONObject
                        // throws JSONException on anything else.
                        String result = (String) resultObj;
                        JSONObject obj = new JSONObject(result);

                        Logger.debug(logTag, "혼잡도 : " + obj);

                        // The isValid value has to be a JSON boolean for this cast to succeed.
                        boolean isValid = (boolean) obj.get("isValid");
                        // With org.json, isNull is true for both a missing key and a JSON null,
                        // and either case gives an empty string.
                        String confusion = !obj.isNull("confusion") ? obj.getString("confusion") : "";
                        // A missing confusionList throws JSONException, which leads to the basic
                        // dialog below.
                        JSONArray congestionListAry = (JSONArray) obj.get("confusionList");

                        // The return skips the fallback, so a successful parse builds exactly one
                        // dialog.
                        confusionResult = new CongestionDialog(context, trainInfo, isValid, confusion, congestionListAry);
                        return;
                    } catch (JSONException e) {
                        Logger.error(logTag, "json parse error 230");
                    }

                    // Reached only after a parse error, so the dialog is built without congestion
                    // data.
                    confusionResult  =new CongestionDialog(context, trainInfo);
                }

                @Override
                public void onError(String transID, String errorMsg) {

                    Logger.error(logTag, "[" + transID + "] " + errorMsg);
                    // A transport error also gets the basic dialog, so every request ends with
                    // confusionResult being set.
                    confusionResult  =new CongestionDialog(context, trainInfo);
                }
            });

            // Hashtable rejects null values, so a null line or train number throws
            // NullPointerException here. The Throwable clause below rethrows it.
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("line", trainInfo.getLine());
            params.put("trainNo", trainInfo.getTrainNo());
            // The request uses the instance context, while the dialogs use the context passed in
            // as a parameter.
            client.requestCongestion(this.context, params);


        } catch (NumberFormatException e) {
            // A NumberFormatException raised while building or sending the request falls back to
            // the basic dialog at once.
            Logger.warn(logTag, "exception error 241\n" + e);
            confusionResult  =new CongestionDialog(context, trainInfo);
        } catch (Throwable e) {
            // Every other exception or error reaches the caller unchanged.
            throw e;
        }
    }

    /**
     * One fifth of the first value from getScreenSize, with integer division. Example: 1080 gives
     * 216.
     */
    public final int getColumnWidth() {
        return DisplayUtil.getScreenSize(context, false)[0] / 5;
    }


    /**
     * One thirteenth of the same first value, not of a height. Example: 1080 / 13 gives 83.
     */
    public final int getRowHeight() {
        return DisplayUtil.getScreenSize(context, false)[0] / 13;
    }

    /**
     * These three values are passed to ToastHelper.show by both click handlers when congestion
     * data isn't provided.
     */
    public final int toastGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public final int toastYOffset = 250;
    public final long toastDuration = 2000;


}
