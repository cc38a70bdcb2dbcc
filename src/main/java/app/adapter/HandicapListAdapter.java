/*
 * Shows the results of a route search as a pinned-section list: each section stands for one
 * station on the route and is followed by rows of HandicapFindDataVO places found for it. rebuild
 * flattens the nested lists into HandicapRouteResult entries whose count field is 1 for a section
 * and 0 for a row. getItemViewType reports that field, PinnedSectionListView pins type 1, and
 * getView picks the layout from it. Row taps go to HandicapClickListener along with the flattened
 * position.
 */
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

import app.dialog.DisplayStrings;
import app.sollaria.LineButtonFactory;
import app.sollaria.StationUtil;
import app.model.HandicapRouteResult;
import app.model.StationLineData;

public class HandicapListAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	public final String tag = getClass().getSimpleName();
	public Context context;
	public HandicapClickListener listener;
	public LineButtonFactory imageLoader;

	public boolean expanded = false;

	public HandicapListAdapter(Context context, int resource, HandicapClickListener listener) {
		super(context, resource);
		this.context = context;
		this.listener = listener;
		imageLoader = new LineButtonFactory(context);
	}


	public interface HandicapClickListener {
		public void onItemClick2(int position, HandicapFindDataVO data);
	}


	/**
	 * headers holds one inner list of places per route station, in the same order as stnLine,
	 * which supplies the section titles. For example, headers [[a, b], [c]] yields
	 * section(startIndex 0), a(0, endIndex 0), b(0, 1), section(1), c(1, 2). Here startIndex is
	 * the section number and endIndex counts data rows only.
	 */
	public void rebuild(ArrayList headers, ArrayList stnLine, ArrayList items) {
		this.clear();
		int startPosition = 0;
		int historyPosition = 0;
		for (int i = 0; i < headers.size(); i++) {
			ArrayList headerItems = (ArrayList) headers.get(i);
			// 1: 섹션 헤더, 0: 데이터 행
			HandicapRouteResult sectionResult = new HandicapRouteResult(1);
			sectionResult.startIndex = startPosition;

			sectionResult.setItems(headerItems);


			// Every section shares the same route and station lists, and getView reads its title
			// from the route list at startIndex.
			sectionResult.setRouteList(stnLine);
			sectionResult.setStationList(items);

			this.add(sectionResult);

			for (int j = 0; j < sectionResult.getItems().size(); j++) {
				HandicapFindDataVO data = (HandicapFindDataVO) sectionResult.getItems().get(j);
				HandicapRouteResult historyResult = new HandicapRouteResult(0);
				historyResult.startIndex = startPosition;
				historyResult.endIndex = historyPosition;
				historyResult.setHandicapData(data);
				this.add(historyResult);
				historyPosition++;
			}
			startPosition++;
		}
		// Tells the list to treat all previously reported data as no longer valid, not merely
		// changed.
		this.notifyDataSetInvalidated();
	}


	public void setExpanded(boolean isExpanded){
		 this.expanded = isExpanded;
	}

	/**
	 * Only section headers (type 1) stick to the top while the list scrolls.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if(viewType == 1) return true;
		else return false;
	}

	@Override
	public int getItemViewType(int position) {
		HandicapRouteResult item  = (HandicapRouteResult)this.getItem(position);
		// count is 1 or 0 as set in rebuild, matching the two types declared by getViewTypeCount.
		return item.count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final HandicapRouteResult result = (HandicapRouteResult)this.getItem(position);
		ArrayList routeList = result.getRouteList();
		ArrayList stationList = result.getStationList();

		if (result.count == 1) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.activity_handi_find_list_item_section, null);

			//객체에 담긴 역 이름 리스트(역 이름 출발, 경유, 도착으로 구분)
			String titleText = (String) routeList.get(result.startIndex);
			TextView sectionTitle = (TextView) view.findViewById(R.id.tv_name);
			sectionTitle.setText(titleText);

			/* 출발, 경유, 도작 text set */
			TextView typeStr = (TextView) view.findViewById(R.id.tv_title);
			// The label follows the section's index in the route: 0 is departure, the last index
			// is arrival, and anything between is a transfer. With a one-station route, index 0
			// matches first and reads as departure.
			if (result.startIndex == 0) {              // 출발 역
				typeStr.setText(this.context.getString(R.string.station_departure));

			} else if (result.startIndex == routeList.size() - 1) {    // 도착 역
				typeStr.setText(this.context.getString(R.string.station_arrival));

			} else {    // 경유 역
				typeStr.setText(this.context.getString(R.string.station_transfer));

			}

			//----- 역 이름옆에 노선 표시하는 이미지 넣기 -----//
			LinearLayout lineContainer = (LinearLayout) view.findViewById(R.id.ll_line_container);
			ArrayList lineList = StationUtil.getLineList(DisplayStrings.defaultAreaCode);
			// The title is expanded to a full station name and looked up in the default area's
			// lines, so one badge is drawn per line serving that station.
			StationLineData stationLine = StationUtil.findStation(context, lineList, 0, StationUtil.toFullStationName(context, titleText));
			String[] lines = stationLine.copyStationLine();
			imageLoader.addLineButtons(lineContainer, lines, 0.8f, DisplayStrings.defaultAreaCode);
		}

		if (result.count == 0) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.activity_handi_list_item, null);
			final HandicapFindDataVO data = result.getHandicapData();

			view.setTag(data);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the flattened index with section entries included, not the
					// place's index within its section.
					listener.onItemClick2(position, data);
				}
			});

			RelativeLayout routeLayout = (RelativeLayout) view.findViewById(R.id.rl_route_info);
			LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.rl_error_info);
			ImageView arrowView = (ImageView) view.findViewById(R.id.iv_ic_arrow);

			// A place without an address shows the error panel and hides the arrow (INVISIBLE
			// keeps its space); otherwise the route panel and arrow are shown.
			if (data.getAddress() == null) {
				errorLayout.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.INVISIBLE);
			} else {
				routeLayout.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.VISIBLE);
			}

			TextView tvName = (TextView) view.findViewById(R.id.tv_detail);
			tvName.setText(data.getName());
			tvName.setContentDescription(data.getName());

			TextView tvAddr = (TextView) view.findViewById(R.id.tv_detail2);
			tvAddr.setText(data.getAddress());
			tvAddr.setContentDescription(data.getAddress());

			ImageView iconView = (ImageView) view.findViewById(R.id.iv_ic_handi_list);
			// The phone icon appears only when the phone is non-null and not the literal text
			// "null".
			if (!"null".equals(data.getPhone()) && data.getPhone() != null) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
