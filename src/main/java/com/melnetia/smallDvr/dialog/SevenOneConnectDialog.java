/*
 * Tells the user that a portable hotspot with the given name is active and sends them to the
 * system tethering screen. Tapping either the settings link or the hotspot row runs skip. skip
 * closes the dialog, calls the SetWifiToAP callback, turns Wi-Fi off from a background thread
 * after two seconds, and opens the tethering settings. setWfiToAp must be called before any tap,
 * since skip calls the callback without a null check.
 */
package com.melnetia.smallDvr.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;

public class SevenOneConnectDialog extends AnimationDialog {

	private Context context;
	private TextView skip_syetem_setting;
	private RelativeLayout hot_layout;
	private String hot_name;
	private TextView hot_name_text;
	private SetWifiToAP ap;
	private WifiManager mWifiManager;
	private String type;

	public SevenOneConnectDialog(final Context context, String hot_name, String type) {
		super(context);
		this.context = context;
		this.hot_name=hot_name;
		this.type=type;
		view  = LayoutInflater.from(context).inflate(R.layout.dialog_sevenone_connect, null);
		setContentView(view);

		initView(view);
		initEvent();
	}

	/**
	 * Root view inflated in the constructor and returned to AnimationDialog through
	 * getAnimationView.
	 */
	private View view;
	@Override
	protected View getAnimationView() {
		return view;
	}

	private void initEvent() {
		//跳转至系统设置
		skip_syetem_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skip();
			}
		});
		hot_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skip();
			}
		});
		hot_name_text.setText("便携式热点“"+hot_name+"”已激活");
	}

	private void initView(View view) {
		skip_syetem_setting=(TextView)view.findViewById(R.id.skip_syetem_setting);
		hot_layout=(RelativeLayout)view.findViewById(R.id.hot_layout);
		hot_name_text=(TextView)view.findViewById(R.id.hot_name_text);
	}

	private void skip() {
		dismiss();
		ap.setAP();
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// The wait runs on its own thread, so skip opens the settings screen without
					// waiting for it.
					sleep(2000);  //等待wifi唤醒后,关闭wifi
					if (mWifiManager == null) {
						mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					}
					//关闭wifi
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
						Debug.e("SevenOneConnectDialog","走关闭wifi");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		try {
			Intent intent = new Intent();
			// Targets the Settings tethering screen by explicit component; if it cannot be
			// started, the catch opens the general settings page instead.
			intent.setComponent(new ComponentName("com.android.settings","com.android.settings.TetherSettings"));
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
			e.printStackTrace();
		}
	}

	public interface SetWifiToAP{
		void setAP();
	}
	/**
	 * Registers the callback that skip invokes, replacing any earlier one.
	 */
	public void setWfiToAp(SetWifiToAP ap ){
		this.ap=ap;
	}
}
