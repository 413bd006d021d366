/*
 * Pages through a list of image URLs with a ViewPager, one inflated ImageView page per entry. The
 * trpe flag chooses the loading style: "1" applies a center crop with rounded corners, caches the
 * source and cross-fades in. Any other value loads the image plainly. The page view itself is the
 * key object, which isViewFromObject matches by identity.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class LivePhotoAdapter extends PagerAdapter {

    private Context context;
    /**
     * Stored by reference; getCount reads its size each time it is called.
     */
    private ArrayList<String> imag;
    private List<String> images;
    /**
     * Must be non-null, since instantiateItem calls equals on it.
     */
    private String trpe;

    public LivePhotoAdapter(Context context, ArrayList<String> imag,String trpe) {
        this.context = context;
        this.imag = imag;
        this.trpe = trpe;
    }

    @Override
    public int getCount() {
        return imag.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String s = imag.get(position);
        View view = View.inflate(context, R.layout.live_photo_iv, null);
        ImageView itemImg = (ImageView) view.findViewById(R.id.iv);
        if (trpe.equals("1")) {
            // The transformations run in order: crop to fill, then round the corners with radius
            // 10. DiskCacheStrategy.SOURCE caches the original download.
            Glide.with(context).load(s).transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 10)}).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(itemImg);
            // FIT_XY then stretches the already cropped and rounded bitmap to the view's bounds.
            itemImg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Glide.with(context).load(s).into(itemImg);
        }
        // Adding the view to the container and returning it pairs with destroyItem, which removes
        // the same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
