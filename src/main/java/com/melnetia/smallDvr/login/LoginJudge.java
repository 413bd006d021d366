/*
 * Reports whether a usable login is held: both stored login info and a non-empty LOGINTOKEN are
 * required, and any exception while checking counts as not logged in.
 */
package com.melnetia.smallDvr.login;

import android.text.TextUtils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.http.app.Debug;

public class LoginJudge {

	private static String TAG = "LoginJudge";
	
	/**
	 * 判断用户是否有保存有用的登陆信息
	 */
	public static boolean hasLogined() {
		try {
			Debug.d(TAG,TextUtils.isEmpty(BaseApplication.getInstance().LOGINTOKEN) +"登录了没");
			if (BaseApplication.getInstance().getLoginInfo() != null && !TextUtils.isEmpty(BaseApplication.getInstance().LOGINTOKEN)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e){
			Debug.d(TAG,"判断是否有登录信息异常e="+e.toString());
		}

		return false;
	}

}
