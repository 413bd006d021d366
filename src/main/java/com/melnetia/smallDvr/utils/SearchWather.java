/*
 * A TextWatcher that, after each edit, measures editText's whole text against maxCount. When the
 * text is too long it cuts the excess from the end of the run just inserted, truncates the text if
 * it is still too long, writes it back and puts the cursor at the cut point. The isChange flag
 * stops that setText from running the handler again. The count view is refreshed on every handled
 * edit.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.callerex.utillib.utils.ToastUtil;

/**
 * Limits an EditText to maxCount characters (cutting off what is typed past the limit, with a
 * toast) and shows "length/maxCount" in the count view.
 */
public class SearchWather implements TextWatcher {

    private final EditText editText;
    private final int maxCount;
    private final Context context;
    private final TextView numView;
    private boolean isChange = true;

    public SearchWather(EditText editText, int maxCount, Context context, TextView numView) {
        this.editText = editText;
        this.maxCount = maxCount;
        this.context = context;
        this.numView = numView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!isChange) {
            return;
        }
        // setText below calls onTextChanged again synchronously; the cleared flag makes that
        // nested call return at once, so the count is written only once, further down.
        isChange = false;
        String str = editText.getText().toString();
        if (str.length() > maxCount) {
            ToastUtil.getInstance(context).showToast("最多只能输入" + maxCount + "个字");
            // Example with maxCount 10: 5 characters pasted at position 3 into 8 make 13, so over
            // is 3, end is 8 and cutStart is 5. Deleting 5..8 keeps the first two pasted
            // characters, and the cursor lands at 5.
            int over = str.length() - maxCount;
            int end = start + count;
            int cutStart = Math.max(start, end - over);
            // If the inserted run is empty, nothing is deleted here and the substring below does
            // the cutting.
            if (end <= str.length() && cutStart < end) {
                str = new StringBuilder(str).delete(cutStart, end).toString();
            }
            if (str.length() > maxCount) {
                str = str.substring(0, maxCount);
            }
            editText.setText(str);
            // min keeps the cursor inside the text when the fallback truncation made it shorter
            // than cutStart.
            editText.setSelection(Math.min(cutStart, str.length()));
        }
        if (numView != null) {
            numView.setText(str.length() + "/" + maxCount);
        }
        isChange = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
