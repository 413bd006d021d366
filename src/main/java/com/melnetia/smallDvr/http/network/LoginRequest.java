/*
 * Retrofit calls for accounts: registration, password and social login, verification-code request
 * and check, password setting and mobile binding. Each form-posts the caller's map and returns
 * XfDvrHttpBean. The paths are relative, so they resolve against the Retrofit instance's base URL.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginRequest {

    @FormUrlEncoded
    @POST("/api4/user/reg")
    Call<XfDvrHttpBean> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/api4/user/login")
    Call<XfDvrHttpBean> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/api4/user/openlogin")
    Call<XfDvrHttpBean> socialLogin(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("/api4/user/checkverify")
    Call<XfDvrHttpBean> checkverify(@FieldMap Map<String, String> map);

    /**
     * Same path as login, so the two calls differ only in the form fields the caller supplies.
     */
    @FormUrlEncoded
    @POST("/api4/user/login")
    Call<XfDvrHttpBean> fastLogin(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("/api4/user/setpwd")
    Call<XfDvrHttpBean> setpwd(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/api4/public/sms")
    Call<XfDvrHttpBean> getVerificateCode(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("/api4/user/mobile_bind")
    Call<XfDvrHttpBean> socialLogins(@FieldMap Map<String, String> map);

}
