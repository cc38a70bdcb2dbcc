/*
 * Renders arrival-schedule rows (ScheduleItem) in a list, and each row has a clock button for an
 * arrival alarm on that row's station. setItems supplies the rows and a station code that
 * registerAlarm later uses for its beacon lookup. loadAlarmStation reads the stored alarm station
 * code, which getView compares against each row to pick the clock icon. A click either opens a
 * confirm dialog whose result can cancel the alarm, when AppConfig.debugMode is on, or calls
 * registerAlarm. destName and selectedStnCd are shared fields that every bind and every click
 * overwrite.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import app.dialog.AppConfig;
import app.dialog.CustomDialog;
import app.history.SubwayRepository;
import app.sollaria.AlarmUtil;
import app.sollaria.PrefsHelper;
import app.sollaria.ToastHelper;
import app.model.ScheduleItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ArriveAlarmAdapter extends BaseAdapter {


    public Context context;
    /**
     * Raw list; getView casts every element to ScheduleItem, so other element types fail at bind
     * time.
     */
    public ArrayList items;
    public String TAG = getClass().getSimpleName();
    public String stationCode = "";
    public String destName = "";
    /**
     * Set only by loadAlarmStation; call that before the list binds so the "on" clock icon matches
     * the stored station.
     */
    public String alarmStnCd = "";
    public String selectedStnCd = "";


    public ArriveAlarmAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * code is not used for display; it is kept for the beacon lookup in registerAlarm, while the
     * rows are replaced and the list is fully invalidated.
     */
    public void setItems(ArrayList items, String code) {
        this.items = items;
        this.stationCode = code;
        notifyDataSetInvalidated();
    }


    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused.
        View view = inflater.inflate(R.layout.location_time_next_list_item, null);
        final ScheduleItem item = (ScheduleItem) items.get(position);
        TextView name_tv = (TextView) view.findViewById(R.id.tv_train_no);
        name_tv.setText(item.frontCode);

        TextView location_tv = (TextView) view.findViewById(R.id.tv_dst_name);
        location_tv.setText(item.stationName);

        TextView time_tv = (TextView) view.findViewById(R.id.tv_time);
        time_tv.setText(item.arriveTime);

        ImageButton alarm_ibtn = (ImageButton) view.findViewById(R.id.btn_arrive_alarm_clock);

        // Because this is an adapter-wide field, after a pass over the list it holds the code of
        // the last row bound; the click handler below resets it to its own row before use.
        this.selectedStnCd = item.stationCode;

        if (alarmStnCd.equals(selectedStnCd)) {
            alarm_ibtn.setImageResource(R.drawable.ico_clock_on);
        } else {
            alarm_ibtn.setImageResource(R.drawable.ico_clock);
        }

        alarm_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destName = item.stationName;
                selectedStnCd = item.stationCode;

                if (AppConfig.debugMode){
                    CustomDialog dialog = new CustomDialog(context);


                    dialog.showConfirmDialog(context.getString(R.string.dialog_alert_title),
                            "이미 도착 알람이 실행 중 입니다. 등록된 도착역 알람을 해제 하시겠습니까?", "");
                    dialog.setListener(new CustomDialog.DialogCallback() {
                        @Override
                        public void onResult(DialogInterface dialog, int result, int what, Object rssAnnounceVO) {
                            // Only result code 10001 reaches showMessage, which cancels the
                            // arrival alarm as well as showing the toast.
                            if(result == 10001){
                                showMessage(destName + "역 도착알람이 종료되었습니다.");



                            }
                        }
                    });

                }else {
                    // registerAlarm shows the message only once an alarm has been set.
                    // The lookup uses the code passed to setItems, while the alarm itself gets the
                    // row's item.stationCode.
                    registerAlarm(destName + "역 도착알람이 등록되었습니다", stationCode, item);
                }
            }
        });

        return view;
    }


    /**
     * Not only a message: the arrive alarm is cancelled first, then the toast is shown.
     */
    public final void showMessage(String message) {
        AlarmUtil.cancelArriveAlarm(context);
        ToastHelper.show(context, message);
    }


    /**
     * A null lookup result shows the not-found toast and sets nothing; otherwise the first beacon
     * map is handed to AlarmUtil together with the row's station code. A non-null but empty list
     * would make getFirst throw NoSuchElementException.
     */
    public final void registerAlarm(String msg, String stationCode, ScheduleItem item) {
        SubwayRepository subwayRepository = new SubwayRepository(context);
        LinkedList beaconVo = subwayRepository.getBeaconByTrainCode(stationCode);

        if (beaconVo == null) {
            ToastHelper.show(context, "해당 열차 위치를 찾을 수 없습니다.");
        } else {
            LinkedHashMap selectedBeacon = (LinkedHashMap) beaconVo.getFirst();
            AlarmUtil.setArriveAlarm(context, selectedBeacon, item.stationCode, "N");
            ToastHelper.show(context, msg);
        }
    }

    public void loadAlarmStation() {
        // Reads the station code saved under "ARRIVE_ALARM_STN_CD"; the next getView pass uses it
        // to choose between ico_clock_on and ico_clock.
        this.alarmStnCd = PrefsHelper.getString2(context, "ARRIVE_ALARM_STN_CD");
    }


}
