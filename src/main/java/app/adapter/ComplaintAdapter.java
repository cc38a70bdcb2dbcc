/*
 * Binds ArrivalInfo records to complaint-list rows and reports taps to a ComplainActionListener as
 * an (action, position) pair. A tap on the row sends action 1 and a tap on the delete button sends
 * action 0. Values go into views by slot rather than by getter name: getUpdateTime feeds the line
 * badge, getPrevStation the number text, getStationCode the date text, getArrivalTime the result
 * text and getLineId the second result text. Each row's line badge is drawn by a shared
 * LineButtonFactory.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.sollaria.LineButtonFactory;
import app.listener.ComplainActionListener;
import app.model.ArrivalInfo;

import java.util.ArrayList;

public class ComplaintAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<ArrivalInfo> items;
    public LineButtonFactory lineRenderer;
    public ComplainActionListener listener;


    public ComplaintAdapter(Context context, ComplainActionListener listener) {
        this.context = context;
        this.listener = listener;
        lineRenderer = new LineButtonFactory(context);
        items = new ArrayList<ArrivalInfo>();
    }


    @Override
    public ArrivalInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list wholesale; getCount reads items without a null check, so the list passed
     * here must not be null.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and discards the incoming view.
        view = inflater.inflate(R.layout.activity_my_complain_list_item, null);
        final ArrivalInfo item = getItem(position);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 means the whole row was tapped; the listener decides what follows.
                listener.onAction(1, position);
            }
        });

        RelativeLayout lineContainer = (RelativeLayout) view.findViewById(R.id.rl_line_container);

        TextView complainDate = (TextView) view.findViewById(R.id.tv_com_date);

        //add marquee
        TextView complainResult = (TextView) view.findViewById(R.id.tv_com_result);
        // A TextView only runs its marquee scroll while selected, so each marquee field is set
        // selected here.
        complainResult.setSelected(true);

        TextView timeTv = (TextView) view.findViewById(R.id.tv_com_result2);
        timeTv.setSelected(true);


        // Badge drawn at 0.7 scale with the default area code, not a per-item one.
        lineRenderer.addSingleStationButton(lineContainer, item.getUpdateTime(), .7f, DisplayStrings.defaultAreaCode);

        // num
        TextView headerTv = (TextView) view.findViewById(R.id.tv_num);
        headerTv.setText(item.getPrevStation());

        complainDate.setSelected(true);
        complainDate.setText(item.getStationCode());

        complainResult.setText(item.getArrivalTime());
        timeTv.setText(item.getLineId());

        ImageButton delete = (ImageButton) view.findViewById(R.id.img_com_delete);

        // 버튼 터치 시 Talkback으로 읽을 설명
        delete.setContentDescription("삭제, "+ item.getStationCode() + ", " + item.getArrivalTime() + ", " + item.getLineId());
        // Keeps the button from taking focus away from the list row that holds it.
        delete.setFocusable(false);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 0 is the delete button; position is the adapter index captured when this
                // row was bound.
                listener.onAction(0, position);
            }
        });

        return view;
    }
}
