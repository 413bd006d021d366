/*
 * Binds a list of LiveBean items to an AdapterView, showing one image per item that Glide loads
 * with a center crop and rounded corners. Tapping an item's image sends that item's id to
 * ZhiBoApi.getLiveDetails. On success the last MessageZhiboInfo parsed from the response is
 * handed, with the id, to ZhiBoPlayVideoActivity. On failure the response's info text appears as a
 * toast. The adapter reads the list passed to its constructor directly rather than a copy of it.
 */
package com.melnetia.smallDvr.bean;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.utils.GlideRoundTransform;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class WatchAdapter extends BaseAdapter {
    private Context context;
    private List<LiveBean> beanList;
    private ZhiBoApi mZhiBoApi;
    /**
     * Shared across taps: reset and refilled on each successful details response, then used to
     * build the launch Intent.
     */
    private MessageZhiboInfo info;

    public WatchAdapter(Context context, List<LiveBean> beanList, ZhiBoApi mZhiBoApi) {
        this.context = context;
        this.beanList = beanList;
        this.mZhiBoApi = mZhiBoApi;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        final LiveBean bean = beanList.get(position);
        // Inflates and looks up the ImageView only when no recycled row is offered; recycled rows
        // reuse the Holder stored in their tag.
        if (convertView == null) {
            holder = new Holder();
            // With a null parent, the layout_* attributes on the item's root view are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.watch_item, null);
            holder.gv_iv = (ImageView) convertView.findViewById(R.id.gv_iv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // For live_type "2" the first entry of getImglist is shown, so that list must hold at
        // least one entry; every other type uses getImage.
        if (bean.getLive_type().equals("2")) {
            String url = (String) bean.getImglist().get(0);
            // CenterCrop runs first and GlideRoundTransform (10) second, so corners are rounded on
            // the cropped bitmap; SOURCE caches the original downloaded data on disk.
            Glide.with(context).load(url)
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 10)})
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(holder.gv_iv);
        } else {
            Glide.with(context).load(bean.getImage())
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 10)})
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(holder.gv_iv);
        }
        // The listener is set again on every bind so a recycled row opens its current bean, not
        // the one it showed before.
        holder.gv_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Zhibo(bean.getId());
            }
        });
        return convertView;
    }

    class Holder {
        ImageView gv_iv;
    }

    /**
     * Requests page "0" of the details for the given id; the result arrives later in onSuccess or
     * onFail.
     */
    private void Zhibo(final String id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("page", "0");
        mZhiBoApi.getLiveDetails(hashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context, true) {
            @Override
            public void onSuccess(XfDvrHttpBean result) {
                // Only the last parsed entry is kept. If the list is empty, nothing is started.
                info = null;
                for (MessageZhiboInfo zhiBoInfo : MessageZhiboInfo.getZhiBoInfos(result.getJsonStr())) {
                    info = zhiBoInfo;
                }
                // An empty result goes through onFail, so the user sees the response's info text
                // rather than nothing.
                if (info == null) {
                    onFail(result);
                    return;
                }
                Intent intent = new Intent(context,ZhiBoPlayVideoActivity.class);
                // The keys "zhiBoInfo" and "ext" are what the started activity receives; renaming
                // either changes that hand-off.
                intent.putExtra("zhiBoInfo",info);
                intent.putExtra("ext", id);
                context.startActivity(intent);
            }

            @Override
            public void onFail(XfDvrHttpBean result) {
                ToastUtil.getInstance(context).showToast(result.getInfo());
            }
        });
    }
}
