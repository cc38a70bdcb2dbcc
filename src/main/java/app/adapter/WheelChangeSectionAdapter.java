/*
 * Builds a list of stations grouped by line, with a pinned header row for each line followed by
 * one row per station, and draws each station row according to the current filter type.
 * rebuildList flattens the nested input into TransferResult rows. getItemViewType and
 * isItemViewTypePinned let the pinned-section list view keep header rows on top, and getView
 * renders both kinds of row. setFilterType and setSelectedPath change how station rows are drawn,
 * and taps on the route and call buttons reach the OnWheelItemActionListener through onClick with
 * codes 0 and 1.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.LineButtonFactory;
import app.sollaria.LocaleUtil;
import app.model.StationLineData;
import app.model.TransferResult;
import app.model.WheelChargeData;

public class WheelChangeSectionAdapter extends ArrayAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter, View.OnClickListener {
    public Context context;
    public OnWheelItemActionListener listener;
    public StationLineData selectedPath;
    public LineButtonFactory lineRenderer;
    public int selectedPosition = -1;
    public String filterType = "";

    @SuppressWarnings("unchecked")
    public WheelChangeSectionAdapter(Context context, int resourceId, OnWheelItemActionListener listener) {
        super(context, resourceId);
        this.context = context;
        this.listener = listener;
        lineRenderer = new LineButtonFactory(context);
    }

    @SuppressWarnings("unchecked")
    public void rebuildList(ArrayList seenList, ArrayList lineList) {
        int groupIndex = 0;
        int rowIndex = 0;
        // Drops the previous rows so repeated calls replace the list instead of appending to it.
        clear();
        for (int multiList = 0; multiList < seenList.size(); multiList++) {
            ArrayList line_list = (ArrayList) seenList.get(multiList);
            //item가 몇개인지 사이즈 구분을 위한 section (type 1)
            TransferResult section = new TransferResult(1);
            section.startIndex = groupIndex;
            section.endIndex = rowIndex;
            section.setItems(line_list);
            section.setTransferList(lineList);
            add(section);
            // Moves past the header so the group's first station row gets the next flat position.
            rowIndex++;//포인터 다음 단계로 이동
            //add items (type 0)
            for (int j = 0; j < section.getItems().size(); j++) {
                WheelChargeData item = (WheelChargeData) section.getItems()
                        .get(j);
                TransferResult card = new TransferResult(0);
                card.startIndex = groupIndex;
                card.endIndex = rowIndex;
                rowIndex++;
                card.setTransferVo(item);
                add(card);
            }
            groupIndex++;//포인터 다음 단계로 이동
        }
        // Tells the list view its old data is no longer valid, so every row is rebuilt.
        notifyDataSetInvalidated();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setSelectedPath(StationLineData data) {
        this.selectedPath = data;
        // Redraws so the route-button hiding in getView reflects the new path.
        notifyDataSetChanged();
    }

    public void setFilterType(String param) {
        // Does not refresh the list; the new filter only shows once rows are next drawn.
        this.filterType = param;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 1) stay pinned while scrolling.
        if (viewType == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        TransferResult item = (TransferResult) getItem(position);
        // count serves as the view type, 1 for headers and 0 for station rows, matching the two
        // types reported by getViewTypeCount.
        return item.count;
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransferResult item = (TransferResult) getItem(position);
        // section header row
        if (item.count == 1) {
            // Rows are inflated fresh on each call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.activity_wheel_charge_list_item_section, null);

            // startIndex holds the group number, so this picks the line name from the lineList
            // passed to rebuildList.
            String line_name = (String) item.getTransferList().get(
                    item.startIndex);
            Button line_btn = (Button) convertView.findViewById(R.id.btn_line);
            lineRenderer.setupStationButton(DisplayStrings.defaultAreaCode, line_btn, line_name, 0.8f, true, false);

            convertView.setContentDescription(DisplayStrings.lineLabel(context, line_name));
        }
        // station row
        if (item.count == 0) {
            WheelChargeData wvo = item.getTransferVo();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.activity_wheel_charge_list_item, null);
            TextView tvBuildInfo = (TextView) convertView
                    .findViewById(R.id.tv_build_info);
            TextView tvBuildInfo2 = null;
            RelativeLayout llBuildInfo = (RelativeLayout) convertView
                    .findViewById(R.id.ll_build_info);

            // Filter codes 7, 6 and 9 each show one description field from the data. A null value,
            // or the literal text "null", is shown as blank. The same text becomes the row's tag.
            if (filterType.equals("7")) {
                if (wvo.getVideoPhoneDesc() != null
                        && !wvo.getVideoPhoneDesc().equals("null")) {
                    tvBuildInfo.setText(wvo.getVideoPhoneDesc());
                    convertView.setTag(wvo.getVideoPhoneDesc());
                } else {
                    tvBuildInfo.setText("");
                    convertView.setTag("");
                }
            } else if (filterType.equals("6")) {
                if (wvo.getWheelchairChargerDesc() != null
                        && !wvo.getWheelchairChargerDesc().equals("null")) {
                    tvBuildInfo.setText(wvo.getWheelchairChargerDesc());
                    convertView.setTag(wvo.getWheelchairChargerDesc());
                } else {
                    tvBuildInfo.setText("");
                    convertView.setTag("");
                }
            } else if (filterType.equals("9")) {
                if (wvo.getSafePlatformDesc() != null
                        && !wvo.getSafePlatformDesc().equals("null")) {
                    tvBuildInfo.setText(wvo.getSafePlatformDesc());
                    convertView.setTag(wvo.getSafePlatformDesc());
                } else {
                    tvBuildInfo.setText("");
                    convertView.setTag("");
                }
            } else if (filterType.equals("30")) {
                // Code 30 shows the elevator panel, built from the row's facility JSON as a
                // summary line plus a location line.
                llBuildInfo.setVisibility(View.VISIBLE);
                tvBuildInfo.setSelected(true);

                tvBuildInfo2 = (TextView) convertView.findViewById(R.id.tv_build_info2);
                // The location line wraps in Korean, but in other locales it stays on one line and
                // is selected.
                if (LocaleUtil.isKorean(context)) {
                    tvBuildInfo2.setSelected(false);
                    tvBuildInfo2.setSingleLine(false);
                } else {
                    tvBuildInfo2.setSelected(true);
                    tvBuildInfo2.setSingleLine(true);
                }

                JSONObject elevJson = wvo.getFacilityDesc();
                // Here the row's tag is the JSON object, not a string as with the other filter
                // codes.
                convertView.setTag(elevJson);
                try {
                    String cnvCdNm = elevJson.getString("cnvCdNm");
                    String elevNo = elevJson.getString("elevNo");
                    String elevNm = elevJson.getString("elevNm");
                    String elevLoc = elevJson.getString("elevLoc");
                    String elevStat = elevJson.getString("elevSttDvNm");
                    // Summary has the form "cnvCdNm - elevNm (elevSttDvNm)", using the JSON
                    // values.
                    tvBuildInfo.setText(cnvCdNm + " - " + elevNm + " (" + elevStat + ")");
                    tvBuildInfo2.setText(elevLoc);

                    // Both text views are left out of accessibility so that the row's combined
                    // description is read once instead.
                    tvBuildInfo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    tvBuildInfo2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    convertView.setContentDescription(wvo.getStationName() + ", " + tvBuildInfo.getText() + ", " + tvBuildInfo2.getText());

                } catch (JSONException e) {
                    // Any missing key throws inside the try block. The error is logged, and the
                    // text views keep whatever had been set before the failure.
                    Logger.error("WheelChangeSectionAdapter", "error 203 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + "\n" + e);
                }
            }

            Logger.debug("WheelAdapter", "tvStationName : " + wvo.getStationName());
            TextView tvStationName = (TextView) convertView
                    .findViewById(R.id.tv_station_line_name);
            tvStationName.setText(wvo.getStationName());
            Button routeBtn = (Button) convertView
                    .findViewById(R.id.btn_whell_path);
            // Hides route search on the rows whose code is one of the selected path's station
            // codes (any of its lines).
            if (selectedPath != null) {
                if (Arrays.asList(selectedPath.copyStationCodes()).contains(wvo.getStationCode())) {
                    routeBtn.setVisibility(View.GONE);
                }
            }

            // Elevator rows never show route search, whatever the selected path.
            if (filterType.equals("30")) { //엘리베이터정보
                routeBtn.setVisibility(View.GONE);
            } else {
                routeBtn.setOnClickListener(this);
                routeBtn.setFocusable(false);
                routeBtn.setTag(wvo);
                // The spoken text is the station name followed directly by the fixed route-search
                // label, with no separator.
                routeBtn.setContentDescription(wvo.getStationName() + "경로찾기");

            }

            Button callBtn = (Button) convertView
                    .findViewById(R.id.btn_wheel_call);

            if (LocaleUtil.isKorean(context)) {
                callBtn.setBackgroundResource(R.drawable.btn_list_call);
            } else {
                callBtn.setBackgroundResource(R.drawable.btn_list_call);
            }

            // An empty phone number hides the call button but keeps its space in the layout.
            // getPhoneNumber must not return null here, or equals throws.
            if (wvo.getPhoneNumber().equals("")) {
                callBtn.setVisibility(View.INVISIBLE);
            } else {
                callBtn.setOnClickListener(this);
                callBtn.setFocusable(false);
                callBtn.setTag(wvo);
                callBtn.setContentDescription(wvo.getStationName() + "전화걸기");
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: headers (1) and station rows (0). Every value returned by getItemViewType
        // must stay below this count.
        return 2;
    }

    @Override
    public void onClick(View view) {
        // The tag was set to the row's WheelChargeData in getView; only the route and call button
        // ids report anything.
        switch (view.getId()) {
            case R.id.btn_whell_path:
                // 0: route search
                listener.onItemAction(0, (WheelChargeData) view.getTag());
                break;
            case R.id.btn_wheel_call:
                // 1: phone call
                listener.onItemAction(1, (WheelChargeData) view.getTag());
                break;
            default:
                break;
        }

    }

    /**
     * Interface
     */
    public interface OnWheelItemActionListener {
        void onItemAction(int action, WheelChargeData data);
    }

}
