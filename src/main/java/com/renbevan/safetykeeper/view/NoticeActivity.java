/*
 * Fetches the notice list from the server and shows it in an expandable list, one group per
 * notice. initLayout shows a loading dialog and sends request "5000" with category "001". The
 * callback turns each notice into a StationRecord in noticeList and sets a NoticeAdapter over the
 * list, or shows the empty view when there are none. Failure and error responses dismiss the
 * loading dialog and show the response text in an alert. At most one group stays expanded, tracked
 * through selectedGroup.
 */
package com.renbevan.safetykeeper.view;

import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.adapter.NoticeAdapter;
import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.dialog.ProgressHelper;
import app.sollaria.TrainNameFormatter;
import app.model.StationRecord;
import app.net.HttpRequest;
import app.net.HttpResponse;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

    private final String tag = this.getClass().getSimpleName();// 로그용 tag
    /**
     * Holds the activity for use inside the anonymous callback, where this refers to the callback
     * object.
     */
    private final NoticeActivity activity = this; // 현재 class 정의

    private HttpRequest noticeLoader = null;
    /**
     * Raw list of StationRecord items in server order. It is created once in initLayout and then
     * handed to the adapter.
     */
    private ArrayList noticeList = null;

    private CustomDialog alertDialog = null;
    private ProgressHelper loadingDialog = null;

    private ExpandableListView listView = null;
    private TextView emptyView = null;

    /**
     * Position of the group expanded most recently, or -1 before any group has been expanded.
     */
    private int selectedGroup = -1;

    public NoticeActivity() {
        super(R.layout.activity_notice);
    }

    @Override
    public void onAppDestroy() {
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_notice), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController wic = getWindow().getInsetsController();
            if(wic != null) wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        alertDialog = new CustomDialog(this);
        loadingDialog = new ProgressHelper(this);
        // The dialog stays up until the request callback dismisses it.
        loadingDialog.showMessage("데이터 요청중..");

        // 현재 Display의 가로 길이 얻기
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        // Width of the default display in pixels, used to place the group indicator at the right
        // edge.
        int dw = currentDisplay.getWidth();

        listView = (ExpandableListView) findViewById(R.id.lv_expan_list);
        // Puts the expand indicator in the rightmost 100 pixels. On a display 1080 pixels wide, it
        // spans 980 to 1080.
        listView.setIndicatorBounds(dw - 100, dw);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // When a different group opens, the previous one collapses. Expanding the same
                // group again skips the collapse.
                if (selectedGroup != -1) {
                    if (groupPosition != selectedGroup) {
                        listView.collapseGroup(selectedGroup);
                    }
                }
                selectedGroup = groupPosition;
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_no_notice);
        noticeList = new ArrayList();

        Hashtable data = new Hashtable();
        data.put("category", "001");

        noticeLoader = new HttpRequest(this);
        noticeLoader.request("5000", data, true);
        noticeLoader.setCallback(new HttpRequest.ApiCallback() {
            @Override
            public boolean onResponse(String url, HttpResponse response){
                if(response.isSuccess()){
                    try {
                        if(response.hasData()){
                            JSONObject data = response.getJson();
                            // The array under "noticeVOList" must be present. A missing key throws
                            // JSONException, which the catch below turns into an alert.
                            JSONArray jsonAry = (JSONArray) data.get("noticeVOList");

                            // An empty array shows the no-notice view and sets no adapter, so the
                            // list stays blank.
                            if(jsonAry.length() == 0){
                                setEmptyVisible(true);
                            } else {
                                setEmptyVisible(false);

                                for(int i=0; i<jsonAry.length(); i++){
                                    JSONObject notice = (JSONObject) jsonAry.get(i);

                                    // Each notice travels in a StationRecord whose setter names do
                                    // not match the data. idx goes to station code, content to
                                    // remark, title to station name, firstName to train type,
                                    // firstDt to departure time, isPopup to line code, linkUrl to
                                    // direction and imgUrl to station id.
                                    StationRecord stationInfo = new StationRecord();
                                    // getString throws if any of these eight keys is missing. That
                                    // ends the loop with the notices read so far in noticeList,
                                    // and the adapter below is never set.
                                    stationInfo.setStationCode(notice.getString("idx"));
                                    // content, title, firstName and firstDt pass through
                                    // TrainNameFormatter.format. idx, isPopup, linkUrl and imgUrl
                                    // are stored as received.
                                    stationInfo.setRemark(TrainNameFormatter.format(notice.getString("content")));
                                    stationInfo.setStationName(TrainNameFormatter.format(notice.getString("title")));
                                    stationInfo.setTrainType(TrainNameFormatter.format(notice.getString("firstName")));
                                    stationInfo.setDepartureTime(TrainNameFormatter.format(notice.getString("firstDt")));
                                    stationInfo.setLineCode(notice.getString("isPopup"));
                                    stationInfo.setDirection(notice.getString("linkUrl"));
                                    stationInfo.setStationId(notice.getString("imgUrl"));

                                    noticeList.add(stationInfo);
                                }

                                // The adapter is built only once, after every notice has been
                                // added.
                                listView.setAdapter(new NoticeAdapter(activity, noticeList));
                            }
                        }
                        loadingDialog.dismissLoading();

                    } catch (JSONException e) {
                        loadingDialog.dismissLoading();
                        // On a parse error the user sees the raw exception text in the alert.
                        alertDialog.showMessage(getString(R.string.dialog_alert_title), e.toString(), 1);
                    }
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse response) {
                loadingDialog.dismissLoading();
                // The failure and error paths behave the same way: dismiss the loader, then show
                // the response's string form.
                alertDialog.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
            }

            @Override
            public void onError(HttpResponse response) {
                loadingDialog.dismissLoading();
                alertDialog.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
            }
        });
    }

    /**
     * 리스트 비어 있을 경우 표시 할 뷰 적용
     *
     * @param show 안내 영역을 보여줄 지
     */
    private void setEmptyVisible(boolean show) {
        // GONE rather than INVISIBLE, so the hidden message takes no layout space.
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
