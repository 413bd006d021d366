/*
 * Retrofit calls for app-level requests: version lookup, registration of a push id, recording a
 * navigation and sending a report. Each form-posts the caller's map to an absolute URL and returns
 * a Call for the caller to run.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingAPI {

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/api4/public/version")
    Call<XfDvrHttpBean> getData(@FieldMap Map<String, String> map);

    /**
     * Same version endpoint as getData, but the body reaches the caller as an unparsed String,
     * which Retrofit can produce only through a registered converter that supports String.
     */
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/api4/public/version")
    Call<String> getOtaData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/XiaofangPush/updateRegistrationId")
    Call<XfDvrHttpBean> getJpush(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/putNavRecord")
    Call<XfDvrHttpBean> getXfNai(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/LiveCentre/report")
    Call<XfDvrHttpBean> getcom(@FieldMap Map<String, String> map);
}
