/*
 * Retrofit calls for the user's search history: list the records, add one, delete one and clear
 * all. Each form-posts the caller's map to an absolute URL and returns a Call of XfDvrHttpBean for
 * the caller to enqueue or execute.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MapRequest {

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/getSearchList")
    Call<XfDvrHttpBean> searchList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/putSearchRecord")
    Call<XfDvrHttpBean> addSearch(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/delSearchRecord")
    Call<XfDvrHttpBean> delSearch(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/clearSearchRecord")
    Call<XfDvrHttpBean> clearSearch(@FieldMap Map<String, String> map);
}
