/*
 * Shows a pager of advertisement banners, one page per AdvertisementInfo entry, each loading the
 * entry's picture with a center crop and rounded corners, falling back to a default drawable.
 * Tapping a banner that has a link first reports the entry id through ZhiBoApi, and opens the
 * Advertisement activity with the link only when that call succeeds. Pages live in the container
 * only between instantiateItem and destroyItem, and the images list follows that same set.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.Advertisement;
import com.melnetia.smallDvr.bean.AdvertisementInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubLunBoAdapter extends PagerAdapter {
    private Context context;
    /**
     * Kept by reference, not copied; getCount and each page read it directly by position.
     */
    private List<AdvertisementInfo> AdvertisementInfo;
    /**
     * ImageViews of the pages that currently exist: added in instantiateItem, removed in
     * destroyItem.
     */
    private   List<ImageView> images = new ArrayList<>();
    private ZhiBoApi mZhiBoApi;
    public ClubLunBoAdapter(Context context, List<AdvertisementInfo> AdvertisementInfo, ZhiBoApi mZhiBoApi) {
        this.context = context;
        this.AdvertisementInfo = AdvertisementInfo;
        this.mZhiBoApi=mZhiBoApi;
    }

    @Override
    public int getCount() {

        return AdvertisementInfo.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as its key, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view=View.inflate(context, R.layout.club_img_vp,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.vp_img);
        Glide.with(context).load(AdvertisementInfo.get(position).getPic()).transform(new CenterCrop(context), new GlideRoundTransform(context, 10))
                .error(R.drawable.xf_default).placeholder(R.drawable.xf_default).into(imageView);
        imageView.setOnClickListener(v -> {
            // An entry without a link sends no request and opens nothing.
            if (TextUtils.isEmpty(AdvertisementInfo.get(position).getHref())){
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("id",AdvertisementInfo.get(position).getId());
            mZhiBoApi.getAcommitdvertisement(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

                @Override
                public void onSuccess(XfDvrHttpBean response) {

                    Intent intent1 = new Intent(context, Advertisement.class);
                    intent1.putExtra("href", AdvertisementInfo.get(position).getHref());
                    context.startActivity(intent1);
                }
                @Override
                public void onFail(XfDvrHttpBean response) {
                }
            });
        });

        container.addView(view);
        images.add(imageView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
        images.remove(((View) object).findViewById(R.id.vp_img));
    }

}
