/*
 * Shows a bottom popup grid of 31 province abbreviations, eight per row, and reports the picked
 * one through a ProvinceCall before closing. Building the popup already dims the host activity to
 * half opacity, and dismiss restores full opacity. setCall must receive a callback before the user
 * picks, because the selection handler invokes it directly.
 */
package com.melnetia.smallDvr.popw;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.SelectProvincePopAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择省简称的Pop
 */
public class SelectProvincePop extends PopupWindow {

    private Context context;
    ProvinceCall call;
    private SelectProvincePopAdapter adapter;
    private RecyclerView select_pro_cel;
    /**
     * Keys 0–30 match adapter positions. getMap returns this same map object, so changes made by
     * callers reach the lookup in the selection handler.
     */
    private Map<Integer, String> map;

    public Map<Integer, String> getMap() {
        return map;
    }

    public SelectProvincePop(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.select_province_pop, null);
        initView(view);
        setContentView(view);
        // −1 is MATCH_PARENT, so the content and the popup span the full width, while the height
        // is fixed at 600 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setWidth(-1);
        setHeight(600);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.bottomPopupWindowAnimation);
        ColorDrawable colorDrawable = new ColorDrawable(0xff00);
        setBackgroundDrawable(colorDrawable);
        setBackgroundDrawable(colorDrawable);
        // Dimming happens at construction rather than in Show; only dismiss undoes it.
        setAlpha(context, 0.5f);
        initData();
        initEvent();
    }

    private void setAlpha(Context mContext, float alpha) {
        // Only an Activity context has a window to dim; any other context is left unchanged.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = alpha;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    private void initData() {
        map = new HashMap<>();
        map.put(0, "京");
        map.put(1, "沪");
        map.put(2, "浙");
        map.put(3, "苏");
        map.put(4, "粤");
        map.put(5, "鲁");
        map.put(6, "晋");
        map.put(7, "冀");
        map.put(8, "豫");
        map.put(9, "川");
        map.put(10, "渝");
        map.put(11, "辽");
        map.put(12, "吉");
        map.put(13, "黑");
        map.put(14, "皖");
        map.put(15, "鄂");
        map.put(16, "湘");
        map.put(17, "赣");
        map.put(18, "闽");
        map.put(19, "陕");
        map.put(20, "甘");
        map.put(21, "宁");
        map.put(22, "蒙");
        map.put(23, "津");
        map.put(24, "贵");
        map.put(25, "云");
        map.put(26, "桂");
        map.put(27, "琼");
        map.put(28, "青");
        map.put(29, "新");
        map.put(30, "藏");
        adapter = new SelectProvincePopAdapter(context, map);
        select_pro_cel.setAdapter(adapter);
        adapter.setListenerCall(new SelectProvincePopAdapter.ListenerCall() {
            @Override
            public void select(int position) {
                // The adapter reports the grid position, which is the map key; for example,
                // position 10 yields 渝.
                String s = map.get(position);
                call.province(s);
                dismiss();
            }
        });
    }

    private void initEvent() {

    }

    private void initView(View view) {
        select_pro_cel = (RecyclerView) view.findViewById(R.id.select_pro_cel);
        // Eight columns lay the 31 entries out as three full rows and a last row of seven.
        select_pro_cel.setLayoutManager(new GridLayoutManager(context, 8));
    }

    public void Show(View view) {
        // Shown at the bottom of the window that holds the anchor view, with no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes the 0.5 alpha set in the constructor, after the base dismiss has removed the
        // popup.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    public void setCall(ProvinceCall call) {
        this.call = call;
    }

    public interface ProvinceCall {
        void province(String s);
    }
}
