/*
 * Shows nearby stations, one row per WheelChargeData, each with the station name, a line icon and
 * a call button. setItems swaps the backing list and refreshes the list view, and getView builds
 * each row from the item at that position. The adapter is itself the click listener for the call
 * button. The row's data reaches onClick through the view tag set in getView, and is then passed
 * to the OnNearItemActionListener with action code 1.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import app.dialog.DisplayStrings;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.model.WheelChargeData;

public class NearStationAdapter2 extends BaseAdapter implements View.OnClickListener {
    public final String logTag = this.getClass().getSimpleName();
    public Context context;
    public OnNearItemActionListener listener;
    /**
     * Raw list of WheelChargeData elements; getView casts each element, so any other type fails
     * with a ClassCastException only when that row is drawn.
     */
    public ArrayList items;
    /**
     * Built once from the constructor context and reused to draw the line icon in every row.
     */
    public LineButtonFactory lineRenderer;

    public NearStationAdapter2(Context context, OnNearItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList();
        lineRenderer = new LineButtonFactory(this.context);
    }

    /**
     * Takes over the caller's list itself instead of copying it. When a different list is passed,
     * the old one is emptied first, so anyone else holding that previous list sees it cleared.
     * Passing the same list skips the clear, which would otherwise wipe the new data as well.
     */
    public void setItems(ArrayList items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and the recycled convertView is ignored, so no state
        // carries over between rows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.activity_wheel_near_list_item, null);
        WheelChargeData wvo = (WheelChargeData) items.get(position);

        final String stationName = wvo.getStationName();
        final String lineCd = wvo.getLineNumCode();

        ((TextView) convertView.findViewById(R.id.tv_station_name)).setText(stationName);

        LinearLayout rowView = (LinearLayout) convertView.findViewById(R.id.ll_near_stn_row);
        rowView.setTag(wvo);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // row clicks trigger no action
            }
        });
        LinearLayout line_icons = (LinearLayout) convertView.findViewById(R.id.ll_line_container);
        // Adds the icon for this station's line code at 0.8 scale into the container, using the
        // default area code.
        line_icons = (LinearLayout) lineRenderer.addAccessibleButton(line_icons, lineCd, 0.8f, DisplayStrings.defaultAreaCode);
        // The spoken description of the row is the station name, a comma, then the line label.
        rowView.setContentDescription(stationName + "," + DisplayStrings.lineLabel(context, lineCd));

        Button callBtn = (Button) convertView.findViewById(R.id.btn_wheel_call_near);
        if (LocaleUtil.isKorean(context)) {
            callBtn.setBackgroundResource(R.drawable.btn_list_call);
        } else {
            callBtn.setBackgroundResource(R.drawable.btn_list_call);
        }

        callBtn.setOnClickListener(this);
        // Keeps the button from taking focus so the list row itself can still be focused and
        // selected.
        callBtn.setFocusable(false);
        // onClick reads this tag back as the WheelChargeData to report.
        callBtn.setTag(wvo);
        callBtn.setContentDescription(wvo.getStationName() + "전화걸기");

        return convertView;
    }

    /**
     * Interface
     */
    public interface OnNearItemActionListener {
        void onNearItemAction(int action, WheelChargeData data);
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked view's id to an action code; ids with no case are ignored.
        switch (view.getId()) {
            case R.id.btn_whell_path_near:
                // 0: route search
                listener.onNearItemAction(0, (WheelChargeData) view.getTag());
                break;
            case R.id.btn_wheel_call_near:
                // 1: phone call
                listener.onNearItemAction(1, (WheelChargeData) view.getTag());
                break;
            default:
                break;
        }

    }
}
