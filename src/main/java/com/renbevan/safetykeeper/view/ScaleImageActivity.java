/*
 * Loads the image at the "url" intent extra with Glide as a bitmap and shows it in a
 * ScaleImageView that receives every touch made on it. A loading dialog covers the wait. On
 * success the bitmap is shown; on failure the image view is hidden and an error text is shown
 * instead. handleMessage can show a "no image info" alert whose listener may finish the activity.
 */
package com.renbevan.safetykeeper.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.dialog.ProgressHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.renbevan.safetykeeper.R;

public class ScaleImageActivity extends BaseActivity implements View.OnTouchListener, Handler.Callback {

    private final String tag = this.getClass().getSimpleName();// 로그용 tag
    private final ScaleImageActivity self = this;

    // dialog resources
    private CustomDialog alertDialog = null;
    private ProgressHelper loadingDialog = null;

    private ScaleImageView imageView = null;
    private TextView errorView = null;

    public ScaleImageActivity() {
        super(R.layout.activity_scale_image);
    }

    @Override
    public void onAppDestroy() {
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_scale), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController wic = getWindow().getInsetsController();
            if(wic != null) wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        Intent intent = getIntent();
        // stationName is only written to the log here. url is the only value passed on, to Glide.
        String url = intent.getStringExtra("url");
        String stationName = intent.getStringExtra("stationName");

        Logger.info(tag, "stationName :: "+stationName + "  image url : "+ url);

        // dialog resources
        alertDialog = new CustomDialog(this);

        loadingDialog = new ProgressHelper(this);
        // The dialog stays up until one of the two Glide callbacks dismisses it.
        loadingDialog.showMessage("불러오는 중...");

        imageView = (ScaleImageView)findViewById(R.id.img_easy_detail);
        imageView.setOnTouchListener(this);
        errorView = (TextView) findViewById(R.id.tv_img_error);

        // asBitmap makes the decoded resource a Bitmap, which is why onResourceReady can cast the
        // raw Object it receives from the untyped SimpleTarget.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);

                loadingDialog.dismissLoading();
                // On failure the image view is removed from the layout and the error text takes
                // its place.
                imageView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                showBitmap((Bitmap)resource, glideAnimation);
            }

            public void showBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
                loadingDialog.dismissLoading();
                imageView.setVisibility(View.VISIBLE);
                // The view is made visible before the bitmap is set, so the image appears as soon
                // as it is assigned.
                imageView.setSubwayImage(bitmap);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only a message with what equal to 0 does anything. Any other code falls through and
        // returns false.
        switch (msg.what){
            case 0:
                alertDialog.showMessage(getString(R.string.dialog_alert_title), getString(R.string.msg_no_image_info), 1);
                alertDialog.setListener(new CustomDialog.DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, int alert, int which, Object obj) {
                        // Only result code 100011 from the dialog finishes the activity. Other
                        // results leave the screen open.
                        if (alert == 100011){
                            finish();
                        }
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is passed to the view's own handler. Returning true consumes it, so after
        // ACTION_DOWN the view keeps receiving the rest of the gesture.
        imageView.handleTouch(event);
        return true;
    }
}
