/*
 * Retrofit calls for feedback and the user's cars: list, add and delete cars, and list or remove
 * the bindings between devices and cars. Each form-posts the caller's map to an absolute URL,
 * which bypasses the base URL. Each returns a Call of XfDvrHttpBean that does nothing until the
 * caller enqueues or executes it.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MineCarRequest {
    //反馈
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/Xiaofang/user/feedback")
    Call<XfDvrHttpBean> feedBack(@FieldMap Map<String, String> map);

    //车辆列表
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyCar/myCar")
    Call<XfDvrHttpBean> myCar(@FieldMap Map<String, String> map);

    //删除车辆
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyCar/delMyCar")
    Call<XfDvrHttpBean> deleteCar(@FieldMap Map<String, String> map);

    //绑定设备和车的列表
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyDevices/bindDevicesList")
    Call<XfDvrHttpBean> bindDeviceList(@FieldMap Map<String, String> map);

    //解除设备和车的绑定
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyDevices/bindCarDown")
    Call<XfDvrHttpBean> outDevice(@FieldMap Map<String, String> map);

    //设备添加车辆
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyCar/addMyCar")
    Call<XfDvrHttpBean> addCar(@FieldMap Map<String, String> map);
}
