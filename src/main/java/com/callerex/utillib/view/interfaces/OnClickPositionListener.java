/*
 * Callback interface that reports the position of a clicked item.
 */
package com.callerex.utillib.view.interfaces;

public interface OnClickPositionListener {
    void click(int position);
}
