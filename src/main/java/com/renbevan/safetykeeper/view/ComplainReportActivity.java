/*
 * Lets a rider file a complaint about the train they are on. The launching intent supplies a
 * category key and a beacon row, which fill one MetroDatabaseVO that every later step reads and
 * updates. initLayout inflates the category's checkbox panel and labels it from CategoryCatalog,
 * then starts requestTrainLocation. That method polls service 3020 every ten seconds through the
 * Handler and refreshes the train text, drawing and fragment. The confirm button calls postData
 * for service 2000, and a returned complaint number leads to uploadComplainPhoto and then
 * showCompleteDialog, which may open an SMS draft to 112. A photo can be attached from the gallery
 * or camera through openCameraIntent and onActivityResult.
 */
package com.renbevan.safetykeeper.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.renbevan.safetykeeper.R;

import app.base.BaseActivity;

import app.dialog.CustomDialog;
import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.sollaria.StationUtil;

import app.core.IntentFactory;
import app.core.PermissionLists;

import app.handicap.TrainLocationFragment;

import com.bumptech.glide.Glide;

import app.sollaria.ActivityHelper;
import app.sollaria.LogManager;
import app.sollaria.PrefsHelper;

import app.net.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.metro.MetroDatabaseVO;

import app.model.CategoryCatalog;
import app.model.StationLineData;
import app.model.TrainInfo;
import app.model.TransitAgencies;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.MediaType;

import app.net.HttpRequest;
import app.net.HttpRequest.ApiCallback;
import app.net.NetManager;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import app.station.train.StationTrainRenderer;

/**
 * Implements View.OnClickListener for the fixed buttons and photo views, and Handler.Callback so
 * the poll message scheduled by requestTrainLocation comes back to handleMessage on the thread
 * that built the Handler.
 */
public class ComplainReportActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Alias of the activity for anonymous listeners and callbacks, where this would mean the inner
     * object.
     */
    private final ComplainReportActivity context = this;

    /**
     * Request code for the photo chooser; onActivityResult and onRequestPermissionsResult both
     * compare against it.
     */
    private final int REQ_CAMERA = 200;

    //complain 화면 ------------------
    private String mCateState = "";
    /**
     * Confirm button whose enabled state follows the latest location reply: onResponse enables it,
     * while onError and onFailure disable it.
     */
    private Button btn_cate_ok;
    private Button btn_cate_cancel;
    private Button btn_cate_display;
    /**
     * Banner image, loaded only for the emergency category and hidden for every other recognised
     * category.
     */
    private ImageView img_banner;
    /**
     * Holds the error text from the last failed location request, shown in an alert.
     */
    private String set_sys_ttc = "";
    /**
     * Complaint number (cpNo) from service 2000; it stays empty until a submission succeeds, and
     * its characters 10 to 14 form the receipt number shown in the dialog and the SMS.
     */
    private String mIsPcxtNo = "";
    /**
     * Station code from the latest trainVO, used to look up the start station for the fragment.
     */
    private String mSetStationCode;
    /**
     * Resource ids of the first and second checkbox group. secondGroupIds is null for every type
     * but COMPLAIN_EMERGENCY, and setBindListener uses that to skip the second group.
     */
    private int[] firstGroupIds = new int[]{};
    private int[] secondGroupIds = new int[]{};

    //틀 부분
    private LinearLayout ll_train_parent; //열차정보부모
    /**
     * Container that StationTrainRenderer draws the train into after every location reply.
     */
    private LinearLayout ll_train_location;
    private FrameLayout state_content_panel;
    private ScrollView scr_state_content_panel;
    /**
     * Notice made visible when a location reply carries no trainVO.
     */
    private TextView tv_no_ttc;
    /**
     * Train summary text; the share action reads its current content.
     */
    private TextView tv_line_location;

    //추가정보화면 ------------------
    private LinearLayout ll_add_info;
    /**
     * Photo preview box, visible only while a photo is attached.
     */
    private RelativeLayout rl_img_box;
    private ImageView img_camera;
    private ImageView img_camera_cancel;
    /**
     * Free-text field, bound only for the emergency layout; postData sends its text as info112.
     */
    private EditText et_add_info_txt;

    /**
     * First-group checkboxes in position order; setBindListener rewrites their view ids to 0..n-1,
     * so a box's id equals its position.
     */
    private ArrayList mChkBoxList1;
    /**
     * Second-group checkboxes; assigned only when secondGroupIds is non-null, so outside the
     * emergency category it stays null, and the first-group listener tests for that.
     */
    private ArrayList mChkBoxList2;
    /**
     * Absolute path of the attached photo, or null when there is none. It is set by
     * createPhotoFile or from a gallery result, cleared on cancel, and read by upload, preview,
     * SMS text and state saving.
     */
    private String mStrPhotoPath = null;
    /**
     * Single record of train, location, category and checkbox choices: filled from the intent,
     * overwritten by each location reply, and read when submitting or composing the SMS.
     */
    private MetroDatabaseVO metroData;


    //공통부분 ----------------------
    private LogManager mLog;
    private CustomDialog mDialog;
    private ProgressHelper pd;
    /**
     * True while service 2000 is pending; location callbacks check it so a poll reply does not
     * dismiss the submission's progress dialog.
     */
    private boolean mIsSubmitting = false;
    /**
     * Station found from the latest stnCd, passed to the fragment with metroData.
     */
    private StationLineData mStartStation;
    /**
     * Drives the ten-second poll; onAppDestroy sets it to null, and requestTrainLocation then
     * stops rescheduling.
     */
    private Handler mHandler;

    /**
     * Used as the Message.what of the poll message, not as a delay; the delay is the 10 000 ms in
     * requestTrainLocation.
     */
    private final int SYS_TIMER_TTC_LOCATION = 3000;

    private FrameLayout mTrainLocationContainer;
    /**
     * Shown empty at start and filled through bindTrain after each reply that carries a trainVO.
     */
    private TrainLocationFragment mTrainFragment;

    /**
     * Source of the phone numbers that dialogCallback dials.
     */
    private TransitAgencies mTransitAgencies = null;

    /**
     * Maps dialog event codes to actions: three codes look up a TransitAgencies contact and dial
     * its phone number through ActivityHelper, and 100011 closes the screen; any other event does
     * nothing.
     */
    final CustomDialog.DialogCallback dialogCallback = new CustomDialog.DialogCallback() {
        @Override
        public void onResult(DialogInterface dialog, int event, int id, Object userData) {
            ActivityHelper activityHelper = new ActivityHelper(ComplainReportActivity.this);
            String phoneNumber = "";
            switch (event) {
                case 60001:
                    phoneNumber = mTransitAgencies.getContact(TransitAgencies.seoulTransitAgency).getPhone();
                    activityHelper.dial(context, phoneNumber);
                    break;
                case 70001:
                    phoneNumber = mTransitAgencies.getContact(TransitAgencies.railPoliceAgency).getPhone();
                    activityHelper.dial(context, phoneNumber);
                    break;
                case 90001:
                    phoneNumber = mTransitAgencies.getContact(TransitAgencies.emergency112Agency).getPhone();
                    activityHelper.dial(context, phoneNumber);
                    break;
                case 100011:
                    finish();
                    break;
            }
        }
    };

    /**
     * Passes the screen layout to BaseActivity; views are looked up later in initLayout.
     */
    public ComplainReportActivity() {
        super(R.layout.activity_complain_report);
    }

    /**
     * Setup order matters: dialogs and the Handler come first, and metroData is built from the
     * intent before setBind writes the complaint type into it. The banner and panel views are also
     * found before setBind uses them. It ends by showing progress and sending the first location
     * request, which also starts the poll.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Keeps the keyboard closed when the screen opens, even though some category layouts
        // contain an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Pads the root by the system bar and display cutout insets and returns CONSUMED, so
        // content sits clear of those areas and child views do not get the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.root_complain),
                (v, insets) -> {
                    Insets bars = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                    );
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
        );

        // 시스템 UI 글자색 설정
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On API 35 and later, sets the light status bar appearance, which draws dark icons;
            // older versions keep the theme default.
            android.view.WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }

        mDialog = new CustomDialog(this);
        pd = new ProgressHelper(this);
        mLog = LogManager.getInstance(this);
        // Built on the main thread with this activity as its Callback, so poll messages reach
        // handleMessage on the UI thread.
        mHandler = new Handler(this);

        Intent intent = getIntent();
        // Category key such as COMPLAIN_EMERGENCY; setBind turns it into a layout, checkbox id
        // groups and a type code.
        mCateState = intent.getStringExtra("state");

        // The caller's beacon row must be present, since every metroData field below is read from
        // it, and each value is cast to String.
        HashMap<String, Object> ttcInfo = (HashMap<String, Object>) intent.getSerializableExtra("locationRow");
        Logger.info(LOG_TAG, "메인에서 신고화면으로 데이터 전달 받음 : "+ ttcInfo);

        mTrainLocationContainer = (FrameLayout)findViewById(R.id.fl_my_train_container);
        mTrainFragment = new TrainLocationFragment();
        showFragment(mTrainLocationContainer,mTrainFragment);

        metroData = new MetroDatabaseVO();
        metroData.setLine((String)ttcInfo.get("line"));
        metroData.setTrainCode((String)ttcInfo.get("train_c"));
        metroData.setTrainPosition((String)ttcInfo.get("train_p"));
        metroData.setTrainIndex((String)ttcInfo.get("train_c_idx"));
        metroData.setTrainCount((String)ttcInfo.get("train_c_cnt"));
        metroData.setMac((String)ttcInfo.get("mac"));
        metroData.setMajor((String)ttcInfo.get("major"));
        metroData.setMinor((String)ttcInfo.get("minor"));
        // A battery value of "-1" makes requestTrainLocation leave the battery parameter out.
        metroData.setBattery((String)ttcInfo.get("battery"));

        mTransitAgencies = new TransitAgencies();

        //ui
        tv_line_location = (TextView) findViewById(R.id.tv_line_location);
        ll_train_location = (LinearLayout) findViewById(R.id.rl_train_location);
        ll_train_parent = (LinearLayout)findViewById(R.id.ll_train_parent);
        tv_no_ttc = (TextView)findViewById(R.id.tv_no_ttc);
        state_content_panel = (FrameLayout) findViewById(R.id.fl_complain_container);

        btn_cate_ok = (Button) findViewById(R.id.img_compalin_ok);
        btn_cate_ok.setOnClickListener(this);

        btn_cate_cancel = (Button) findViewById(R.id.img_compalin_cancel);
        btn_cate_cancel.setOnClickListener(this);

        btn_cate_display = (Button) findViewById(R.id.btn_complain_share);
        btn_cate_display.setOnClickListener(this);

        img_banner = (ImageView) findViewById(R.id.img_banner);
        scr_state_content_panel = (ScrollView) findViewById(R.id.scr_complain);
        setBind(mCateState);

        //추가정보 화면 노출
        setBindAddInfo();

        // The first location callback dismisses this progress unless a submission has started in
        // the meantime.
        pd.showMessage("데이터 요청중 입니다.");
        requestTrainLocation();
    }

    /**
     * Removing pending poll messages and dropping the Handler ends the poll loop, because
     * requestTrainLocation schedules only while mHandler is non-null.
     */
    @Override
    public void onAppDestroy() {
        metroData = null;
        mHandler.removeMessages(SYS_TIMER_TTC_LOCATION);
        mHandler = null;
    }

    @Override
    public void onAppResume() {

    }

    /**
     * Only the poll message is handled. Each one calls requestTrainLocation, which schedules the
     * next, so polls repeat every ten seconds. Returning false lets the Handler run its own
     * handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SYS_TIMER_TTC_LOCATION:
                requestTrainLocation();
                break;
        }
        return false;
    }

    /**
     * 디비모델 컴플레인 카테 멥에 있는거 세팅
     */
    private void setBind(String state) {
        // Each recognised key sets the toolbar title, both checkbox id groups, a server type code
        // from "100" to "600" and a layout. For example, COMPLAIN_TEMPLE gives two first-group
        // boxes, no second group, code "200" and a hidden banner. mCateState is rewritten to the
        // matched key.
        int layoutId;
        if (state.equals("COMPLAIN_EMERGENCY")) {
            setToolbarTitle("폭행/긴급상황/응급환자");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2, R.id.chk_option3, R.id.chk_option4};
            // Only the emergency category has a second group; its two boxes are also toggled by
            // the first group's listener.
            secondGroupIds = new int[]{R.id.chk_option5, R.id.chk_option6};
            metroData.setComplaintType("100");
            mCateState = "COMPLAIN_EMERGENCY";
            Glide.with(img_banner.getContext()).load(R.mipmap.bg_section_2_title).dontAnimate().into(img_banner);
            layoutId = R.layout.include_complain_emergency;
        } else if (state.equals("COMPLAIN_TEMPLE")) {
            setToolbarTitle("온도조절");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2};
            secondGroupIds = null;
            metroData.setComplaintType("200");
            mCateState = "COMPLAIN_TEMPLE";
            img_banner.setVisibility(View.GONE);
            layoutId = R.layout.include_complain_temple;
        } else if (state.equals("COMPLAIN_ORDER")) {
            setToolbarTitle("질서저해");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2, R.id.chk_option3, R.id.chk_option4, R.id.chk_option5, R.id.chk_option6};
            secondGroupIds = null;
            metroData.setComplaintType("300");
            mCateState = "COMPLAIN_ORDER";
            img_banner.setVisibility(View.GONE);
            layoutId = R.layout.include_complain_order;
        } else if (state.equals("COMPLAIN_BROAD_CAST")) {
            setToolbarTitle("안내방송");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2, R.id.chk_option3, R.id.chk_option4, R.id.chk_option5};
            secondGroupIds = null;
            metroData.setComplaintType("400");
            mCateState = "COMPLAIN_BROAD_CAST";
            img_banner.setVisibility(View.GONE);
            layoutId = R.layout.include_complain_broadcast;
        } else if (state.equals("COMPLAIN_FACILITY")) {
            setToolbarTitle("시설물");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2, R.id.chk_option3, R.id.chk_option4, R.id.chk_option5};
            secondGroupIds = null;
            metroData.setComplaintType("500");
            mCateState = "COMPLAIN_FACILITY";
            img_banner.setVisibility(View.GONE);
            layoutId = R.layout.include_complain_facility;
        } else if (state.equals("COMPLAIN_ENVIR")) {
            setToolbarTitle("객실환경");
            firstGroupIds = new int[]{R.id.chk_option1, R.id.chk_option2, R.id.chk_option3};
            secondGroupIds = null;
            metroData.setComplaintType("600");
            mCateState = "COMPLAIN_ENVIR";
            img_banner.setVisibility(View.GONE);
            layoutId = R.layout.include_complain_envir;
        } else {
            // An unrecognised key clears the type code and the state and leaves the id groups and
            // title as they were.
            metroData.setComplaintType("");
            mCateState = "";
            layoutId = 0;
        }

        // Clearing the panel means repeated calls never stack two category layouts, and
        // findViewById below finds the freshly inflated boxes.
        state_content_panel.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(layoutId, null);
        state_content_panel.addView(addView);

        //set category
        CategoryCatalog menuCategory = new CategoryCatalog();

        // Labels box i with element [1] of entry i in the type's category list, while element [0]
        // is the code postData sends as cate2Cd; for type "300" the six boxes take entries 0 to 5
        // in order.
        for (int i = 0; i < firstGroupIds.length; i++) {
            CheckBox tempCheckBox = (CheckBox) findViewById(firstGroupIds[i]);
            tempCheckBox.setText(menuCategory.getCategoryMap().get(metroData.getComplaintType()).get(i)[1]);  //setText
        }

        // Must run after labelling: it renumbers the view ids, and the emergency listener compares
        // box labels.
        setBindListener();
        // Photo and text views exist only in some category layouts, so they are bound after
        // inflation.
        setBindAddInfo();
    }

    /**
     * Binds the free-text field only for the emergency layout, and the photo views only for the
     * emergency, facility, environment and order layouts. For the temperature and broadcast
     * layouts, rl_img_box and img_camera keep their earlier values, which are null on the first
     * bind.
     */
    public void setBindAddInfo() {
        if (mCateState.equals("COMPLAIN_EMERGENCY")) {
            et_add_info_txt = (EditText) findViewById(R.id.et_input);
            et_add_info_txt.setOnClickListener(this);
        }

        if (mCateState.equals("COMPLAIN_EMERGENCY") || mCateState.equals("COMPLAIN_FACILITY")
                || mCateState.equals("COMPLAIN_ENVIR") || mCateState.equals("COMPLAIN_ORDER")) {
            ll_add_info = (LinearLayout) findViewById(R.id.ll_camera);
            ll_add_info.setOnClickListener(this);

            img_camera = (ImageView) findViewById(R.id.img_camera);
            img_camera.setOnClickListener(this);

            img_camera_cancel = (ImageView) findViewById(R.id.img_camera_cancel);
            img_camera_cancel.setOnClickListener(this);

            rl_img_box = (RelativeLayout) findViewById(R.id.rl_img_box);
        }
    }

    /**
     * Makes each group act like a radio group: a click checks the clicked box, unchecks the others
     * and stores the clicked index in metroData. Box ids are replaced by positions 0..n-1, so a
     * click's id is also its index, ids repeat across the two groups, and lookups by the original
     * resource ids no longer find these boxes.
     */
    private void setBindListener() {
        Logger.debug(LOG_TAG, "state :: " + firstGroupIds.length);

        mChkBoxList1 = new ArrayList();

        for (int i = 0; i < firstGroupIds.length; i++) {
            CheckBox chk = (CheckBox) findViewById(firstGroupIds[i]);
            chk.setId(i);
            // The list slot matches the new id, so slot and id stay interchangeable.
            mChkBoxList1.add(i, chk);

            CheckBox current = chk;
            current.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener walks the whole group and compares each box's id with the
                    // clicked box's id to decide which one stays checked.
                    CheckBox src = (CheckBox) view;
                    for (int i = 0; i < mChkBoxList1.size(); i++) {

                        CheckBox chk = (CheckBox) mChkBoxList1.get(i);
                        if (src.getId() == chk.getId()) {
                            chk.setChecked(true);
                            if (mChkBoxList2 != null) {
                                // In the emergency layout, a first-group box whose label matches
                                // this text checks second-group box 1, and any other first-group
                                // choice checks box 0. The second index in metroData is written
                                // only by the second group's own listener.
                                if (chk.getText().equals("응급환자")) {
                                    ((CheckBox) mChkBoxList2.get(0)).setChecked(false);
                                    ((CheckBox) mChkBoxList2.get(1)).setChecked(true);
                                } else {
                                    ((CheckBox) mChkBoxList2.get(0)).setChecked(true);
                                    ((CheckBox) mChkBoxList2.get(1)).setChecked(false);
                                }
                            }
                            // The clicked box's id, which is its position, becomes the index later
                            // used to look up both the category code and its label.
                            metroData.setCheckIndex1(src.getId());
                            Logger.info(LOG_TAG, "신고유형.. " + metroData.getCheckIndex1());
                        } else
                            chk.setChecked(false);

                        // Removing and re-inserting at i puts the same box back in the same slot,
                        // so the list's order and size do not change.
                        mChkBoxList1.remove(i);
                        mChkBoxList1.add(i, chk);
                    }
                }
            });
        }

        // Runs only for the emergency category, the only one with a non-null second id group.
        if (secondGroupIds != null) {
            mChkBoxList2 = new ArrayList();

            for (int i = 0; i < secondGroupIds.length; i++) {
                CheckBox chk = (CheckBox) findViewById(secondGroupIds[i]);
                chk.setId(i);
                mChkBoxList2.add(i, chk);

                CheckBox current = chk;
                current.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        CheckBox src = (CheckBox) view;
                        for (int i = 0; i < mChkBoxList2.size(); i++) {

                            CheckBox chk = (CheckBox) mChkBoxList2.get(i);
                            if (src.getId() == chk.getId()) {
                                chk.setChecked(true);
                                // Index 0 or 1, which postData uses to pick the entry from
                                // category "110" for cate2Cd112.
                                metroData.setCheckIndex2(src.getId());
                                Logger.info(LOG_TAG, "성추행 피해자 목격자 : " + metroData.getCheckIndex2());
                            } else chk.setChecked(false);

                            mChkBoxList2.remove(i);
                            mChkBoxList2.add(i, chk);
                        }

                    }
                });
            }
        }
    }


    //카메라 리퀘스트 --------------------------------------------------------------

    void openCameraIntent() {

        // Each photo request first deletes the plain files left in the sollaria folder and the
        // DCIM thumbnail folder.
        clearOldPhotos();

        // Creates the external sollaria folder when it is missing. The path built below is
        // replaced by createPhotoFile, which writes the final value into mStrPhotoPath.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sollaria");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The name comes from epoch milliseconds, e.g. .../sollaria/1712345678901.jpg.
        String strUrl = file.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        mStrPhotoPath = strUrl;

        File mFile = new File(mStrPhotoPath);
        try {
            // createPhotoFile makes an empty temporary file in the app's external Pictures
            // directory and points mStrPhotoPath at it, so a camera result without data is read
            // from there.
            File mStoragePath = createPhotoFile();

            Uri photoURI = null;
            //VERSION_CODES.N == 24
            if (Build.VERSION.SDK_INT >= 24) {
                photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", mStoragePath);
            } else {
                photoURI = Uri.fromFile(mStoragePath);
            }

            // The chooser's main option picks an image from the gallery; the capture intent is
            // added as an extra initial choice.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooser = Intent.createChooser(galleryIntent, "사진을 첨부해주세요.");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
            // EXTRA_OUTPUT is set on the same Intent object already placed in the array, so it is
            // still carried when the chooser starts; the camera then writes the image to photoURI.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(chooser, REQ_CAMERA);

        } catch (IOException e) {

            // An IOException from createPhotoFile is only logged, and no chooser opens.
            Logger.error(LOG_TAG, "error 872 >>>>>>>>>>>>>>>>>>>>>>>\n" + e);
            mLog.logWithTag("cameraUse", "error 872 : " + e);

        }
    }

    /**
     * On success, a missing data Uri means the camera wrote to the temporary file already named in
     * mStrPhotoPath; otherwise the gallery Uri is resolved to a file path. Any result other than
     * RESULT_OK, for any request code, removes the attached photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(LOG_TAG, "사진촬영후 resultCode :: " + resultCode + " , " + requestCode + " : " + data + " : " + mStrPhotoPath);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQ_CAMERA:

                    if(data == null || data.getData() == null) {
                        metroData.setPhotoPath(mStrPhotoPath);
                    } else {
                        Uri mImgUri = data.getData();
                        // A gallery pick replaces the temporary file path with the file path read
                        // from MediaStore.
                        mStrPhotoPath = getRealPathFromUri(this, mImgUri);
                        metroData.setPhotoPath(mStrPhotoPath);
                    }

                    //신고카테고리에서 사진선택 후 스크롤 내리기
                    scr_state_content_panel.fullScroll(View.FOCUS_DOWN);
                    // Shows the preview box; Glide loads the thumbnail from the file path without
                    // animation.
                    rl_img_box.setVisibility(View.VISIBLE);

                    Logger.debug(LOG_TAG, "mStrPhotoPath :: " + mStrPhotoPath);
                    Glide.with(img_camera.getContext()).load(mStrPhotoPath).dontAnimate().into(img_camera);

                    break;

                default:
                    break;
            }

        } else {
            // Hides the box and clears both copies of the path, so upload and SMS text treat the
            // report as having no photo.
            rl_img_box.setVisibility(View.GONE);
            metroData.setPhotoPath(null);
            mStrPhotoPath = null;
        }
    }

    /**
     * Handles the views registered with this listener in initLayout and setBindAddInfo; category
     * checkboxes have their own listeners and never reach this switch.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        Intent intent = null;
        switch (id) {
            case R.id.et_input:
                // The scroll is posted with a 300 ms delay rather than run at once, so it happens
                // after the click has been handled.
                scr_state_content_panel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scr_state_content_panel.fullScroll(View.FOCUS_DOWN);
                    }
                },300);

                break;
            case R.id.ll_camera:

                // Permissions are requested through TedPermission; only a grant opens the chooser,
                // and a refusal is just logged.
                String[] agreements = PermissionLists.getCameraPermissions();
                TedPermission.create().setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        openCameraIntent();
                    }

                    @Override
                    public void onPermissionDenied(List deniedPermissions) {
                        Logger.error("Log", "불편신고 권한 거부");
                    }


                }) .setPermissions(agreements)
                        .check();

                break;
            case R.id.img_camera:

                // Opens ScaleImageActivity with the photo path under the "url" extra.
                intent = IntentFactory.getInstance().createClearTaskIntent(ComplainReportActivity.this, ScaleImageActivity.class);
                intent.putExtra("url", mStrPhotoPath);
                startActivity(intent);

                break;

            case R.id.img_camera_cancel:

                // Removing the photo clears both copies of the path, so upload and SMS text skip
                // it.
                rl_img_box.setVisibility(View.GONE);
                metroData.setPhotoPath(null);
                mStrPhotoPath = null;

                break;

            case R.id.img_compalin_ok:
                postData();
                break;

            case R.id.btn_complain_share:

                // The share text combines the current train summary, the app name and an address.
                // The TRAIN_DATA bundle carries the raw car, position, count and index together
                // with the line label.
                String mtrDetail = (String) tv_line_location.getText();

                Intent intentdata = new Intent(Intent.ACTION_SEND);
                intentdata.setType("text/plain");
                intentdata.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intentdata.putExtra(Intent.EXTRA_TEXT, "공유 : " + mtrDetail + "\n\n[" + getString(R.string.app_name) + "]\n" + "https://play.google.com/store/apps/details?id=com.renbevan.safetykeeper");

                Bundle trainBundle = new Bundle();
                trainBundle.putString("TRAIN_C", metroData.getTrainCode());
                trainBundle.putString("TRAIN_P", metroData.getTrainPosition());
                trainBundle.putString("LINE", DisplayStrings.lineLabel(this, metroData.getLine()));
                trainBundle.putString("TRAIN_CNT", metroData.getTrainCount() + "");
                trainBundle.putString("TRAIN_INX", metroData.getTrainIndex() + "");
                intentdata.putExtra("TRAIN_DATA", trainBundle);
                Intent chooser = Intent.createChooser(intentdata, "공유하기");
                startActivity(chooser);
                break;

            case R.id.img_compalin_cancel:
                // The progress dialog is dismissed before finishing, so it does not outlive the
                // closed screen.
                pd.dismissLoading();
                finish();
                break;

        }

    }


    /**
     * Reacts only to REQ_CAMERA. A grant result of -1 is PackageManager.PERMISSION_DENIED, so one
     * denied permission shows a toast and stops, while all granted results open the chooser. An
     * empty result array also reaches openCameraIntent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsArr, int[] grantResults) {

        Logger.info(LOG_TAG, "권한 " + requestCode + " :: " + permissionsArr + "::" + grantResults);

        if (requestCode == REQ_CAMERA) {

            for (int i = 0; i < grantResults.length; i++) {

                Logger.info(LOG_TAG, "권한 결과 >>> onRequestPermissionsResult: " + permissionsArr[i] + " " + grantResults[i]);

                if (grantResults[i] == -1) {
                    Toast.makeText(ComplainReportActivity.this, getString(R.string.permission_toast_msg), Toast.LENGTH_SHORT).show();
                    return;
                }

            }

            openCameraIntent();

        }
    }


    /**
     * Names the file sollaria_ plus a yyyyMMdd_HHmmss stamp, and File.createTempFile inserts a
     * random number before .jpg, so two calls in the same second still get different files. The
     * new path replaces mStrPhotoPath.
     */
    private File createPhotoFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "sollaria_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        mStrPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Deletes only plain files, not subfolders, in two shared-storage folders. listFiles returns
     * null for a missing or unreadable folder, which is then skipped, and delete results are not
     * checked.
     */
    private void clearOldPhotos() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sollaria");
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) { //파일은 바로아래로 삭제.
                    fileList[i].delete();
                }
            }
        }

        File fileThum = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.thumbnails");
        File[] fileThumList = fileThum.listFiles();
        if (fileThumList != null) {
            for (int i = 0; i < fileThumList.length; i++) {
                if (fileThumList[i].isFile()) {
                    fileThumList[i].delete();
                } else {
                    // Subfolders in the thumbnail folder are left in place and only logged.
                    Logger.error(LOG_TAG, "thum delete err");
                }
            }
        }

    }

    /**
     * Reads the DATA column of the first row returned for the Uri, which for MediaStore image Uris
     * holds the file path; the cursor is closed in finally even when reading throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 메시지 이미지 API
     */
    private void uploadComplainPhoto() {
        // Uploads the attached photo under the complaint number from postData, so mIsPcxtNo must
        // already be set. Each branch that runs without an exception ends in the receipt dialog,
        // whether the photo is missing, undecodable, uploaded or rejected.
        Logger.error(LOG_TAG, "==========================================");

        if (mStrPhotoPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds the sample size down to a power of two, so 6 acts as 4: a
            // 4000x3000 photo decodes to 1000x750.
            options.inSampleSize = 6;

            Bitmap bm = BitmapFactory.decodeFile(mStrPhotoPath, options);

            if (bm != null) {
                // The server file name is the complaint number itself, sent both in the query and
                // as the multipart file name.
                String picFileReal = mIsPcxtNo;

                // With complaint number N the address is the base URL plus
                // /mobile/2010.do?cpNo=N&picFileReal=N.jpg.
                String mURL = NetManager.getBaseUrl() + "/mobile/2010.do?cpNo=" + mIsPcxtNo + "&picFileReal=" + picFileReal + ".jpg";
                Logger.debug(LOG_TAG, "사진업로드 URL :: " + mURL);

                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                } catch (NullPointerException e) {
                    Logger.warn(LOG_TAG, "erro 1172 >> " + e.toString());
                    mLog.logWithTag("complainCompletSms", "erro 1172 : " + e);
                }

                try {
                    // 스트림 생성에 실패했으면 여기서 NullPointerException 처리로 넘어간다
                    baos.close();
                    // Encodes the downsampled bitmap as JPEG at quality 100, the highest setting,
                    // into the in-memory stream.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();

                    // One form part named complainImg carries the JPEG bytes under the file name
                    // N.jpg.
                    MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("complainImg", picFileReal + ".jpg",
                                    RequestBody.create(MediaType.get("image/*"), bytes))
                            .build();

                    Request request = new Request.Builder()
                            .url(mURL)
                            .post(formBody)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    // enqueue runs the call on an OkHttp worker thread and returns at once, so
                    // both callbacks switch to the UI thread before showing toasts or dialogs.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.error("HttpFIleUpload", "onFailure: " + e.toString());
                            mLog.logWithTag("complainCompletSms", "OkHttpClient - onFailure : " + e.toString());

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed upload only shows a toast; the complaint is already
                                    // registered, so the receipt dialog still follows.
                                    Toast.makeText(getApplicationContext(), getString(R.string.common_upload_photo), Toast.LENGTH_SHORT).show();
                                    showCompleteDialog();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Reading the body as a string consumes it, and this log line is the
                            // only reader.
                            Logger.info("HttpFIleUpload", "onResponse: " + response.body().string());
                            mLog.logWithTag("complainCompletSms", "OkHttpClient - onResponse : " + response);

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCompleteDialog();
                                }
                            });
                        }
                    });
                    try {
                        baos.close();
                    } catch (IOException e) {
                        Logger.error(LOG_TAG, "error 1233 >>>> " + e);
                        mLog.logWithTag("complainCompletSms", "erro 1233 : " + e);
                    }
                } catch (IOException e) {
                    Logger.warn(LOG_TAG, "error 1178 >> " + e.toString());
                    mLog.logWithTag("complainCompletSms", "erro 1178 : " + e);
                } catch (NullPointerException e) {
                    mLog.logWithTag("complainCompletSms", "NullPointerException : " + e);
                }

            } else {
                // Decoding returned null, so the user is told the upload failed and the receipt is
                // shown anyway.
                showAlert(this, "이미지 업로드에 실패했습니다."); //틀릴때만 알럿창을 띄운다.
                showCompleteDialog();
            }
        } else {
            // With no photo attached, the flow goes straight to the receipt dialog.
            showCompleteDialog();
        }

        Logger.debug(LOG_TAG, "신고완료 isPolice :: " + false);
        Logger.debug(LOG_TAG, "신고완료 mStrPhotoPath :: " + mStrPhotoPath);
    }

    private String getComplainTitle(MetroDatabaseVO metro, boolean isPicture, String pcxtNo) {
        //미조치, 위치표시 빠진 타이틀
        CategoryCatalog menuCategory = new CategoryCatalog();
        // Builds the SMS title from the label of the first-group choice. With isPicture true it
        // adds the line label, the station name with its state, the car and the train number; with
        // false it adds only the car and the train number. Example with false: label X, car 3 and
        // train 1234 give "X [3호차, 1234열차]".
        String mTypeTxt = "";
        String trainNo = metro.getTrainNo();
        String complaintInfo = menuCategory.getCategoryMap().get(metroData.getComplaintType()).get(metroData.getCheckIndex1())[1];

        if(isPicture) {
            mTypeTxt+= complaintInfo + " [" + DisplayStrings.lineLabel(context, metro.getLine()) + " " + metro.getStationName()
                    + "(" + DisplayStrings.appendStationState(context, metro.getStationName(), metro.getStatus()) +
                    "), " + metro.getTrainCode() + "호차, " + trainNo + "열차]";
        }
        else {
            mTypeTxt += complaintInfo + " [" + metro.getTrainCode() + "호차, " + trainNo + "열차]";
        }

        if(!pcxtNo.equals("")){ //신고 번호값 분리
            // Takes characters 10 to 14 of the complaint number, so ABCDEFGHIJKLMNO gives "
            // (No.KLMNO)"; a number shorter than 15 characters makes substring throw.
            mTypeTxt += " (No." + pcxtNo.substring(10, 15) + ")";
        }
        return mTypeTxt;
    }

    /**
     * 신고정보 전송
     */
    private void postData() {
        // Shows a non-cancellable progress dialog and sets mIsSubmitting before sending, so
        // location polls cannot dismiss it; each callback below clears the flag.
        pd.showMessage("신고 접수중...");
        mIsSubmitting = true;

        pd.setCancelable(false);

        CategoryCatalog menuCategory = new CategoryCatalog();
        String mPhoneNumber = PrefsHelper.getString2(getApplicationContext(), "USER_PHONE_NUM");

        HttpRequest httpRequest = new HttpRequest(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("userPhone", mPhoneNumber);
        params.put("osType", "A"); // A/I  : 안드로이드, iOS
        params.put("trainC", metroData.getTrainCode());
        params.put("cate1Cd", metroData.getComplaintType());
        // cate2Cd is element [0] of the entry picked by the first checkbox index, the code paired
        // with the label shown on that box.
        params.put("cate2Cd", menuCategory.getCategoryMap().get(metroData.getComplaintType()).get(metroData.getCheckIndex1())[0]);
        params.put("lineNumCd", metroData.getLine());
        params.put("sts", String.valueOf(metroData.getStatus()));  //신고 시 열차 위치 상태
        // The direction is sent as toggleDirection's result rather than the stored value.
        params.put("dir", String.valueOf(metroData.toggleDirection())); //토글 방향

        // Hashtable rejects null values, so missing fields go in as empty strings and every key is
        // present.
        if (metroData.getTrainNo() == null) {
            params.put("trainY", "");
        } else {
            params.put("trainY", metroData.getTrainNo());
        }

        if (metroData.getTrainPosition() == null) {
            params.put("recTrainLoc", "");
        } else {
            params.put("recTrainLoc", metroData.getTrainPosition());
        }

        if (metroData.getStationName() == null) {
            params.put("recTrainLocNm", "");
        } else {
            params.put("recTrainLocNm", metroData.getStationName());
        }

        params.put("svcCd", "S00");


        // Emergency reports add the 112 category codes, taken from map "100" by the first index
        // and map "110" by the second index, plus the free text.
        if (mCateState.equals("COMPLAIN_EMERGENCY")) {
            params.put("cate1Cd112", menuCategory.getCategoryMap().get("100").get(metroData.getCheckIndex1())[0]);
            params.put("cate2Cd112", menuCategory.getCategoryMap().get("110").get(metroData.getCheckIndex2())[0]);
            params.put("info112", et_add_info_txt.getText().toString());

        }
        Logger.info(LOG_TAG,"불편유형=========================" +mCateState);
        Logger.info(LOG_TAG,"불편신고=========================" +params);

        httpRequest.request("2000", params, true);

        httpRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(HttpResponse receiveData) {
                pd.dismissLoading();
                mIsSubmitting = false;

                try {
                    // Shows the server's invalidMsg with CODE : 100 appended; a parse failure is
                    // only logged.
                    String msg = (String) receiveData.getJson().get("invalidMsg");

                    mDialog.showMessage(getString(R.string.dialog_alert_title), msg + " CODE : 100 ", 1);
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, "json parse err 2 : " + e);
                    mLog.logWithTag("sendComplain", "onHttpPostErr - json parse err : " + e);
                }
            }

            @Override
            public boolean onResponse(String code, HttpResponse receiveData) {
                Logger.debug(LOG_TAG, code + " , " + params + " \n" + receiveData.toString());
                try {
                    pd.dismissLoading();
                    mIsSubmitting = false;
                    // When isSameCp is true, its invalidMsg is shown with dialog mode 2 and
                    // nothing is uploaded; otherwise isValid chooses between the upload path and
                    // an error message.
                    boolean isSameCp = (boolean) receiveData.getJson().get("isSameCp");
                    if( isSameCp ) {
                        pd.dismissLoading();
                        mDialog.showMessage(getString(R.string.dialog_alert_title), (CharSequence)receiveData.getJson().get("invalidMsg"), 2);
                       return isSameCp;
                    } else {
                         boolean isValid = (boolean) receiveData.getJson().get("isValid");
                         if (isValid) {

                            if (!receiveData.getJson().isNull("complainVO")) { //신고번호

                                JSONObject jsonObject = (JSONObject) receiveData.getJson().get("complainVO");
                                if (!jsonObject.isNull("cpNo")) {
                                    // Only a valid reply whose complainVO has a non-null cpNo
                                    // stores the number and continues to the photo upload and
                                    // receipt.
                                    mIsPcxtNo = jsonObject.getString("cpNo");
                                    uploadComplainPhoto();
                                }

                            }
                        } else {
                            String msg = (String) receiveData.getJson().get("invalidMsg");
                            mDialog.showMessage(getString(R.string.dialog_alert_title), msg + " CODE 200", 1);
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, "json parse err : " + e);
                    mLog.logWithTag("sendComplain", "onData - json parse err : " + e);
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse receiveData) {
                pd.dismissLoading();
                mIsSubmitting = false;
                // A transport failure shows the response object's string form in the alert.
                mDialog.showMessage(getString(R.string.dialog_alert_title), receiveData.toString(), 1);
            }

        });
    }


    /**
     * 신고 완료 NEXT
     */

    private void showCompleteDialog() {

        // Runs on the UI thread because it is reached from OkHttp callbacks as well as the main
        // thread. It shows the receipt with characters 10 to 14 of the complaint number. It then
        // replaces the dialog listener, so event 100011 closes the screen and may start the SMS.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.showMessage(getString(R.string.dialog_alert_title),
                        getString(R.string.dialog_receipt, mIsPcxtNo.substring(10, 15)), 0);

                mDialog.setListener(new CustomDialog.DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, int event, int id, Object userData) {
                        if (event == 100011) {
                            // finish() only schedules teardown, so the SMS intent can still be
                            // started from this activity right after.
                            finish();
                            // 긴급 신고의 앞 세 유형은 112 문자 신고로 이어진다
                            if(metroData.getComplaintType().equals("100")) {
                                if(metroData.getCheckIndex1() == 0 || metroData.getCheckIndex1() == 1 || metroData.getCheckIndex1() == 2) {
                                    sendComplainMessage("112", true);
                                }
                            }

                        }
                    }
                });
            }
        });

    }

    /**
     * Builds text such as "[AppName] X [3호차, 1234열차] (No.KLMNO)", followed by a photo marker when
     * a path is set. It hands the text to ActivityHelper for an SMS intent addressed to number.
     */
    private void sendComplainMessage(String number, boolean isAddMsg) {

        StringBuilder strPayload = new StringBuilder();
        strPayload.append("[");
        strPayload.append(getApplicationContext().getResources().getString(R.string.app_name));
        strPayload.append("] ");

        String complainTitle = getComplainTitle(metroData, isAddMsg, mIsPcxtNo);
        strPayload.append(complainTitle);

        if(mStrPhotoPath != null) strPayload.append("[사진있음]");

        ActivityHelper activityHelper = new ActivityHelper(this);
        Intent intent = activityHelper.createSmsIntent(number, strPayload.toString());
        startActivity(intent);
    }




    /**
     * Reschedules itself before sending, so polling continues every 10 000 ms whatever the reply.
     * removeMessages runs first, so only one poll stays pending even though both initLayout and
     * handleMessage call this.
     */
    private void requestTrainLocation() {
        if (mHandler != null) {
            mHandler.removeMessages(SYS_TIMER_TTC_LOCATION);
            mHandler.sendEmptyMessageDelayed(SYS_TIMER_TTC_LOCATION, 1000 * 10);
        }

        HttpRequest httpRequest = new HttpRequest(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("trainC",  metroData.getTrainCode());
        // The battery parameter is left out when the stored value is "-1"; getBattery must not
        // return null here.
        if(!metroData.getBattery().equals("-1"))
            params.put("battery", metroData.getBattery());

        Logger.info(LOG_TAG, "3020  : " + params);
        httpRequest.request("3020", params, true);
        httpRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(HttpResponse receiveData) {
                Logger.error(LOG_TAG, "onHttpPostErr receiveData : " + receiveData);
                // The error UI is posted through a Handler on the current thread's looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            set_sys_ttc = (String) receiveData.getJson().get("invalidMsg");
                        } catch (JSONException e) {
                            set_sys_ttc = "JSON PARSE ERR";
                            mLog.logWithTag("showTtcLocationTrain", "onData - not loaction : " + e);
                        }

                        if (!mIsSubmitting) pd.dismissLoading();
                        // The confirm button stays disabled until a later poll succeeds.
                        btn_cate_ok.setEnabled(false);
                        showAlert(context, set_sys_ttc);
                        // Falls back to the line label and car from the intent data, then draws
                        // the train from those stored values.
                        tv_line_location.setText(DisplayStrings.lineLabel(context, metroData.getLine()) + " - " + metroData.getTrainCode() + context.getString(R.string.complain_report_train));

                        final StationTrainRenderer trainRenderer = new StationTrainRenderer(getApplicationContext());
                        trainRenderer.setActivity(ComplainReportActivity.this);
                        trainRenderer.drawLocationTrains(metroData,ll_train_location);
                    }
                });
            }

            @Override
            public boolean onResponse(String code, HttpResponse receiveData) {
                try {
                    if (!mIsSubmitting) pd.dismissLoading();
                    // A successful reply re-enables submission even when it carries no train data.
                    btn_cate_ok.setEnabled(true);
                    Logger.debug(LOG_TAG, "열차 위치 receiveData :: " + receiveData);

                    // Without trainVO, only the line and car are shown, together with the
                    // no-location notice.
                    if (receiveData.getJson().isNull("trainVO")) {  // 정보가 없으면
                        String line = DisplayStrings.lineLabel(context, metroData.getLine());
                        String trainText = line + " " + metroData.getTrainCode() + "호차";
                        tv_line_location.setText(trainText);

                        tv_no_ttc.setVisibility(View.VISIBLE);

                    } else {

                        JSONObject jsonObject = receiveData.getJson().getJSONObject("trainVO");
                        Logger.debug(LOG_TAG, "ttcVo3020 :: " + jsonObject);

                        TrainInfo trainInfo = new TrainInfo();

                        // Every trainVO field overwrites metroData, so later submission and SMS
                        // use the latest position. getString throws JSONException for a missing
                        // key, which the catch below handles.
                        mSetStationCode = jsonObject.getString("stnCd");

                        metroData.setLine(jsonObject.getString("line"));
                        metroData.setTrainCode(jsonObject.getString("trainC"));
                        metroData.setTrainNo(jsonObject.getString("trainY"));
                        metroData.setTrainCount(jsonObject.getString("trainCnt"));
                        metroData.setTrainIndex(jsonObject.getString("partNum"));
                        metroData.setTrainPosition(jsonObject.getString("trainP"));
                        metroData.setStationCode(jsonObject.getString("stnCd"));
                        metroData.setStationName(jsonObject.getString("stnNm"));
                        metroData.setStatus(Integer.parseInt(jsonObject.getString("sts")));
                        metroData.setDirection(Integer.parseInt(jsonObject.getString("dir")));

                        // Two lines: the line label, train number and car, then the direction name
                        // from toggleDirection and the station with its state.
                        String trainText = DisplayStrings.lineLabel(context, metroData.getLine()) +" "+ metroData.getTrainNo() +" 열차 "+  metroData.getTrainCode() + " 호차";
                        trainText +="\n"+ DisplayStrings.directionNameByCode(context, String.valueOf(metroData.toggleDirection()), metroData.getLine())
                                + " " + DisplayStrings.appendStationState(context, metroData.getStationName(), metroData.getStatus());

                        tv_line_location.setText(trainText);
                        final StationTrainRenderer trainRenderer = new StationTrainRenderer(getApplicationContext());
                        trainRenderer.setActivity(ComplainReportActivity.this);
                        trainRenderer.drawLocationTrains(metroData,ll_train_location);

                        // Finds the current station by stnCd in StationUtil's "CA" list and hands
                        // it with metroData to the fragment.
                        mStartStation = StationUtil.findStation(ComplainReportActivity.this, StationUtil.getLineList("CA"), 2, mSetStationCode);
                        mTrainFragment.bindTrain(mStartStation, metroData);
                        // TrainInfo gets empty strings for null text keys, while sts, dir and
                        // express are read directly.
                        trainInfo.setLine(!jsonObject.isNull("line") ? jsonObject.getString("line") : "");
                        trainInfo.setTrainNo(!jsonObject.isNull("trainY") ? jsonObject.getString("trainY") : "");
                        trainInfo.setStationCode(!jsonObject.isNull("stnCd") ? jsonObject.getString("stnCd") : "");
                        trainInfo.setStationName(!jsonObject.isNull("stnNm") ? jsonObject.getString("stnNm") : "");
                        trainInfo.setDstStationName((!jsonObject.isNull("dstStnNm") ? jsonObject.getString("dstStnNm") : ""));
                        trainInfo.setStatus(Integer.parseInt(jsonObject.getString("sts")));
                        trainInfo.setDirection(Integer.parseInt(jsonObject.getString("dir")));
                        trainInfo.setExpress(jsonObject.getString("express"));
                    }


                } catch (JSONException e) {
                    Logger.error(LOG_TAG, "not loaction : " + e);
                    mLog.logWithTag("showTtcLocationTrain", "onData - not loaction : " + e);
                    // A parse failure only closes the progress dialog; the button has already been
                    // enabled above.
                    if (!mIsSubmitting) pd.dismissLoading();
                }
                return false;
            }

            @Override
            public void onFailure(HttpResponse receiveData) {
                // Posts to the main looper, so the alert and view updates run on the UI thread
                // whatever thread reports the failure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsSubmitting) pd.dismissLoading();
                        String msg = getString(R.string.on_net_err);
                        showAlert(context, msg);
                        btn_cate_ok.setEnabled(false);
                        tv_line_location.setText(DisplayStrings.lineLabel(context, metroData.getLine()) + " - " + metroData.getTrainCode() + context.getString(R.string.complain_report_train));
                        final StationTrainRenderer trainRenderer = new StationTrainRenderer(getApplicationContext());
                        trainRenderer.setActivity(ComplainReportActivity.this);
                        trainRenderer.drawLocationTrains(metroData,ll_train_location);
                    }
                });
            }
        });
    }

    /**
     * 화면상태 저장용
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the photo path and the train and choice fields under EXTRA_ keys. Optional strings
        // are written only when non-null, and the direction is stored as toggleDirection's result.
        if (mStrPhotoPath != null) {
            outState.putString("EXTRA_PHOTO_PATH", mStrPhotoPath);
        }

        if (metroData != null) {

            outState.putString("EXTRA_ETC_METRO_TRAIN_C", metroData.getTrainCode());
            outState.putString("EXTRA_ETC_METRO_LINE", metroData.getLine());
            outState.putString("EXTRA_ETC_METRO_TRAIN_C_CNT", metroData.getTrainCount() + "");
            outState.putString("EXTRA_ETC_METRO_TRAIN_IDX", metroData.getTrainIndex() + "");
            outState.putString("EXTRA_ETC_METRO_TRAIN_Y", metroData.getTrainNo());
            outState.putString("EXTRA_ETC_METRO_TRAIN_P", metroData.getTrainPosition());
            outState.putString("EXTRA_ETC_METRO_START_NM", metroData.getStationName());
            outState.putInt("EXTRA_ETC_METRO_DIR", metroData.toggleDirection());
            outState.putInt("EXTRA_ETC_METRO_STS", metroData.getStatus());
            outState.putString("EXTRA_ETC_COMPLAINT_TYPE", metroData.getComplaintType());
            outState.putInt("EXTRA_ETC_METRO_CHECK1_INDEX", metroData.getCheckIndex1());
            outState.putInt("EXTRA_ETC_METRO_CHECK2_INDEX", metroData.getCheckIndex2());
            if(metroData.getComplaintInfo() != null)
                outState.putString("EXTRA_ETC_METRO_COMPLAINT_TXT", metroData.getComplaintInfo());
        }

        // The base class saves its own state after the extra keys are written.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Logger.error(LOG_TAG, "==================onStop");
        super.onStop();
    }

}
