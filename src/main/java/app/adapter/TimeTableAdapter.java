/*
 * Shows a timetable list where each row has two columns of time cells, built from a String[][]
 * whose column strings are '^'-separated cell texts. setRows must run before the list asks for a
 * count and setStation before any row renders, since getCount reads rows and getView reads
 * currentStation. getView splits both columns and adds one fixed-height cell per piece through
 * createTimeCell.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import app.model.StationLineData;
import app.sollaria.StationUtil;

public class TimeTableAdapter extends BaseAdapter {
    public final String tag = getClass().getSimpleName();

    public Context context;
    public ArrayList rows;

    public StationLineData currentStation;
    public StationLineData stationInfo;
    public int selectedPosition = -1;

    public TimeTableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores each row array in a new list; a null argument leaves an empty list rather than a null
     * one.
     */
    public void setRows(String[][] rows) {
        this.rows = new ArrayList();
        if (rows != null) {
            for (int row = 0; row < rows.length; row++) {
                this.rows.add(rows[row]);
            }
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setStation(StationLineData row) {
        this.currentStation = row;
        // stationInfo is the previous neighbour on the current line (findMatchingStation with 0).
        this.stationInfo = StationUtil.findMatchingStation(currentStation, 0);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        String currentLineCode = this.currentStation.copyStationCodes()[this.currentStation.getStationIndex()];
        this.currentStation.copyStationCodes()[this.currentStation.getStationIndex()].equals("0234");

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.station_time_listview_line, null);

        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.ll_prev_time_container);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.ll_next_time_container);

        // Column 1 fills the prev container and column 0 the next one; for example "05:10^05:30"
        // gives two cells.
        String[] left = ((String[]) rows.get(position))[1].split("\\^");
        for (int i = 0; i < left.length; i++) {
            TextView textView = createTimeCell(position, left, i);
            leftLayout.addView(textView);
        }

        String[] right = ((String[]) rows.get(position))[0].split("\\^");
        for (int i = 0; i < right.length; i++) {
            TextView textView = createTimeCell(position, right, i);
            rightLayout.addView(textView);
        }


        return view;
    }

    public final TextView createTimeCell(int position, String[] right, int i) {
        TextView textView = new TextView(context);
        String time = right[i];
        // An empty piece still gets its padding and 65dp height but no text or background, so both
        // columns keep their cells in step.
        if (!time.equals("")) {
            // Newlines become <br> because Html.fromHtml treats a raw newline as plain whitespace.
            time = time.replace("\n", "<br>");

            textView.setText(Html.fromHtml(time));
            // The first cell gets bg0, the last bg1 and middle ones bg; a one-piece column gets
            // bg0 since i == 0 is checked first.
            if (i == 0) {
                textView.setBackgroundResource(R.drawable.bg_time_item_bg0);
            } else if (i == right.length - 1) {
                textView.setBackgroundResource(R.drawable.bg_time_item_bg1);
            } else {
                textView.setBackgroundResource(R.drawable.bg_time_item_bg);
            }
            textView.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }

        int padding = 15;
        textView.setPadding(padding, 0, 0, 0);

        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
        textView.setTextSize(fontSize);

        textView.setGravity(Gravity.CENTER_VERTICAL);
        int dpToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx);
        textView.setLayoutParams(lp);
        return textView;
    }
}
