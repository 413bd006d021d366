/*
 * Callbacks for a RangeSeekBarView when a value is created, sought, starting to seek and stopping,
 * each given an index and a value.
 */
package com.melnetia.smallDvr.activity.recorder.trim;

public interface OnRangeSeekBarListener {

  void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

  void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

  void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

  void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
