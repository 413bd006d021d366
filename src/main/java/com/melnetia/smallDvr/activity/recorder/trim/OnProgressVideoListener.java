/*
 * Callback reporting video progress as a time, a maximum and a scale.
 */
package com.melnetia.smallDvr.activity.recorder.trim;

public interface OnProgressVideoListener {
  void updateProgress(int time, int max, float scale);
}
