/*
 * A two-button AlertDialog wrapped in a DialogFragment. The message, both button labels and the
 * cancelable flag are stored in the arguments by newInstance and read back in onCreateDialog. Both
 * buttons funnel through click, which forwards a position to the optional listener. The dialog
 * closes on either button, as AlertDialog buttons do.
 */
package com.callerex.utillib.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.callerex.utillib.view.interfaces.OnClickPositionListener;

/**
 * Message with two buttons. The right (confirm) button reports position 0, the left (cancel)
 * button position 1.
 */
public class ConfirmDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_LEFT = "left";
    private static final String KEY_RIGHT = "right";
    private static final String KEY_CANCELABLE = "cancelable";

    private OnClickPositionListener onClickPositionListener;

    /**
     * Use this method to create instances, because onCreateDialog reads the arguments without a
     * null check.
     */
    public static ConfirmDialog newInstance(String message, String leftText, String rightText, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_LEFT, leftText);
        bundle.putString(KEY_RIGHT, rightText);
        bundle.putBoolean(KEY_CANCELABLE, cancelable);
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
        // Set on the fragment, which controls whether back and outside touches may close the
        // dialog. With false, only the two buttons close it.
        setCancelable(bundle.getBoolean(KEY_CANCELABLE));
        return new AlertDialog.Builder(getActivity())
                .setMessage(bundle.getString(KEY_MESSAGE))
                .setPositiveButton(bundle.getString(KEY_RIGHT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(0);
                    }
                })
                .setNegativeButton(bundle.getString(KEY_LEFT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(1);
                    }
                })
                .create();
    }

    /**
     * Without a listener, a click only closes the dialog.
     */
    private void click(int position) {
        if (onClickPositionListener != null) {
            onClickPositionListener.click(position);
        }
    }
}
