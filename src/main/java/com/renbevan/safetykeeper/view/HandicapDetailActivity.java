/*
 * Shows the detail screen for one HandicapFindDataVO passed in the launching intent. Its code is
 * loaded with Glide as a bitmap into a zoomable GestureFrameLayout, its name and address fill two
 * text views, and the parcelable list under "dataDetail" is rendered by StationUtil.showErrorList.
 * initLayout wires everything once, and the Glide callbacks later hide the progress dialog and
 * show either the image or an error text. zoomController is shared by the delayed auto-zoom after
 * loading and by the accessibility buttons routed through onClick to moveBy and scaleImage, each
 * of which copies the current State, changes it and animates to it.
 */
package com.renbevan.safetykeeper.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.utils.GravityUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.data.HandicapFindDataVO;

import app.core.IntentFactory;
import app.dialog.Logger;
import app.dialog.ProgressHelper;
import app.sollaria.LocaleHelper;
import app.sollaria.StationUtil;
import app.model.VideoLinkTable;

import java.util.ArrayList;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import app.base.BaseActivity;

public class HandicapDetailActivity extends BaseActivity implements View.OnClickListener {

    public final String logTag = this.getClass().getSimpleName();

    public Button videoButton;

    /**
     * Taken from gestureLayout in initLayout; every pan and zoom in this class goes through it, so
     * moveBy, scaleImage and getViewCenter must not run before initLayout has set it.
     */
    public GestureController zoomController;
    public GestureFrameLayout gestureLayout;
    /**
     * Shown before the Glide request starts and dismissed in both onLoadFailed and showImage, so
     * it closes whether the image loads or not.
     */
    public ProgressHelper progressDialog;
    public TextView errorText;
    public ImageView detailImage;
    public LinearLayout detailLayout;

    public HandicapDetailActivity() {
        super(R.layout.activity_handicap_detail);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Pads the root by the system bar and display cutout insets so content is not drawn under
        // them; returning CONSUMED stops the same insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_handicap), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // On API 35 and above the status bar uses the light-status-bar appearance, which draws
        // dark icons.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM ) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if( windowInsetsController != null ) {
                windowInsetsController.setSystemBarsAppearance( WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS , WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS );
            }
        }

        Intent intent = getIntent();
        // The activity expects a HandicapFindDataVO under "dataVo". getCode() serves both as the
        // Glide image source and as the VideoLinkTable key, getAddress() fills the second text
        // line, and getNote() prefixes the toolbar title. Without this extra the getter calls
        // below throw a NullPointerException.
        HandicapFindDataVO dataVo = intent.getParcelableExtra("dataVo");
        String imageCode = dataVo.getCode();
        String imageName = dataVo.getName();
        String floor = dataVo.getAddress();
        String sfloor = dataVo.getPhone();

        String exit = dataVo.getNote();

        // Raw ArrayList of parcelables passed straight to StationUtil.showErrorList, which fills
        // detailLayout with it.
        ArrayList array = intent.getParcelableArrayListExtra("dataDetail");


        super.setToolbarTitle(exit+" 이동경로 정보");

        TextView tv_detail = ((TextView)findViewById(R.id.tv_detail));
        tv_detail.setText(imageName);

        TextView tv_detail2 = ((TextView)findViewById(R.id.tv_detail2));
        tv_detail2.setText(floor);

        errorText = (TextView)findViewById(R.id.tv_img_error);

        progressDialog = new ProgressHelper(this);
        progressDialog.showMessage("불러오는 중...");

        detailLayout = (LinearLayout)findViewById(R.id.ll_detail_txt_layout2);
        StationUtil.showErrorList(this, array, detailLayout);

        gestureLayout = (GestureFrameLayout) findViewById(R.id.gesture_scale_view_handicap);
        zoomController = gestureLayout.getController();

        detailImage = (ImageView) findViewById(R.id.img_move_detail);

        // The load is asynchronous: initLayout goes on to the video and accessibility setup while
        // the bitmap is fetched, and the target's callbacks run later on the main thread.
        Glide.with(HandicapDetailActivity.this)
                .load(imageCode)
                .asBitmap()
                .into(new SimpleTarget() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the image view is hidden and errorText is shown instead; no
                        // retry is made.
                        super.onLoadFailed(e, errorDrawable);
                        progressDialog.dismissLoading();
                        detailImage.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation transition) {
                        showImage((Bitmap) resource, transition);
                    }

                    // Runs only after a successful load, so the delayed pan and zoom apply to an
                    // image that is already displayed.
                    public void showImage(Bitmap resource, GlideAnimation transition) {
                        progressDialog.dismissLoading();
                        detailImage.setVisibility(View.VISIBLE);
                        detailImage.setImageBitmap(resource);
                        errorText.setVisibility(View.GONE);

                        // The Handler is created on the main thread, so the Runnable runs there
                        // 500 ms later, when the controller's state is read and animated.
                        final Handler autoMoveHandler = new Handler();
                        autoMoveHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Do something after 500ms
                                State newState = zoomController.getState().copy();
                                // Adds 200 to the second coordinate (a getY() of 0 becomes 200)
                                // before the state is zoomed to 2.0f around the view centre.
                                newState.translateTo(newState.getX(),newState.getY()+200);
                                // Worked example: from zoom 1.0 at (0, 0), the state is first
                                // moved to (0, 200) and then scaled to 2.0 about the pivot from
                                // getViewCenter; animateStateTo then animates the view to that
                                // state.
                                newState.zoomTo(2.0f, getViewCenter().x, getViewCenter().y);
                                zoomController.animateStateTo(newState);
                            }
                        }, 500);
                    }
                });

        videoButton = (Button)findViewById(R.id.btn_info_video);
        // The activity's onClick has no case for btn_info_video, so this listener does nothing on
        // its own; when a video link exists it is replaced below.
        videoButton.setOnClickListener(this);

        final VideoLinkTable linkTable = new VideoLinkTable();
        // VideoLinkTable maps the image code to a URL. Only a non-null URL makes the button
        // visible and installs a listener that logs the URL and opens it through an intent from
        // IntentFactory.
        if(linkTable.getVideoUrl(imageCode) != null){
            final String linkUrl = linkTable.getVideoUrl(imageCode);
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info(logTag, "linkUrl : : "+linkUrl);
                    startActivity(IntentFactory.getInstance().createViewUrlIntent(linkUrl));
                }
            });
        }

        // The on-screen zoom and move buttons are shown and wired only when LocaleHelper reports
        // accessibility as enabled; all six are routed through onClick.
        if (LocaleHelper.isAccessibilityEnabled(this)) {
            ((LinearLayout) findViewById(R.id.ll_acces_controll_hadicap)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.btn_scale_up_hadicap)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.btn_scale_down_hadicap)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.btn_move_up_hadicap)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.btn_move_down_hadicap)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.btn_move_left_hadicap)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.btn_move_right_hadicap)).setOnClickListener(this);
        }


    }

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Each move shifts one axis by 200 pixels, negative for up and left, while the two scale
        // buttons call scaleImage.
        switch (v.getId()) {
            case R.id.btn_scale_up_hadicap:
                scaleImage(true);
                break;
            case R.id.btn_scale_down_hadicap:
                scaleImage(false);
                break;
			case R.id.btn_move_up_hadicap:
                moveBy(0, -200 );
			    break;
			case R.id.btn_move_down_hadicap:
			    moveBy(0, 200 );
			    break;
			case R.id.btn_move_left_hadicap:
			    moveBy( -200 , 0 );
			    break;
			case R.id.btn_move_right_hadicap:
			    moveBy( 200 , 0);
			    break;
        }
    }

    /**
     * GravityUtils.getDefaultPivot writes the pivot taken from the controller's settings into a
     * new Point, which the zoom calls use as their anchor.
     */
    public final Point getViewCenter() {
        Point result = new Point();
        GravityUtils.getDefaultPivot(zoomController.getSettings(), result);
        return result;
    }

	public final void moveBy( float xPixel , float yPixel ) {
        // Working on a copy leaves the live state unchanged until animateStateTo takes the new
        // one.
        State newState = zoomController.getState().copy();
        // Offsets are added to the current getX() and getY(), so repeated taps accumulate: three right
        // taps add 600.
        newState.translateTo(newState.getX() + xPixel ,newState.getY() + yPixel);
        zoomController.animateStateTo(newState);
    }

    public final void scaleImage(boolean isUp) {
        State newState = zoomController.getState().copy();
        // Steps 0.5 from the current getZoom(): 1.0 becomes 1.5 going up or 0.5 going down. No bound is
        // applied here.
        float maxZoom = isUp ? newState.getZoom() + 0.5f : newState.getZoom() - 0.5f;

        // Zooming about the pivot keeps that point fixed on screen while the scale changes.
        newState.zoomTo(maxZoom, getViewCenter().x, getViewCenter().y);
        zoomController.animateStateTo(newState);
    }
}
