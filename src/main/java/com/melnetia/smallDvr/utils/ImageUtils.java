package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Watermarks for snapshots: a text line at the bottom centre and a logo at the top left.
 * Sizes and paddings are in dp.
 */
public class ImageUtils {

    private static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns a copy of src with watermark drawn paddingLeft/paddingTop dp from the top left.
     */
    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap watermark,
                                                int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null) {
            canvas.drawBitmap(watermark, dp2px(context, paddingLeft), dp2px(context, paddingTop), null);
        }
        return result;
    }

    /**
     * Returns a copy of bitmap with text (size dp, color) centred horizontally, its baseline
     * paddingBottom dp above the bottom edge.
     */
    public static Bitmap drawTextToCentralBottom(Context context, Bitmap bitmap, String text,
                                                 int size, int color, int paddingBottom) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = bitmap.copy(config, true);
        Canvas canvas = new Canvas(result);
        canvas.drawText(text, (result.getWidth() - bounds.width()) / 2f,
                result.getHeight() - dp2px(context, paddingBottom), paint);
        return result;
    }
}
