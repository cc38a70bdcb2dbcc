/*
 * Shows a list of lines in a dialog and reports the index of the tapped line to a caller-supplied
 * listener. setData has to be called before the dialog is created, because onCreateDialog builds
 * the adapter from the stored lines and the item click calls the stored listener. onCreate closes
 * any instance that reached creation without lines. Picking a line or pressing the close button
 * dismisses the dialog.
 */
package com.renbevan.safetykeeper.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import app.adapter.LineListAdapter;

public class LineSelectDialog extends DialogFragment {

    public final String tag = this.getClass().getSimpleName();
    public OnLineSelectListener listener;
    public ArrayList lines;

    /**
     * Both values are kept only in fields and are not saved with the fragment, which is why
     * onCreate checks for them after recreation.
     */
    public void setData(ArrayList lines, OnLineSelectListener listener) {
        this.listener = listener;
        this.lines = lines;
    }

    public interface OnLineSelectListener {
        void onLineSelected(int LineIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has neither lines nor listener, so it is closed instead of shown.
        if (lines == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_line_select, null);

        Button closeBtn = dialogView.findViewById(R.id.btn_line_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LineListAdapter adapter = new LineListAdapter(getContext(), lines);
        ListView listView = dialogView.findViewById(R.id.lv_line_select);
        // The listener is not null-checked here, so setData must have supplied one.
        adapter.setListener(new LineListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int LineIndex) {
                // The caller is told of the choice before the dialog closes.
                listener.onLineSelected(LineIndex);
                dismiss();
            }
        });
        listView.setAdapter(adapter);

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(dialogView);
        // Touches outside the dialog are ignored, so the close button or a line tap is the way out
        // by touch.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
