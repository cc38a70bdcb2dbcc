/*
 * Wraps LoadingDialog so each showMessage replaces the current spinner with a fresh one and
 * forwards a back-press cancel to DismissListener. The message text is only logged, never
 * displayed, and this class does not show the plain ProgressDialog in dialog.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressHelper {

    public final String tag = this.getClass().getSimpleName();

    public Context context;
    public ProgressDialog dialog;
    public LoadingDialog loadingDialog;
    public DismissListener listener;

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public ProgressHelper(Context context) {
        this.context = context;
        this.dialog  = new ProgressDialog(this.context);
        loadingDialog = new LoadingDialog(this.context);
    }

    public void dismissLoading() {
        if(loadingDialog != null){
            loadingDialog.dismissDialog();
        }
    }

    public void setCancelable(final boolean cancelable) {
        // Affects only the plain ProgressDialog; the spinner stays cancelable by back.
        this.dialog.setCancelable(cancelable);
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void showMessage(final String msg) {
        // Dismissing first keeps an older spinner from staying on screen, because showSpinner
        // overwrites its only reference.
        dismissLoading();
        Logger.info(tag, "msg :: " + msg + " , " + dialog + " ,  " + dialog.isShowing());

        loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
            @Override
            public void onCancel2(DialogInterface dialog) {
                if(listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });

        loadingDialog.showSpinner();
    }
}
