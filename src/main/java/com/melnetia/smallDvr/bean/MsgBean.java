/*
 * Carries one message record of nine public string fields. The record is filled either from a JSON
 * response's "data" array by getList or from an Android Parcel, so instances can cross component
 * boundaries. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values positionally with no names.
 */
package com.melnetia.smallDvr.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBean implements Parcelable {
    public String id;
    public String title;
    public String content;
    public String pushtime;
    public String intro;
    public String href;
    public String type;
    public String jump;
    public String ext;

    public MsgBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field means changing both methods together, or every later field reads the
     * wrong value.
     */
    protected MsgBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        pushtime = in.readString();
        intro = in.readString();
        href = in.readString();
        type = in.readString();
        jump = in.readString();
        ext = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel in) {
            return new MsgBean(in);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };

    /**
     * Each element of "data" becomes one bean, with JSON keys named like the fields. List order
     * follows the array.
     */
    public static List<MsgBean> getList(String result) {
        List<MsgBean> mList = new ArrayList<>();
        try {
            JSONHelpUtil mJsonUtil = new JSONHelpUtil(new JSONObject(result));
            JSONArray array = mJsonUtil.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONHelpUtil mJsonHelp = new JSONHelpUtil(array.getJSONObject(i));
                MsgBean bean = new MsgBean();
                bean.id = mJsonHelp.getString("id");
                bean.title = mJsonHelp.getString("title");
                bean.content = mJsonHelp.getString("content");
                bean.pushtime = mJsonHelp.getString("pushtime");
                bean.intro = mJsonHelp.getString("intro");
                bean.href = mJsonHelp.getString("href");
                bean.type = mJsonHelp.getString("type");
                bean.jump = mJsonHelp.getString("jump");
                bean.ext = mJsonHelp.getString("ext");
                mList.add(bean);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the messages parsed before it are returned,
            // possibly none.
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Returns zero, since the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(pushtime);
        dest.writeString(intro);
        dest.writeString(href);
        dest.writeString(type);
        dest.writeString(jump);
        dest.writeString(ext);
    }
}
