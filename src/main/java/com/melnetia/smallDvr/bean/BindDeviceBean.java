/*
 * Holds one device's id and serial number plus a selection flag. getList builds these beans from a
 * JSON response that has one object per device in its "data" array.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceBean {
    private String devices_id;
    private String serial_number;
    private boolean isCheck;

    public String getDevices_id(){
        return devices_id;
    }

    public void setDevices_id(String devices_id){
        this.devices_id = devices_id;
    }

    public String getSerial_number(){
        return serial_number;
    }

    public void setSerial_number(String serial_number){
        this.serial_number = serial_number;
    }

    public boolean isCheck(){
        return isCheck;
    }

    public void setCheck(boolean check){
        isCheck = check;
    }



    /**
     * Parses result as a JSON object and walks its "data" array in order. Each element's
     * devices_id and serial_number strings go onto a new bean, so list order follows array order.
     */
    public static List<BindDeviceBean> getList(String result) {

        List<BindDeviceBean> list = new ArrayList<>();
        try {
            JSONHelpUtil mJsonHelp = new JSONHelpUtil(new JSONObject(result));
            JSONArray array = mJsonHelp.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {

                JSONHelpUtil mJsonHelp1 = new JSONHelpUtil(array.getJSONObject(i));

                BindDeviceBean bean = new BindDeviceBean();
                bean.setDevices_id(mJsonHelp1.getString("devices_id"));
                bean.setSerial_number(mJsonHelp1.getString("serial_number"));
                // Every freshly parsed entry starts unchecked.
                bean.setCheck(false);
                list.add(bean);
            }

        } catch (JSONException e) {
            // A JSONException, such as from malformed result text or an array element that is not
            // an object, is only printed. The beans added before the failure are returned, so
            // callers get a partial or empty list instead of an exception.
            e.printStackTrace();
        }

        return list;
    }



}
