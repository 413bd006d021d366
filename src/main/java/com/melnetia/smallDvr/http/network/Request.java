/*
 * Retrofit calls for the user's devices: list, add and delete them, and bind or unbind a device
 * and a car. All use absolute URLs. The listing call alone has no form body and sends no
 * parameters, while the others form-post the caller's map; each returns a Call of XfDvrHttpBean.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Request {

    //我的设备信息
    @POST("https://www.dvrservice.example/car/SvipMyDevices/myDevices")
    Call<XfDvrHttpBean> myEquipment();

    //添加设备
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyDevices/addDevices")
    Call<XfDvrHttpBean> addEquipment(@FieldMap Map<String, String> map);

    //删除设备
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyDevices/delDevices")
    Call<XfDvrHttpBean> deleteEquipment(@FieldMap Map<String, String> map);

    //设备绑定车
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyCar/bindDevice")
    Call<XfDvrHttpBean> bindEquipment(@FieldMap Map<String, String> map);

    //设备和车解绑
    @FormUrlEncoded
    @POST("https://www.dvrservice.example/car/SvipMyCar/unbundlingCar")
    Call<XfDvrHttpBean> unbindEquipment(@FieldMap Map<String, String> map);
}
