/*
 * Loads an image file as a Bitmap scaled down for display. It first reads only the image bounds,
 * then picks a power-free integer sample size from them, and decodes again at that size.
 */
package com.melnetia.smallDvr.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.melnetia.smallDvr.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 获取图片的工具类
 *
 */


public class ViewPictureHelper {
    public static Bitmap getBitmapFromPath(String strFilePath)
            throws FileNotFoundException {
        Bitmap resizedBitmap = null;
        File file = new File(strFilePath);

        if (!file.exists()) {
            throw new FileNotFoundException();
        } else {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight, so the full image is not held in
            // memory.
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strFilePath, mOptions);
            mOptions.inSampleSize = getOptionsSampleSize(mOptions);
            mOptions.inJustDecodeBounds = false;
            try {
                resizedBitmap = BitmapFactory.decodeFile(strFilePath, mOptions);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError returns null instead of propagating, so callers must handle
                // a null bitmap.
                resizedBitmap = null;
            }
        }

        return resizedBitmap;
    }

    private static int getOptionsSampleSize(BitmapFactory.Options options) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;
        WindowManager windowManager=(WindowManager)BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // 以 800x480 为目标尺寸，取较大的缩放比例
        int widthSampleSize = outWidth / 800;
        int heightSampleSize = outHeight / 480;

        if (widthSampleSize > heightSampleSize && heightSampleSize >= 1) {

            inSampleSize = widthSampleSize;
        } else if (widthSampleSize < heightSampleSize && widthSampleSize >= 1) {

            inSampleSize = heightSampleSize;
        } else if (widthSampleSize == heightSampleSize && widthSampleSize > 1) {

            inSampleSize = widthSampleSize;
        } else {

            inSampleSize = 1;
        }
        return inSampleSize;
    }
}
