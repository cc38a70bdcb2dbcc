package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;
import com.renbevan.safetykeeper.data.HandicapFindDataVO;

import java.util.ArrayList;

import app.model.HandicapSearchResult;

/**
 * Accessible paths of one station grouped as exit and transfer paths. Rows are HandicapSearchResult
 * objects: count 1 is a group header that pins, count 0 a path, and count doubles as the view type.
 */
public class ExitListAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public final String tag = getClass().getSimpleName();
    public Context context;
    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, HandicapSearchResult result);
    }

    public ExitListAdapter(Context context, int resource, ItemClickListener listener) {
        super(context, resource);
        this.context = context;
        this.listener = listener;
    }

    /**
     * One header per group, its title taken from names at the group index (startIndex), followed by
     * one row per path. endIndex counts paths across all groups and skips headers, so it indexes
     * the flat list of every group's paths in order.
     */
    @SuppressWarnings("unchecked")
    public void setData(ArrayList<ArrayList<HandicapFindDataVO>> groups, ArrayList<String> names) {
        clear();
        int pathPosition = 0;
        for (int i = 0; i < groups.size(); i++) {
            HandicapSearchResult header = new HandicapSearchResult(1);
            header.startIndex = i;
            header.setRouteList(names);
            add(header);

            ArrayList<HandicapFindDataVO> paths = groups.get(i);
            for (int j = 0; j < paths.size(); j++) {
                HandicapSearchResult row = new HandicapSearchResult(0);
                row.startIndex = i;
                row.endIndex = pathPosition;
                row.setHandicapData(paths.get(j));
                add(row);
                pathPosition++;
            }
        }
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ((HandicapSearchResult) getItem(position)).count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final HandicapSearchResult result = (HandicapSearchResult) getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (result.count == 1) {
            view = inflater.inflate(R.layout.activity_handi_find_list_item_section, null);

            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setText((String) result.getRouteList().get(result.startIndex));
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            return view;
        }

        view = inflater.inflate(R.layout.activity_handi_list_item, null);
        HandicapFindDataVO data = result.getHandicapData();

        view.setTag(data);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, result);
            }
        });

        RelativeLayout routeLayout = (RelativeLayout) view.findViewById(R.id.rl_route_info);
        LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.rl_error_info);
        ImageView arrowView = (ImageView) view.findViewById(R.id.iv_ic_arrow);

        // A path without an end shows the error layout, as in the route list.
        if (data.getAddress() == null) {
            errorLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            routeLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        }

        TextView nameView = (TextView) view.findViewById(R.id.tv_detail);
        nameView.setText(data.getName());

        TextView addressView = (TextView) view.findViewById(R.id.tv_detail2);
        addressView.setText(data.getAddress());

        // The icon marks a path that has a fault entry ("errNm"); org.json gives "null" for none.
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_ic_handi_list);
        if (data.getPhone() != null && !"null".equals(data.getPhone())) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }

        view.setContentDescription(data.getName() + "," + data.getAddress());
        return view;
    }
}
