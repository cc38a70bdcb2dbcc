/*
 * Menu of eight complaint categories, each a button that reports a fixed type string to a
 * ComplainListener. initView makes this fragment the click handler for all eight buttons. onClick
 * maps the clicked view id to its string. The sliding panel reference is only stored by
 * setSlidingPanel; none of the shown methods use it, and hidePanel does nothing.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renbevan.safetykeeper.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.base.BaseFragment;
import app.dialog.Logger;

public class ComplainMenuFragment extends BaseFragment implements View.OnClickListener {
    public final String TAG = this.getClass().getSimpleName();
    public SlidingUpPanelLayout slidingPanel;
    public ComplainListener listener;
    /**
     * Only this button is kept as a field; the other seven are local to initView.
     */
    public Button tempButton;

    public interface ComplainListener {
        void onComplainSelected(String type);
    }

    public ComplainMenuFragment() {
        super(R.layout.fragment_complain_menu);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tempButton = view.findViewById(R.id.rl_complain_temp);
        tempButton.setOnClickListener(this);
        Button orderButton = view.findViewById(R.id.rl_complain_order);
        orderButton.setOnClickListener(this);
        Button broadcastButton = view.findViewById(R.id.rl_complain_broadcast);
        broadcastButton.setOnClickListener(this);
        Button facilityButton = view.findViewById(R.id.rl_comaplin_facility);
        facilityButton.setOnClickListener(this);
        Button envirButton = view.findViewById(R.id.rl_complain_envirment);
        envirButton.setOnClickListener(this);
        Button myButton = view.findViewById(R.id.rl_complain_my);
        myButton.setOnClickListener(this);
        Button callButton = view.findViewById(R.id.rl_complain_call);
        callButton.setOnClickListener(this);
        Button emergeButton = view.findViewById(R.id.rl_compplain_emergency);
        emergeButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "[불편신고] 메뉴아이디 : " + v.getId());
        // The view id picks the type string; an id not listed here gives no callback. listener is
        // not null-checked, so setListener has to be called before any button is tapped.
        switch (v.getId()) {
            case R.id.rl_complain_temp:
                // The strings are passed exactly as written, so the receiving listener must match
                // them character for character.
                listener.onComplainSelected("COMPLAIN_TEMPLE");
                break;
            case R.id.rl_complain_order:
                listener.onComplainSelected("COMPLAIN_ORDER");
                break;
            case R.id.rl_complain_broadcast:
                listener.onComplainSelected("COMPLAIN_BROAD_CAST");
                break;
            case R.id.rl_comaplin_facility:
                listener.onComplainSelected("COMPLAIN_FACILITY");
                break;
            case R.id.rl_complain_envirment:
                listener.onComplainSelected("COMPLAIN_ENVIR");
                break;
            case R.id.rl_complain_my:
                listener.onComplainSelected("COMPLAIN_MY");
                break;
            case R.id.rl_complain_call:
                listener.onComplainSelected("COMPLAIN_CALL_CENTER");
                break;
            case R.id.rl_compplain_emergency:
                listener.onComplainSelected("COMPLAIN_EMERGENCY");
                break;
        }
    }
    /**
     * Empty: calling it changes nothing.
     */
    public void hidePanel() {
    }
    public void setListener(ComplainListener listener) {
        this.listener = listener;
    }
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

}
