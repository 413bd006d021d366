/*
 * Turns an image file into JPEG bytes with a target size. compressForIm and compressForOther
 * choose a target KB size and a bounding box from the file's length and whether the active network
 * is Wi-Fi. compress then decodes a downsampled bitmap with getimage and re-encodes it with
 * falling JPEG quality until it fits. Every path reports failure as an empty array or a null
 * bitmap rather than an exception. The network state is read through the activity that AppManager
 * reports as current.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerex.utillib.utils.FileUtils;
import com.melnetia.smallDvr.http.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapCompress {

    /**
     * Derives the downsampling factor from the shorter side. For 4000x3000 against 800x480, width
     * > height, so 3000/480 = 6.25 rounds to 6. The result can round to 0: 900x200 gives 200/480 ≈
     * 0.42 → 0, which getimage raises to 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * 根据图片路径，对图片进行压缩，返回压缩后图片
     * 原理：首先，如果设置了inJustDecodeBounds为true，那么就只会使用很小的空间来计算图片的边界等参数，
     * 而并不会分配内存。这样可以避免对内存的无谓占用。当我们获取到了图片的边界以及图片的类型参数后
     * inSampleSize这个参数了，它表示图片的压缩比例，它可以让图片在宽和高上压缩inSampleSize倍，即改变inSampleSize的值就可以达到图片压缩的目的。
     *
     * @param reqWidth  所需图像压缩尺寸最小宽度
     * @param reqHeigth 所需图像压缩尺寸最小高度
     */
    public static Bitmap getimage(String srcPath, int reqWidth, int reqHeigth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 激活压缩功能，不加载到内存，只返回参数
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false; // 已经获得了图片的大小，关闭压缩选项

        int inSampleSize = computeSampleSize(options, reqWidth, reqHeigth);
        if (inSampleSize <= 0) {
            inSampleSize = 1;//保证比例大于0
        }
        options.inSampleSize = inSampleSize;//压缩倍数：数字越大，图像尺寸越小
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

        try {
            // An out-of-memory error here is swallowed, and bitmap keeps the null from the
            // bounds-only decode, so callers receive null.
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError oom) {
        }

        return bitmap;
    }


    /**
     * 以JPEG格式压缩图片，每次降低10的压缩质量，直到不超过maxSize KB或质量降到0。
     */
    private static byte[] compressImage(Bitmap source, int maxSize) {
        // Encoding starts at 90, and the loop lowers quality by 10 toward 0 while length/1024
        // exceeds maxSize. With maxSize 42, any output under 43 × 1024 bytes passes because of
        // integer division. At quality 0 the loop stops and returns the bytes even if they are
        // still too large.
        if (source != null && maxSize > 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            source.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            while (baos.toByteArray().length / 1024 > maxSize && quality > 0) {
                quality = quality - 10;
                baos.reset();
                source.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            return baos.toByteArray();
        }

        return new byte[0];
    }

    /**
     * Decodes downsampled against maxWidth x maxHeight, encodes to about maxSize KB, then recycles
     * the intermediate bitmap; any exception leaves the empty array as the result.
     */
    public static byte[] compress(String filePath, int maxSize, int maxWidth, int maxHeight) {

        byte[] image = new byte[0];
        try {

            Bitmap bmp = getimage(filePath, maxWidth, maxHeight);
            image = compressImage(bmp, maxSize);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }




    /**
     * The size limit comes from getMaxSizeForOther and the box from getMaxWidthAndHeight, and both
     * depend on Wi-Fi; compressForIm differs only in using getMaxSizeForIm.
     */
    public static byte[] compressForOther(String filePath) {
        byte[] image = new byte[0];
        try {
            File img = new File(filePath);

            long fileSize = FileUtils.getFileSize(img);
            int maxSize = getMaxSizeForOther(fileSize);
            int[] maxWidthAndHeight = getMaxWidthAndHeight(fileSize);
            image = compress(filePath, maxSize, maxWidthAndHeight[0], maxWidthAndHeight[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static byte[] compressForIm(String filePath) {
        byte[] image = new byte[0];
        try {
            File img = new File(filePath);
            long fileSize = FileUtils.getFileSize(img);
            int maxSize = getMaxSizeForIm(fileSize);
            int[] maxWidthAndHeight = getMaxWidthAndHeight(fileSize);
            image = compress(filePath, maxSize, maxWidthAndHeight[0], maxWidthAndHeight[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; having no connection counts
     * as not Wi-Fi.
     */
    public static boolean isWifiNet() {
        ConnectivityManager connectMgr = (ConnectivityManager) AppManager.getAppManager().currentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The default box is 800x480, or 1024x640 above 4 MB. Off Wi-Fi, the range checks override
     * this: a 5 MB file first gets 1024x640, then 140x180. The bounds are strict, so exactly 512
     * KB, 1 MB or 2 MB matches no off-Wi-Fi range and keeps the earlier box.
     */
    public static int[] getMaxWidthAndHeight(long size) {
        int[] maxWidthAndHeight = {800, 480};
        if (size > 4 * 1024 * 1024) {
            maxWidthAndHeight[0] = 1024;
            maxWidthAndHeight[1] = 640;
        }

        if (!isWifiNet()) {
            if (size > 512 * 1024 && size < 1024 * 1024) {
                maxWidthAndHeight[0] = 220;
                maxWidthAndHeight[1] = 300;
            } else if (size > 1024 * 1024 && size < 2048 * 1024) {
                maxWidthAndHeight[0] = 120;
                maxWidthAndHeight[1] = 160;
            } else if (size > 2048 * 1024) {
                maxWidthAndHeight[0] = 140;
                maxWidthAndHeight[1] = 180;
            }
        }
        return maxWidthAndHeight;
    }

    /**
     * Target size in KB by file-size band, with each band split by network; for example, a 300 KB
     * file gives 80 on Wi-Fi and 32 otherwise. Each band includes its lower bound, so every size
     * falls into exactly one band.
     */
    private static int getMaxSizeForIm(long size) {
        int desiredSize;
        if (size < 64 * 1024) {
            if (isWifiNet()) {
                desiredSize = 42;
            } else {
                desiredSize = 20;
            }
        } else if (size >= 64 * 1024 && size < 128 * 1024) {
            if (isWifiNet()) {
                desiredSize = 64;
            } else {
                desiredSize = 22;
            }
        } else if (size >= 128 * 1024 && size < 256 * 1024) {
            if (isWifiNet()) {
                desiredSize = 72;
            } else {
                desiredSize = 24;
            }
        } else if (size >= 256 * 1024 && size < 512 * 1024) {
            if (isWifiNet()) {
                desiredSize = 80;
            } else {
                desiredSize = 32;
            }
        } else if (size >= 512 * 1024 && size < 1024 * 1024) {
            if (isWifiNet()) {
                desiredSize = 108;
            } else {
                desiredSize = 36;
            }
        } else if (size >= 1024 * 1024 && size < 2048 * 1024) {
            if (isWifiNet()) {
                desiredSize = 120;
            } else {
                desiredSize = 42;
            }
        } else if (size >= 2048 * 1024 && size < 4096 * 1024) {
            if (isWifiNet()) {
                desiredSize = 160;
            } else {
                desiredSize = 48;
            }
        } else {
            if (isWifiNet()) {
                desiredSize = 200;
            } else {
                desiredSize = 48;
            }
        }
        return desiredSize;
    }

    /**
     * Unlike getMaxSizeForIm, the bounds are strict, so files of exactly 64 KB, 128 KB, 512 KB, 1
     * MB or 2 MB fall through to the last branch (200 or 48). Under 64 KB on Wi-Fi, the target is
     * the file's own size in whole KB, e.g. 50 KB → 50. A file under 1 KB gives 0, for which
     * compressImage returns an empty array.
     */
    private static int getMaxSizeForOther(long size) {
        int desiredSize;
        if (size < 64 * 1024) {
            if (isWifiNet()) {
                desiredSize = (int) (size / 1024);
            } else {
                desiredSize = 20;
            }
        } else if (size > 64 * 1024 && size < 128 * 1024) {
            if (isWifiNet()) {
                desiredSize = 64;
            } else {
                desiredSize = 22;
            }
        } else if (size > 128 * 1024 && size < 512 * 1024) {
            if (isWifiNet()) {
                desiredSize = 92;
            } else {
                desiredSize = 24;
            }
        } else if (size > 512 * 1024 && size < 1024 * 1024) {
            if (isWifiNet()) {
                desiredSize = 108;
            } else {
                desiredSize = 32;
            }
        } else if (size > 1024 * 1024 && size < 2048 * 1024) {
            if (isWifiNet()) {
                desiredSize = 120;
            } else {
                desiredSize = 36;
            }
        } else if (size > 2048 * 1024 && size < 4096 * 1024) {
            if (isWifiNet()) {
                desiredSize = 160;
            } else {
                desiredSize = 42;
            }
        } else {
            if (isWifiNet()) {
                desiredSize = 200;
            } else {
                desiredSize = 48;
            }
        }
        return desiredSize;
    }

}
