package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner (live square, recorder tab): picture, name, link (may be empty) and the id sent to
 * read_ad.
 */
public class AdvertisementInfo {
    private String id;
    private String pic;
    private String href;
    private String name;

    /**
     * Reads the "data" array of the getBanner reply. Never returns null.
     */
    public static List<AdvertisementInfo> getAdvertisementList(String json) {
        List<AdvertisementInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONHelpUtil(new JSONObject(json)).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONHelpUtil item = new JSONHelpUtil(array.getJSONObject(i));
                AdvertisementInfo info = new AdvertisementInfo();
                info.id = item.getString("id");
                info.pic = item.getString("pic");
                info.href = item.getString("href");
                info.name = item.getString("name");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }
}
