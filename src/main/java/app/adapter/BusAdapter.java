package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import app.model.OutdoorBusStop;

/**
 * Bus stops near a station: the stop name and its stop number. The arrow of a row opens that
 * stop's bus page through the listener; a tap on the row itself goes to the list's item click.
 */
public class BusAdapter extends BaseAdapter {

    public final String tag = this.getClass().getSimpleName();
    public Context context;
    public OnItemSelectListener listener;
    public ArrayList items;

    public interface OnItemSelectListener {
        void openBusWeb(int selectedIndex);
    }

    public BusAdapter(Context context, OnItemSelectListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList();
    }

    /**
     * The list is held by reference, not copied.
     */
    public void setItems(ArrayList items) {
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_location_near_stn_list_item, null);

        OutdoorBusStop busStop = (OutdoorBusStop) items.get(position);

        TextView nameView = (TextView) view.findViewById(R.id.tv_station_name);
        nameView.setText(busStop.getStationName());

        TextView arsView = (TextView) view.findViewById(R.id.tv_stn_distance);
        arsView.setText(busStop.getArsId());

        view.setContentDescription(busStop.getStationName() + "," + busStop.getArsId());

        ImageView arrowView = (ImageView) view.findViewById(R.id.iv_ic_arrow);
        // Unfocusable so the row still receives the list's item click.
        arrowView.setFocusable(false);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openBusWeb(position);
            }
        });

        return view;
    }
}
