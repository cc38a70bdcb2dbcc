/*
 * Four-item facility menu shown in a sliding-up panel; tapping an item reports its position, 0 to
 * 3, to a FacilityListener. When a panel is given before the view is built, initView registers the
 * menu's scroll view with it, so the panel can tell scrolling the list apart from dragging the
 * panel itself.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renbevan.safetykeeper.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.base.BaseFragment;

public class FacilityMenuFragment extends BaseFragment  {
    public FacilityListener listener;
    public SlidingUpPanelLayout slidingPanel;
    public RelativeLayout facilityItem1, facilityItem2, facilityItem3, facilityItem4;


    public FacilityMenuFragment() {
        super(R.layout.fragment_facility_menu);
    }
    @Override
    public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setSlidingPanel must be called before initView runs; a panel set later is stored but its
        // scrollable view is never registered.
        if(slidingPanel != null) {
            View scrollView = view.findViewById(R.id.scr_facility_view);
            slidingPanel.setScrollableView(scrollView);
        }
        facilityItem1 = view.findViewById(R.id.rl_facility1);
        facilityItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported value is the item's number minus one (rl_facility1 gives 0);
                // listener is not null-checked, so it must be set before any item is tapped.
                listener.onFacilitySelected(0);
            }
        });
        facilityItem2 = view.findViewById(R.id.rl_facility2);
        facilityItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFacilitySelected(1);
            }
        });
        facilityItem3 = view.findViewById(R.id.rl_facility3);
        facilityItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFacilitySelected(2);
            }
        });
        facilityItem4 = view.findViewById(R.id.rl_facility4);
        facilityItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFacilitySelected(3);
            }
        });
    }


    @Override
    public void onAttachContext(Context context) {
    }
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onRelease() {
    }

    public interface FacilityListener {
        void onFacilitySelected(int type);
    }
    /**
     * Empty: calling it changes nothing.
     */
    public void hidePanel() {
    }

    public void setListener(FacilityListener listener) {
        this.listener = listener;
    }
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }
}
