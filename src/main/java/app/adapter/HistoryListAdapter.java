/*
 * Lists search history grouped under section titles, with each header followed by rows for saved
 * stations or routes. rebuild flattens the groups into StationHistoryResult entries with count 1
 * for headers and 0 for rows, and getItemViewType and pinning work off that field. The adapter
 * itself is the click listener for every row, trash button and trash area. onClick turns the
 * clicked view's id into ACTION_DELETE or ACTION_ROW_SELECT and passes the tagged StationHistoryVo
 * to HistoryClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.util.ArrayList;

import app.dialog.DisplayStrings;
import app.history.SubwayRepository;
import app.sollaria.LineButtonFactory;
import app.model.StationHistoryResult;
import app.model.StationHistoryVo;

public class HistoryListAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter, View.OnClickListener {
	public final String tag = "" + getClass().getSimpleName();
	public Context context;
	public HistoryClickListener listener;
	public SubwayRepository historyDao;
	public LineButtonFactory imageLoader;
	
	static public int ACTION_DELETE = 0;
	static public int ACTION_ROW_SELECT = 1;
	
	public interface HistoryClickListener {
		public void onHistoryAction(int action, StationHistoryVo vo);
	}
	public HistoryListAdapter(Context context, int textViewResourceId, HistoryClickListener listener) {
		super(context, textViewResourceId);
		this.context = context;
		this.listener = listener;
		historyDao = new SubwayRepository(context);
		imageLoader = new LineButtonFactory(context);
	}
	
	/**
	 * startIndex numbers the sections, while endIndex counts every entry, so it equals the entry's
	 * position in the adapter. For example, headers [[x, y], [z]] gives section 0 at 0, x at 1, y
	 * at 2, section 1 at 3 and z at 4. Section titles come from items at startIndex.
	 */
	public void rebuild(ArrayList headers, ArrayList items) {
		this.clear();
		int startPosition = 0;
		int historyPosition = 0;
		for (int i = 0; i < headers.size(); i++) {
			ArrayList headerItems = (ArrayList)headers.get(i);
			// 1: 섹션 헤더, 0: 데이터 행
			StationHistoryResult sectionResult = new StationHistoryResult(1);
			sectionResult.startIndex = startPosition;
            sectionResult.endIndex = historyPosition;
            sectionResult.setItems(headerItems);
            sectionResult.setHistoryList(items);
			this.add(sectionResult);
			historyPosition++;
			for (int j = 0; j < sectionResult.getItems().size(); j++) {
				StationHistoryVo history = (StationHistoryVo)sectionResult.getItems().get(j);
				StationHistoryResult historyResult = new StationHistoryResult(0);
				historyResult.startIndex = startPosition;
	            historyResult.endIndex = historyPosition;
	            historyPosition++;
	            historyResult.setHistoryVo(history);
				this.add(historyResult);
			}
			startPosition++;
		}
		this.notifyDataSetChanged();
	}


	/**
	 * Section headers (type 1) are the pinned entries.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if(viewType == 1) return true;
		else return false;
	}

	@Override
	public int getItemViewType(int position) {
		StationHistoryResult item  = (StationHistoryResult)this.getItem(position);
		return item.count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final StationHistoryResult result = (StationHistoryResult)this.getItem(position);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (result.count == 1) {
			view = vi.inflate(R.layout.activity_history_stn_list_item_section, null);
			View v_space = (View) (view.findViewById(R.id.v_histroy_section_space));
			// The spacer above a section is hidden only for the very first entry, so the list
			// starts without a gap.
			if (position == 0) { v_space.setVisibility(View.GONE); }
			TextView sectionTitle = (TextView) view.findViewById(R.id.tv_history_section_title);
			String titleText = (String) result.getHistoryList().get(result.startIndex);
			new StringBuilder().append("section title : ").append(titleText);
			sectionTitle.setText(titleText);
		}
		if (result.count == 0) {
			final StationHistoryVo item = result.getHistoryVo();
			view = vi.inflate(R.layout.activity_history_stn_list_item,	null);
			
			//data setting to row
			RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.rl_history_row);
			rLayout.setTag(item);
			rLayout.setOnClickListener(this);
			
			//stn name text
			TextView titleText = (TextView) view.findViewById(R.id.tv_stn_name);
			LinearLayout lineColor = (LinearLayout) view.findViewById(R.id.ll_line_item);


			String desc = "";
			// Route entries get the route icon and a route-search description. Station entries
			// split lineCd on commas and draw one badge per line code.
			if (item.saveType.equals("path")) {
			    lineColor.setBackgroundResource(R.drawable.ic_24_route_blue);
	            titleText.setText(item.startStnName + " ~ " + item.endStnName);
	            desc = "길찾기, " + item.startStnName + " ~ " + item.endStnName;
			} else {
                String[] lineArr = item.lineCd.split(",");
                imageLoader.addStationButtons(lineColor, lineArr, 0.9f, DisplayStrings.defaultAreaCode);
                titleText.setText(item.stnName);

                String strArea = "";
                for (int i = 0; i < lineArr.length; i++) {
                    String area = DisplayStrings.lineLabel(context, lineArr[i]);
                    // Each label is appended after a comma, so strArea always begins with one, and
                    // substring(1) drops it. Two codes give ",L1,L2", so desc becomes "L1,L2, "
                    // plus the station name. An empty lineCd still splits into one element, so
                    // substring never sees an empty string.
                    strArea = strArea + "," + area;

                }
                // 경의중앙선, 8호선, 총신대입구
                desc = strArea.substring(1) + ", " + item.stnName;
            }

			titleText.setContentDescription(desc);
			new StringBuilder().append("station title : ").append(titleText.getText());

			//History Remove Button
			ImageButton removeBtn = (ImageButton) view.findViewById(R.id.btn_history_trash);
            // The trash button reuses the row's description, so it has to be set after
            // setContentDescription above.
            removeBtn.setContentDescription("삭제, " + titleText.getContentDescription());

			removeBtn.setTag(item);
			removeBtn.setOnClickListener(this);
			
			RelativeLayout trashArea = (RelativeLayout) view.findViewById(R.id.rl_history_trash);
			trashArea.setTag(item);
            trashArea.setOnClickListener(this);
		}
		return view;
	}
	
	@Override
	public void onClick(View view) {
		final StationHistoryVo target = (StationHistoryVo) view.getTag();
		int type = -1;
		// Both the trash button and the surrounding trash area map to delete. Any other view id
		// leaves type at -1, which is still passed to the listener.
		switch (view.getId()) {
		case R.id.btn_history_trash:
		case R.id.rl_history_trash:
			type = ACTION_DELETE;
			break;
		case R.id.rl_history_row:
			type = ACTION_ROW_SELECT;
			break;
		}
		if (listener != null) {
			listener.onHistoryAction(type, target);
		}
	}
}
