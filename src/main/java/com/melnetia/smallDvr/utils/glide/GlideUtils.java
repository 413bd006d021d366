package com.melnetia.smallDvr.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.melnetia.smallDvr.R;

/**
 * Picture loading through Glide. Used both statically and through getInstance().
 */
public class GlideUtils {

    private static volatile GlideUtils instance;

    public static GlideUtils getInstance() {
        if (instance == null) {
            synchronized (GlideUtils.class) {
                if (instance == null) {
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Loads url cropped to a circle (avatars), with the default picture while loading and on
     * error.
     */
    public void loadContextCircleBitmap(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.xf_default)
                .error(R.drawable.xf_default)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Loads url without memory or disk cache (device thumbnails change under the same address).
     */
    public static void getNoCachecompleteImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public static void getNoCachecompleteImage(Context context, String url, ImageView imageView,
                                               int placeholder, int error) {
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Loads url (cached) with the given placeholder and error pictures.
     */
    public static void getcompleteImage(Context context, String url, ImageView imageView,
                                        int placeholder, int error) {
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Loads url cropped to a circle, with the given placeholder and error pictures.
     */
    public static void getCircularImage(Context context, String url, ImageView imageView,
                                        int placeholder, int error) {
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(error)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Like getCircularImage, but never from cache: the user's own avatar may change under the
     * same address.
     */
    public static void getCircularProErronImage(Context context, String url, ImageView imageView,
                                                int placeholder, int error) {
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Loads a picture from the internet with the default picture while loading and on error.
     */
    public static void loadInterPhoto(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.xf_default)
                .error(R.drawable.xf_default)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Crops a picture to its centred inscribed circle.
     */
    static class GlideCircleTransform extends BitmapTransformation {

        GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
}
