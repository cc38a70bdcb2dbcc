/*
 * Shows a horizontal RecyclerView strip of line buttons built from SavedLine items. The line whose
 * lineCode equals selectedCode gets a visible bottom bar and a "selected" accessibility label.
 * setItems must run before the first layout, because items starts null and getItemCount reads it
 * directly. A tap reports the bound position to ItemListener, which must be set before any tap,
 * since the click handler does not check it for null. Left and right margins depend on where the
 * item sits in the list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevan.safetykeeper.R;

import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.model.SavedLine;

import java.util.ArrayList;

public class LineAdapter extends RecyclerView.Adapter<LineAdapter.LineViewHolder> {
    public final String TAG = getClass().getSimpleName();

    /**
     * Called without a null check from every button click.
     */
    public ItemListener listener;

    public ArrayList items;
    public Context context;
    /**
     * The row whose lineCode is selectedCode, found by setItems and written again during binding;
     * -1 when no row matches.
     */
    public int selectedPosition = -1;
    /**
     * Compared against each SavedLine.lineCode both in setItems and during every bind.
     */
    public String selectedCode = "";

    /**
     * Returns -1 until a matching row is found by setItems or by a bind.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }


    public interface ItemListener {
        void onItemSelected(int position);
    }

    public LineAdapter( Context context) {
        this.context = context;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.hor_item2, parent, false));
    }



    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan that stops at the first match: with code "2" and lineCodes ["1","2","2"],
     * selectedPosition becomes 1. A null code or no match leaves it at -1.
     */
    public void setItems(String code, ArrayList items){
        this.selectedCode = code;
        this.items = items;
        this.selectedPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (code != null && code.equals(((SavedLine) items.get(i)).lineCode)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Throws if called before setItems, because items is still null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 각가에 해당하는 정보로 string 할당
     */
    public void bindItem(final LineViewHolder holder, final int position) {
        final SavedLine vo = (SavedLine) items.get(position);

        // 버튼 터치 시 호선 이름으로 Talkback
        holder.button.setContentDescription(vo.lineName);
        // The position passed to the listener is the one captured at bind time.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(position);
            }
        });

        // lineColorCode must be a string Color.parseColor accepts, such as "#RRGGBB"; null or a
        // malformed value throws IllegalArgumentException here.
        int color = Color.parseColor(vo.lineColorCode);
        String lineName = vo.lineName;
        if (vo.lineCode != null) {
            // Only the button label is overridden for XA and XA2; the accessibility text below
            // still uses vo.lineName.
            if (vo.lineCode.equals("XA")) lineName = "GTX-A";
            else if (vo.lineCode.equals("XA2")) lineName = "GTX-A\nUJ";
        }
        // A new factory styles the existing button, and the styled button replaces holder.button
        // for later binds.
        Button btn = new LineButtonFactory(context).styleButton(holder.button, color, lineName, 1f, true, LocaleUtil.isKorean(context));
        holder.button = btn;

        String desc = vo.lineName;

        // lineCode is checked for null here as above.
        if (vo.lineCode != null && vo.lineCode.equals(selectedCode)) {
            holder.bottomBar.setVisibility(View.VISIBLE);

            // 선택한 위치를 저장함
            selectedPosition = position;

            holder.lineContainer.setContentDescription("선택됨, " + desc + ", 탭");
        } else {
            holder.bottomBar.setVisibility(View.INVISIBLE);

            holder.lineContainer.setContentDescription(desc + ", 탭");
        }


        // Margins give 16dp before the first item, 10dp before every later item and 16dp after the
        // last one. With a single item, only this branch runs and it also adds the trailing 16dp.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lineContainer.getLayoutParams();

            // one is 16dp and m is 0dp converted to pixels; the (int) cast truncates, so at
            // density 1.5, 16dp is 24px.
            int one = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());

            layoutParams.setMargins(one, m, items.size() == 1 ? one : m, m);
            holder.lineContainer.setLayoutParams(layoutParams);
        } else if (position == (items.size() - 1)) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lineContainer.getLayoutParams();

            int ten = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            int one = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());

            layoutParams.setMargins(ten, m, one, m);
            holder.lineContainer.setLayoutParams(layoutParams);
        } else {
            // Middle items: 10dp on the left only.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lineContainer.getLayoutParams();

            int ten = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            int m = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());

            layoutParams.setMargins(ten, m, m ,m);
            holder.lineContainer.setLayoutParams(layoutParams);
        }
    }


    /**
     * Holds the line button, the selection bar and the container whose margins and accessibility
     * text are set per bind.
     */
    public class LineViewHolder extends RecyclerView.ViewHolder {
        // 버튼
        public Button button;
        public View bottomBar;
        public LinearLayout lineContainer;


        public LineViewHolder(View itemView) {
            super(itemView);

            button = (Button) itemView.findViewById(R.id.img1);
            bottomBar = itemView.findViewById(R.id.v_bottom_bar);
            lineContainer = (LinearLayout) itemView.findViewById(R.id.ll_line_container);
        }
    }
}
