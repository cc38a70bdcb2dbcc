/*
 * Shows the app's modal dialogs and reports most button presses through one shared DialogCallback
 * field. showMessage, showConfirmDialog and showImageDialog first check that the activity is not
 * finishing, then build a separate Dialog on the main looper; showSimpleDialog builds one directly
 * on the calling thread. showLinePicker and showLineList instead fill and show this CustomDialog
 * itself. Results arrive as onResult(dialog, button, code, extra) with button equal to code:
 * 100011 for OK or a picked row, 100001 for the GPS-settings confirm, 10001 for other confirms and
 * 20001 for cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.LineListAdapter;
import app.sollaria.ActivityHelper;
import com.renbevan.safetykeeper.R;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog implements Handler.Callback {
    public final String tag = this.getClass().getSimpleName();

    public Context context;
    public ActivityHelper activityHelper;

    public int code = 0;
    public String extra = "";
    public String content = "";
    public String label = "";
    public int position = -1;
    public DialogCallback listener;
    public boolean cancelable = true;

    /**
     * Receives every result. Button and code always carry the same number here, and extra is -1
     * (boxed as an Integer), a line string or a row position depending on the method.
     */
    public interface DialogCallback {
        void onResult(DialogInterface dialog, int button, int code, Object extra);
    }

    /**
     * The context is used both to build the separate dialogs and to look up strings; the
     * ActivityHelper made from it answers whether the activity is finishing.
     */
    public CustomDialog(Context context) {
        super(context);
        this.context = context;
        this.activityHelper = new ActivityHelper(context);
    }

    public void showMessage(final CharSequence title, final CharSequence message, int theme) {
        Logger.debug(tag, "isActivityFinish() :: " + activityHelper.isActivityFinish());
        // Returns early when the activity is finishing, so no dialog is built for it; this check
        // runs on the calling thread before the post.
        if (activityHelper.isActivityFinish()) {
            return;
        }

        // Posting to the main looper lets callers on any thread use this method, because the
        // dialog is built and shown later on the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                //NOTE: BadTokenException 발생되어 앱 죽는 경우 발생 처리
                try {
                    // The whole build sits in the try, so a BadTokenException from show() is
                    // logged instead of crashing. A null title is not covered, since equals is
                    // called on it.
                    final Dialog dialog = new Dialog(context);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.setContentView(R.layout.dialog_custom_view1);
                    // Not cancelable, so back cannot close it; only the OK button dismisses it and
                    // reports a result.
                    dialog.setCancelable(false);
                    dialog.show();

                    TextView contentView = dialog.findViewById(R.id.tv_dialog_content);
                    contentView.setText(message);

                    TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
                    // An empty title hides the title view instead of leaving a blank header.
                    if (title.equals("")) {
                        titleText.setVisibility(View.GONE);
                    } else {
                        titleText.setText(title);
                    }

                    TextView btn_ok = dialog.findViewById(R.id.btn_ok);
                    // When the title equals the update-dialog title string, the single button gets
                    // the update label; the listener still receives 100011.
                    if (title.equals(context.getString(R.string.dialog_update_title))) {
                        btn_ok.setText(context.getString(R.string.dialog_update_btn));
                    }

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so one set after showMessage
                            // still gets the result; 100011 marks OK and extra is -1.
                            if (listener != null)
                                listener.onResult(dialog, 100011, 100011, -1);
                            dialog.dismiss();
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                    Logger.error(tag, e.toString());
                }
            }
        });
    }

    /**
     * Two-button dialog. The action chooses both the positive label and the result code, and it
     * must not be null, since equals is called on it.
     */
    public void showConfirmDialog(final CharSequence title, final CharSequence message, final String action) {
        if (activityHelper.isActivityFinish()) {
            return;
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(context);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Content is set before show, but only show is inside the try; on
                // BadTokenException the method returns before any button is wired.
                dialog.setContentView(R.layout.dialog_custom_view2);
                dialog.setCancelable(false);
                //NOTE: BadTokenException 발생되어 앱 죽는 경우 발생 처리
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Logger.error(tag, e.toString());
                    return;
                }

                TextView contentView = dialog.findViewById(R.id.tv_dialog_content);
                contentView.setText(message);

                TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
                titleText.setText(title);

                // Label choice is btn_confirm by default, btn_setting for "gps_setting" and
                // btn_call for "call". btn_update is used whenever the title equals the update
                // title, overriding the action; for example, action "call" with the update title
                // shows btn_update.
                String positiveTxt = context.getString(R.string.btn_confirm);
                if (action.equals("gps_setting")) {
                    positiveTxt = context.getString(R.string.btn_setting);
                } else if (action.equals("call")) {
                    positiveTxt = context.getString(R.string.btn_call);
                }

                if (title.equals(context.getString(R.string.dialog_update_title))) {
                    positiveTxt = context.getString(R.string.btn_update);
                }

                if (title.equals("")) {
                    titleText.setVisibility(View.GONE);
                }

                TextView btn_ok = dialog.findViewById(R.id.btn_ok);
                btn_ok.setText(positiveTxt);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only "gps_setting" reports 100001. Every other action, "call" included,
                        // reports 10001, so the label and the code can differ.
                        if (action.equals("gps_setting")) {
                            if (listener != null) {
                                listener.onResult(dialog, 100001, 100001, -1);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(dialog, 10001, 10001, -1);
                            }
                        }
                        dialog.dismiss();
                    }
                });

                TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel always reports 20001 whatever the action, then dismisses.
                        if (listener != null)
                            listener.onResult(dialog, 20001, 20001, -1);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Unlike the methods above, this runs directly on the calling thread with no finishing check
     * and no BadTokenException handling. An empty title is set as is rather than hidden.
     */
    public void showSimpleDialog(final CharSequence title, final CharSequence message, CharSequence posidiveButton) {
        final Dialog dialog = new Dialog(context);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_custom_view1);
        dialog.setCancelable(false);
        dialog.show();

        TextView contentView = dialog.findViewById(R.id.tv_dialog_content);
        contentView.setText(message);

        TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
        titleText.setText(title);

        // Despite the variable name, this is the OK button; it reports 100011 with extra -1.
        TextView btn_cancel = dialog.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onResult(dialog, 100011, 100011, -1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Fills this dialog with a fixed three-entry list and reports the chosen entry's string only
     * when OK is pressed with a row selected.
     */
    public void showLinePicker(DialogCallback callback) {
        // A one-element array lets the anonymous listeners below update the selection from inside
        // an inner class; -1 means nothing has been picked.
        final int[] LinePosition = new int[1];

        LinePosition[0] = -1;

        final List lines = new ArrayList();
        lines.add("CA");
        lines.add("DG");
        lines.add("BS");

        // Stored in the shared field, replacing any listener set before. It must be non-null once
        // a row is picked, since OK calls it without a check.
        listener = callback;

        setContentView(R.layout.fragment_route_select_item);
        TextView arrTxt = findViewById(R.id.tv_line_title);
        arrTxt.setText(context.getString(R.string.list_area_setting));

        Button closeBtn = findViewById(R.id.btn_close_custom);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses without any callback.
                CustomDialog.this.dismiss();
            }
        });

        Button okBtn = findViewById(R.id.btn_ok_custom);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping the second row sets position 1, so OK reports "DG" as extra. OK
                // with no row tapped just dismisses.
                if (LinePosition[0] != -1) {
                    String line = (String) lines.get(LinePosition[0]);
                    listener.onResult(CustomDialog.this, 100011, 100011, line);
                }

                CustomDialog.this.dismiss();
            }
        });

        // Outside taps are ignored, but back still cancels the dialog, which reports nothing.
        setCanceledOnTouchOutside(false);
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LineListAdapter dialogAdapter = new LineListAdapter(this.getContext(), lines);
        dialogAdapter.setListener(new LineListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap only records the row, and later taps overwrite it; the result is sent from
                // OK.
                LinePosition[0] = position;
            }
        });

        ListView listView = findViewById(R.id.lv_line_select);
        listView.setAdapter(dialogAdapter);
        this.show();
    }

    /**
     * Shows the given list in this dialog and reports the tapped row at once. There is no OK step,
     * and Lines is handed straight to the adapter.
     */
    public void showLineList(ArrayList Lines, DialogCallback callback) {
        listener = callback;
        // Reuses the picker's layout, and its OK button is given no listener here.
        setContentView(R.layout.fragment_route_select_item);
        TextView arrTxt = findViewById(R.id.tv_line_title);
        arrTxt.setText(context.getString(R.string.dialog_select_line));

        Button closeBtn = findViewById(R.id.btn_close_custom);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LineListAdapter dialogAdapter = new LineListAdapter(this.getContext(), Lines);
        dialogAdapter.setListener(new LineListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The extra is the row index as an Integer, not the line text, and the dialog
                // closes after reporting.
                listener.onResult(CustomDialog.this, 100011, 100011, position);
                CustomDialog.this.dismiss();
            }
        });

        ListView listView = findViewById(R.id.lv_line_select);
        listView.setAdapter(dialogAdapter);
        this.show();
    }


    /**
     * Shows a remote image under an optional title; closing it never calls the listener.
     */
    public void showImageDialog(final String title, final String imageUrl) {
        Logger.debug(tag, "isActivityFinish() :: " + activityHelper.isActivityFinish());
        if (activityHelper.isActivityFinish()) {
            return;
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                //NOTE: BadTokenException 발생되어 앱 죽는 경우 발생 처리
                try {
                    final Dialog dialog = new Dialog(context);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    dialog.setContentView(R.layout.dialog_custom_img_view);
                    // Unlike the message dialogs, back may cancel this one, but an outside tap
                    // does not.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    ImageView contentImg = dialog.findViewById(R.id.iv_dialog_content);

                    // Glide loads the URL as a bitmap asynchronously after show. On success the
                    // image view is made visible with the bitmap, and on failure it is hidden.
                    Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            contentImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) resource, glideAnimation);
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation glideAnimation) {
                            contentImg.setVisibility(View.VISIBLE);
                            contentImg.setImageBitmap(resource);
                        }
                    });

                    TextView titleText = dialog.findViewById(R.id.tv_dialog_title);
                    // Unlike showMessage, a null title is accepted here, and both null and empty
                    // hide the title view.
                    if (title != null && !title.isEmpty()) {
                        titleText.setText(title);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }

                    TextView btnClose = dialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                    Logger.error(tag, e.toString());
                }
            }
        });
    }

    /**
     * This is the same field that showLinePicker and showLineList overwrite with their callback.
     */
    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setContent(String msg) {
        this.content = msg;
    }

    /**
     * Returning false tells a Handler that the message was not handled here, so the Handler's own
     * handleMessage runs.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
