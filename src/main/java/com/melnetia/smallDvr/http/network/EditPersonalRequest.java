/*
 * Retrofit calls for editing a profile: a multipart image upload with a type part plus
 * caller-supplied RequestBody parts, a profile update and an address lookup. Each uses an absolute
 * URL, so the Retrofit base URL is not applied, and each returns a Call of XfDvrHttpBean.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface EditPersonalRequest {

    @Multipart
    @POST("https://www.dvrservice.example/api4/public/uploadimage")
    Call<XfDvrHttpBean> UpLoadPic(@Part("type") String type, @PartMap Map<String, RequestBody> part);

    @FormUrlEncoded
    @POST("https://www.dvrservice.example/api4/user/update")
    Call<XfDvrHttpBean> UpdateInfo(@FieldMap Map<String, String> map);

    /**
     * Posts to the same endpoint as UpdateInfo with the same form body, so the two differ only in
     * the fields callers supply.
     */
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/api4/user/update")
    Call<XfDvrHttpBean> updateUserInfo(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/api4/public/getFourthAdress")
    Call<XfDvrHttpBean> addressForth(@FieldMap Map<String, String> map);
}
