/*
 * Base activity for screens that get images from the camera, from the in-app album picker, or from
 * the cropping screen. It copies each image into the avatar, chat or general image folder chosen
 * by photoType, then hands the saved paths to the subclass. getImageFromCamera, getImageFromAlbum
 * and getImageFromCrop start those screens with their request codes, and onActivityResult sends
 * each result to onImageReceive or onImageReceiveforAlbum. Any result other than RESULT_OK goes to
 * onImageCanceled instead. The camera's output path is kept in the static capturePath between
 * starting the camera and handling its result, and a sensor listener keeps the static
 * mOrientation_Sensor up to date.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.CommonCache;
import com.melnetia.smallDvr.utils.OnMySensorChangedListener;
import com.melnetia.smallDvr.utils.OrientationHandler;
import com.melnetia.smallDvr.utils.Orientation_Sensor;
import com.melnetia.smallDvr.utils.Storage;
import com.callerex.utillib.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class PhotoActivity extends BaseActivity {
    protected final String tag = "PhotoActivity";
    /** 拍照的requestCode */
    protected static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 9;
    /** 选择照片的requestCode */
    protected static final int REQUEST_CODE_GETIMAGE_BYALBUM = 10;
    /** 裁剪结束后的requestCode */
    protected static final int REQUEST_CODE_GETIMAGE_BYALBUM_CROP = 11;
    /** 拍照路径 */
    static String capturePath;
    /**
     * Paths returned by the album picker under "pic_list"; set to null again once every path has
     * been copied.
     */
    static ArrayList<String> capturePaths;
    private static String screenTag = "1";
    /**
     * Folder the camera writes into; getImageFromCamera creates it before each capture.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Created in onCreate and given onMySensorChangedListener, which then updates
     * mOrientation_Sensor.
     */
    OrientationHandler orientationHandler = null;

    /** 图片类型：0普通照片，1头像相片，2聊天相片 */
    protected int photoType = 0;

    /** 图片name */
    protected String photoSaveName = null;
    /**
     * Set by getImageFromAlbum; when true, the first saved album image is sent to the crop screen
     * instead of straight to the subclass.
     */
    private boolean mCropFlag = false;

    /**
     * Static, so it is shared by every instance; it holds DEGREE_ERROR until the first sensor
     * callback arrives.
     */
    static Orientation_Sensor mOrientation_Sensor = Orientation_Sensor.DEGREE_ERROR;
    OnMySensorChangedListener onMySensorChangedListener = new OnMySensorChangedListener() {
        @Override
        public void OnMySensorChanged(float arg0, float arg1, float arg2) {
            // Only the second and third sensor values are used to pick the orientation; the first
            // is ignored.
            mOrientation_Sensor = Orientation_Sensor.getOrientationSensor(arg1,
                    arg2);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientationHandler = new OrientationHandler(this);
        orientationHandler
                .setOnMySensorChangedListener(onMySensorChangedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK ends in onImageCanceled, whatever the request code was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GETIMAGE_BYALBUM) {
                // An album result without data returns without calling any subclass callback.
                if (data == null) {
                    return;
                }
                try {
                    // If no name has been set, a cached name is made; avatar images (type 1) use
                    // this name unchanged, while the other types make a new one for each image.
                    if (TextUtils.isEmpty(photoSaveName)) {
                        photoSaveName = getPhotoFileName(null, true);
                    }
                    capturePaths = data
                            .getStringArrayListExtra("pic_list");
                    if (capturePaths != null) {
                        ArrayList<String> imgsPath = new ArrayList<String>();
                        // Copies each returned image into the folder for its type; chat and
                        // general images get the loop index as a suffix, such as
                        // IMG_yyyyMMdd_HHmmss_0.jpg.cache for chat and IMG_yyyyMMdd_HHmmss_0.jpg
                        // for general images.
                        for (int i = 0; i < capturePaths.size(); i++) {
                            // This local shadows the static capturePath field, which the album
                            // path leaves untouched.
                            String capturePath = capturePaths.get(i);
                            Debug.i(tag, photoType + " 返回路径=" + capturePath);
                            String path = "";
                            boolean isSave = false;
                            if (photoType == 1) {
                                path = CommonCache.getAvatarFolder()
                                        .getAbsolutePath()
                                        + File.separator + photoSaveName;
                                isSave = Storage.writeAvatarToExternalStorge(
                                        capturePath, photoSaveName, 240);
                            } else if (photoType == 2) {
                                photoSaveName = getPhotoFileName(String.valueOf(i), true);
                                String dir = CommonCache.getChatFolder()
                                        .getAbsolutePath();
                                path = dir + File.separator + photoSaveName;
                                isSave = Storage.writeMBitmapToExternalStorge(
                                        capturePath, dir, photoSaveName, 240);
                            } else {
                                photoSaveName = getPhotoFileName(String.valueOf(i), false);
                                String dir = CommonCache.getImageFolder()
                                        .getAbsolutePath();
                                path = dir + File.separator + photoSaveName;
                                isSave = Storage.writeMBitmapToExternalStorge(
                                        capturePath, dir, photoSaveName, 240);
                            }
                            // Only copies that were saved are passed on; a failed copy is dropped
                            // without a message.
                            if (isSave) {
                                imgsPath.add(path);
                            }
                        }
                        capturePaths = null;
                        // Cropping uses only the first saved path; if no copy was saved, get(0)
                        // throws and the catch below closes the activity.
                        if (mCropFlag) {
                            getImageFromCrop(imgsPath.get(0));
                        } else {
                            onImageReceiveforAlbum(imgsPath);
                        }
                    } else {
                        ToastUtil.getInstance(this).showToast(
                                getResources().getString(
                                        R.string.notice_info_get_image_failed));
                    }
                } catch (Exception e) {
                    // Any exception while handling album images closes the activity.
                    finish();
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
                try {
                    // Asks the media scanner to index the file the camera wrote; a null MIME type
                    // lets the scanner infer it from the file extension.
                    MediaScannerConnection
                            .scanFile(
                                    this,
                                    new String[]{capturePath},
                                    new String[]{null},
                                    null);
                    Debug.d(tag, photoType + ",capturePath>>" + capturePath);
                    if (TextUtils.isEmpty(photoSaveName)) {
                        photoSaveName = getPhotoFileName(null, true);
                    }
                    String path = "";
                    boolean isSave = false;
                    if (photoType == 1) {
                        path = CommonCache.getAvatarFolder().getAbsolutePath()
                                + File.separator + photoSaveName;
                        isSave = Storage.writeAvatarToExternalStorge(
                                capturePath, photoSaveName, 240);
                    } else if (photoType == 2) {
                        // For chat and general images a camera capture always gets a fresh cached
                        // name, so an earlier photoSaveName is not reused.
                        photoSaveName = getPhotoFileName(null, true);
                        String dir = CommonCache.getChatFolder()
                                .getAbsolutePath();
                        path = dir + File.separator + photoSaveName;
                        isSave = Storage.writeMBitmapToExternalStorge(
                                capturePath, dir, photoSaveName, 240);
                    } else {
                        photoSaveName = getPhotoFileName(null, true);
                        String dir = CommonCache.getImageFolder()
                                .getAbsolutePath();
                        path = dir + File.separator + photoSaveName;
                        isSave = Storage.writeMBitmapToExternalStorge(
                                capturePath, dir, photoSaveName, 240);
                    }
                    if (isSave) {
                        onImageReceive(path, null);
                    } else {
                        ToastUtil.getInstance(this).showToast(
                                getResources().getString(
                                        R.string.notice_info_get_image_failed));
                    }
                } catch (Exception e) {
                    // On failure the stack trace is printed and a toast is shown; no subclass
                    // callback runs.
                    System.gc();
                    e.printStackTrace();
                    ToastUtil.getInstance(this).showToast(
                            getResources().getString(
                                    R.string.notice_info_get_image_failed));
                }
            } else if (requestCode == REQUEST_CODE_GETIMAGE_BYALBUM_CROP) {
                // The crop screen returns its output under "BACK_PATH", which is wrapped in a
                // one-item list for the album callback.
                String backPath = data.getStringExtra("BACK_PATH");
                ArrayList<String> imgsPath = new ArrayList<String>();
                imgsPath.add(backPath);
                onImageReceiveforAlbum(imgsPath);
            }
        } else {
            onImageCanceled();
        }
    }

    protected abstract void onImageReceive(String path, Bitmap bitmap);

    protected abstract void onImageReceiveforAlbum(ArrayList<String> imgsPath);

    /**
     * The folder is created before the storage state is checked; the file name gets no ".cache"
     * suffix, and its absolute path is stored in the static capturePath for the result handler.
     */
    protected void getImageFromCamera() {
        PHOTO_DIR.mkdirs();
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File imgPath = new File(PHOTO_DIR, getPhotoFileName(null, false));
            capturePath = imgPath.getAbsolutePath();
            Intent intent = getTakePickIntent(imgPath);
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.sdinexist));
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full-size image to the given file rather than
     * return a thumbnail.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName(String subfix, boolean isCatch) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.US);
        StringBuilder sb = new StringBuilder(dateFormat.format(date));
        if (!TextUtils.isEmpty(subfix)) {
            sb.append("_" + subfix);
        }
        sb.append(".jpg");
        if (isCatch) {
            sb.append(".cache");
        }
        return sb.toString();
    }

    /**
     * 取得相册图片
     */
    protected void getImageFromAlbum(boolean cropFlag, int picNumber) {
        // The crop choice is stored here for use when the album result arrives; picNumber goes to
        // the picker as "pic_number".
        mCropFlag = cropFlag;
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        intent.putExtra("pic_number", picNumber);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM);
    }

    /**
     * 取得裁剪的图片
     */
    protected void getImageFromCrop(String path) {
        // An empty or null path starts nothing, so no result or callback follows.
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(this, PreclipActivity.class);
            intent.putExtra("TO_PATH", path);
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM_CROP);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected abstract void onImageCanceled();

    @Override
    protected void initTitle(TitleViews viewHolder) {
        // Hides the shared title bar for every photo screen.
        viewHolder.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }
}
