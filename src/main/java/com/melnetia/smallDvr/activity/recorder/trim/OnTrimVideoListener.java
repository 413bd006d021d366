/*
 * Callbacks for a video trim: started, succeeded with the output path, failed, or hit an error.
 */
package com.melnetia.smallDvr.activity.recorder.trim;

public interface OnTrimVideoListener {

  void startTrim();

  void trimSuccess(String trimVideoPath);

  void trimFaile();

  void trimError();
}
