package com.melnetia.smallDvr.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.HttpRequestInterface;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.BaseParseRecevice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 行车记录仪指令对话框基类
 */
public abstract class GPDvrAlertDialog {

    /**
     * Subclasses replace this parser before each request. Its results come back through
     * mSelfHandler to onProcDvrResult.
     */
    protected BaseParseRecevice mParseReceviceData;

    protected Context          mContext;

    private HttpRequestInterface mHttpRequestInterface;
    
    private Timer mTimer;
    private TimeoutTask mTimeoutTask;
    private String TAG = "GPDvrAlertDialog";

    private boolean mBackKey = false;// 返回键屏蔽

    private boolean isComm = false;

    private boolean mDialogDismiss = false;

    public AlertDialogDissLister mAlertDialogDissLister = new AlertDialogDissLister();
    
    /**
     * A Handler built with no Looper binds to the thread that creates the dialog. It reads the
     * same "Cmd", "Status" and "Value" keys that GPDvrMsg.callBack writes.
     */
    public Handler mSelfHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int cmd = b.getInt("Cmd");
			String stat = b.getString("Status");
			String value = b.getString("Value");
			Debug.i(TAG, "mSelfHandler handleMessage what " + cmd
					+ " statue " + stat + " value " + value);
			onProcDvrResult(cmd, stat, value);// 处理dvr指令回调信息
		};
	};

    public GPDvrAlertDialog(Context context) {
        mContext = context;
        // Every HTTP response goes through HttpDataRecevice, which drops it once the dialog is
        // flagged as dismissed.
        mHttpRequestInterface = new HttpRequestInterface(new HttpDataRecevice());
        
        // Each request arms a fresh Timer and TimeoutTask (starTimer); any reply stops it.
        mTimer = new Timer();
        mTimeoutTask = new TimeoutTask();
    }

    public void setCom(boolean b) {
        isComm = b;
    }

    public boolean isCom() {
        return isComm;
    }

    /**
     * 设置返回键屏蔽
     * 
     * @param isShield
     *            是否屏蔽：true 屏蔽反之取消屏蔽
     */
    public void setBackkey(boolean isShield) {
        mBackKey = isShield;
    }

    /**
     * 获取返回键屏蔽信息
     * 
     * @return 返回键屏蔽信息
     */
    public boolean getBackkey() {
        return mBackKey;
    }

    /**
     * 添加与界面交互的handler
     * 
     * @param handler
     */

    public void setHandler(Handler handler) {
    	GPDvrMsg.getGPDvrMsg().addEventHandle(handler);
    }

    /**
     * 设置dialog消失标志
     * 
     * @param tage true:dialog消失,false:不消失
     */
    public void setDialogDismiss(boolean tage) {
        mDialogDismiss = tage;
    }

    /**
     * 获取dialog消失标志
     * 
     * @return dialog消失标志:true 消失 ,false 没有消失
     */
    public boolean getDialogDismiss() {
        return mDialogDismiss;
    }

    /**
     * dvr指令执行结果返回
     * 
     * @param cmd
     *            指令
     * @param stat
     *            指令执行状态
     * @param value
     *            指令回执
     */
    public abstract void onProcDvrResult(int cmd, String stat, String value);// 执行dvr指令结果处理

    /**
     * http返回信息
     * 
     * @param msg
     *            接收到的http信息
     */
    public abstract void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg);// http返回信息处理
    /**
     * 超时处理
     */
    public abstract void onTimerOut();	// 超时处理

    /**
     * 初始化控件基类
     */
    public abstract void initWidget();

    /**
     * 显示dialog
     */
    public abstract void showDialog();

    /**
     * 移除界面响应
     * 
     * @param handler 界面handler
     */
    public void removeHandler(Handler handler) {
    	GPDvrMsg.getGPDvrMsg().removeEventHandler(handler);
    }

    public void callBack(int what, String statue, String value) {
    	GPDvrMsg.getGPDvrMsg().callBack(what, statue, value);
    }

    private class HttpDataRecevice implements IHttpDataRecevice {

        @Override
        public void onMsgReceiver(ResponseObj msg) {
        	// Once the dismiss flag is set, responses are dropped before reaching the subclass,
        	// and stopTimer is not reached either.
        	if(getDialogDismiss()){
    			// 窗口已取消
    			return;
    		}
        	 // Stopped before the subclass handles the response, so an armed timeout cannot fire
        	 // once a reply has arrived, and a request the subclass sends from here keeps its own.
        	 stopTimer();// 关闭超时处理
        	onMsgHttpReceiver(msg);
        }

    }

    private class AlertDialogDissLister implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface arg0) {
            // This only takes effect for subclasses that attach mAlertDialogDissLister to their
            // dialog.
            setDialogDismiss(true);
            Debug.i(TAG, " setOnDismissListener ");
        }

    }

    public void httpRequest(String action,String property) {
        // LinkedHashMap keeps insertion order, so parameters are sent in the order they are put.
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("action", action);
        param.put("property", property);
        starTimer();
        mHttpRequestInterface.httpRequest(param);
        Debug.e("指令 ", action + " 带参数 " + property);
    }

    public void httpRequest() {
        starTimer();
        mHttpRequestInterface.httpRequest();
    }
    /**
     * 发送dvr指令
     * 
     * @param cmd
     *            指令
     * @param par
     *            参数
     */
    public void httpRequest(int cmd, int par) {
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        // For example, httpRequest(3010, 1) sends custom=1, cmd=3010, par=1 in that order.
        param.put("custom", "1");
        param.put("cmd", String.valueOf(cmd));
        param.put("par", String.valueOf(par));
        starTimer();
        mHttpRequestInterface.httpRequest(param);
        Debug.e("指令 ", cmd + " 带参数 " + par);
    }
    /**
     * 发送热点变更指令
     * 
     * ssid, pwd
     */
     
	public void httpRequest(int cmd, String ssid, String pwd ){
		 HashMap<String, String> param = new LinkedHashMap<String, String>();
	        param.put("custom", "1");
	        param.put("cmd", String.valueOf(cmd));
	        // For ssid "car" and pwd "12345678" this gives "ssid:car+pwd:12345678+enctype:4". The
	        // enctype is always 4 here.
	        param.put("str","ssid:"+ssid+"+pwd:"+pwd+"+"+"enctype:4");
	        starTimer();
	        mHttpRequestInterface.httpRequest(param);
	        Debug.e("指令 ", cmd + " 带参数 " + ssid);
	}
	
    /**
     * 发送dvr指令
     * 
     * @param cmd
     *            指令 par 参数
     */
    public void httpRequest(int cmd,String par) {
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("custom", "1");
        param.put("cmd", String.valueOf(cmd));
        // A null par is sent as the text "null".
        param.put("str", String.valueOf(par));
        starTimer();
        mHttpRequestInterface.httpRequest(param);
        Debug.e("指令 ", cmd + " 带参数 " + par);
    }

    /**
     * 发送dvr指令(不带参数)
     * 
     * @param cmd
     *            指令
     */
    public void httpRequest(int cmd) {
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("custom", "1");
        param.put("cmd", String.valueOf(cmd));
        starTimer();
        mHttpRequestInterface.httpRequest(param);
        Debug.e("指令 ", "" + cmd);
    }

    public void httpRequest(int cmd, String ssid, String wifikey, int wifikeyMode) {
        HashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("custom", "1");
        param.put("cmd", String.valueOf(cmd));
        // The fields are joined with ':' without escaping, e.g. "car:12345678:2". A ':' inside the
        // SSID or key changes the field count.
        param.put("str", ssid + ":" + wifikey + ":" + String.valueOf(wifikeyMode));
        starTimer();
        mHttpRequestInterface.httpRequest(param);
        Debug.e("指令 ", cmd + " 带参数 " + ssid + ",psw=" + wifikey + ",加密方式=" + wifikeyMode);
    }

    public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int mTimeout) {
		this.mTimeout = mTimeout;
	}
	
	/**
	 * Longer than HttpRequestTool's own 5 s, so it only fires when no reply is delivered at all
	 * (no saved device IP, or replies dropped). Timer.schedule rejects a negative delay.
	 */
	private int mTimeout = 10 * 1000;//请求超时时间ms
	
	/**
	 * 超时后
	 *
	 */
	class TimeoutTask extends TimerTask{
		boolean isTimeout = false;
		
		public TimeoutTask(){
			isTimeout = false;
		}

		@Override
		public void run() {
			// 超时
			onTimerOut();
			System.gc();
		}
		
	};
	
	/**
	 * 开始一个超时定时器
	 */
	private synchronized void starTimer(){
		// A cancelled Timer takes no new task, so each request gets a fresh Timer and task; the
		// previous one is cancelled first.
		stopTimer();
		mTimer = new Timer();
		mTimeoutTask = new TimeoutTask();
		mTimer.schedule(mTimeoutTask, mTimeout);
	}
	
	/**
	 * 停止超时定时器
	 */
	private synchronized void stopTimer(){
		if(mTimer != null)
			mTimer.cancel();
	}
	
	 /**
     * 返回dialog是否已附加到窗口
     * @return
     */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isActivityDecorView(AlertDialog alertDialog) {
        // View.isAttachedToWindow exists only from API 19. Below that, the dialog is treated as
        // attached so that callers still dismiss it.
        if (Build.VERSION.SDK_INT >= 19) {
            return (alertDialog != null && alertDialog.getWindow().getDecorView().isAttachedToWindow());
        }
        return true;
    }
	
	/**
	 * Activity是否关闭或退出
	 * @return
	 */
	public boolean isActivityFinishing() {
        if (mContext == null) {
            return true;
        }

        // mContext must be an Activity, or this cast throws ClassCastException.
        Activity activityContext = (Activity)mContext;
        if (activityContext == null) {
            return true;
        }

        return activityContext.isFinishing();
    }
}
