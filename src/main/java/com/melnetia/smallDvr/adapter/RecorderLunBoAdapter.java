/*
 * Serves a ViewPager of advertisement images, one page for each AdvertisementInfo, with each
 * picture loaded by Glide. Tapping an image whose href is not empty sends the ad's id to ZhiBoApi.
 * Only when that call succeeds does it open the Advertisement screen with the href. The images
 * list tracks the ImageViews of the pages that are currently created.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.Advertisement;
import com.melnetia.smallDvr.bean.AdvertisementInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecorderLunBoAdapter extends PagerAdapter {

    /**
     * Backing data, indexed by page position, and read again inside the click callbacks.
     */
    private List<AdvertisementInfo> AdvertisementInfo;
    private List<ImageView> images = new ArrayList<>();
    private ZhiBoApi mZhiBoApi;
    private Context context;
    public RecorderLunBoAdapter(Context context, List<AdvertisementInfo> AdvertisementInfo, ZhiBoApi zhiBoApi) {
        this.context = context;
        this.AdvertisementInfo = AdvertisementInfo;
        this.mZhiBoApi = zhiBoApi;
    }

    @Override
    public int getCount() {
        return AdvertisementInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated root views themselves, because instantiateItem returns the same
        // view it adds to the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh page is inflated on every call, since PagerAdapter keeps no view holder.
        // destroyItem removes it again when the pager drops the position.
        View view = View.inflate(context, R.layout.img_vp, null);
        ImageView viewById = (ImageView) view.findViewById(R.id.vp_img);
        Glide.with(context).load(AdvertisementInfo.get(position).getPic()).into(viewById);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ads with an empty or null href do nothing on tap. Otherwise the network call
                // must succeed before navigation, and a failed call leaves the user on the pager
                // with no feedback.
                if (!TextUtils.isEmpty(AdvertisementInfo.get(position).getHref())){
                    Map<String,String> map=new HashMap<>();
                    map.put("id",AdvertisementInfo.get(position).getId());
                    mZhiBoApi.getAcommitdvertisement(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                        @Override
                        public void onSuccess(XfDvrHttpBean result) {
                            Intent intent = new Intent(context, Advertisement.class);
                            intent.putExtra("href", AdvertisementInfo.get(position).getHref());
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFail(XfDvrHttpBean result) {

                        }
                    });

                }
            }
        });
        // The page is added to the container before being returned, as PagerAdapter requires
        // instantiateItem to do.
        container.addView(view);
        // Appended in instantiation order.
        images.add(viewById);
        return view;
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The ImageView is found again through the page's root so that the entry added in
        // instantiateItem is the one removed.
        images.remove(((View) object).findViewById(R.id.vp_img));
    }

}
