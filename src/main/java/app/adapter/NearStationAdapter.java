/*
 * Lists nearby stations (StationLineData) with the name, the distance in meters and one line
 * badge. stations and lineIndexes are parallel lists: entry i of lineIndexes picks which element
 * of station i's copyStationLine() array is drawn. Binding needs lineIndexes to have at least as
 * many entries as stations.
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

import app.sollaria.LineButtonFactory;
import app.model.StationLineData;

import java.util.ArrayList;

public class NearStationAdapter extends BaseAdapter {

    public final String TAG = getClass().getSimpleName();

    public Context context;
    public ArrayList stations;
    public ArrayList lineIndexes;
    public LineButtonFactory lineRenderer;

    public NearStationAdapter(Context context) {
        this.context = context;
        stations = new ArrayList();
        lineRenderer = new LineButtonFactory(context);
    }

    public void setStations(ArrayList stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    public void setLineIndexes(ArrayList lineIndexes) {
        // Does not notify the list; call it before setStations so the refresh uses the new
        // indexes.
        this.lineIndexes = lineIndexes;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_location_near_stn_list_item, null);

        // 역 이름, 거리 표시
        StationLineData stationVO = (StationLineData) stations.get(position);

        TextView stationTv = (TextView) view.findViewById(R.id.tv_station_name);
        stationTv.setText(stationVO.getStationName());

        // 거리
        String dist = String.format("%.0f", stationVO.distance);
        TextView distanceTv = (TextView) view.findViewById(R.id.tv_stn_distance);
        distanceTv.setText(dist + "m");



        // 해당 리스트 아이템 라인
        LinearLayout lineContainer = (LinearLayout) view.findViewById(R.id.ll_line_container);

        // With lineIndexes [0, 2], the second row draws copyStationLine()[2] at 0.8 scale, using
        // that station's country.
        this.lineRenderer.addSingleStationButton(lineContainer, stationVO.copyStationLine()[(Integer) lineIndexes.get(position)], .8f, stationVO.getCountry());

        return view;
    }

}
