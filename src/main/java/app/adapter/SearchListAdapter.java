/*
 * Shows station search results as list rows, each with the station name in the device language and
 * one line button per line serving the station. setItems swaps the whole result list and redraws,
 * and getView builds every row from a fresh inflation.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.model.StationLineData;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

    public final String tag = this.getClass().getSimpleName();
    public ArrayList items;
    public Context context;
    public LineButtonFactory iconHelper;

    public SearchListAdapter(Context context) {
        super();

        this.context = context;
        this.items = new ArrayList();
        this.iconHelper = new LineButtonFactory(context);
    }

    public void setItems(ArrayList items) {
        this.items = items;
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
        // Uses the position itself as the id, so ids follow list order rather than station
        // identity.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_search_list_item, null);

        StationLineData sl = (StationLineData) this.items.get(position);

        // Korean locales get the stored name; all others get the alternate-language name.
        String stationName = LocaleUtil.isKorean(context) ? sl.getStationName() : sl.getStationNameLanguage();
        String[] stationLine = sl.copyStationLine();

        String country = sl.getCountry();

        TextView tv_station_name =
                view.findViewById(R.id.tv_station_name);
        tv_station_name.setText(stationName);
        // The accessibility text adds the label of the station's current line after the name.
        tv_station_name.setContentDescription(stationName + "," + DisplayStrings.lineLabel(context, sl.getCurrentLine()));

        LinearLayout ll_line_container =
                view.findViewById(R.id.ll_line_container);

        // Buttons are built from the array returned by copyStationLine, passing 0.8F and the
        // country value through to the factory.
        iconHelper.addStationButtons(ll_line_container, stationLine, 0.8F, country);

        return view;
    }
}
