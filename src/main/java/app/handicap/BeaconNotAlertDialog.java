/*
 * Dialog fragment with close, call-center and continue buttons and a code field; it reports the
 * user's choice to a BeaconAlertListener as an action number. Pressing Done on the keyboard or
 * tapping continue sends the typed code through submitCode to showCodeAlert, which checks it and
 * asks for confirmation in a CustomDialog. Only after that confirmation does the dialog dismiss
 * itself and report the code. The listener and message are set with setters and are not saved in
 * the fragment's state.
 */
package app.handicap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.renbevan.safetykeeper.R;

import app.dialog.CustomDialog;

public class BeaconNotAlertDialog extends DialogFragment {
    public final String TAG = this.getClass().getSimpleName();
    public BeaconAlertListener listener;
    /**
     * Text shown as a short toast when tv_dumm_msg is long-pressed; stays empty unless setMessage
     * is called.
     */
    public String message = "";

    public BeaconNotAlertDialog() {
    }

    public interface BeaconAlertListener {
        /**
         * action is 0 for close, 1 for call center and 2 for a confirmed code; code is empty for 0
         * and 1.
         */
        void onAction(int action, String code);
    }

    public void setListener(BeaconAlertListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_beacon_not, null);
        Button closeButton = rootView.findViewById(R.id.btn_dlg_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told; the listener is optional
                // because each call is null-checked.
                dismiss();
                if (listener != null) {
                    listener.onAction(0, "");
                }
            }
        });
        Button btnCallCenter = rootView.findViewById(R.id.btn_dlg_callcenter);
        btnCallCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAction(1, "");
                }
            }
        });
        EditText trainCode = rootView.findViewById(R.id.et_trainc);
        trainCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other editor actions return false so the
                // keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCode(trainCode.getText().toString());
                    return true;
                }
                return false;
            }
        });
        Button btnContinue = rootView.findViewById(R.id.btn_dlg_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode(trainCode.getText().toString());
            }
        });
        TextView dummText = rootView.findViewById(R.id.tv_dumm_msg);
        dummText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                toast.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // A plain Dialog with a transparent window background lets the inflated layout draw its
        // own shape; touches outside it do not close it.
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Both entry paths use this method, so the Done key and the continue button validate the code
     * the same way.
     */
    private void submitCode(String code) {
        showCodeAlert(code);
    }

    public final void showCodeAlert(String code) {
        CustomDialog customDialog = new CustomDialog(getContext());
        // The check only counts characters: "" gives the empty message, "12345" gives the
        // wrong-code message, and "123456" opens a confirm dialog with the code in its text.
        if(code.isEmpty()) {
            customDialog.showMessage("", getContext().getString(R.string.beacon_not_alert_empty), 0);
        } else if(code.length() != 6) {
            customDialog.showMessage("", getContext().getString(R.string.beacon_not_alert_wrong), 0);
        } else {
            customDialog.showConfirmDialog("", getContext().getString(R.string.beacon_not_alert_confirm, code), "");
            customDialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int command, int pos, Object obj) {
                    switch (command) {
                        // Only command 10001 from the confirm dialog closes this dialog and
                        // reports action 2 with the code; any other command leaves it open.
                        case 10001:
                            dismiss();
                            if (listener != null) {
                                listener.onAction(2, code);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
