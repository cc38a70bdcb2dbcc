/*
 * Builds and shows a no-title dialog for one train: its number with a direction name, an express
 * label, and optionally a row of per-car congestion cells. Each constructor stores the context and
 * calls an init method that inflates the layout, fills it, sets it as content and calls show(), so
 * creating the dialog displays it. initCongestionView adds a mirrored head view and then one cell
 * per array entry through addCongestionItem. That method depends on the inflater field being
 * assigned just before that loop. With an empty array, a plain status text replaces the train row.
 */
package app.handicap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.LocaleUtil;
import app.sollaria.ToastHelper;
import app.model.TrainInfo;
import androidx.core.content.ContextCompat;
import app.network.NetworkErrorMessageUtil;

public class CongestionDialog extends Dialog {
    public final String tag = getClass().getSimpleName() + "";
    /**
     * Kept so the init methods and listeners can reach system services, strings and toasts.
     */
    public Context context;
    /**
     * Assigned only in initCongestionView's non-empty branch; addCongestionItem inflates with it,
     * so it must be set before any cell is added.
     */
    public LayoutInflater inflater;
    public LinearLayout trainLayout;
    public LinearLayout containerLayout;
    public TextView stateText;
    public LinearLayout stateLayout;
    public View rootView;

    /**
     * Fills only the train header, with no congestion detail, then shows the dialog.
     */
    public final void initTrainView(final TrainInfo trainItem) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.fragment_train_congestion_near_dialog, null);
        trainLayout = rootView.findViewById(R.id.ll_cong_train);
        containerLayout = rootView.findViewById(R.id.ll_cong_train_container);
        stateText = rootView.findViewById(R.id.tv_cong_state);
        stateLayout = (LinearLayout)rootView.findViewById(R.id.ll_cong_state);

        ((Button)rootView.findViewById(R.id.btn_dlg_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_trainY)).setText(trainItem.getTrainNo() + "(" + DisplayStrings.circleDirectionName(this.context, trainItem.getDirection(), trainItem.getLine()) + ")");
        TextView at = rootView.findViewById(R.id.tv_direct_at);
        // A NullPointerException from the express lookup is only logged, so the dialog still
        // appears, just without the express label.
        try {
            if ("Y".equals(trainItem.getExpressYn())) {
                at.setText(this.context.getString(R.string.train_express));
            }
        } catch (NullPointerException e) {
            Logger.error(tag, e.toString());
        }

        // Outside touches do not cancel the dialog; the OK button's dismiss() closes it.
        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        // A transparent window background lets only the inflated layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        show();
    }
    public CongestionDialog(Context context, TrainInfo trainItem) {
        super(context);
        // The no-title feature has to be requested before setContentView, which the init call
        // reaches, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        initTrainView(trainItem);
    }

    /**
     * Same header setup as initTrainView, plus the optional congestion section driven by
     * visibleStatusDetail and the array.
     */
    public final void initCongestionView(final TrainInfo trainItem, boolean visibleStatusDetail, String strCongestionContents, final JSONArray confusionList) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.fragment_train_congestion_near_dialog, null);
        trainLayout = rootView.findViewById(R.id.ll_cong_train);
        containerLayout = rootView.findViewById(R.id.ll_cong_train_container);
        stateText = rootView.findViewById(R.id.tv_cong_state);
        stateLayout = (LinearLayout)rootView.findViewById(R.id.ll_cong_state);

        ((Button)rootView.findViewById(R.id.btn_dlg_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_trainY)).setText(trainItem.getTrainNo() + "(" + DisplayStrings.circleDirectionName(this.context, trainItem.getDirection(), trainItem.getLine()) + ")");
        TextView at = rootView.findViewById(R.id.tv_direct_at);
        try {
            if ("Y".equals(trainItem.getExpressYn())) {
                at.setText(this.context.getString(R.string.train_express));
            }
        } catch (NullPointerException e) {
            Logger.error(tag, e.toString());
        }

        if(visibleStatusDetail) {
            Logger.debug(this.tag, "confusionList : " + confusionList);
            // A non-empty array hides the status text and draws cells; an empty one hides the
            // train row and shows strCongestionContents instead.
            if(confusionList.length() > 0) {
                stateLayout.setVisibility(View.GONE);
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The head view is mirrored horizontally with setScaleX(-1) and added before the
                // cars, so it leads the row.
                RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.conggestion_train_item_head_layout, null);
                item.setScaleX(-1);
                containerLayout.addView(item);

                // One cell per array index; an entry that fails to read is logged and skipped, and
                // the remaining cells are still added.
                for (int i = 0; i < confusionList.length(); i++) {
                    try {
                        addCongestionItem(trainItem.getTrainNo(), i, confusionList);
                    } catch (JSONException e) {
                        Logger.error(this.tag, "initView - drawDataCongestion exception : " + e);
                    }
                }
            } else {
                trainLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                stateText.setText(strCongestionContents);
            }
        }

        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        show();
    }

    public CongestionDialog(Context context, TrainInfo trainItem, boolean visibleStatusDetail, String strCongestionContents, final JSONArray confusionList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        initCongestionView(trainItem, visibleStatusDetail, strCongestionContents, confusionList);
    }

    /**
     * Reads the level at position, inflates one car cell, colours it and labels it, then appends
     * it to containerLayout after the cells added earlier.
     */
    public final void addCongestionItem(final String strTrainNum, int position, final JSONArray confusionList) throws JSONException {
        String confusionMsg = "";
        int nCongestionLv = confusionList.getInt(position);
        RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.conggestion_train_item_layout, null);
        // The position is stored as the view tag so the long-click listener can read back which
        // car was pressed.
        item.setTag(position);
        item.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int nPos = (int)v.getTag();
                Logger.debug(tag, "[혼잡도] 테스트 롱클릭:: " + nPos + " , " + strTrainNum);
                if(strTrainNum == null) {
                    ToastHelper.show(context, context.getString(R.string.dialog_congestion_no_train));
                } else {
                    // Insert the car position into the train number
                    if(strTrainNum.length() == 3) {
                        NetworkErrorMessageUtil.testTrainCode = strTrainNum.substring(0, 1) + nPos + strTrainNum.substring(1, 3);
                    } else if(strTrainNum.length() == 6) {
                        NetworkErrorMessageUtil.testTrainCode = strTrainNum.substring(0, 3) + nPos + strTrainNum.substring(4, 6);
                    }
                    // For other train number lengths, testTrainCode is left unchanged, and the
                    // toast shows whatever value it already held.
                    ToastHelper.show(context, NetworkErrorMessageUtil.testTrainCode);
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        RelativeLayout trainLayout = item.findViewById(R.id.rl_cong_train);
        trainLayout.setVisibility(View.VISIBLE);

        ImageView ivCongestionColor = item.findViewById(R.id.iv_cong_train);
        TextView textView = item.findViewById(R.id.tv_cong_train_count);
        // getCurrent() picks the drawable in use if the background is a state drawable; the cast
        // requires it to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) ivCongestionColor.getBackground().getCurrent();

        // Levels 0 to 4 each set a colour and a message, in order. Level 99 sets only a message
        // and keeps the layout's default colour. Any other value leaves the message empty.
        if(nCongestionLv == 0) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.color_congestion0));
            confusionMsg = context.getString(R.string.dialog_congestion_lv2);
        } else if(nCongestionLv == 1) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.color_congestion1));
            confusionMsg = context.getString(R.string.dialog_congestion_lv3);
        } else if(nCongestionLv == 2) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.color_congestion2));
            confusionMsg = context.getString(R.string.dialog_congestion_lv4);
        } else if(nCongestionLv == 3) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.color_congestion3));
            confusionMsg = context.getString(R.string.dialog_congestion_lv5);
        } else if(nCongestionLv == 4) {
            background.setColor(ContextCompat.getColor(getContext(), R.color.color_congestion4));
            confusionMsg = context.getString(R.string.dialog_congestion_lv6);
        } else if(nCongestionLv == 99) {
            confusionMsg = context.getString(R.string.dialog_congestion_lv1);
        }

        // Car labels are 1-based: index 0 is shown as car 1.
        int nCrowITemTotalCount = position + 1;
        // In Korean, the cell shows the number and message on two lines at 10sp; otherwise, it
        // shows only the number.
        if (LocaleUtil.isKorean(context)) {
            textView.setText(nCrowITemTotalCount + "\n" + confusionMsg);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            textView.setText(nCrowITemTotalCount + "");
        }
        // The accessibility description always includes the level message, even when the visible
        // text is only the number.
        item.setContentDescription(nCrowITemTotalCount + this.context.getString(R.string.complain_report_train) + " " + confusionMsg);

        containerLayout.addView(item);
    }
}
