/*
 * Runs an AMap turn-by-turn navigation screen and relays its guidance to a connected DVR device.
 * AMapNavi callbacks drive the screen. onGetNavigationText queues voice prompts on the shared
 * USCTTSPlayer and maps camera-related prompts to device codes. onNaviInfoUpdate refreshes the
 * distance, time and road labels, then forwards data through the inherited startNavi or, when
 * isXiaoFangQc is set, through MstarNavigation.orderSeed. Many fields are static, so the views,
 * flags and the 2-second navigationTimer outlive a single entry of the screen. Arrival and the
 * GdNvi event tear navigation down, while the PowerOffBean event only mutes prompts and closes the
 * screen.
 */
package com.melnetia.smallDvr.activity.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.NextTurnTipView;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.GdNvi;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.mstar.MstarNavigation;
import com.melnetia.smallDvr.utils.TimeUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GdNavigationActivity extends NavigationBaseActivity implements AMapNaviListener, AMapNaviViewListener {

	private LinearLayout gdnvi_back;
	private static ImageView extend_navi_mode, traffic, extend_navi_stopnavi;
	private AMapNaviViewOptions mOptions;
	private static boolean isLimit;
	private static LinearLayout Lock, jixu;
	/**
	 * Set while the user has unlocked the map; the delayed check in recovery relocks the view only
	 * if this is still true ten seconds later.
	 */
	private boolean ISRECOVERY = false;
	/**
	 * Taken from NaviInfo.getCurrentSpeed on each update and sent as the value of the overspeed
	 * command.
	 */
	private static int limitSpeed;
	private NaviInfo naviInfo;
	/**
	 * Remaining metres of the current step; it is also copied to oldMillion, which the timer
	 * resends.
	 */
	private static int curStepRetainDistance;
	private int naviType = 1;
	private static ImageView gd_nvi_iv;
	private static int count = 1;//个数
	private static int status;
	private static boolean isSend;
	/**
	 * Guards the 6-second deferred send so at most one is pending at a time; removeSendMessage
	 * lowers it together with the queued messages.
	 */
	private boolean limitSendQueued;
	private NextTurnTipView mNextTurnTipView;
	private static TextView overplus_distance,gd_km,gd_time, routeName, navi_distance, current;
	public static Timer navigationTimer;
	/** The screen AMapNavi reports to; a later entry during the same navigation takes over from it. */
	private static GdNavigationActivity naviListener;
	/**
	 * Raised by every navigation update and lowered by every timer tick, so a tick that finds it
	 * already lowered knows no update came in since the previous tick.
	 */
	private boolean isSendMillion;
	private static int imgInt;
	/**
	 * Text forms of the step distance: str feeds the step label, and black holds a kilometre form
	 * such as 1.5k for 1500 m.
	 */
	private static String black = "", str = "";
	/**
	 * Set to the overspeed marker by the latest spoken text and consumed by the next navigation
	 * update.
	 */
	String limitStr = "";
	/**
	 * True for three seconds after a camera-related prompt; while it is set, the 1-second handler
	 * message and the icon-type send in XiaoFangQc mode are skipped.
	 */
	private boolean isCammar = false;
	private int currtType = 0;
	public static boolean isnvi;

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {

	}

	@Override
	protected void initTitle(BaseActivity.TitleViews titleViews) {
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdnavigation);
		initView(savedInstanceState);
	}

	/**
	 * Binds the views, attaches this screen to the shared AMapNavi singleton and starts
	 * navigation; the listener handover runs before addAMapNaviListener so that only this screen
	 * receives callbacks.
	 */
	private void initView(Bundle savedInstanceState) {
		mAMapNaviView= (AMapNaviView) findViewById(R.id.navi_view);
		overplus_distance= (TextView) findViewById(R.id.extend_navi_overplus_distance);
		mNextTurnTipView= (NextTurnTipView) findViewById(R.id.myDirectionView);
		navi_distance= (TextView) findViewById(R.id.navi_distance);
		current= (TextView) findViewById(R.id.Current);
		gdnvi_back = (LinearLayout) findViewById(R.id.gdnvi_back);
		gd_km = (TextView) findViewById(R.id.gd_km);
		gd_time = (TextView) findViewById(R.id.gd_time);
		routeName = (TextView) findViewById(R.id.extend_navi_routeName);
		extend_navi_mode = (ImageView) findViewById(R.id.extend_navi_mode);
		traffic = (ImageView) findViewById(R.id.Traffic);
		jixu = (LinearLayout) findViewById(R.id.jixu);
		Lock = (LinearLayout) findViewById(R.id.Lock);
		extend_navi_stopnavi = (ImageView) findViewById(R.id.extend_navi_stopnavi);
		gd_nvi_iv = (ImageView) findViewById(R.id.gd_nvi_iv);
		gd_nvi_iv.setOnClickListener(this);
		extend_navi_stopnavi.setOnClickListener(this);
		jixu.setOnClickListener(this);
		traffic.setOnClickListener(this);
		gdnvi_back.setOnClickListener(this);
		extend_navi_mode.setOnClickListener(this);
		mAMapNaviView.setLazyNextTurnTipView(mNextTurnTipView);
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		// "goback" is true while a navigation is running. The cast prompt is only queued when it
		// is false. Arrival and the GdNvi event set it back to false.
		if (naviListener != null && naviListener != this) {
			// The screen left earlier stops receiving, and its timer (which reads that screen's
			// fields) is started again by the next update here.
			mAMapNavi.removeAMapNaviListener(naviListener);
			if (navigationTimer != null) {
				navigationTimer.cancel();
				navigationTimer = null;
			}
		}
		naviListener = this;
		mAMapNavi.addAMapNaviListener(this);
		if (!SpUtils.getBoolean(this, "goback")) {
			isnvi = false;
			if (USCTTSPlayer.uscttsPlayer.wordList != null) {
				USCTTSPlayer.uscttsPlayer.wordList.addLast("投屏成功，请注意出行安全");
				USCTTSPlayer.uscttsPlayer.handler.sendEmptyMessage(2);
			}
		}
		mAMapNaviView.setAMapNaviViewListener(this);
		aMap = mAMapNaviView.getMap();
		mAMapNaviView.getViewOptions().setLayoutVisible(false);
        mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
		// Reset on every entry so the first tap on the mode button switches to north-up, the
		// opposite of the car-up mode set just above.
		count = 1;
		mAMapNavi.startNavi(naviType);
		// Set after startNavi, so a later entry before arrival or GdNvi skips the cast prompt.
		SpUtils.put(this, "goback", true);
		// Registered last; onDestroy unregisters, so the GdNvi and PowerOffBean handlers below
		// only fire while this screen is alive.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void stopNavi() {
	}

	@Override
	public void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mAMapNaviView.onDestroy();
		Debug.d("onInitNaviFailure","onDestroyl了");
	}

	/**
	 * Drops every pending message and posted runnable on this handler, including the delayed
	 * overspeed command and any 6-second deferred send. limitSendQueued must be reset along with
	 * them, otherwise the guard would stay raised and no new deferred send could be queued.
	 */
	@Override
	protected void removeSendMessage() {
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}
		limitSendQueued = false;
	}
	/**
	 * Message 0 is posted one second after each normal update and forwards the latest naviInfo via
	 * startNavi, unless a camera prompt is still inside its three-second window.
	 */
	private Handler handler =   new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isCammar) {
				startNavi(naviInfo);
			}
			return false;
		}
	});
	/**
	 * Back opens the same stop dialog as the stop button, and the default back handling in super
	 * is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showDialog();
				return false;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onInitNaviFailure() {
		Debug.d("onInitNaviFailure","onInitNaviFailure");
	}

	@Override
	public void onInitNaviSuccess() {
		Debug.d("onInitNaviFailure","onInitNaviSuccess");
	}

	/**
	 * Caches the route length text in distance1, which the departure prompt reads. A trailing .0
	 * is dropped, so 2000 m becomes 2.0公里 and then 2公里.
	 */
	@Override
	public void onStartNavi(int mtype) {
		Debug.d("onInitNaviFailure","onStartNavi"+mtype);
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath != null) {
			distance1 = getDistance(naviPath.getAllLength());
			if(distance1.endsWith(".0米")||distance1.endsWith(".0公里"))
				distance1=distance1.replace(".0","");
		}
	}

	/**
	 * Formats metres as a distance label, truncating rather than rounding. Values below 1000 are
	 * used as they are. For example, 1234 becomes 1.23公里 (kept to tens of metres), 12345 becomes
	 * 12.3公里 (hundreds), and 123456 becomes 123公里 (whole kilometres). Negative input falls into
	 * the below-100 branch.
	 */
	public static String getDistance(int distance) {
		StringBuffer sb = new StringBuffer();
		if (distance == 0){
			sb.append(0 + "米");
		}else if (distance < 100){
			sb.append(distance + "米");
		}else if (100 <= distance && distance < 1000) {
			sb.append(distance + "米");
		} else if (1000 <= distance && distance < 10000) {
			sb.append(distance/ 10 * 10 / 1000.0 + "公里");
		} else if (10000 <= distance && distance < 100000) {
			sb.append((distance / 100 * 100 / 1000.0) + "公里");
		} else {
			sb.append((distance / 1000) + "公里");
		}
		return sb.toString();
	}
	@Override
	public void onTrafficStatusUpdate() {
		Debug.d("onInitNaviFailure","onTrafficStatusUpdate");
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		location.getCoord();
		Debug.d("onInitNaviFailure","onLocationChange"+location.getCoord().getLatitude());
	}

	/**
	 * Handles each spoken guidance text. The departure text gets its own prompt and returns early.
	 * Any other text sets or clears limitStr and is queued for speech unless it is the
	 * navigation-start text. If it names a camera kind, it also sends that kind's device code and
	 * opens the three-second isCammar window.
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		if (text.contains("准备出发")) {
//			播放出发语音提示出发后全程和所用的时间
			int naviTimerTotal = (AMapNavi.getInstance(this).getNaviPath().getAllTime())/60;
			String naviTimerStr = "";
			if (naviTimerTotal < 60){
				naviTimerStr = naviTimerTotal+"分钟";
			} else if (naviTimerTotal >= 60){
				int yuTime = naviTimerTotal / 60;
				int fenTime = naviTimerTotal - (yuTime*60);
				naviTimerStr = yuTime+"小时"+fenTime+"分钟";
			}
			// isnvi is set by the power-off event or a lost device link, and cleared when a new
			// navigation starts. While set, no further prompts are queued.
			if (!isnvi) {
				if (USCTTSPlayer.uscttsPlayer.wordList != null) {
					USCTTSPlayer.uscttsPlayer.wordList.addLast("准备出发，全程" + distance1 + ",大约需要" + naviTimerStr.toString());
					USCTTSPlayer.uscttsPlayer.handler.sendEmptyMessage(2);
				}
			}
			return;
		}
		// Only the most recent text counts: a later text without the overspeed word clears the
		// marker before an update can use it.
		if (text.contains("超速")) {
			limitStr = "超速";
		} else {
			limitStr = "";
		}
		if(!isnvi){
			if (USCTTSPlayer.uscttsPlayer.wordList != null && !text.contains("开始导航")) {
				USCTTSPlayer.uscttsPlayer.wordList.addLast(text);
				USCTTSPlayer.uscttsPlayer.handler.sendEmptyMessage(2);
			}
		}
		// The keyword checks run in order, so a text matching several keywords sends only the
		// first match's code.
		if (isXiaoFangQc) {
			if (mStarOrder == null) {
				mStarOrder = new MstarNavigation(this);
			}
			// Each match posts its own three-second reset of isCammar; an older reset still fires
			// on its own schedule.
			if (text.contains("测速")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				mStarOrder.orderSeed(20);
			} else if (text.contains("违章")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				mStarOrder.orderSeed(23);
			} else if (text.contains("闯红灯")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				mStarOrder.orderSeed(22);
			} else if (text.contains("监控")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				mStarOrder.orderSeed(21);
			} else if (text.contains("公交专用道")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				mStarOrder.orderSeed(24);
			}
		} else {
			if (text.contains("测速")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				navigationDialog.sendDvrCmd(6017, 1);
			} else if (text.contains("违章")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				navigationDialog.sendDvrCmd(6021, 1);
			} else if (text.contains("闯红灯")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				navigationDialog.sendDvrCmd(6019, 1);
			} else if (text.contains("监控")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				navigationDialog.sendDvrCmd(6020, 1);
			} else if (text.contains("公交专用道")) {
				isCammar = true;
				mMyHandler.postDelayed(() -> isCammar = false, 3000);
				navigationDialog.sendDvrCmd(6018, 1);
			}
	}
}

	/**
	 * Ends navigation on arrival. It tells the device (the end code, or orderSeed with no argument
	 * in XiaoFangQc mode), silences and empties the speech queue, and clears the map. It then
	 * stops and destroys the shared AMapNavi, clears goback and cancels the shared timer before
	 * finishing.
	 */
	@Override
	public void onArriveDestination() {
		if (!isXiaoFangQc) {
			navigationDialog.sendDvrCmd(6001, 0);//导航结束消息
		} else {
			if (mStarOrder == null) {
				mStarOrder = new MstarNavigation(this);
			}
			mStarOrder.orderSeed();
		}
		USCTTSPlayer.uscttsPlayer.stopSpeaking();
		USCTTSPlayer.uscttsPlayer.wordList.clear();
		aMap.removecache();
		aMap.clear();
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
		mAMapNaviView.onDestroy();
		SpUtils.put(this, "goback", false);
		if (navigationTimer != null) {
			navigationTimer.cancel();
			navigationTimer = null;
		}
		finish();


	}

	@Override
	public void onCalculateRouteFailure(int i) {
		Debug.d("c","onCalculateRouteFailure"+i);
	}

	@Override
	public void onReCalculateRouteForYaw() {
		Debug.d("onInitNaviFailure","onReCalculateRouteForYaw");
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		Debug.d("onInitNaviFailure","onReCalculateRouteForTrafficJam");
	}

	@Override
	public void onArrivedWayPoint(int i) {
		Debug.d("onInitNaviFailure","onArrivedWayPoint"+i);
	}

	@Override
	public void onGpsOpenStatus(boolean b) {
		Debug.d("onInitNaviFailure","onGpsOpenStatus"+b);
	}

	/**
	 * Runs on each navigation update. It refreshes the labels, forwards the step distance, acts on
	 * a pending overspeed marker, picks the forwarding cadence, and finally starts the shared
	 * timer if none is running.
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		this.naviInfo = naviInfo;
		if (naviInfo == null)
			return;
		if (mStarOrder == null) {
			mStarOrder = new MstarNavigation(this);
		}
		int icontType = naviInfo.getIconType();
		isSendMillion = true;
		// The route remainder keeps one decimal without rounding: 12345 m gives 12.345 and then
		// 12.3公里; below 1000 it is shown in metres.
		double dhmHour = (double) naviInfo.getPathRetainDistance() / 1000;//先转换成double类型
		if (naviInfo.getPathRetainDistance() >= 1000){
			String str = String.valueOf(dhmHour);
			gd_km.setText(str.substring(0,str.indexOf(".")+2)+"公里");
		}else{
			String meter = String.valueOf(naviInfo.getPathRetainDistance());
			gd_km.setText(meter+"米");
		}
		gd_time.setText(TimeUtils.setTime(naviInfo.getPathRetainTime()));
		limitSpeed = naviInfo.getCurrentSpeed();
		curStepRetainDistance = naviInfo.getCurStepRetainDistance();
		// This uses a strict threshold, so exactly 1000 m shows as 1000 with the metre suffix,
		// while 2350 m shows 2.3 with the kilometre suffix.
		if (curStepRetainDistance > 1000) {
			String string = String.valueOf(curStepRetainDistance / 1000.0);
			str = string.substring(0,string.indexOf(".")+2);
			navi_distance.setText("公里后");
		}else{
			str = String.valueOf(naviInfo.getCurStepRetainDistance());
			navi_distance.setText("米后");
		}
		overplus_distance.setText(str);
		current.setText("从 "+naviInfo.getCurrentRoadName()+" 进入");
		routeName.setText(naviInfo.getNextRoadName());
		// Unlike the label above, 1000 m already takes this branch: 1000 gives 1.0k and 1500 gives
		// 1.5k.
		if (naviInfo.getCurStepRetainDistance() >= 1000) {
			float result = (float) naviInfo.getCurStepRetainDistance() / 1000;
			black = String.valueOf(result).substring(0,3)+"k";
		}
		oldMillion = curStepRetainDistance;
		// A step distance of zero or less is not forwarded here, though the timer may still resend
		// it.
		if (oldMillion > 0){
			if (!isXiaoFangQc) {
				startNavi(99);

			} else {
				mStarOrder.orderSeed(String.valueOf(oldMillion), false);
			}
		}
		// In XiaoFangQc mode the turn icon type is sent on every update, except inside a camera
		// prompt's window.
		if (isXiaoFangQc && !isCammar) {
			mStarOrder.orderSeed(icontType);

		}
		// Consumes the marker set by onGetNavigationText. The non-XiaoFangQc command is posted one
		// second later and reads the static limitSpeed when it runs, so it may carry a newer
		// update's speed.
		if (!TextUtils.isEmpty(limitStr) && limitStr.equals("超速") && limitSpeed > 0) {
			isLimit = true;
			if (!isXiaoFangQc) {
				handler.postDelayed(() ->
						        navigationDialog.sendDvrCmd(6015, limitSpeed)
						, 1000);
			} else {
				if (mStarOrder == null) {
					mStarOrder = new MstarNavigation(this);
				}
				mStarOrder.orderSeed(String.valueOf(limitSpeed), true);
			}
			limitStr = "";
		}

		// After an overspeed, one deferred send six seconds later clears isLimit and raises
		// isSend; a second six-second send then clears isSend. Only after that do updates return
		// to a message one second after each. limitSendQueued keeps repeated updates from stacking
		// deferred sends, and each deferred send reads the newest naviInfo when it runs.
		if (!isXiaoFangQc) {
			if (isLimit) {
				if (!limitSendQueued) {
					limitSendQueued = true;
					handler.postDelayed(() -> {
						limitSendQueued = false;
						startNavi(this.naviInfo);
						isLimit = false;
						isSend = true;

					}, 6000);
				}
			} else if (isSend) {
				if (!limitSendQueued) {
					limitSendQueued = true;
					handler.postDelayed(() -> {
						limitSendQueued = false;
						startNavi(this.naviInfo);
						isSend = false;
					}, 6000);
				}
			} else {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
		// One timer serves all instances: its first tick comes after 1 s and then every 2 s, on
		// the timer's own thread rather than the main thread. A tick resends oldMillion only when
		// no update has arrived since the previous tick, so the device keeps receiving the last
		// step distance while updates pause.
		if (navigationTimer == null) {
			navigationTimer = new Timer();
			navigationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!isSendMillion){
						isSendMillion = false;
						if (isXiaoFangQc) {
							mStarOrder.orderSeed(String.valueOf(oldMillion),false);
						} else {
							navigationDialog.sendDvrCmd(6016,oldMillion);
						}
					}else{
						isSendMillion = false;
					}
				}
			},1000,2000);
		}
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

	}

	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void notifyParallelRoad(int i) {

	}

	@Override
	public void onCalculateRouteSuccess(int[] ints) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onPlayRing(int i) {

	}

	@Override
	public void onNaviSetting() {

	}

	@Override
	public void onNaviMapMode(int i) {

	}

	@Override
	public void onNaviCancel() {

	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviTurnClick() {

	}

	@Override
	public void onNextRoadClick() {

	}

	@Override
	public void onScanViewButtonClick() {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.gdnvi_back:
				finish();
				break;
			case R.id.extend_navi_mode:
				// count starts at 1. Odd values set north-up and even values set car-up. Each tap
				// increments it.
				if (count % 2 == 1) {
					extend_navi_mode.setImageResource(R.drawable.zhengbei1080);
					mAMapNaviView.setNaviMode(AMapNaviView.NORTH_UP_MODE);
				} else {
					extend_navi_mode.setImageResource(R.drawable.chetou1080);
					mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
				}
				count += 1;
				break;
			// The traffic layer is flipped, and the icon is picked from the state read back from
			// the map afterwards.
			case R.id.Traffic:
//                    路况
				boolean isTraff = mAMapNaviView.getMap().isTrafficEnabled();
				mAMapNaviView.getMap().setTrafficEnabled(!isTraff);
				traffic.setImageResource(mAMapNaviView.getMap().isTrafficEnabled() ? R.drawable.xf_lukuang_off : R.drawable.xf_lukuang_on);
				break;
			case R.id.extend_navi_stopnavi:
				showDialog();
				break;
			// The continue button relocks the map at once, doing the same as the ten-second
			// fallback in recovery.
			case R.id.jixu:
				jixu.setVisibility(View.GONE);
				Lock.setVisibility(View.VISIBLE);
				mAMapNaviView.recoverLockMode();
				break;
			case R.id.gd_nvi_iv:
				ToastUtil.getInstance(this).showToast("更多功能,敬请期待");
				break;
		}
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

	}

	/**
	 * Forwards each reported camera as 100 plus its camera type (type 2 becomes 102), one call per
	 * camera in array order; XiaoFangQc mode forwards nothing here.
	 */
	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
		Debug.d("mchao", "updateCameraInfo" + aMapNaviCameraInfos);
		if (!isXiaoFangQc) {
			for (AMapNaviCameraInfo info : aMapNaviCameraInfos) {
				startNavi(100 + info.getCameraType());
			}
		}
	}

	/**
	 * When the user unlocks the map by moving it, the continue button replaces the lock indicator
	 * and recovery is scheduled. Relocking clears ISRECOVERY, so any pending check then does
	 * nothing.
	 */
	@Override
	public void onLockMap(boolean isLock) {
		if (!isLock) {
			ISRECOVERY = true;
			Lock.setVisibility(View.GONE);
			jixu.setVisibility(View.VISIBLE);
			recovery();
		} else {
			ISRECOVERY = false;
			jixu.setVisibility(View.GONE);
			Lock.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNaviViewLoaded() {

	}

	/**
	 * Posts a one-off check ten seconds ahead on a handler for the calling thread's looper; it
	 * relocks only if the map is still unlocked then. Each unlock posts its own check.
	 */
	private void recovery() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ISRECOVERY) {
					jixu.setVisibility(View.GONE);
					Lock.setVisibility(View.VISIBLE);
					mAMapNaviView.recoverLockMode();
				}

			}
		}, 1000 * 10);
	}

	/**
	 * Stops navigation on request with the same teardown as arrival, but sends no end message to
	 * the device.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GdNvi nvi){
		SpUtils.put(this, "goback", false);
		USCTTSPlayer.uscttsPlayer.stopSpeaking();
		USCTTSPlayer.uscttsPlayer.wordList.clear();
		aMap.removecache();
		aMap.clear();
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
		mAMapNaviView.onDestroy();
		finish();
		if (navigationTimer != null) {
			navigationTimer.cancel();
			navigationTimer = null;
		}
	}
	/**
	 * Only sets isnvi and closes the screen. Unlike arrival, it leaves AMapNavi, goback and the
	 * timer as they are, so on a later entry goback is still true and isnvi is not cleared there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PowerOffBean powerOffBean){
		isnvi = true;
		finish();
	}
}
