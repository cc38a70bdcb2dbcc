package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import app.core.IntentFactory;
import app.model.StationRecord;

/**
 * Notices as an expandable list: each group is one notice (title, writer and date) with a single
 * child holding its content, image and link. The notices travel in StationRecord objects: title
 * in stationName, firstName in trainType, firstDt in departureTime, content in remark, linkUrl in
 * direction and imgUrl in stationId.
 */
public class NoticeAdapter extends BaseExpandableListAdapter {

    public final String tag = this.getClass().getSimpleName();
    public Context context;
    public ArrayList notices;

    public NoticeAdapter(Context context, ArrayList notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getGroupCount() {
        return notices.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return notices.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return notices.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_notcies_container, null);

        StationRecord notice = (StationRecord) notices.get(groupPosition);

        ((TextView) view.findViewById(R.id.notice_title_textview)).setText(notice.getStationName());
        ((TextView) view.findViewById(R.id.tv_name)).setText(notice.trainType);
        ((TextView) view.findViewById(R.id.tv_time)).setText(notice.getDepartureTime());

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_notice_page, null);

        StationRecord notice = (StationRecord) notices.get(groupPosition);

        ((TextView) view.findViewById(R.id.notice_body_textview)).setText(notice.remark);

        // org.json gives the text "null" for a JSON null, which counts as no image and no link.
        ImageView imageView = (ImageView) view.findViewById(R.id.img_detail_pop);
        final String imgUrl = notice.getStationId();
        if (imgUrl != null && !imgUrl.equals("null") && !imgUrl.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(imgUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView linkView = (TextView) view.findViewById(R.id.tv_link_popup);
        final String link = notice.getDirection();
        if (link != null && !link.equals("null") && !link.isEmpty()) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentFactory.getInstance().createWebViewIntent(context, link);
                    intent.putExtra("category", "noticelink");
                    context.startActivity(intent);
                }
            });
        } else {
            linkView.setVisibility(View.GONE);
        }

        return view;
    }
}
