/*
 * Shows regional transit call centers in a pinned-section list, with a header offering call and
 * SMS buttons for 112 and the rail police. initLayout creates the dialog, progress and repository
 * helpers, both adapters and the header, then calls loadCallCenters(true). The server path sends
 * request "4000" and, in onResponse, groups each returned center by area code into five lists in a
 * fixed order, then hands them with an icon map to callCenterAdapter. The local path does the same
 * from SubwayRepository rows into localCenterAdapter. Per-row call and SMS requests arrive through
 * the CallListener methods: a call asks for confirmation first, while an SMS starts at once.
 */
package com.renbevan.safetykeeper.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.AdapterView;
import android.widget.Button;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.adapter.CallCenterAdapter;
import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.history.SubwayRepository;
import app.model.TransitAgencies;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.sollaria.ActivityHelper;

/**
 * 콜센터 정보<br>
 * - 서버에서 콜센터 목록 받아오기<br>
 * - 콜&sms
 */
public class CallCenterActivity extends BaseActivity implements CallCenterAdapter.CallListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    public final String tag = this.getClass().getSimpleName();
    public CustomDialog dialogHelper;

    /**
     * Two adapters are kept: callCenterAdapter receives server data and localCenterAdapter
     * receives local DB data, and whichever one loadCallCenters fills is the one set on the list.
     */
    public CallCenterAdapter callCenterAdapter = null;
    public CallCenterAdapter localCenterAdapter = null;
    public PinnedSectionListView callCenterList = null;
    public Button  callButton, smsButton,
            // 철도 경찰
            railPoliceCallButton, railPoliceSmsButton;
    /**
     * Assigned only when a valid server response carries a list; the local-DB branch builds its
     * own map in a local variable and leaves this field unchanged, so it can still be null there.
     */
    public HashMap iconMap; // 회사명 : 로컬 이미지 path
    public ProgressHelper loadingHelper;
    public SubwayRepository callCenterDb;

    public CallCenterActivity() {
        super(R.layout.activity_call_center);
    }

    /**
     * 문자
     */
    @Override
    public void sendSms(final String phoneNo) {
        Activity activity = this;
        Context context = getApplicationContext();

        // Unlike callNumber, no confirmation is shown; the SMS intent is started directly.
        activity.startActivity(new ActivityHelper(context).createSmsIntent(phoneNo));
    }

    /**
     * 전화
     */
    @Override
    public void callNumber(final String phoneNo) {
        // The listener is attached right after the dialog is shown, and the number is captured
        // from the parameter for use inside the callback.
        dialogHelper.showConfirmDialog("콜센터연결", "연결하시겠습니까?", "");
        dialogHelper.setListener(new CustomDialog.DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, int which, int dialogId, Object dataObj) {
                switch (which) {
                    // Only a result of 10001 starts the call intent; any other value leaves the
                    // switch without action.
                    case 10001:
                        Activity activity = CallCenterActivity.this;
                        Context context = getApplicationContext();

                        activity.startActivity(new ActivityHelper(context).createCallIntent(phoneNo));
                        break;
                }
            }
        });
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Pads the root by the combined system-bar and display-cutout insets and returns CONSUMED,
        // so child views do not receive the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root_call), (v, insets) -> {
            Insets barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, barsInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Android 15 이상: 밝은 상태바 모양(어두운 아이콘) 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                int mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                // Passing the flag as both value and mask changes only the light-status-bar bit
                // and leaves the other appearance flags as they were.
                controller.setSystemBarsAppearance(mask, mask);
            }
        }


        // These helpers must exist before loadCallCenters runs, because both its branches and its
        // network callbacks use them.
        this.dialogHelper = new CustomDialog(this);
        loadingHelper = new ProgressHelper(this);
        callCenterDb = new SubwayRepository(this);

        // 어댑터 및 리스트에 설정함.
        callCenterAdapter = new CallCenterAdapter(this,
                android.R.layout.simple_list_item_1, this);
        localCenterAdapter = new CallCenterAdapter(this,
                android.R.layout.simple_list_item_1, this);

        callCenterList = (PinnedSectionListView) findViewById(R.id.lv_call_list);
        callCenterList.setOnItemClickListener(this);

        // 콜 센터 헤더 버튼
        LayoutInflater inflater = LayoutInflater.from(this);
        // The list is passed as parent only so the header gets list layout params. attachToRoot is
        // false, so this call does not add the view to the list; addHeaderView does.
        View headerView = inflater.inflate(
                R.layout.activity_callcenter_list_item_header, callCenterList, false);
        // The header is added here, before loadCallCenters sets any adapter on the list.
        callCenterList.addHeaderView(headerView);

        // 콜센터 연락
        callButton = (Button) headerView.findViewById(R.id.btn_callcenter_call_h);
        callButton.setOnClickListener(this);
        smsButton = (Button) headerView.findViewById(R.id.btn_callcenter_sms_h);
        smsButton.setOnClickListener(this);

        // 철도 경찰
        railPoliceCallButton = (Button) headerView.findViewById(R.id.btn_callcenter_call_h_rail_police);
        railPoliceCallButton.setOnClickListener(this);
        railPoliceSmsButton = (Button) headerView.findViewById(R.id.btn_callcenter_sms_h_rail_police);
        railPoliceSmsButton.setOnClickListener(this);

        // Startup always takes the server path; the local DB branch is reached only when
        // loadCallCenters is called with false.
        this.loadCallCenters(true);
    }



    /**
     * 콜센터 정보 수신 (서버 또는 로컬 DB)
     */
    public final void loadCallCenters(boolean isApi) {
        // With isApi true the request runs asynchronously and the list is filled in the callback;
        // with false, SubwayRepository is read synchronously and the list is filled before the
        // method returns.
        if(isApi) {
            // 서버에서 콜센터 정보 가져오기
            loadingHelper.showMessage("정보가져오는중...");

            // 요청 파라미터
            final Hashtable inputValues = new Hashtable();


            HttpRequest request = new HttpRequest(this);
            request.request("4000", inputValues, true);
            request.setCallback(new HttpRequest.ApiCallback() {
                @Override
                public void onError(HttpResponse response) {
                    // onError and onFailure both hide the loading indicator and show the response
                    // text in an alert, and neither one changes the list.
                    loadingHelper.dismissLoading();
                    dialogHelper.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
                }

                /**
                 * 응답 수신 시, 콜센터 목록을 구성함.
                 */
                @Override
                public boolean onResponse(String url, HttpResponse response) {
                    loadingHelper.dismissLoading();

                    Logger.debug(tag, url + " , " + inputValues + " \n" + response.toString());
                    try {
                        ArrayList callCenters  = new ArrayList();  // 콜센터 배열
                        ArrayList callCenterCA = new ArrayList(); // 콜센터 배열 : 수도권
                        ArrayList callCenterDJ = new ArrayList(); // 콜센터 배열 : 대전/충남
                        ArrayList callCenterDG = new ArrayList(); // 콜센터 배열 : 대구/경북
                        ArrayList callCenterGJ = new ArrayList(); // 콜센터 배열 : 광주/호남
                        ArrayList callCenterBS = new ArrayList(); // 콜센터 배열 : 부산/경남
                        new HashMap();

                        // If the isValid key is missing, get throws JSONException, which the catch
                        // below turns into the cannot-get-info message.
                        boolean isValid = (boolean) response.getJson().get("isValid");
                        if (isValid) {
                            // isNull is true for both a missing key and a JSON null, and in either
                            // case no adapter is set and no message is shown.
                            if (!response.getJson().isNull("callCenterVOList")) {
                                JSONArray callCenterVOList = response.getJson().getJSONArray("callCenterVOList");
                                // Icon paths are re-read from the repository on each valid
                                // response, before the adapter is filled.
                                iconMap = callCenterDb.getCallCenterImages();

                                Logger.debug(tag, "[콜센터] callIcon : " + getIconMap(CallCenterActivity.this));
                                Logger.debug(tag, "[콜센터] callList : " + callCenterVOList);

                                for(int i = 0; i < callCenterVOList.length(); i++) {
                                    JSONObject o = (JSONObject) callCenterVOList.get(i);

                                    int idx = Integer.parseInt(o.getString("idx"));
                                    String areaCd = o.getString("areaCd");

                                    String centerNm = o.getString("centerNm");
                                    String phone = o.getString("phone");
                                    String sms = o.getString("sms");

                                    // A JSON null comes back from getString as the text "null", so
                                    // this maps it to an empty string; for example, {"sms": null}
                                    // gives sms = "".
                                    phone = (phone == null || phone.equals("null")) ? "" : phone;
                                    sms = (sms == null || sms.equals("null")) ? "" : sms;

                                    // Each row becomes String[]{name, phone, sms}, and rows whose
                                    // areaCd is not one of the five codes are dropped.
                                    if(areaCd.equals("CA")) {// 수도권
                                        callCenterCA.add(new String[]{centerNm, phone, sms});
                                    } else
                                    if(areaCd.equals("BS")) {// 부산/경남
                                        callCenterBS.add(new String[]{centerNm, phone, sms});
                                    } else
                                    if(areaCd.equals("DG")) {// 대구/경북
                                        callCenterDG.add(new String[]{centerNm, phone, sms});
                                    } else
                                    if(areaCd.equals("GJ")) {// 광주/호남
                                        callCenterGJ.add(new String[]{centerNm, phone, sms});
                                    } else
                                    if(areaCd.equals("DJ")) {// 대전/충남
                                        callCenterDJ.add(new String[]{centerNm, phone, sms});
                                    }
                                }

                                // The sections always go in the order CA, BS, DG, GJ, DJ, which
                                // differs from the declaration order above; an area with no rows
                                // still adds an empty list, so the adapter always gets five.
                                callCenters.add(0, callCenterCA);// 수도권 콜센터
                                callCenters.add(1, callCenterBS);// 부산경남 콜센터
                                callCenters.add(2, callCenterDG);// 대구경북 콜센터
                                callCenters.add(3, callCenterGJ);// 광주호남 콜센터
                                callCenters.add(4, callCenterDJ);// 대전충남 콜센터
                                callCenterAdapter.setItems(callCenters, getIconMap(CallCenterActivity.this));

                                // 목록에 어댑터 연결함.
                                callCenterList.setAdapter(callCenterAdapter);
                            }
                        } else {
                            Logger.error(tag, "콜센터 api :isValid " + isValid);
                            dialogHelper.showMessage(getString(R.string.dialog_alert_title),
                                    getString(R.string.msg_cannot_get_info), 1);
                        }
                    } catch (JSONException e) {
                        // Any missing key in any row aborts the whole list, so nothing is set on
                        // the adapter and only the message is shown.
                        Logger.error(tag, "err : " + e);
                        dialogHelper.showMessage(getString(R.string.dialog_alert_title),
                                getString(R.string.msg_cannot_get_info), 2);
                    }

                    return false;
                }

                /**
                 * Http 네트워크 장애가 발생할 경우에 호출 됨.
                 */
                @Override
                public void onFailure(HttpResponse response) {
                    loadingHelper.dismissLoading();
                    dialogHelper.showMessage(getString(R.string.dialog_alert_title), response.toString(), 1);
                }
            });
        } else {
            // The local branch uses the same five-section layout and section order as the server
            // branch.
            ArrayList callCenters  = new ArrayList();  // 콜센터 배열
            ArrayList callCenterCA = new ArrayList(); // 콜센터 배열 : 수도권
            ArrayList callCenterDJ = new ArrayList(); // 콜센터 배열 : 대전/충남
            ArrayList callCenterDG = new ArrayList(); // 콜센터 배열 : 대구/경북
            ArrayList callCenterGJ = new ArrayList(); // 콜센터 배열 : 광주/호남
            ArrayList callCenterBS = new ArrayList(); // 콜센터 배열 : 부산/경남

            // The section lists are added before they are filled; this works because callCenters
            // holds references to them, so rows added in the loop appear in the sections.
            callCenters.add(0, callCenterCA);// 수도권 콜센터
            callCenters.add(1, callCenterBS);// 부산경남 콜센터
            callCenters.add(2, callCenterDG);// 대구경북 콜센터
            callCenters.add(3, callCenterGJ);// 광주호남 콜센터
            callCenters.add(4, callCenterDJ);// 대전충남 콜센터

            String callCenterName, callCenterPhone, callCenterSms, areaCd, imagePath;

            // 로컬 DB 조회
            HashMap iconMap = new HashMap();
            LinkedList callCenterList = callCenterDb.getCallCenters();
            LinkedHashMap item;
            for (int j = 0; j < callCenterList.size(); j++) {
                item = (LinkedHashMap) callCenterList.get(j);

                callCenterName = (String) item.get("company_name");
                String lineCd = (String) item.get("line_cd");
                callCenterPhone = (String) item.get("call_num");
                callCenterSms = (String) item.get("sms_num");
                areaCd = (String) item.get("area_cd");
                imagePath = (String) item.get("image_path");

                // When two rows share a company name, the later row's image path overwrites the
                // earlier one.
                iconMap.put(callCenterName, imagePath);

                // As in the server branch, rows whose area_cd is not one of the five codes are
                // dropped.
                if(areaCd.equals("CA")) {// 수도권
                    callCenterCA.add(new String[]{callCenterName, callCenterPhone, callCenterSms});
                } else
                if(areaCd.equals("BS")) {// 부산/경남
                    callCenterBS.add(new String[]{callCenterName, callCenterPhone, callCenterSms});
                } else
                if(areaCd.equals("DG")) {// 대구/경북
                    callCenterDG.add(new String[]{callCenterName, callCenterPhone, callCenterSms});
                } else
                if(areaCd.equals("GJ")) {// 광주/호남
                    callCenterGJ.add(new String[]{callCenterName, callCenterPhone, callCenterSms});
                } else
                if(areaCd.equals("DJ")) {// 대전/충남
                    callCenterDJ.add(new String[]{callCenterName, callCenterPhone, callCenterSms});
                }
            }

            localCenterAdapter.setItems(callCenters, iconMap);

            // 목록에 어댑터 연결함.
            this.callCenterList.setAdapter(localCenterAdapter);
        }
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void onAppDestroy() {
    }

    @Override
    public void onClick(View view) {
        // Maps each header button to an intent: both 112 buttons use the fixed number 112, while
        // the rail police call uses the agency's phone and the rail police SMS uses its backup
        // phone.
        ActivityHelper helper = new ActivityHelper(this);
        int id = view.getId();

        Intent intent;
        switch (id) {
            case R.id.btn_callcenter_call_h:
                intent = helper.createCallIntent("112");
                break;
            case R.id.btn_callcenter_call_h_rail_police:
                intent = helper.createCallIntent(new TransitAgencies().getContact(TransitAgencies.railPoliceAgency).getPhone());
                break;
            case R.id.btn_callcenter_sms_h:
                intent = helper.createSmsIntent("112");
                break;
            case R.id.btn_callcenter_sms_h_rail_police:
                intent = helper.createSmsIntent(new TransitAgencies().getContact(TransitAgencies.railPoliceAgency).getBackupPhone());
                break;
            default:
                // Clicks from any other view return before startActivity, so no intent is ever
                // left unset.
                return;
        }

        startActivity(intent);
    }

    /**
     * Row clicks are ignored here; calls and SMS come through the CallListener methods, since the
     * activity passes itself to each adapter as its listener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * These static accessors read or write the given activity's public fields directly and add no
     * checks.
     */
    public static String getTag(CallCenterActivity callCenterActivity) {
        return callCenterActivity.tag;
    }

    public static CallCenterAdapter getCallCenterAdapter(CallCenterActivity callCenterActivity) {
        return callCenterActivity.callCenterAdapter;
    }

    public static PinnedSectionListView getCallCenterList(CallCenterActivity callCenterActivity) {
        return callCenterActivity.callCenterList;
    }

    public static CustomDialog getDialogHelper(CallCenterActivity callCenterActivity) {
        return callCenterActivity.dialogHelper;
    }

    public static HashMap getIconMap(CallCenterActivity callCenterActivity) {
        return callCenterActivity.iconMap;
    }

    public static void setIconMap(CallCenterActivity callCenterActivity, HashMap hashMap) {
        callCenterActivity.iconMap = hashMap;
    }

    public static ProgressHelper getLoadingHelper(CallCenterActivity callCenterActivity) {
        return callCenterActivity.loadingHelper;
    }

    public static SubwayRepository getCallCenterDb(CallCenterActivity callCenterActivity) {
        return callCenterActivity.callCenterDb;
    }
}
