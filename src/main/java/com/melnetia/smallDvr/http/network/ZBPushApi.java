/*
 * Retrofit call that form-posts the caller's fields to an absolute URL to create a live room and
 * returns a Call of XfDvrHttpBean.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ZBPushApi {
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/xiaofang/live/createRoom")
    Call<XfDvrHttpBean> createRoom(@FieldMap Map<String, String> map);
}
