package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Call centres by region. setItems takes one list per region, in the order CA, BS, DG, GJ, DJ,
 * each holding String[]{name, phone, sms}. A region header (an Integer row, the region index) pins
 * while its centres scroll; a region without centres gets no header. The call and SMS buttons of a
 * centre go to the listener and are hidden when that number is empty.
 */
public class CallCenterAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public final String tag = this.getClass().getSimpleName();
    public Context context;
    public CallListener listener;
    /**
     * Company name to its icon, a Bitmap or the path of an image file.
     */
    public HashMap iconMap;

    public final int[] regionTitles = {
            R.string.common_area_mp, R.string.common_area_buul, R.string.common_area_dg,
            R.string.common_area_gj, R.string.common_area_dj
    };

    public interface CallListener {
        void callNumber(String phoneNo);

        void sendSms(String phoneNo);
    }

    public CallCenterAdapter(Context context, int resource, CallListener listener) {
        super(context, resource);
        this.context = context;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList regions, HashMap iconMap) {
        this.iconMap = iconMap;
        clear();
        for (int i = 0; i < regions.size(); i++) {
            ArrayList centers = (ArrayList) regions.get(i);
            if (centers.size() == 0) {
                continue;
            }
            add(Integer.valueOf(i));
            for (int j = 0; j < centers.size(); j++) {
                add(centers.get(j));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * 1 for a region header, 0 for a call centre.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Integer ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Object item = getItem(position);

        if (item instanceof Integer) {
            View view = inflater.inflate(R.layout.activity_station_list_section2, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_line_section);
            titleView.setText(context.getString(regionTitles[(Integer) item]));
            return view;
        }

        View view = inflater.inflate(R.layout.activity_wheel_near_list_item, null);
        String[] center = (String[]) item;
        final String name = center[0];
        final String phone = center[1];
        final String sms = center[2];

        ((TextView) view.findViewById(R.id.tv_station_name)).setText(name);

        LinearLayout iconContainer = (LinearLayout) view.findViewById(R.id.ll_line_container);
        Object icon = iconMap != null ? iconMap.get(name) : null;
        Bitmap bitmap = null;
        if (icon instanceof Bitmap) {
            bitmap = (Bitmap) icon;
        } else if (icon instanceof String) {
            bitmap = BitmapFactory.decodeFile((String) icon);
        }
        if (bitmap != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageBitmap(bitmap);
            iconView.setAdjustViewBounds(true);
            iconContainer.addView(iconView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        Button callButton = (Button) view.findViewById(R.id.btn_wheel_call_near);
        if (phone == null || phone.equals("")) {
            callButton.setVisibility(View.INVISIBLE);
        } else {
            callButton.setFocusable(false);
            callButton.setContentDescription(name + "전화걸기");
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.callNumber(phone);
                }
            });
        }

        Button smsButton = (Button) view.findViewById(R.id.btn_callcenter_sms_h);
        if (sms == null || sms.equals("")) {
            smsButton.setVisibility(View.INVISIBLE);
        } else {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setFocusable(false);
            smsButton.setContentDescription(name + "문자보내기");
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sendSms(sms);
                }
            });
        }

        return view;
    }
}
