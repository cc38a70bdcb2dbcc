package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import app.model.ScheduleItem;

/**
 * Stop list with an alarm button on each row. The current stop gets a highlighted background.
 */
public class ScheduleAdapter extends BaseAdapter implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();

    public Listener listener;

    public Context context;
    public ArrayList items;
    public LayoutInflater inflater;
    public int selectedIndex = 0;

    public static interface Listener {
        public void onAlarmClick(int position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ScheduleAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View view, ViewGroup parent) {

        if (null == view) {
            // Recycled views are reused, so the background is set in both branches below to clear
            // the previous row's state.
            view = inflater.inflate(R.layout.time_schdule_row, null);
        }

        ScheduleItem item = (ScheduleItem)items.get(position);

        TextView tvCode = (TextView)view.findViewById(R.id.tv_code);
        TextView tvName = (TextView)view.findViewById(R.id.tv_stn_name);
        TextView tvTime = (TextView)view.findViewById(R.id.tv_time);

        tvCode.setText(item.frontCode);
        tvName.setText(item.stationName);
        tvTime.setText(item.arriveTime);

        if (item.upcoming) {
            // Updated as rows bind, so it only reflects the current stop once that row has been
            // drawn.
            selectedIndex = position;
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_e6e9eb));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.backGroundWhite));
        }

        ImageButton btnAlarm = (ImageButton)view.findViewById(R.id.btn_schedule_alarm1);
        // A new listener is set on each bind so a recycled button refers to its new position.
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alarms are refused for the current stop and every stop before it.
                if (selectedIndex >= position) {
                    Toast.makeText(context, "지난역은 도착 알림을 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    listener.onAlarmClick(position);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

    }
}
