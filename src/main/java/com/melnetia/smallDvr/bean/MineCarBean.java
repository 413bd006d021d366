/*
 * Represents one of the user's cars and builds the list of them from a myCar reply. In the shown
 * code the fields are filled only by getList, and setBind_status is the one mutator, so the bind
 * state is the only value that can change after parsing.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's cars, as myCar returns it in its "data" array.
 */
public class MineCarBean {
    private String carid;
    private String carnum;
    private String brand;
    private String model;
    private String detail;
    private String image;
    private String mid;
    private String serial_number;
    /**
     * Kept as the string the server sends; this class gives its values no meaning.
     */
    private String bind_status;

    public String getCarid() {
        return carid;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getDetail() {
        return detail;
    }

    public String getImage() {
        return image;
    }

    public String getMid() {
        return mid;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getBind_status() {
        return bind_status;
    }

    public void setBind_status(String bind_status) {
        this.bind_status = bind_status;
    }

    /**
     * Parses the "data" array of a response. Never returns null: a JSON error stops parsing and
     * returns the cars read so far. Missing keys read as "".
     */
    public static List<MineCarBean> getList(String result) {
        List<MineCarBean> list = new ArrayList<>();
        try {
            // A reply whose root is not a JSON object throws here, and the method returns an empty
            // list.
            JSONArray array = new JSONHelpUtil(new JSONObject(result)).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                // For a data array of three cars whose second item is not an object, this throws
                // on the second pass and the list comes back with only the first car.
                JSONHelpUtil item = new JSONHelpUtil(array.getJSONObject(i));
                MineCarBean bean = new MineCarBean();
                bean.carid = item.getString("carid");
                bean.carnum = item.getString("carnum");
                bean.brand = item.getString("brand");
                bean.model = item.getString("model");
                bean.detail = item.getString("detail");
                bean.image = item.getString("image");
                bean.mid = item.getString("mid");
                bean.serial_number = item.getString("serial_number");
                bean.bind_status = item.getString("bind_status");
                // Added only after all nine fields are read, so a partly read car is never listed.
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
