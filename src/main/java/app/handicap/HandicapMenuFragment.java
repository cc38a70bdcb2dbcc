/*
 * Shows three tappable rows and reports a tap on any of them to the registered
 * HandicapMenuListener as index 0, 1 or 2, for the first, second and third row in that order.
 * initView reads slidingPanel once, so the host must call setSlidingPanel before the view is built
 * for the panel to get the scroll view. The listener field is read at click time, so setListener
 * may be called before or after initView. Taps made while no listener is set are dropped.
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

/**
 * Handicap menu with three options.
 * <p>
 * The selected option is reported to the listener by its index (0, 1 or 2).
 * </p>
 */
public class HandicapMenuFragment extends BaseFragment {
	/**
	 * Optional; when present at initView it is given scr_handi_view as its scrollable child, and a
	 * panel set after that point is not.
	 */
	public SlidingUpPanelLayout slidingPanel;
	public RelativeLayout routeOneLayout, routeTwoLayout, routeThreeLayout;
	/**
	 * Read inside each click handler rather than captured, so replacing it later takes effect for
	 * the next tap.
	 */
	public HandicapMenuListener listener;
	
	/**
	 * Listener interface for menu item selection.
	 * Callback receives the index of the selected option: 0, 1 or 2.
	 */
	public interface HandicapMenuListener {
		void onHandicapSelected(int id);
	}
	
	public HandicapMenuFragment() {
		super(R.layout.fragment_handicap_menu);
	}

	public void reset() {
	}
	
	public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
		this.slidingPanel = slidingPanel;
	}
	
	public void setListener(HandicapMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttachContext(Context context) {
		
	}

	@Override
	public void onRelease() {
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null panel is allowed and simply skipped, for hosts that don't use a sliding panel.
		if (slidingPanel != null) {
			slidingPanel.setScrollableView(view.findViewById(R.id.scr_handi_view));
		}
		
		routeOneLayout = (RelativeLayout)view.findViewById(R.id.rl_handi1);
		// Each row passes its own fixed index: rl_handi1 sends 0, rl_handi2 sends 1 and rl_handi3
		// sends 2.
		routeOneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHandicapSelected(0);
				}
			}
		});
		
		routeTwoLayout = (RelativeLayout)view.findViewById(R.id.rl_handi2);
		routeTwoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHandicapSelected(1);
				}
			}
		});
		
		routeThreeLayout = (RelativeLayout)view.findViewById(R.id.rl_handi3);
		routeThreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHandicapSelected(2);
				}
			}
		});
	}

}
