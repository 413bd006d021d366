/*
 * Retrofit service for uploads, login and file downloads. Paths that start with "/" keep only the
 * host of the base URL of the Retrofit instance that implements this service. Full URLs such as
 * the one on loginStr replace that base URL entirely.
 */
package com.melnetia.smallDvr.http.app;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface CommonApi {

    /**
     * Each entry in either part map becomes one multipart part named by its key. The String map
     * carries plain fields and the RequestBody map carries file contents.
     */
    @Multipart
    @POST("/leichao/study/UploadMoreImage.php")
    Call<XfDvrHttpBean> upload(@PartMap Map<String, String> params, @PartMap Map<String, RequestBody> files);

    @FormUrlEncoded
    @POST(CommonHttpURL.LOGIN)//登录
    Call<XfDvrHttpBean> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("http://test.server.example/api4/user/login")//登录
    Call<String> loginStr(@FieldMap Map<String, String> map);

    @POST("/leichao/data/upload/image/aaa.jpg")
    @Streaming
    Call<ResponseBody> download();

    @POST("/leichao/data/upload/image/{fileName}")
    @Streaming
    Call<ResponseBody> testGetDownload(@Path("fileName") String filename);
}
