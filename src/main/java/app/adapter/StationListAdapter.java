/*
 * Builds a pinned-section list of subway stations for one line, drawing each station row with the
 * line color, branch-jump buttons at fixed nodes and any live trains at that station. setData
 * flattens per-section station lists into title rows and station rows, and records each station
 * node's running station index in nodeIndexes. setItems supplies the trains, which getView matches
 * to rows by station name and line type. Tapping a row opens TrainInfoActivity directly, while
 * branch buttons and train views go through onClick to the Listener, which is skipped when null.
 * setLineCode must run before station rows render, since getView looks up the color and button
 * cases by lineCode.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;
import com.renbevan.safetykeeper.view.TrainInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.content.ContextCompat;
import app.core.IntentFactory;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.model.StationLineResult;
import app.model.TrainInfo2;

/**
 * Rows are StationLineResult objects whose count field doubles as the view type: 1 is a section
 * title and 0 is a station; this class is also the click listener for branch buttons and train
 * views.
 */
public class StationListAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter,View.OnClickListener {

    /**
     * Log tag used when drawing a row's line buttons fails.
     */
    public String tag = getClass().getSimpleName()+"";
    public Context context;
    /**
     * Trains drawn onto station rows, as TrainInfo2 objects; while null, no train views are shown.
     */
    public ArrayList items;
    public Listener listener;

    /**
     * Keyed by line code; getView unboxes the entry for lineCode as a color int, so the map must
     * hold one for the current line.
     */
    public HashMap lineColors;	//노선별 색상

    public SubwayRepository prefs;

    /**
     * Running count of station rows added by setData; it is reset to 0 on each call, and title
     * rows do not advance it.
     */
    public int itemIndex = 0;
    /**
     * Maps a station node to its station index (endIndex) from setData; onClick reads it for
     * branch jumps. It is never cleared, so a later setData overwrites only the nodes it shares
     * with earlier loads.
     */
    public HashMap nodeIndexes;
    /**
     * Code of the line being shown; it picks the row color, the branch-button cases and the grey
     * case for line "6".
     */
    public String lineCode = "";
    public LineButtonFactory lineDrawer;
    public DisplayStrings displayStrings = new DisplayStrings();

    public interface Listener
    {
        /**
         * 분기역 버튼 선택 시 역 정보와 이동할 목록 위치를 전달
         * @param stationlinedata
         * @param index
         */
        public void onStationSelected(StationLineData stationlinedata, int index);

        /**
         * 열차 선택 시 열차 정보를 전달
         * @param trainInfo
         */
        public void onTrainSelected(TrainInfo2 trainInfo);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the train list and redraws, so each train moves to the row and offset that match
     * its current station and status.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 해당 어댑터 데이터 세팅
     * @param list 구간별 역 목록
     * @param lineList 구간별 제목
     */
    public void setData(ArrayList list,ArrayList lineList){
        // Drops the old rows before rebuilding, so repeated calls do not append duplicate rows.
        clear();
        notifyDataSetInvalidated();
        itemIndex = 0;
        for(int i=0;i<list.size();i++){
            ArrayList<StationLineData> alStationData = (ArrayList)list.get(i);
            // Example: lists [[a,b],[c]] with titles ["X",""] give rows title X, a(0), b(1), c(2);
            // the second section gets no title row because its title is empty, but station indexes
            // keep counting.
            StationLineResult slResult = new StationLineResult(1);
            // startIndex keeps the section number so getView can fetch this section's title from
            // lineList.
            slResult.startIndex = i;
            slResult.setStationList(alStationData);
            slResult.setLineList(lineList);
            // lineList needs at least as many entries as list has sections, since it is read by
            // the same index i.
            if(!lineList.get(i).equals("")) add(slResult);

            for(int j=0;j<alStationData.size();j++){
                StationLineData stationLineData1 = alStationData.get(j);
                StationLineResult slResult2 = new StationLineResult(0);
                // endIndex counts only station rows, so it differs from the adapter position once
                // a title row has been added.
                slResult2.endIndex = itemIndex++;
                slResult2.setStationLine(stationLineData1);
                // A node seen twice keeps the index of its last occurrence.
                nodeIndexes.put(stationLineData1.getNode(),slResult2.endIndex);
                add(slResult2);
            }
        }

        notifyDataSetInvalidated();
    }

    public StationListAdapter(final Context context, int resource) {
        super(context, resource);
        this.context = context;

        prefs = new SubwayRepository(context);
        // Colors are loaded once here for the default area code, not reloaded when lineCode
        // changes.
        lineColors = prefs.getLineColorMap(DisplayStrings.defaultAreaCode);

        nodeIndexes = new HashMap();
        lineDrawer = new LineButtonFactory(context);
    }

    @Override
    public boolean isItemViewTypePinned(int i) {
        // The list passes a view type here: only 1, the section title, is pinned.
        if(i == 1) return true;
        else return false;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    /**
     * Returns count, which is 0 or 1 and so stays within the two types declared by
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        StationLineResult stationLineResult = (StationLineResult) getItem(position);
        return stationLineResult.count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A fresh layout is inflated on every call instead of reusing convertView, so branch buttons
     * and train views made visible on one row never carry over to another.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StationLineResult stationLineResult = (StationLineResult) getItem(position);

        View view = convertView;

        if(stationLineResult.count == 1){
            view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_station_list_section2, null);
            // The title is looked up in this row's lineList by the section number stored in
            // setData.
            String line = (String) stationLineResult.getLineList().get(stationLineResult.startIndex);

            TextView tvLineSection = view.findViewById(R.id.tv_line_section);
            tvLineSection.setText(line);

        }

        if(stationLineResult.count == 0){
            view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_station_list_item2, null);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row is read again at click time through the captured position, so it
                    // reflects the adapter contents then.
                    StationLineData stationlinedata = ((StationLineResult)getItem(position)).getStationLine();

                    // 클릭시 열차정보 화면으로 이동
                    Intent trainintent = IntentFactory.getInstance().createClearTaskIntent(getContext(),TrainInfoActivity.class);
                    trainintent.putExtra("stationName",stationlinedata.getStationName());
                    trainintent.putExtra("node",stationlinedata.getNode());
                    // The lineCd extra is the line entry of copyStationLine at this station's own
                    // index.
                    trainintent.putExtra("lineCd",stationlinedata.copyStationLine()[stationlinedata.getStationIndex()]);
                    StationListAdapter.this.context.startActivity(trainintent);
                }
            });

            StationLineData stationlinedata = stationLineResult.getStationLine();

            // Unboxing fails if lineColors has no Integer for lineCode.
            int id =(Integer) lineColors.get(lineCode);

            // Type code that a train's getType must equal for it to be drawn on this row.
            String lineGbn = stationlinedata.copyStationLineGbn()[stationlinedata.getStationIndex()];
            String staName = stationlinedata.getStationName();

            // 분기역에서는 양쪽 방향 선택 버튼을 표시
            if(lineCode.equals("2") && stationlinedata.getNode().equals("288") ){
                Button btn = (Button) view.findViewById(R.id.btn_line2_sungsu_right);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);


                btn = (Button) view.findViewById(R.id.btn_line2_sungsu_left);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }else if(lineCode.equals("2") && stationlinedata.getNode().equals("158")){
                Button btn = (Button) view.findViewById(R.id.btn_line2_sinjung_left);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);


                btn = (Button) view.findViewById(R.id.btn_line2_sinjung_right);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }else if(lineCode.equals("1") && stationlinedata.getNode().equals("161") ){
                Button btn = (Button) view.findViewById(R.id.btn_line1_youngdung_left);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);


                btn = (Button) view.findViewById(R.id.btn_line1_youngdung_right);
                btn.setSelected(true);
                btn.setTag(position);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }

            int nColor = id ;

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_line_right);
            ImageView imageViewLeft = (ImageView) view.findViewById(R.id.iv_line_left);
            imageViewLeft.setBackgroundColor(id);
            TextView textView = view.findViewById(R.id.tv_ex_code);
            // Text is unselected for a Korean locale and selected otherwise.
            if(LocaleUtil.isKorean(this.context)){
                textView.setSelected(false);
            }else{
                textView.setSelected(true);
            }
            textView.setText(staName);
            textView.setContentDescription(staName);


            ImageView ivRound = (ImageView) view.findViewById(R.id.iv_round);

            // getCurrent gives the drawable currently shown by the background, which must be a
            // GradientDrawable for the cast; it gets a white fill and a 4dp border in the line
            // color.
            GradientDrawable gdRound = (GradientDrawable) ivRound.getBackground().getCurrent();

            gdRound.setColor(Color.parseColor("#ffffff"));
            gdRound.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),nColor,0,0);

            ImageView ivLeftPoint = (ImageView) view.findViewById(R.id.iv_left_point);
            ImageView ivRightPoint = (ImageView) view.findViewById(R.id.iv_right_point);

            RelativeLayout.LayoutParams lpLeft = null;
            LinearLayout.LayoutParams lpRight = null;

            // Points are always 18dp wide; only their height varies.
            int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

            int h = 0 ;
            // Every third adapter position, counting title rows, gets a 30dp tall point with the
            // long drawable and the rest 18dp; for example positions 0, 3 and 6 are tall, 1 and 2
            // are short.
            if(position %3 == 0){
                h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());

                lpRight = new LinearLayout.LayoutParams(w,h);
                ivRightPoint.setLayoutParams(lpRight);
                ivRightPoint.setBackgroundResource(R.drawable.circle_station_no_long2);

                lpLeft = new RelativeLayout.LayoutParams(w,h);
                ivLeftPoint.setLayoutParams(lpLeft);
                ivLeftPoint.setBackgroundResource(R.drawable.circle_station_no_long2);

            }else{
                h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

                lpRight = new LinearLayout.LayoutParams(w,h);
                ivRightPoint.setLayoutParams(lpRight);
                ivRightPoint.setBackgroundResource(R.drawable.circle_station_no);

                lpLeft = new RelativeLayout.LayoutParams(w,h);
                ivLeftPoint.setLayoutParams(lpLeft);
                ivLeftPoint.setBackgroundResource(R.drawable.circle_station_no);

            }

            // The background was just replaced above, so the stroke is applied to the newly set
            // drawable.
            GradientDrawable gdLeftPoint = (GradientDrawable) ivLeftPoint.getBackground().getCurrent();

            gdLeftPoint.setColor(Color.parseColor("#ffffff"));
            gdLeftPoint.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),nColor,0,0);


            GradientDrawable gdRightPoint = (GradientDrawable) ivRightPoint.getBackground().getCurrent();
            //6호선인 경우 처음 여섯 역의 오른쪽 선을 회색으로 처리.
            if(lineCode.equals("6")){
                // Positions 0 to 5 are adapter positions, so a leading title row counts as one of
                // the six.
                if( (position >= 0) && (position <= 5) ){
                    imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_adb5bd));

                    gdRightPoint.setColor(Color.parseColor("#ffffff"));
                    gdRightPoint.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),Color.parseColor("#adb5bd"),0,0);
                }else{
                    imageView.setBackgroundColor(nColor);

                    gdRightPoint.setColor(Color.parseColor("#ffffff"));
                    gdRightPoint.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),nColor,0,0);
                }
            }else{
                imageView.setBackgroundColor(nColor);

                gdRightPoint.setColor(Color.parseColor("#ffffff"));
                gdRightPoint.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),nColor,0,0);
            }

            // Every train is checked against this row; rows with no match keep their train views
            // hidden as inflated.
            if(items != null){
                RelativeLayout rll = (RelativeLayout) view.findViewById(R.id.ll_left);
                RelativeLayout rlr = (RelativeLayout) view.findViewById(R.id.ll_right);

                for (int i = 0; i < items.size(); i++) {

                    TrainInfo2 data = (TrainInfo2) items.get(i);

                    // A train without a station name becomes "", so it never matches a named row;
                    // others are expanded to the full name before comparing.
                    String stationName = data.getStationName()==null?"":StationUtil.toFullStationName(context, data.getStationName());
                    // Dots are removed from the row's name so it compares equal to the expanded
                    // train station name.
                    if(stationName.equals(staName.replace(".", ""))){

                        if(data.getType().equals(lineGbn)){

                            // Directions 1, 3 and 6 draw in the right column, 2, 4 and 5 in the
                            // left; any other direction is not drawn.
                            if(data.getDirection().equals("1") || data.getDirection().equals("3") || data.getDirection().equals("6")){

                                /**
                                 * 1:접근 2:도착 3:출발
                                 */
                                String trainStatusDesc = getContext().getString(R.string.common_move);
                                // Right-side offsets: approach 85dp, arrival 52dp, departure 25dp,
                                // any other status 0dp, so the train rises as it moves through the
                                // station; the value is converted to pixels below.
                                int padding = 0;
                                if(data.getStatus().equals("1")){
                                    trainStatusDesc = getContext().getString(R.string.common_approach);
                                    padding = 70 + 15;
                                }else if(data.getStatus().equals("2")){
                                    trainStatusDesc = getContext().getString(R.string.station_arrival);
                                    padding = 70 - 18;
                                }else if(data.getStatus().equals("3")){
                                    trainStatusDesc = getContext().getString(R.string.station_departure);
                                    padding = 70 - 45;
                                }

                                // Several matching trains on one side all write the same views, so
                                // the last match in items is the one shown.
                                rlr.setVisibility(View.VISIBLE);
                                int dpToPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,context.getResources().getDisplayMetrics());
                                rlr.setY(dpToPx);


                                String trainId = data.getDestName()==null?"":data.getDestName();

                                TextView textView2 = (TextView)view.findViewById(R.id.tv_tnm_right);
                                textView2.setSelected(true);
                                // Only a null or the literal "null" triggers the fallback here;
                                // destination code 226 uses the common_station_ilsan string, any
                                // other code the direction name.
                                if(data.getDestName() == null || data.getDestName().equals("null")){
                                    if(data.getDestinationCode().equals("226")){
                                        trainId = getContext().getString(R.string.common_station_ilsan);
                                    }else{
                                        trainId = DisplayStrings.directionNameByCode(context, data.getDirection(), data.getLineName()) ;
                                    }
                                }

                                textView2.setText(trainId);
                                textView2.setSelected(true);

                                rlr = (RelativeLayout) view.findViewById(R.id.ll_right);
                                // The tag carries the train itself, which onClick passes to
                                // onTrainSelected.
                                rlr.setTag(data);
                                rlr.setOnClickListener(this);

                                ImageView imgView = (ImageView) view.findViewById(R.id.iv_train_right);
                                imgView.setTag(data);
                                imgView.setOnClickListener(this);

                                // Express trains get red text and the red icon; others keep the
                                // layout's text color and the black icon.
                                if(data.getExpressYn().equals("Y")){
                                    textView2.setTextColor(Color.parseColor("#ff0000"));
                                    imgView.setBackgroundResource(R.drawable.ico_train_red_sero);

                                    // The description is what screen readers announce for the
                                    // tappable train area.
                                    rlr.setContentDescription(trainId+" 급행열차,"+staName+" "+trainStatusDesc+", 혼잡도 보기");
                                }else{
                                    imgView.setBackgroundResource(R.drawable.ico_train_black_sero);
                                    rlr.setContentDescription(trainId+" 열차,"+staName+" "+trainStatusDesc+", 혼잡도 보기");
                                }


                            }else if(data.getDirection().equals("2") || data.getDirection().equals("4") || data.getDirection().equals("5")){

                                String trainStatusDesc = getContext().getString(R.string.common_move);
                                // Left-side offsets: approach 0dp, arrival 28dp, departure 55dp,
                                // any other status 70dp, so this train descends as it moves.
                                int padding = 70;
                                if(data.getStatus().equals("1")){
                                    trainStatusDesc = getContext().getString(R.string.common_approach);
                                    padding = 0;
                                }else if(data.getStatus().equals("2")){
                                    trainStatusDesc = getContext().getString(R.string.station_arrival);
                                    padding = 28;
                                }else if(data.getStatus().equals("3")){
                                    trainStatusDesc = getContext().getString(R.string.station_departure);
                                    padding = 55;
                                }


                                rll.setVisibility(View.VISIBLE);
                                int dpToPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,context.getResources().getDisplayMetrics());
                                rll.setY(dpToPx);


                                String trainNo = data.getDestName();
                                // Unlike the right side, a blank or padded "null" name also falls
                                // back to the direction name.
                                if(trainNo == null || trainNo.trim().isEmpty() || trainNo.trim().equals("null") ) trainNo = DisplayStrings.directionNameByCode(context, data.getDirection(), data.getLineName());

                                TextView textView1 = (TextView)view.findViewById(R.id.tv_tnm_left);
                                textView1.setSelected(true);

                                textView1.setText(trainNo);
                                textView1.setSelected(true);

                                rll = (RelativeLayout) view.findViewById(R.id.ll_left);
                                rll.setTag(data);
                                rll.setOnClickListener(this);

                                ImageView imgView = (ImageView) view.findViewById(R.id.iv_train_left);
                                imgView.setTag(data);
                                imgView.setOnClickListener(this);


                                if(data.getExpressYn().equals("Y")){
                                    textView1.setTextColor(Color.parseColor("#ff0000"));

                                    rll.setContentDescription(trainNo+"급행열차,"+staName+" "+trainStatusDesc+", 혼잡도 보기");
                                    imgView.setBackgroundResource(R.drawable.ico_train_red_sero);
                                }else{
                                    imgView.setBackgroundResource(R.drawable.ico_train_black_sero);

                                    rll.setContentDescription(trainNo+"열차,"+staName+" "+trainStatusDesc+", 혼잡도 보기");
                                }
                            }
                        }
                    }
                }
            }

            LinearLayout llBtnContainre = (LinearLayout)view.findViewById(R.id.ll_line_container);

            try{
                // Line buttons are added only for stations shared by more than one line; a null in
                // the station data is logged and the row is still returned.
                if(stationlinedata.copyStationLine().length > 1)
                    lineDrawer.addStationButtons(llBtnContainre, stationlinedata.copyStationLine(), 0.8f,stationlinedata.getCountry() );
            }catch (NullPointerException e){
                Logger.error(tag, "station data null 468");
            }
        }
        return view;
    }

    /**
     * Branch buttons jump to the other branch. The target depends on where the tapped row's position falls.
     * Outside each fixed range, the target comes from nodeIndexes, and unboxing throws if that
     * node was never loaded by setData.
     */
    @Override
    public void onClick(View view) {
        // 분기역 버튼은 이동할 목록 위치를 계산하고, 열차 선택은 열차 정보만 전달
        int index = -1;
        // Train views carry a TrainInfo2 tag, so they get -1, which lies outside every fixed
        // range.
        int tappedPosition = view.getTag() instanceof Integer ? (Integer) view.getTag() : -1;
        switch(view.getId()){
            case R.id.btn_line1_youngdung_left:
            case R.id.btn_line1_youngdung_right:
                // Row position 74-81 jumps to 39, otherwise to the index of node 161.
                if(tappedPosition >= 74 && tappedPosition <= 81) index = 39;
                else index = (Integer) nodeIndexes.get("161");
                break;
            case R.id.btn_line2_sinjung_left:
            case R.id.btn_line2_sinjung_right:
                // Row position 46-54 jumps to 10, otherwise to one past the index of node 158.
                if(tappedPosition >= 46 && tappedPosition <= 54) index = 10;
                else index = (Integer) nodeIndexes.get("158") + 1 ;
                break;
            case R.id.btn_line2_sungsu_left:
            case R.id.btn_line2_sungsu_right:
                // Row position 44-48 jumps to 33, otherwise to the index of node 288.
                if(tappedPosition >= 44 && tappedPosition <= 48) index = 33;
                else index = (Integer) nodeIndexes.get("288");
                break;
            case R.id.ll_left:
            case R.id.ll_right:
            case R.id.iv_train_left:
            case R.id.iv_train_right:
                if( listener != null ){
                    TrainInfo2 trainInfo2 = (TrainInfo2)view.getTag();
                    listener.onTrainSelected(trainInfo2);
                }
                // Returning here skips the station path below, whose cast of the tag to Integer
                // would fail for a TrainInfo2 tag.
                return;

        }
        if (listener != null) {

            // Only branch buttons reach this point, and their tag is the row position set in
            // getView.
            Integer intergerPosition= (Integer) view.getTag();
            StationLineData stationlinedata = ((StationLineResult)getItem(intergerPosition)).getStationLine();

            listener.onStationSelected(stationlinedata, index);

        }
    }
}
