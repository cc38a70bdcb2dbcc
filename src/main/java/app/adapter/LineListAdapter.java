/*
 * Serves two list modes, chosen by which constructor is used, and every method branches on whether
 * stringItems is null. An ArrayList of SavedLine items gives line mode, where each row shows a
 * styled line button and the line name. A List of area codes gives area mode, where each row shows
 * the area name and a checkbox, and one row at a time is checked. Taps on the row, the text, the
 * button or the checkbox report the position to ItemClickListener when one is set. In area mode
 * they also move selectedIndex and redraw the list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.model.SavedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineListAdapter extends BaseAdapter {

    public final String TAG = "" + getClass().getSimpleName();

    public ArrayList items;
    public List stringItems;
    public Context context;
    public LayoutInflater inflater;

    public ItemClickListener listener;
    /**
     * Only used in area mode; -1 means nothing picked yet, and in that state the first row is
     * drawn as checked.
     */
    public int selectedIndex = -1;

    @Override
    public int getCount() {
        // Line mode counts items and area mode counts stringItems, following whichever constructor
        // ran.
        return stringItems == null ? items.size() : stringItems.size();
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

        View view = inflater.inflate(R.layout.menu_line_list_row, null);

        TextView lineTv = (TextView) view.findViewById(R.id.tv_title);

        Button lineImg = (Button) view.findViewById(R.id.imageView1);
        CheckBox chk = (CheckBox) view.findViewById(R.id.ck_area_check);

        if (stringItems == null) {
            chk.setVisibility(View.GONE);


            SavedLine lineHozonVo = (SavedLine) items.get(position);

            Logger.debug(TAG, "lineHozonVo : " + lineHozonVo);


            String color = lineHozonVo.lineColorCode;
            // A missing color code falls back to black so parseColor has a value; a malformed
            // non-null code still throws.
            if (color == null) color = "#000000";
            int col = Color.parseColor(color);

            String lineName = lineHozonVo.lineName;
            if (lineHozonVo.lineCode != null) {
                if (lineHozonVo.lineCode.equals("XA")) lineName = "GTX-A";
                else if (lineHozonVo.lineCode.equals("XA2")) lineName = "GTX-A\nUJ";
            }

            Button btn = new LineButtonFactory(context).styleButton(lineImg, col, lineName, .9f, true, LocaleUtil.isKorean(context));
            // The button is hidden from TalkBack; the row's content description set below
            // announces the line name instead.
            btn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            lineImg = btn;
            lineImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Line-mode button taps only notify; setSelectedIndex would do nothing in this
                    // mode anyway.
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });

            // 코드가 "05"이면 텍스트 컬러 빨강으로 변경
            if (null != lineHozonVo.expressCode) {
                // A null expressCode leaves the layout's default text color.
                if (lineHozonVo.expressCode.equals("05")) {
                    lineTv.setTextColor(ContextCompat.getColor(context, R.color.color_cc3a30));
                } else {
                    lineTv.setTextColor(ContextCompat.getColor(context, R.color.color_3a3a3a));
                }
            }

            // This changes the shared SavedLine itself, not a copy; the contains check stops the
            // suffix from being added again on each rebind of the same item.
            if (null != lineHozonVo.lineCode && lineHozonVo.lineCode.equals("XA")
                    && LocaleUtil.getLanguage2(context).equals(Locale.KOREAN.getLanguage())) {
                if (!lineHozonVo.lineName.contains("(수서동탄)")) {
                    lineHozonVo.lineName += "(수서동탄)";
                }
            }

            Logger.debug(TAG, "lineHozonVo : " + lineHozonVo);

            lineTv.setText(lineHozonVo.lineName);

            // 버튼 터치 시 Talkback으로 호선 이름 읽어주기
            view.setContentDescription(lineHozonVo.lineName);
        } else {

            // Area mode: each element is an area code string, turned into display text by
            // DisplayStrings.areaName.
            String sidoCode = (String) stringItems.get(position);
            String text = DisplayStrings.areaName(context, sidoCode);
            lineImg.setVisibility(View.GONE);
            lineTv.setText(text);
            chk.setContentDescription(text);
            // With selectedIndex -1 row 0 is checked; after row 3 is tapped only row 3 is, since
            // setSelectedIndex redraws every row.
            if ((position == 0 && selectedIndex == -1) || (position == selectedIndex)) {
                chk.setChecked(true);
            } else {
                chk.setChecked(false);
            }
            chk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, so the listener sees the
                    // new selectedIndex.
                    setSelectedIndex(position);
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });
        }

        // Text taps do the same as row taps; in line mode setSelectedIndex returns at once.
        lineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        return view;
    }

    /**
     * Java overload resolution picks this constructor when the argument's static type is
     * ArrayList, which gives line mode.
     */
    public LineListAdapter(Context context, ArrayList items) {

        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Chosen when the argument's static type is List but not ArrayList, which gives area mode.
     */
    public LineListAdapter(Context context, List items) {

        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stringItems = items;
    }

    /**
     * Does nothing in line mode, so line rows never keep a selection.
     */
    public final void setSelectedIndex(int ix) {
        if (stringItems == null) return;
        selectedIndex = ix;
        notifyDataSetChanged();
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
