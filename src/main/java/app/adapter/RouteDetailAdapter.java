/*
 * Renders each leg of a computed subway route as a list row, choosing between a boarding row, a
 * get-off row and a plain station row from each RouteDetail's path type and start time. setItems
 * supplies the legs together with two maps keyed by line code: one holds transfer info and one
 * holds the stops of each leg. It must be called before rows that read those maps are drawn. Line
 * colours and display names are loaded once in the constructor for the default area. Taps on the
 * station name, platform text or line drawing open the train info screen for the leg's start
 * station, while taps on the sub-row go to the registered StationClickListener.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.view.TrainInfoActivity;

import app.core.IntentFactory;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.DateFormatter;
import app.sollaria.LocaleUtil;
import app.sollaria.StationUtil;
import app.model.RouteDetail;
import app.model.RouteDetailTransfer;
import app.model.StationLineData;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteDetailAdapter extends BaseAdapter implements View.OnClickListener {

    public final String tag = this.getClass().getSimpleName();
    /**
     * Holds RouteDetail legs in display order; the last position is treated as the final get-off
     * stop.
     */
    public ArrayList items;
    public FragmentActivity activity;

    public SubwayRepository repository;

    /**
     * Maps a raw line code to the RouteDetailTransfer for the change on that leg; read for the
     * door hint and the walking time.
     */
    public HashMap transferMap;
    /**
     * Maps a raw line code to the ArrayList of RouteDetail stops ridden on that leg, whose runTime
     * values are summed for the leg's duration.
     */
    public HashMap lineStationMap;
    /**
     * Keyed by normalized line code (see normalizeLine); values are unboxed to int colours in
     * getView.
     */
    public HashMap lineColors = null;
    public HashMap lineNames = null;
    public boolean flag = false;
    public DisplayStrings displayStrings = new DisplayStrings();

    /**
     * Receives the leg's line code when the sub-row under a station is tapped; while it is null,
     * those taps do nothing.
     */
    public StationClickListener listener;
    public interface StationClickListener {
        void onStationClick(String lineCode);
    }

    /**
     * Colours and localized names are fetched once here for DisplayStrings.defaultAreaCode and are
     * not refreshed by setItems.
     */
    public RouteDetailAdapter(FragmentActivity activity) {
        super();
        this.activity = activity;
        this.repository = new SubwayRepository(activity);

        this.items = new ArrayList();

        lineColors = repository.getLineColors(DisplayStrings.defaultAreaCode);
        lineNames = repository.getLineNamesByLanguage(this.activity, DisplayStrings.defaultAreaCode);
    }

    public void setListener(StationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and both lookup maps together and triggers a redraw; getView reads the
     * maps by line code, so passing null maps fails once a row reaches a branch that reads them.
     */
    public void setItems(ArrayList items, HashMap transferList, HashMap stationList) {
        this.items = items;
        this.transferMap = transferList;
        this.lineStationMap = stationList;

        Logger.info(tag, "setItem : " + this.items);

        notifyDataSetChanged();
    }

    public int getCount() {
        //새로운 아이템이 등록될 position
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public final String normalizeLine(String lineCode) {
        return (lineCode.equals("1-1") || lineCode.equals("1-2")) ?
                "1" : lineCode;
    }

    /**
     * Keeps only the minutes within the hour: 3725 gives 3725 % 3600 = 125, then 125 / 60 = 2.
     */
    public final int secondsToMinutes(int seconds) {
        return (seconds % 3600 / 60);
    }

    /**
     * Inflates a new row for every position and fills it from the RouteDetail at that index, so
     * nothing set for one row carries over to another.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.route_detail_item, null);

        final RouteDetail detail = (RouteDetail) this.items.get(position);
        ImageView iv_route_detail_to = (ImageView)view.findViewById(R.id.iv_route_detail_to);
        iv_route_detail_to.setImageResource(LocaleUtil.isKorean(activity) ? R.drawable.btn_to : R.drawable.btn_to_e);

        final ImageView iv_stn_right_arrow = view.findViewById(R.id.iv_stn_right_arrow);
        final ImageView iv_stn_right_arrow_small = view.findViewById(R.id.iv_stn_right_arrow_small);
        RelativeLayout rl_line_draw = view.findViewById(R.id.rl_line_draw);

        final LinearLayout ll_draw_container = view.findViewById(R.id.ll_draw_container);
        ll_draw_container.setTag(detail);
        ll_draw_container.setOnClickListener(this);

        final TextView tv_station_sub = view.findViewById(R.id.tv_station_sub);

        ImageView iv_stop_down = view.findViewById(R.id.iv_stop_down);

        RelativeLayout rl_station_sub = view.findViewById(R.id.rl_station_sub);
        // Captures detail from the enclosing call, so each row's listener reports its own leg's
        // line code.
        rl_station_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStationClick(detail.lineCode);
            }
        });

        TextView tv_startend_time = view.findViewById(R.id.tv_startend_time);
        TextView tv_hang_detail = view.findViewById(R.id.tv_hang_detail);
        tv_hang_detail.setTag(detail);
        tv_hang_detail.setOnClickListener(this);

        ImageView iv_circle_bg = view.findViewById(R.id.iv_circle_bg);
        GradientDrawable circle =
                (GradientDrawable) iv_circle_bg.getBackground().getCurrent();

        ImageView iv_circle_line = view.findViewById(R.id.iv_circle_line);
        // Starts at 0 so that a line code missing from lineColors, which makes the unboxing cast
        // throw, still yields a defined colour for the connector and the circle below.
        int color = 0;
        try {
            color = (int) lineColors.get(normalizeLine(detail.lineCode));
            iv_circle_line.setBackgroundColor(color);
        } catch (NullPointerException e) {
            iv_circle_line.setBackgroundColor(color);
        }

        TextView tv_circle_name = view.findViewById(R.id.tv_circle_name);
        String lineName = "";
        // Strips the localized "line" words from the stored name so only the short label fits in
        // the circle; if the name is absent, the raw line code is shown instead.
        try {
            lineName = lineNames.get(normalizeLine(detail.lineCode)).toString()
                    .replace(this.activity.getString(R.string.common_line), "")
                    .replace(this.activity.getString(R.string.common_line_short), "")
                    .replace(this.activity.getString(R.string.common_line_line), "")
                    .replace(this.activity.getString(R.string.common_line_light_rail), "");

            // For these two codes only the text before the first "(" is kept; e.g. "Name(Extra)"
            // becomes "Name".
            if (detail.lineCode.equals("XA") ||
                    detail.lineCode.equals("XA2")) {
                lineName = lineName.split("\\(")[0];
            }
        } catch (NullPointerException e) {
            lineName = detail.lineCode;
            Logger.error(tag, "error 163 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + e.toString());
        }
        // A line code that is not a plain integer gets the smaller 10sp font; numeric codes keep
        // the layout's size.
        try {
            Integer.parseInt(detail.lineCode);
        } catch (NumberFormatException e) {
            tv_circle_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        } catch (NullPointerException e) {
            Logger.error(tag, "error 171 >> " + e.toString());
        }
        tv_circle_name.setText(lineName);

        TextView tv_station_detail = view.findViewById(R.id.tv_station_detail);
        tv_station_detail.setOnClickListener(this);
        tv_station_detail.setTag(detail);
        tv_station_detail.setText(detail.startStationName);
        tv_station_detail.setContentDescription("line " + lineName + " , " + detail.startStationName);

        // Applied after the lookups so the circle uses the same colour as the connector, including
        // the 0 fallback.
        circle.setColor(color);

        // Defaults for a route leg; the final else branch flips these for a row without line
        // drawing.
        iv_stn_right_arrow_small.setVisibility(View.GONE);
        iv_stn_right_arrow.setVisibility(View.VISIBLE);
        rl_line_draw.setVisibility(View.VISIBLE);

        String downIn = detail.upDown;

        // A tpath or vpath leg with no start time is a get-off row; such a leg that does have a
        // start time keeps only the defaults, because the else-if below is not reached.
        if (detail.pathType.equals("tpath") || detail.pathType.equals("vpath")) {
            if (detail.startTime == null || detail.startTime.equals("null")) {
                // The last item is the final destination and shows its arrival time; any earlier
                // one is a transfer stop whose time slot is hidden but keeps its space.
                if (position == items.size() - 1) {
                    Logger.debug(tag, "[길찾기] 마지막역 하차: " + detail);
                    tv_station_detail.setContentDescription("마지막역 하차 " + lineName + " , " + detail.startStationName);
                    tv_startend_time.setText(DateFormatter.formatTime(detail.endTime));
                } else {
                    Logger.debug(tag, "[길찾기] 환승 하차 " + detail);
                    tv_station_detail.setContentDescription("환승역 하차 " + lineName + " , " + detail.startStationName);
                    tv_startend_time.setVisibility(View.INVISIBLE);
                }

                // Swaps in the outlined circle, then recolours its 1dp stroke with the line
                // colour; the drawable is fetched again because the earlier one belonged to the
                // replaced background.
                iv_circle_bg.setBackgroundResource(R.drawable.circle_station_no_route_line);
                GradientDrawable circle2 =
                        (GradientDrawable) iv_circle_bg.getBackground().getCurrent();
                circle2.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                        this.activity.getResources().getDisplayMetrics()), color, 0, 0);

                tv_circle_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                tv_circle_name.setText(this.activity.getString(R.string.station_get_off));
                tv_circle_name.setTextColor(color);

                String _door = "";

                // Only this exact literal selects the right-hand door text; any other value falls
                // back to the left-hand text.
                if (detail.downInfo.equals("오른쪽")) {
                    _door = activity.getString(R.string.train_door_right);
                } else {
                    _door = activity.getString(R.string.train_door_left);
                }

                tv_hang_detail.setText(activity.getString(R.string.route_door_out) + " " + _door);

                RouteDetailTransfer tmp = (RouteDetailTransfer) this.transferMap.get(detail.lineCode);
                // A transfer record for the line turns the connector into a 3dp pointed line and
                // shows the walking time, except at the two listed end station codes; otherwise
                // the connector is hidden.
                if (tmp != null && !detail.endStationCode.equals("1750") && !detail.endStationCode.equals("1749")) {
                    iv_circle_line.setBackgroundResource(R.drawable.ico_pointline_img);
                    RelativeLayout.LayoutParams tmpParams = (RelativeLayout.LayoutParams) iv_circle_line.getLayoutParams();
                    tmpParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f,
                            this.activity.getResources().getDisplayMetrics()));
                    iv_circle_line.setLayoutParams(tmpParams);

                    tv_station_sub.setText(this.activity.getString(R.string.route_change_walk, tmp.averageTime));
                } else {
                    iv_circle_line.setVisibility(View.GONE);
                }
                iv_stop_down.setVisibility(View.GONE);
            }
        } else if (detail.startTime != null && !detail.startTime.equals("null")) {
            tv_station_detail.setContentDescription(lineName + " , " + detail.startStationName);

            tv_startend_time.setText(DateFormatter.formatTime(detail.startTime));
            RouteDetailTransfer tmp = (RouteDetailTransfer) this.transferMap.get(detail.lineCode);
            if (tmp != null) {
                downIn = detail.upDown + " | " + this.activity.getString(R.string.route_change_fast) + " " + tmp.door;
            }

            tv_hang_detail.setText(downIn);

            // With no stop list for the line, the sub-row text and the stop-down icon keep their
            // layout defaults.
            ArrayList list = (ArrayList) this.lineStationMap.get(detail.lineCode);

            if (list != null) {
                int tmpHH = 0;
                int tmpMM = 0;
                int addTmpHH;
                int addTmpMM;
                String[] tmpArray;

                // Sums hours and minutes separately from each stop's "H:M" runTime; e.g. "1:30"
                // and "0:45" give tmpHH 1 and tmpMM 75, so totalTime is 135 before it passes
                // through secondsToMinutes. A runTime without a colon throws.
                for (int i = 0; i < list.size(); i++) {
                    RouteDetail item = (RouteDetail) list.get(i);
                    tmpArray = item.runTime.split(":");
                    addTmpHH = Integer.parseInt(tmpArray[0]);
                    addTmpMM = Integer.parseInt(tmpArray[1]);

                    tmpHH += addTmpHH;
                    tmpMM += addTmpMM;
                }

                int totalTime = (tmpHH * 60) + tmpMM;
                totalTime = secondsToMinutes(totalTime);

                tv_station_sub.setText(list.size() + " " + this.activity.getString(R.string.route_station) + " " +
                        "(" + DateFormatter.formatDuration(this.activity, totalTime) + ")");


                // The expand icon appears only when more than one stop is listed.
                iv_stop_down.setVisibility( list.size() > 1 ? View.VISIBLE : View.GONE);
            }

        } else {
            // Neither a get-off nor a boarding row: hides all timing, transfer and line visuals
            // and shows only the station name, at 13sp, with the small arrow.
            tv_startend_time.setVisibility(View.INVISIBLE);
            tv_hang_detail.setVisibility(View.GONE);
            tv_station_sub.setVisibility(View.GONE);
            tv_circle_name.setVisibility(View.GONE);
            iv_stop_down.setVisibility(View.GONE);

            iv_stn_right_arrow_small.setVisibility(View.VISIBLE);
            iv_stn_right_arrow.setVisibility(View.GONE);
            rl_line_draw.setVisibility(View.GONE);

            tv_station_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }


        return view;
    }

    /**
     * Handles the three views registered with this adapter, each of which carries its RouteDetail
     * as tag. The start station code is looked up in the default area's line list. When it is
     * found, the train info screen is launched as a cleared task with the station name, node and
     * the line entry at the station's index, under request code 911. An unresolved station is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        StationLineData _data = null;
        Intent _intent = null;
        if (v.getId() == R.id.tv_station_detail || v.getId() == R.id.tv_hang_detail
                || v.getId() == R.id.ll_draw_container) {

            RouteDetail detail = (RouteDetail) v.getTag();
            String stationCode = detail.startStationCode;
            _data = StationUtil.findStation(activity, StationUtil.getLineList(DisplayStrings.defaultAreaCode),
                    2, stationCode);

            if (_data != null) {
                _intent = IntentFactory.getInstance().createClearTaskIntent(activity, TrainInfoActivity.class);
                _intent.putExtra("stationName", _data.getStationName());
                _intent.putExtra("node", _data.getNode());
                _intent.putExtra("lineCd", _data.copyStationLine()[_data.getStationIndex()]);
                activity.startActivityForResult(_intent, 911);
            } else {
                Logger.warn(tag, "station data null 470");
            }
        }
    }
}
