/*
 * Retrofit service for the push-message endpoints. Each method posts the caller's map as form
 * fields to a full URL from CommonHttpURL, so the base URL of the Retrofit instance is not used.
 */
package com.melnetia.smallDvr.http;

import com.melnetia.smallDvr.http.app.CommonHttpURL;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Request {


    @FormUrlEncoded
    @POST(CommonHttpURL.DELETE_MESSAGE)//删除推送消息
    Call<XfDvrHttpBean> deleteMessage(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(CommonHttpURL.MY_MESSAGE)//消息列表
    Call<XfDvrHttpBean> myMessage(@FieldMap Map<String, String> map);
}
