/*
 * Shows the user's complaint history, fetched from the server as request 2030 with the stored
 * USER_PHONE_NUM, and lets the user open or delete entries. Replies are parsed into ArrivalInfo
 * objects whose fields carry complaint values: cpNo in stationName, the date in stationCode, pCd
 * in nextStation, pNm in prevStation, lineNumCd in updateTime and completeMsg in remark. These
 * objects are handed to ComplaintAdapter, which reports taps through onAction. Viewing shows the
 * completion message of finished complaints, while deleting asks for confirmation, sends request
 * 2050 and, on success, fetches the whole list again.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ListView;

import com.renbevan.safetykeeper.R;

import app.adapter.ComplaintAdapter;

import app.base.BaseActivity;

import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;

import androidx.core.graphics.Insets;

import app.net.HttpRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import app.listener.ComplainActionListener;

import app.model.ArrivalInfo;
import app.model.TransitAgencies;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import app.net.HttpResponse;

import app.sollaria.PrefsHelper;
import app.sollaria.TrainNameFormatter;

public class MyComplainActivity extends BaseActivity implements ComplainActionListener {
    private final String tag = getClass().getSimpleName();


    /**
     * Counts the delete requests sent; it is incremented in deleteComplain.
     */
    private int requestCount = 0;
    /**
     * Backing list handed to the adapter; it is cleared at the start of every fetch and refilled
     * by parseComplainList.
     */
    private ArrayList complainItems = new ArrayList(); // 신고 내용
    private ArrayList complainList;

    private CustomDialog alertHelper;
    private ProgressHelper loadingHelper;

    private ComplaintAdapter adapter = null;

    public MyComplainActivity() {
        super(R.layout.activity_my_complain);
    }

    /* 초기화 :: start */
    @Override
    public void onAppDestroy() {

    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_my_complain), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        complainItems = new ArrayList();
        alertHelper = new CustomDialog(this);
        loadingHelper = new ProgressHelper(this);

        // The activity is passed as the ComplainActionListener, so row actions arrive in onAction.
        adapter = new ComplaintAdapter(this, this);
        complainList = new ArrayList();
        ListView listView = (ListView) findViewById(R.id.lv_my_comp);
        listView.setAdapter(adapter);

        // The list is loaded once when the layout is built and again after each successful delete.
        fetchComplainList();

    }

    /* 초기화 :: end */

    /**
     * (어댑터 클릭에 대한 이벤트)
     *
     * @param action   1: 신고 내역 클릭, 0: 삭제 요청
     */
    @Override
    public void onAction(int action, Object position) {
        // The adapter passes the row position as a boxed Integer.
        int pos = (int) position;

        switch (action) {
            case 1:
                Logger.info(tag, "=== onItemClick");

                String pcd = adapter.getItem(pos).getNextStation();
                // Only the first character of pCd is tested: pCd 510 gives 5 and shows the
                // completion message, while 300 shows nothing.
                String pCdStart = adapter.getItem(pos).getNextStation().substring(0, 1); // 민원 처리 상태(pCd 왼쪽 첫자열 값) 값에 따라 처리방법 다름
                Logger.info(tag, "pcd : " + pcd + " , pCdStart: " + pCdStart + " , " + adapter.getItem(pos).getUpdateTime());

                TransitAgencies agencies = new TransitAgencies();
                String agencyName = agencies.getAgencyName(adapter.getItem(pos).getUpdateTime());
                agencies.getContact(agencyName);
                // The dialog title is the date stored by parseComplainList, in yyyy-MM-dd form.
                String title = adapter.getItem(pos).getStationCode();
                String msg = "";

                if (pCdStart.equals("5")) { // 민원 완료 상태일 경우 : completeMsg
                    msg = adapter.getItem(pos).getRemark();
                } else {
                    msg = "";
                }

                // An empty remark also suppresses the dialog.
                if (!msg.equals("")) {
                    alertHelper.showMessage(title, msg, -1);
                }

                break;
            case 0:

                final String cpNo = adapter.getItem(pos).getStationName();
                final String tmpNextStation = adapter.getItem(pos).getNextStation();
                final String tmpModify = adapter.getItem(pos).getUpdateTime();
                final String tmpStation = adapter.getItem(pos).getPrevStation();

                // Deletion is allowed only when pCd is exactly 500, 510, 520 or 530; any other
                // value, such as 540 or 300, shows the in-progress message and returns.
                if (!tmpNextStation.equals("500") && !tmpNextStation.equals("510") && !tmpNextStation.equals("520") && !tmpNextStation.equals("530")) {
                    alertHelper.showMessage(getString(R.string.dialog_alert_title), "불편 처리 중으로 삭제할 수 없습니다.", 2);
                    return;
                }

                // The listener is set right after the confirm dialog is shown; only status 10001
                // deletes, and any other result does nothing.
                alertHelper.showConfirmDialog(getString(R.string.dialog_alert_title), "삭제 하시겠습니까?", "");
                alertHelper.setListener(new CustomDialog.DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, int status, int cause, Object obj) {
                        switch (status) {
                            case 10001:

                                // Deletion uses cpNo, which parseComplainList stored in
                                // stationName.
                                deleteComplain(cpNo);

                                break;
                            default:

                                break;
                        }
                    }
                });
                break;}
    }

    /* 사용자 정의 메서드 :: start */

    /**
     * (2030) 신고내역을 파싱한다.
     */
    private void parseComplainList(JSONArray json) throws JSONException {
        JSONObject item;

        // getString throws JSONException for a missing key, which ends the loop and is handled by
        // the caller in fetchComplainList.
        for (int i = 0; i < json.length(); i++) {
            item = (JSONObject) json.get(i);

            ArrivalInfo info = new ArrivalInfo();

            info.setStationName(item.getString("cpNo"));

            // cpDt is reformatted to yyyy-MM-dd before it is stored.
            String cpDt = TrainNameFormatter.formatDate("yyyy-MM-dd", item.getString("cpDt"));
            info.setStationCode(cpDt);

            info.setLineName(item.getString("cate1Cd"));
            info.setLineId(item.getString("cate1Nm"));

            info.setDirection(item.getString("cate2Cd"));
            info.setArrivalTime(item.getString("cate2Nm"));

            info.setNextStation(item.getString("pCd"));
            info.setPrevStation(item.getString("pNm"));

            info.setUpdateTime(item.getString("lineNumCd"));

            // completeMsg is read only when pCd starts with 5, the same test onAction uses before
            // showing the remark, so other rows keep no remark.
            if (item.getString("pCd").startsWith("5")) {
                info.setRemark(item.getString("completeMsg"));
            }

            complainItems.add(info);
        }

        // An empty result leaves the adapter as it was and shows the empty-list message; closing
        // that message with status 100011 finishes the activity.
        if (complainItems.size() > 0) {
            adapter.setItems(complainItems);
        } else {
            alertHelper.showMessage(getString(R.string.dialog_alert_title), getString(R.string.complain_empty), 2);
            alertHelper.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int status, int cause, Object obj) {
                    switch (status) {
                        case 100011:
                            finish();
                            break;
                    }
                }
            });
        }

    }

    /**
     * (2030) 신고내역 조회 서비스 요청
     */
    private void fetchComplainList() {

        loadingHelper.showMessage("신고 내역을 조회 중입니다.");

        // Clearing first stops a refetch after a deletion from appending to the old rows.
        complainItems.clear();

        String phoneNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");

        final Hashtable<String, String> rqstParam = new Hashtable<String, String>();
        rqstParam.put("userPhone", phoneNum);

        Logger.debug(tag, "2030  : " + rqstParam);

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.request("2030", rqstParam, true);

        httpRequest.setCallback(new HttpRequest.ApiCallback() {

            @Override
            public void onError(HttpResponse response) {
                loadingHelper.dismissLoading();
                String msg = "";

                try {
                    // Falls back to a fixed text when the error reply has no readable invalidMsg;
                    // closing the alert with status 100011 finishes the screen.
                    msg = (String) response.getJson().get("invalidMsg");
                } catch (JSONException e) {
                    Logger.error(tag, "on http post err : " + e);
                    msg = "on http post err";
                }

                alertHelper.showMessage(getString(R.string.dialog_alert_title), msg, 1);
                alertHelper.setListener(new CustomDialog.DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, int status, int cause, Object obj) {
                        switch (status) {
                            case 100011:
                                finish();
                                break;
                        }
                    }
                });
            }
            @Override
            public boolean onResponse(String reqUrl, HttpResponse response) {
                // The progress message is dismissed here when the reply is both successful and
                // valid; a JSON error dismisses it and shows the exception text instead.
                if (response.isSuccess()) {
                    try {
                        if (response.isValid()) {
                            loadingHelper.dismissLoading();

                            JSONArray json = (JSONArray) response.getJson().get("complainVOList");
                            Logger.debug(tag, "메트로 :: " + json);

                            parseComplainList(json);

                        }
                    } catch (JSONException e) {
                        Logger.error(tag, "json parse err  " + e);
                        loadingHelper.dismissLoading();
                        alertHelper.showMessage(getString(R.string.dialog_alert_title), e.toString(), 1);
                    }
                }
                return false;
            }



            @Override
            public void onFailure(HttpResponse response) {
                loadingHelper.dismissLoading();
                alertHelper.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
            }
        });
    }

    /**
     * (2050) 신고내역 삭제
     */
    private void deleteComplain(String cpNo) {

        String phoneNum = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");
        Logger.debug(tag, "phoneNum :: " + phoneNum + " : " + cpNo);

        final Hashtable<String, String> rqstParam = new Hashtable<String, String>();
        rqstParam.put("userPhone", phoneNum);
        rqstParam.put("cpNo", cpNo);
        // Sends the phone number, the complaint number and the fixed service code S00 as request
        // 2050.
        rqstParam.put("svcCd", "S00");

        requestCount++;

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.request("2050", rqstParam, true);

        httpRequest.setCallback(new HttpRequest.ApiCallback() {


            @Override
            public void onError(HttpResponse response) {
                // Any open dialog is dismissed before the response text is shown.
                alertHelper.dismiss();
                alertHelper.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
            }
            @Override
            public boolean onResponse(String reqUrl, HttpResponse response) {
                // Only a successful and valid reply triggers a refetch; otherwise the rows stay as
                // they were.
                if (response.isSuccess() && response.isValid()) {
                    fetchComplainList(); // 항목 다시 조회 (성공시만 다시 조회함)
                }
                return false;
            }


            @Override
            public void onFailure(HttpResponse response) {
                alertHelper.dismiss();
                alertHelper.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
            }
        });
    }
    /* 사용자 정의 메서드 :: end */


}
