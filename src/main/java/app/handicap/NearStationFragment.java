/*
 * Lists the StationLineData entries held in nearStations through a NearStationAdapter and logs the
 * station name of a tapped row. The list must be filled before initView runs, because the adapter
 * is handed the list at that point. A sliding panel set beforehand is told that the list is its
 * scrollable child.
 */
package app.handicap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbevan.safetykeeper.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import app.adapter.NearStationAdapter;
import app.base.BaseFragment;
import app.dialog.Logger;
import app.model.StationLineData;

/**
 * 근처역 목록을 리스트에 표시하는 프래그먼트.
 */
@Deprecated
public class NearStationFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public final String logTag = getClass().getSimpleName();
	
	public SlidingUpPanelLayout slidingPanel;
	
	// 근처역 목록: StationLineData로 전달 받음
	public ArrayList nearStations = new ArrayList();
	
	public NearStationFragment() {
		super(R.layout.fragment_location_near_stn_);
	}
	
	public void clearResults() {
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
		// The adapter is built anew on every initView, so it shows whatever nearStations holds at
		// that moment.
		NearStationAdapter adapter = new NearStationAdapter(getContext());
		adapter.setStations(nearStations);
		
		ListView listView = (ListView)view.findViewById(R.id.lv_near_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		if (slidingPanel != null) {
			// A panel set after initView is never given the list.
			slidingPanel.setScrollableView(view.findViewById(R.id.lv_near_list));
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// No header is added, so the tap position indexes nearStations directly; an element that
		// is not a StationLineData would fail this cast.
		StationLineData obj = (StationLineData)nearStations.get(position);
		
		Logger.debug(logTag, "[내우치ㅣ] 메뉴아이디 : " + obj.getStationName());
	}
}
