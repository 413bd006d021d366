package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic tag offered on the prepare-live screen; checked marks the one picked.
 */
public class ZhiBoTagBean {
    private String id;
    private String name;
    private boolean checked;

    /**
     * Reads the "data" array of the get_tag reply, each item {id, name}. Never returns null.
     */
    public static ArrayList<ZhiBoTagBean> getTag(String json) {
        ArrayList<ZhiBoTagBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONHelpUtil(new JSONObject(json)).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONHelpUtil item = new JSONHelpUtil(array.getJSONObject(i));
                ZhiBoTagBean bean = new ZhiBoTagBean();
                bean.id = item.getString("id");
                bean.name = item.getString("name");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
