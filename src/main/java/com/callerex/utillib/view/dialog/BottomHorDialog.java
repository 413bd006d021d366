/*
 * A bottom-anchored dialog whose content is built in code rather than inflated. A header is added
 * only for a non-empty title, and a horizontal RecyclerView is fed by BottomHorAdapter. The title,
 * icon ids and labels travel in the fragment arguments, and onCreateDialog reads them back.
 * Clicking an item forwards its adapter position to the listener, then dismisses the dialog. Long
 * presses do nothing.
 */
package com.callerex.utillib.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerex.utillib.view.interfaces.OnClickPositionListener;
import com.callerex.utillib.view.recycler.BottomHorAdapter;

/**
 * Bottom dialog with an optional title and a horizontal row of icon items (BottomHorAdapter).
 * A click reports the item position and closes the dialog.
 */
public class BottomHorDialog extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_ICONS = "icons";
    private static final String KEY_DES = "des";

    /**
     * Held only in this field, not in the arguments, so it must be set on the instance that is
     * shown.
     */
    private OnClickPositionListener onClickPositionListener;

    /**
     * Create instances through this method: onCreateDialog reads every value from the arguments
     * and would fail on a null bundle.
     */
    public static BottomHorDialog newInstance(String title, int[] icMenuDatas, String[] desMenuDatas) {
        BottomHorDialog dialog = new BottomHorDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putIntArray(KEY_ICONS, icMenuDatas);
        bundle.putStringArray(KEY_DES, desMenuDatas);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnClickPositionListener(OnClickPositionListener onClickPositionListener) {
        this.onClickPositionListener = onClickPositionListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Dialog dialog = new Dialog(getActivity());
        // Drops the platform title bar, so the optional TextView below is the only title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        String title = bundle.getString(KEY_TITLE);
        // A null or empty title adds no header, and the list sits at the top of the dialog.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(title);
            tvTitle.setGravity(Gravity.CENTER);
            // setPadding takes raw pixels, so the 24 above and below is not scaled by screen
            // density.
            tvTitle.setPadding(0, 24, 0, 24);
            root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The icon and label arrays are passed as stored. How they pair up and how many rows
        // appear is up to the adapter.
        BottomHorAdapter adapter = new BottomHorAdapter(getActivity(), bundle.getIntArray(KEY_ICONS),
                bundle.getStringArray(KEY_DES));
        adapter.setOnItemClickListener(new BottomHorAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                if (onClickPositionListener != null) {
                    onClickPositionListener.click(position);
                }
                // Dismissal happens even with no listener set, so a tap always closes the dialog.
                dismiss();
            }

            @Override
            public void setOnItemLongClickListener(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);

        // Applied after setContentView, on the dialog's own window. Bottom gravity with
        // MATCH_PARENT width makes the dialog a full-width sheet along the screen's lower edge.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
