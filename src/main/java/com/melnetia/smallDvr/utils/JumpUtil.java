/*
 * Forwards a login request to LoginUtils.jumpToLogin with the caller's context.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;

import com.melnetia.smallDvr.login.LoginUtils;

/**
 * 页面跳转
 */
public class JumpUtil {

    /**
     * 打开登录界面
     */
    public static void callLoginUi(Context context) {
        LoginUtils.jumpToLogin(context);
    }
}
