/*
 * Shows a loading spinner with a rotating logo. This class does not show the ProgressDialog's own
 * window; showSpinner builds and shows a separate AppCompatDialog held in innerDialog, and
 * dismissDialog closes that inner dialog. A back-press cancel of the inner dialog is passed on to
 * the CancelListener.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevan.safetykeeper.R;

public class LoadingDialog extends ProgressDialog {

    public final String tag = this.getClass().getSimpleName();

    public Context context;
    public AppCompatDialog innerDialog;
    public LoadingDialog.CancelListener cancelListener;

    public interface CancelListener {
        void onCancel2(DialogInterface dialog);
    }

    public LoadingDialog(Context context) {
        // Passes the theme to the base dialog. The inner spinner dialog is built from the plain
        // context, so it does not get this theme.
        super(context, R.style.CustomDialogTheme);
        this.context = context;
    }

    /**
     * Does nothing before the first showSpinner. dismiss does not fire the cancel listener, so
     * that listener only hears back-press cancels.
     */
    public void dismissDialog(){
        if(innerDialog != null){
            innerDialog.dismiss();
        }
    }

    public void setCancelListener(LoadingDialog.CancelListener listener) {
        this.cancelListener = listener;
    }

    public void showSpinner() {
        // A new innerDialog is created on each call. The previous one is not dismissed here (its
        // one caller, ProgressHelper.showMessage, does that first), and dismissDialog only reaches
        // the latest.
        innerDialog = new AppCompatDialog(context);
        innerDialog.setCancelable(true);
        innerDialog.setCanceledOnTouchOutside(false);
        innerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        innerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        innerDialog.setContentView(R.layout.progress_loading);
        innerDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener field is read at cancel time, so a listener set after showSpinner
                // still receives the cancel.
                if(null != cancelListener) {
                    cancelListener.onCancel2(dialog);
                }
            }
        });
        innerDialog.show();

        ImageView loadingImg = innerDialog.findViewById(R.id.iv_loading_logo);

        //java 코드로 ratate anim 처리 (360도)
        RotateAnimation anim = new RotateAnimation( 0f, 360f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        // One turn from 0 to 360 degrees about the image centre (0.5 of its own width and height)
        // takes 2000 ms. With the linear interpolator that is a steady 180 degrees per second, and
        // RESTART begins each turn again at 0.
        anim.setDuration(2000);
        anim.setRepeatMode(Animation.RESTART);
        // Repeats without limit, so the image keeps turning until the dialog is dismissed.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());

        loadingImg.startAnimation( anim );
    }
}
