/*
 * A full-width dialog anchored to the bottom of the screen for searching music. When created, it
 * requests a music list from the server, sending the logged-in user id or "0" when there is no
 * login. It parses the JSON reply with Gson into a grid of entries. Pressing the keyboard search
 * action opens MusicActivity with the trimmed query text and closes the dialog. The grid adapter
 * can also close the dialog through its dismiss callback.
 */
package com.melnetia.smallDvr.activity.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.MusicActivity;
import com.melnetia.smallDvr.adapter.SearchAdapter;
import com.melnetia.smallDvr.bean.SearchMusicInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMusicDialog extends Dialog {
    /**
     * mList is created once per dialog and only appended to, so it holds every entry returned for
     * this dialog instance.
     */
    private List<SearchMusicInfo.DataBean> mList = new ArrayList<>();
    private EditText search_et;
    private GridView search_gv;
    private ZhiBoApi mZhiBoApi;
    private Context context;

    public SearchMusicDialog(Context context) {
        super(context, R.style.GdDialog);
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width combined with BOTTOM | CENTER_HORIZONTAL gravity makes the dialog
        // span the screen width at its bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchmusic);
        search_et = findViewById(R.id.search_et);
        search_gv = findViewById(R.id.search_gv);
        // The request in inData is started before the listeners are set. The grid fills
        // asynchronously whenever the reply arrives.
        inData();
        inevet();
    }

    private void inevet() {
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                /*判断是否是搜索键*/
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The query is passed even when it is empty after trimming, and the dialog is
                    // cancelled right after MusicActivity is launched.
                    MusicActivity.skipActivity(context, "", search_et.getText().toString().trim(), "音乐库");
                    SearchMusicDialog.this.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    private void inData() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        HashMap<String, String> mMap = new HashMap<>();
        // Without login info the request is still sent, using "0" as the user id.
        if (LoginUtils.hasLoginInfo()) {
            mMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            mMap.put("userid", "0");
        }
        mZhiBoApi.getSearchMusic(mMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context, true) {
            @Override
            public void onSuccess(XfDvrHttpBean customHttpBean) {
                Log.e("MusicActivity", "音乐界面:" + customHttpBean.getJsonStr());
                Gson gson = new Gson();
                // The whole reply string is parsed as SearchMusicInfo and only its data list is
                // kept.
                List<SearchMusicInfo.DataBean> data = gson.fromJson(customHttpBean.getJsonStr(), SearchMusicInfo.class).getData();
                mList.addAll(data);
                SearchAdapter searchAdapter = new SearchAdapter(context, mList);
                // The adapter's disms callback cancels this dialog, so a selection made inside the
                // grid can close it.
                searchAdapter.setDislistener(new SearchAdapter.setdismissListener() {
                    @Override
                    public void disms() {
                        SearchMusicDialog.this.cancel();
                    }
                });
                search_gv.setAdapter(searchAdapter);
            }

            @Override
            public void onFail(XfDvrHttpBean customHttpBean) {
                // On failure the grid stays empty and the info text from the server reply is shown
                // as a toast.
                ToastUtil.getInstance(context).showToast(customHttpBean.getInfo());
            }
        });
    }
}
