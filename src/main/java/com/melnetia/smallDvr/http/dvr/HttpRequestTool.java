/*
 * Performs a blocking GET while a Timer races it, and delivers exactly one ResponseObj to the
 * receiver. If the request returns first, the timer task is cancelled and the raw body arrives
 * with OK, or an empty string with JSON_ERROR when the request throws. If the timer fires first,
 * it delivers a TIMEOUT response and the late request result is discarded. getJsonResponse maps a
 * server status string to a message type for the timeout path.
 */
package com.melnetia.smallDvr.http.dvr;

import android.app.Activity;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 调用步骤：
 * 1、创建httpreqTool对象，需传输IHttpDataRecevice接口到工具类中
 * 2、调用doGet，参数为url地址
 *
 * */
public class HttpRequestTool {
	
	String tag=this.getClass().getSimpleName();
	public HttpRequestTool(IHttpDataRecevice infoReceive){
		mIInfoReceive = infoReceive;
	}
	
	public void setIInfoReceive(IHttpDataRecevice infoReceive){
		mIInfoReceive = infoReceive;
	}
	
	IHttpDataRecevice mIInfoReceive = null ;
	WeakReference<Activity> weakActivity=null;
	/**
	 * Values are milliseconds, because they go to Timer.schedule.
	 */
	int default_timeout = 5 * 1000;
	int timeout = default_timeout;
	boolean isRequesting = false;
	boolean isAutoMode = true;
	String DialogTitle = "";
	
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		// Clamps to the 5000 ms minimum, so setTimeout(3000) stores 5000 and setTimeout(8000)
		// stores 8000.
		if(timeout > default_timeout)this.timeout = timeout;
		else this.timeout = default_timeout;
	}
	public void setProgressDialog(Activity act){
		// Only the first activity passed is kept, and later calls are ignored.
		if(weakActivity==null){
			weakActivity=new WeakReference<Activity>(act);
		}
		
	}
	
	 private String TAG ="HttpRequestTool";
	
	public boolean isAutoMode() {
		return isAutoMode;
	}

	public void setAutoMode(boolean isAutoMode) {
		this.isAutoMode = isAutoMode;
	}

	public void setProgressDialogTitle(String title) {
		DialogTitle = title;
	}
	
	 public void setDialogCancelable(boolean isDialogCancelable) {
	}
	
	private enum Status{
		STATUS_VERSIONLOW("-2"),	//低版本
		STATUS_OFFLINE("-1"),		//离线
		STATUS_FAILED("0"),			//接口返回失败
		STATUS_OK("1"),				//接口返回成功
		STATUS_DATA_ERROR("2"),		//接口返回数据错误
		STATUS_TIMEOUT("503"),		//超时
		STATUS_NOT_FOUND("404"),	//http404
		STATUS_SERVER_ERROR("500"); 	//http500
		private String status;
		Status(String status){
			this.status = status;
		}
		public String toString(){
			return status; 
		}
		/**
		 * Returns null when no constant matches.
		 */
		public static Status getStatus(String s) {
		    Status result = null;
		    for (Status item : Status.values()) {
		        if (item.status.equals(s)) {
		            result = item;
		            break;
		        }
		     }
		    return result;
		}
	}
	
	
	public void doGet(String httpStr) {
		// Writes the same timeout into HttpRequestImpl's static fields, so it applies to every
		// tool that uses HttpRequestImpl, not just this instance.
		HttpRequestImpl.CONNECTION_TIMEOUT = timeout;
		HttpRequestImpl.READ_TIMEOUT = timeout;
		Timer timer = new Timer();
		TimeoutTask task = new TimeoutTask();
		timer.schedule(task, timeout);//指定时间后自动执行
		
		String result = "";
		 Debug.i(TAG, "doGet " + httpStr);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IHttpDataRecevice.ResponseObj responseObj = new IHttpDataRecevice.ResponseObj();
		try {
			// Blocks the calling thread until the server answers or throws.
			baos.write(HttpRequestImpl.httpGetFromServer(httpStr));
			baos.flush();
			result = baos.toString();
			baos.close();
			// A successful body is passed on raw, not through getJsonResponse, so its status field
			// is not checked here.
			responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.OK);
		} catch (IOException e) {
			e.printStackTrace();
			Debug.i(TAG, " 0 doGet" + e.toString());
			responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.JSON_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			Debug.i(TAG, " 1 doGet" + e.toString());
			responseObj
					.setMsgType(IHttpDataRecevice.ReceiveMsgType.JSON_ERROR);
		} finally {
			Debug.i(TAG, " 3 doGet");
			String wrapped = "{\"data\":\"" + result
					+ "\"," + "\"status\":\"1" + "}";
			responseObj.setJsonStr(result);
			// Cancel comes before delivery. If the task already started, this result is dropped
			// so the receiver gets only one answer.
			boolean notRun = task.cancel();
			timer.cancel();
			if (notRun) operation(false, task, responseObj, true);
		}
		
	}

	IHttpDataRecevice.ResponseObj getJsonResponse(String result) throws JSONException {
		// 去掉开头的BOM字符
		if (result != null && !"".equals(result) && result.charAt(0) == 65279) {
			result = result.substring(1, result.length());
		}
		IHttpDataRecevice.ResponseObj responseObj = new IHttpDataRecevice.ResponseObj();
		try {
			JSONObject jobj = new JSONObject(result);
			result = jobj.getString("data");
			// getInt also accepts numeric strings, so the timeout task's "503" maps to TIMEOUT. A
			// missing "data" or "status" key gives JSON_ERROR and leaves the unparsed text as
			// jsonStr.
			String status = "" + jobj.getInt("status");
			if (status.equals("-2")) {
				 responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.VERSIONLOW);
			 } else if (status.equals("-1")){
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.OFFLINE);
				responseObj.setInfo("" + jobj.getString("info"));
			} else if (status.equals("0")) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.FAILED);
				
			} else if (status.equals("1")) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.OK);
			} else if (status.equals(Status.STATUS_DATA_ERROR.toString())) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.JSON_ERROR);
			}else if (status.equals(Status.STATUS_TIMEOUT.toString())) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.TIMEOUT);
			}else if (status.equals(Status.STATUS_NOT_FOUND.toString())) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.NOT_FOUND);
			}else if(status.equals(Status.STATUS_SERVER_ERROR.toString())) {
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.SERVER_ERROR);
			}else{
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.FAILED);
			}
		} catch (JSONException e) {
			responseObj
					.setMsgType(IHttpDataRecevice.ReceiveMsgType.JSON_ERROR);
		}
		responseObj.setJsonStr(result);
		return responseObj;
	}
	
	
	
	class TimeoutTask extends TimerTask{
		
		boolean isTimeout = false;
		
		public TimeoutTask(){
			isTimeout = false;
		}
		
		@Override
		public void run() {
			// Set before delivery, so operation can tell that this task has already answered.
			isTimeout = true;
			// Built as JSON so that it goes through getJsonResponse like a server reply: msgType
			// becomes TIMEOUT and jsonStr the empty data string.
			String result = "{\"data\":\"\",\"info\":\"timeout\",\"status\":\""+Status.STATUS_TIMEOUT+"\"}";
			try {
				Debug.i(TAG, "TimeoutTask RUN ");
				IHttpDataRecevice.ResponseObj responseObj = new IHttpDataRecevice.ResponseObj();
				responseObj.setMsgType(IHttpDataRecevice.ReceiveMsgType.TIMEOUT);
				responseObj= getJsonResponse(result);
				operation(true,null,responseObj,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public boolean IsTimeout(){
			return isTimeout;
		}
		
	}

	private void operation(boolean isCanNull, TimeoutTask task,  IHttpDataRecevice.ResponseObj responseObj, boolean isDismissDialog) {
		Debug.i(tag, " operation "+responseObj.toString()+" isCanNull "+isCanNull);
		if(mIInfoReceive != null){
			// Timer deliveries (isCanNull true, task null) always pass. Request deliveries
			// (isCanNull false, task set) pass only if the timeout task has not flagged a timeout.
			if((isCanNull || task != null) && (task == null || !task.IsTimeout() || isCanNull)){
					mIInfoReceive.onMsgReceiver(responseObj);
			}
		}
		
	}

}
