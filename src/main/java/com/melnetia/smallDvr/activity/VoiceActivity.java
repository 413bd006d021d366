/*
 * Records one audio clip at a time and shows it as a single playable row. Pressing voive_statr
 * starts MediaRecorderUtils and MyChronometer. A second press, or a tick reaching maxRecordTime,
 * calls setVoiceToUp, which stops recording, reloads the file paths into voiceList and puts one
 * VoiceInfo into voicelist for MyAdapter. After a finished recording the same button reads
 * "设置开机录音" and closes the screen. Rows play through the single mediaPlayer field, which
 * setVoiceToUp replaces and onDestroy releases.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.VoiceInfo;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.FileSizeUtil;
import com.melnetia.smallDvr.utils.MediaRecorderUtils;
import com.melnetia.smallDvr.utils.MyChronometer;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.melnetia.smallDvr.utils.TimesUtils;
import com.melnetia.smallDvr.utils.VoiceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds audio file paths from VoiceUtils.getOneFiles. Rows look up their playback and delete
	 * paths here by position, while the displayed rows come from voicelist.
	 */
	private List<String> voiceList = new ArrayList<>();
	private TextView voive_yue, voive_statr, vc_lu;
	private ImageView voice_file, vo_iv;
	private ListView show_voices_listview;
	private MyAdapter adapter;
	private MyChronometer mychronometer;
	/**
	 * True while the activity is recording; MyAdapter declares its own type field, which shadows
	 * this one inside the adapter.
	 */
	private boolean type = false;
	private ImageView voice_shengyin;
	/**
	 * Holds the last tick value reported by mychronometer. It stays 0 if recording stops before
	 * the first tick, which setVoiceToUp treats as too short.
	 */
	private int Times;
	private PopupWindow voice_popupWindow;
	private String current2Time;
	private ArrayList<VoiceInfo> voicelist = new ArrayList<VoiceInfo>();
	/**
	 * Compared against the chronometer tick value; a tick equal to or above it ends the recording,
	 * so with 60 the tick of 60 triggers setVoiceToUp.
	 */
	private int maxRecordTime = 60;
	/**
	 * Created in MyAdapter's constructor, so it exists before any click handler or onDestroy uses
	 * it.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);

		voive_yue = (TextView) findViewById(R.id.voive_yue);
		voive_statr = (TextView) findViewById(R.id.voive_statr);
		voice_file = (ImageView) findViewById(R.id.voice_file);
		vo_iv = (ImageView) findViewById(R.id.vo_iv);
		vc_lu = (TextView) findViewById(R.id.vc_lu);
		show_voices_listview = (ListView) findViewById(R.id.show_voices_listview);
		mychronometer = (MyChronometer) findViewById(R.id.mychronometer);
		adapter = new MyAdapter();
		show_voices_listview.setAdapter(adapter);

		voive_statr.setOnClickListener(this);
		voice_file.setOnClickListener(this);
		vo_iv.setOnClickListener(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The time string is fetched off the UI thread and posted to voive_yue only when not
		// empty; getView also reads current2Time for each row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				current2Time = TimeHelper.getCurrent2Time();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(current2Time)) {
							voive_yue.setText(current2Time);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {

	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Keeps the progress thread of the playing row looping; it is cleared on completion or on
		 * a playback error.
		 */
		private boolean type = true;
		/**
		 * 0 means the player must be reset and prepared on the next tap; 1 means it is prepared
		 * and a tap toggles pause and resume.
		 */
		private int ISSTART = 0;

		public MyAdapter() {
			mediaPlayer = new MediaPlayer();
		}

		@Override
		public int getCount() {
			if (voicelist.size() == 0) {
				return 0;
			} else {
				return voicelist.size();
			}

		}

		@Override
		public Object getItem(int position) {
			return voicelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHoder viewHoder;
			// A fresh row inflates its views and caches them in the tag, and a recycled row reads
			// them back.
			if (convertView == null) {
				viewHoder = new ViewHoder();
				convertView = LayoutInflater.from(VoiceActivity.this).inflate(R.layout.voice_itme, parent, false);
				viewHoder.voice_shichnag = (TextView) convertView.findViewById(R.id.voice_shichnag);
				viewHoder.voice_size = (TextView) convertView.findViewById(R.id.voice_size);
				viewHoder.voice_start = (ImageView) convertView.findViewById(R.id.voice_start);
				viewHoder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				viewHoder.voice_times = (TextView) convertView.findViewById(R.id.voice_times);
				viewHoder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
				viewHoder.voice_dalete = (ImageView) convertView.findViewById(R.id.voice_dalete);
				viewHoder.voice_yue = (TextView) convertView.findViewById(R.id.voice_yue);
				convertView.setTag(viewHoder);
			} else {
				viewHoder = (ViewHoder) convertView.getTag();
			}

			VoiceInfo voiceInfo = voicelist.get(position);
			viewHoder.voice_yue.setText(current2Time);
			viewHoder.voice_size.setText("(" + voiceInfo.getPathSize() + ")");
			viewHoder.voice_shichnag.setText(voiceInfo.getTimes());
			viewHoder.voice_times.setText(voiceInfo.getTimes());
			// Listeners are rebound on every getView call so the captured holder and position
			// match the row being reused.
			startVoice(viewHoder, position);
			viewHoder.voice_dalete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the file at the same position in voiceList, then empties voicelist
					// entirely, so the list shows no rows until the next recording.
					SearchLocalFile.deleteFile(voiceList.get(position));
					voicelist.clear();
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private void startVoice(final ViewHoder viewHoder, final int pos) {
			viewHoder.voice_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (ISSTART) {
						case 0:
							type = true;
							viewHoder.voice_start.setImageResource(R.drawable.voicebofang);
							try {
								// reset returns the shared player to idle, so a new data source
								// can be set even after an earlier playback or the duration probe
								// in setVoiceToUp.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(voiceList.get(pos));
								mediaPlayer.prepare();
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(final MediaPlayer mp) {
										ISSTART = 1;
										viewHoder.voice_start.setImageResource(R.drawable.voicebofang);
										mp.start();
										viewHoder.progressbar.setMax(mp.getDuration());
										// Polls the position until the adapter's type turns false.
										// Progress is in milliseconds against a max of
										// getDuration, and the label is in whole seconds, for
										// example 12345 ms gives musicTime 12.
										new Thread(new Runnable() {
											@Override
											public void run() {
												while (type) {
													int currentPosition = mp.getCurrentPosition();
													final int musicTime = currentPosition / 1000;
													viewHoder.progressbar.setProgress(currentPosition);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															String str = TimesUtils.secToTime(musicTime);
															if (TextUtils.isEmpty(str)) {
																return;
															} else {
																viewHoder.voice_time.setText(str);
															}

														}
													});
												}
											}
										}).start();
									}
								});
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Returning ISSTART to 0 makes the next tap prepare the
										// clip again, and clearing type ends the polling thread.
										ISSTART = 0;
										type = false;
										viewHoder.voice_start.setImageResource(R.drawable.luyinstart);
										if (mp.isPlaying()) {
											mp.release();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								// After an error the state stays at 0, so the next tap retries
								// preparation.
								type = false;
								viewHoder.voice_start.setImageResource(R.drawable.luyinstart);
								VoiceUtils.showToast(VoiceActivity.this, "播放失败");
							}
							break;

						// Pausing keeps the position; resuming calls start and then seeks to the
						// current position when it is past zero.
						case 1:
							if (mediaPlayer.isPlaying()) {
								viewHoder.voice_start.setImageResource(R.drawable.luyinstart);
								mediaPlayer.pause();
							} else {
								viewHoder.voice_start.setImageResource(R.drawable.voicebofang);
								mediaPlayer.start();
								if (mediaPlayer.getCurrentPosition() > 0) {
									mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
								}
							}
							break;
					}
				}
			});

		}
	}

	private class ViewHoder {
		TextView voice_yue, voice_shichnag, voice_size, voice_times, voice_time;
		ImageView voice_start, voice_dalete;
		ProgressBar progressbar;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.voive_statr:
				// The label text is the only state check here. setVoiceToUp sets this text, after
				// which the button confirms and closes instead of recording.
				if (voive_statr.getText().toString().trim().equals("设置开机录音")) {
					Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					type = !type;
					if (type) {
						voive_statr.setText("停止录音");
						vc_lu.setText("正在录音...");
						// The permission check only shows a toast; recording still starts.
						if (!VoiceUtils.checkVoice(VoiceActivity.this)) {
							VoiceUtils.showToast(VoiceActivity.this, "录音权限未打开，请打开录音权限!");
						}

						// The base is reset to now so the tick count starts from zero for each
						// recording.
						mychronometer.setBase(SystemClock.elapsedRealtime());
						mychronometer.start();
						MediaRecorderUtils.getInstence().MediaRecorderStart();
						mychronometer.setOnMyChronometerTickListener(new MyChronometer.OnMyChronometerTickListener() {
							@Override
							public void onMyChronometerTick(int time) {
								Times = time;
								if (time == maxRecordTime || time > maxRecordTime) {
									setVoiceToUp();
								}
							}
						});
					} else {
						Toast.makeText(this, "停止", Toast.LENGTH_SHORT).show();
						setVoiceToUp();
					}
				}

				break;

			case R.id.voice_file:
				startActivity(new Intent(this, VoiveListActivity.class));
				break;

			case R.id.vo_iv:
				// A running recording is stopped before the screen closes.
				if (type) {
					mychronometer.stop();
					MediaRecorderUtils.getInstence().MediaRecorderStop();
				}
				finish();
				break;

		}

	}

	/**
	 * 停止录音并刷新列表
	 */
	private void setVoiceToUp() {
		// The player is released and replaced first, so a clip that was playing stops and the new
		// player can probe the fresh file.
		vc_lu.setText("录音完成");
		voive_statr.setText("设置开机录音");
		mychronometer.stop();
		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		MediaRecorderUtils.getInstence().MediaRecorderStop();
		// Two checks guard the list update: no tick at all gives the too-short toast, and an empty
		// file gives the permission toast.
		if (Times != 0) {
			File file = new File(MediaRecorderUtils.getInstence().getPath());
			if (file.length() > 0) {
				// voiceList is reloaded from the folder, and its first entry supplies the size
				// text.
				voiceList = VoiceUtils.getOneFiles(VoiceUtils.IMAGE_SDCARD_MADER);
				String autoFileOrFilesSize = FileSizeUtil.getAutoFileOrFilesSize(voiceList.get(0));
				// Preparing the new player on the recorded file lets getDuration be read; a
				// failure is only logged.
				try { mediaPlayer.setDataSource(file.getPath()); mediaPlayer.prepare(); } catch (Exception e) { Debug.e("VoiceActivity", "duration: " + e); }
				int duration = mediaPlayer.getDuration();
				Debug.d("ACETEST", "### duration: " + duration);
				String s = "00:" + TimesUtils.secToTime(duration);
				// The row shows the chronometer text as the duration, and voicelist is cleared
				// first so it ends up holding this one entry.
				String trim = mychronometer.getText().toString().trim();
				voicelist.clear();
				voicelist.add(new VoiceInfo(autoFileOrFilesSize, trim));
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else {
				VoiceUtils.showToast(VoiceActivity.this, "录音失败，请检查权限");
			}
		} else {
			VoiceUtils.showToast(VoiceActivity.this, "录音时间太短");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback only if it is running, then releases the player in every case;
		// mediaPlayer is not null here because the adapter is created in onCreate.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}
}
