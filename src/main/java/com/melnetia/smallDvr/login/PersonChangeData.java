/*
 * Activity screen for editing the logged-in user's profile: nickname, sex, address, signature and
 * avatar, plus logout. Starting values come from the launching intent's extras and the app's
 * stored login info, and the sex and address rows open other screens whose answers return through
 * onActivityResult. An avatar goes from camera or album through a square crop into the one temp
 * file at capturePath, is previewed, compressed and uploaded, and the server path returned is kept
 * in updataImg with isChangePhoto set. The title's save action posts the text fields, plus that
 * path only after an upload succeeded, then copies them into the shared login info and finishes
 * with RESULT_OK.
 */
package com.melnetia.smallDvr.login;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.AddManagement;
import com.melnetia.smallDvr.activity.SexEditActivity;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.AddressInfo;
import com.melnetia.smallDvr.bean.Login;
import com.melnetia.smallDvr.dialog.BottomPopupWindow;
import com.melnetia.smallDvr.dialog.MyAPopupWindow;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.EditPersonalRequest;
import com.melnetia.smallDvr.utils.BitmapCompress;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.PermissionHelpUtils;
import com.melnetia.smallDvr.utils.RetrofitUpload;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonChangeData extends BaseActivity {
    /**
     * Request code for the crop step after a camera shot; that crop reads and overwrites the same
     * file the camera wrote.
     */
    private static final int ME_GETIMAGE_BY_ALBUM_EDIT_REQUEST_CODE = 5;//crop
    private String imgPath = "";

    private CircleImageView person_cicleyimage;
    private RelativeLayout relative_1;
    private RelativeLayout relative_2;
    private RelativeLayout relative_3;
    private EditText person_name;
    private TextView person_sex;
    private TextView person_didi_number;
    private TextView person_phone_number;
    private TextView person_address;
    private TextView person_signature;
    private TextView person_exit;
    /**
     * Launching intent, read once in initData for the starting field values.
     */
    private Intent intent;
    private BottomPopupWindow mPopupWindow;
    /**
     * Path of the temp JPEG shared by the camera, both crop steps, the preview and the upload; set
     * each time a source is picked from the avatar menu, before any permission check, because
     * every later step reads it.
     */
    private String capturePath;

    /**
     * Scratch value for cleaning the upload response before it is copied into updataImg.
     */
    private String upImg = "";
    /**
     * File URI of capturePath handed to the camera, kept so the later crop reads and writes the
     * same image.
     */
    private Uri captureUri;
    /**
     * Request codes for album pick, camera shot and album crop; they must differ from each other
     * and from 5, 1001 and 1002, since onActivityResult switches on the code alone.
     */
    public static final int CHOOSE_FROM_ALBUM = 1;        //从相册选取
    public static final int CHOOSE_FROM_CAMERA = 3;
    public static final int CHOOSE_FROM_ALBUMS = 10;        //从相册选取

    //更新图像参数
    private String updataImg = "";
    /**
     * Label returned by the sex editor and shown as is; the numeric code is worked out from the
     * shown text only when saving.
     */
    private String form_sex = "";
    /**
     * Sex code sent on save, recomputed in the save handler from person_sex's text: the first
     * label gives "1", the second "2", anything else "0".
     */
    private String type = "0";

    /**
     * Set only by a successful upload; it decides both whether the photo field is sent and whether
     * the stored photo URL is updated after saving.
     */
    private boolean isChangePhoto = false;//是否更换了头像 true 更换

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personchangedata);
    }

    /**
     * Service created in initData; the avatar upload and the profile save both go through it, so
     * initData must run before any of them.
     */
    private EditPersonalRequest request;
    /**
     * Replaced with a fresh object at the start of every onActivityResult, then with the picked
     * address.
     */
    private AddressInfo info;

    @Override
    protected void initTitle(TitleViews mTitleViews) {
        mTitleViews.mBaseTitle.setText(getResources().getString(R.string.user_data));
        mTitleViews.mBaseTitleRight.setText(getResources().getString(R.string.baocun));
        mTitleViews.mBaseTitleRight.setTextColor(getResources().getColor(R.color.color_252525));
        mTitleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        mTitleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Save handler: only the label is kept on screen, so it is turned back into the code
        // before modifyInfo sends it.
        mTitleViews.mBaseTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("男".equals(person_sex.getText().toString().trim())) {
                    type = "1";
                } else if ("女".equals(person_sex.getText().toString().trim())) {
                    type = "2";
                } else {
                    type = "0";
                }
                modifyInfo();

            }
        });
    }

    @Override
    protected void initView() {
        person_cicleyimage = (CircleImageView) findViewById(R.id.person_cicleyimage);
        relative_1 = (RelativeLayout) findViewById(R.id.relative_1);
        relative_2 = (RelativeLayout) findViewById(R.id.relative_2);
        relative_3 = (RelativeLayout) findViewById(R.id.relative_3);
        person_name = (EditText) findViewById(R.id.person_name);
        person_sex = (TextView) findViewById(R.id.person_sex);
        person_didi_number = (TextView) findViewById(R.id.person_didi_number);
        person_phone_number = (TextView) findViewById(R.id.person_phone_number);
        person_address = (TextView) findViewById(R.id.person_address);
        person_signature = (TextView) findViewById(R.id.person_signature);
        person_exit = (TextView) findViewById(R.id.person_exit);
        initData();
    }

    /**
     * Fills the fields from the intent extras; a missing extra yields null, which shows as empty
     * text, and a missing or unknown sex code falls to the third label. The avatar comes from the
     * stored login info's photo, with the default head drawable as placeholder and error image.
     */
    private void initData() {
        intent = getIntent();
        request = XfDvrHttp.create(EditPersonalRequest.class);

        person_name.setText(intent.getStringExtra("person_name"));
        person_didi_number.setText(intent.getStringExtra("person_didi_number"));
        person_phone_number.setText(intent.getStringExtra("person_phone_number"));
        person_signature.setText(intent.getStringExtra("person_signature"));
        person_address.setText(intent.getStringExtra("person_address"));

        if ("1".equals(intent.getStringExtra("person_sex"))) {
            person_sex.setText("男");
        } else if ("2".equals(intent.getStringExtra("person_sex"))) {
            person_sex.setText("女");
        } else {
            person_sex.setText("保密");
        }
        GlideUtils.getCircularProErronImage(this, BaseApplication.getInstance().getLoginInfo().getPhoto(),
                person_cicleyimage, R.drawable.user_head, R.drawable.user_head);
    }

    /**
     * A nickname that is blank after trimming stops with a toast and no request. Otherwise posts
     * user id, signature, address, nickname and sex code, adding photo only when an upload has
     * already succeeded; saving while the upload is still pending leaves the new photo out.
     */
    private void modifyInfo() {
        final String nickName = person_name.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.getInstance(this).showToast("昵称不可为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("signature", person_signature.getText().toString().trim());
        map.put("address", person_address.getText().toString().trim());
        map.put("nickname", nickName);
        map.put("sex", type);
        if (isChangePhoto) {
            map.put("photo", updataImg);
        }
        request.updateUserInfo(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean responseBean) {
                // Copies the saved values into the shared login info. Signature and address are
                // read from the views again when the response arrives, while nickName was captured
                // when the request was sent. The stored photo becomes a fixed base address
                // followed by updataImg.
                LoginInformation info = BaseApplication.getInstance().getLoginInfo();
                if (isChangePhoto) {
                    info.setPhoto("https://media.example/files" + updataImg);
                }
                info.setSignature(person_signature.getText().toString().trim());
                info.setSex(type);
                info.setAddress(person_address.getText().toString().trim());
                info.setNickName(nickName);
                BaseApplication.getInstance().setLoginInfo(info);
                BaseApplication.getInstance().getLoginInfo().getNickName();
                // An empty result intent with RESULT_OK tells a caller that used
                // startActivityForResult that the profile was saved.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onFail(XfDvrHttpBean responseBean) {
                ToastUtil.getInstance(PersonChangeData.this).showToast(responseBean.getInfo());
            }
        });
    }

    @Override
    protected void initViewListener() {
        relative_1.setOnClickListener(this);
        relative_2.setOnClickListener(this);
        relative_3.setOnClickListener(this);
        person_exit.setOnClickListener(this);
    }

    /**
     * Launches the screen with only name, id number and phone, so signature and address start
     * empty and sex shows the third label.
     */
    public static void startActivity(Context context, String name, String number, String phone) {
        Intent mIntent = new Intent();
        mIntent.putExtra("person_name", name);
        mIntent.putExtra("person_didi_number", number);
        mIntent.putExtra("person_phone_number", phone);
        mIntent.setClass(context, PersonChangeData.class);
        context.startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_1://头像

                // Both source items point capturePath at TEMP.JPG in the app's photo folder before
                // the permission check, since camera, crop, preview and upload all use that one
                // file.
                mPopupWindow = new BottomPopupWindow(PersonChangeData.this, 0, findViewById(R.id.personal_info));
                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_camera), view -> {
                    capturePath = FileHelper.PHOTO_VIDEO_PATH + File.separator + "TEMP.JPG";

                    checkCarmerPermission();
                    mPopupWindow.dismiss();
                }, false);
                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_album), view -> {
                    capturePath = FileHelper.PHOTO_VIDEO_PATH + File.separator + "TEMP.JPG";
                    checkSDCardPermission();
                    mPopupWindow.dismiss();
                }, false);
                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_cancle), new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                        mPopupWindow.dismiss();
                    }
                }, true);
                mPopupWindow.show();
                break;
            case R.id.relative_2://性别
                // The sex editor gets the current label and returns a new one under form_sex,
                // handled as 1001.
                Intent intent = new Intent(PersonChangeData.this, SexEditActivity.class);
                intent.putExtra("sex", person_sex.getText().toString());
                startActivityForResult(intent, 1001);
                break;
            case R.id.relative_3://地址
                // The address picker is given an empty AddressInfo; its answer returns as 1002
                // with either RESULT_OK or the custom code 1.
                Intent intent1 = new Intent();
                intent1.putExtra("address", new AddressInfo());
                intent1.setClass(PersonChangeData.this, AddManagement.class);
                startActivityForResult(intent1, 1002);
                break;
            case R.id.person_exit://点了退出
                BottomPopupWindow mPopupWindow = new BottomPopupWindow(PersonChangeData.this, 0, findViewById(R.id.personal_info));
                // The first item only shows the question and does nothing when tapped; cancel
                // likewise does nothing.
                mPopupWindow.addItem("是否退出登录", new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                    }
                }, false);
                mPopupWindow.addItem("确定", new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                        // Clears the login through LoginUtils, posts a Login event on the default
                        // EventBus for its subscribers, then closes this screen.
                        LoginUtils.outLogin(PersonChangeData.this);
                        EventBus.getDefault().post(new Login());
                        finish();
                    }
                }, 0, R.color.color_252525, null, false);
                mPopupWindow.addItem("取消", new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                    }
                }, 0, R.color.color_999999, null, true);
                mPopupWindow.show();
                break;
        }
    }


    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 7 is the storage request with two permissions, so both entries must exist and be
        // granted; code 8 is the camera. A denial shows a dialog naming the permission that is
        // missing.
        switch (requestCode) {
            case 7: {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    gotoAlbum();
                } else {
                    PermissionHelpUtils.showMissingPermissionDialog(this, "启用手机SDCard权限", false);
                }
                break;
            }

            case 8: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoCamer();
                } else {
                    PermissionHelpUtils.showMissingPermissionDialog(this, "启用手机相机权限", false);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查相机权限
     */
    private void checkCarmerPermission() {
        // When missing, asks under code 8 and the flow resumes in onRequestPermissionsResult; when
        // already granted, opens the camera at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        } else {
            gotoCamer();
        }
    }

    /**
     * 检查SD卡权限
     */
    private void checkSDCardPermission() {
        // Needs both write and read; if either is missing, both are requested together under code
        // 7.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            gotoAlbum();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
        }
    }

    /**
     * 去相册
     */
    private void gotoAlbum() {
        Intent photos = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photos.setType("image/*");
        // Starts the picker only if some app handles an image pick; otherwise the tap does
        // nothing.
        if (photos.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photos, CHOOSE_FROM_ALBUM);
        }
    }

    /**
     * 去相机
     */
    private void gotoCamer() {
        Intent photos = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photos.putExtra("orientation", 0);
        File file = new File(capturePath);
        // Removes any earlier TEMP.JPG so the camera writes a fresh file at that path.
        if (file.exists()) {
            file.delete();
        }
        captureUri = Uri.fromFile(new File(capturePath));        //将拍出来的照片保存到外部存储器
        photos.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(photos, CHOOSE_FROM_CAMERA);
    }

    /**
     * Returns a random whole number from 0 to 99 as decimal text, for example "7" or "42".
     */
    public String rand() {
        Random rand = new Random();
        rand.nextInt();
        String image = String.valueOf(rand.nextInt(100));
        return image;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result starts with a fresh AddressInfo and an empty builder, so a result that is
        // not an address leaves info empty.
        info = new AddressInfo();
        StringBuilder sb = new StringBuilder();
        // && binds tighter than ||, so this passes every RESULT_OK result plus an address result
        // carrying custom code 1; everything else, such as a cancelled pick, shot or crop, is
        // ignored.
        if (resultCode == RESULT_OK || requestCode == 1002 && resultCode == 1) {
            switch (requestCode) {
                case CHOOSE_FROM_ALBUM:
                    // Album flow: the picked image is cropped to a 1:1 square, written as JPEG to
                    // capturePath instead of being returned as bitmap data, and handling continues
                    // as CHOOSE_FROM_ALBUMS.
                    Uri selectPath = data.getData();  //文件选择器选择到的文件原URL
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.setDataAndType(selectPath, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputFormat", "JPEG");// 图片格式
                    intent.putExtra("scale", true);// 是否保留比例
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("noFaceDetection", true); // no face detection
                    intent.putExtra("return-data", false);
                    intent.putExtra("output", Uri.fromFile(new File(capturePath))); //将剪切的图片保存到制定地址
                    startActivityForResult(intent, CHOOSE_FROM_ALBUMS);
                    break;
                case CHOOSE_FROM_CAMERA:
                    // Camera flow: the shot is cropped in place, with captureUri as both input and
                    // output, and handling continues as code 5.
                    final Intent mPhotoIntent = new Intent("com.android.camera.action.CROP");
                    mPhotoIntent.setDataAndType(captureUri, "image/*");
                    mPhotoIntent.putExtra("crop", "true");
                    mPhotoIntent.putExtra("aspectX", 1);
                    mPhotoIntent.putExtra("aspectY", 1);
                    mPhotoIntent.putExtra("outputFormat", "JPEG");// 图片格式
                    mPhotoIntent.putExtra("scale", true);// 是否保留比例
                    mPhotoIntent.putExtra("scaleUpIfNeeded", true);
                    mPhotoIntent.putExtra("noFaceDetection", true); // no face detection
                    mPhotoIntent.putExtra("return-data", false);
                    mPhotoIntent.putExtra("output", captureUri);
                    startActivityForResult(mPhotoIntent, ME_GETIMAGE_BY_ALBUM_EDIT_REQUEST_CODE);
                    break;
                case ME_GETIMAGE_BY_ALBUM_EDIT_REQUEST_CODE:
                    // Memory and disk caches are skipped because every avatar lands at the same
                    // path, so a cached entry would show the previous image; the preview is
                    // decoded at 100 by 100.
                    Glide.with(this).load(capturePath).
                            error(R.drawable.icon_addpic_unfocused).
                            skipMemoryCache(true).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            override(100, 100).into(person_cicleyimage);
                    // The upload starts right after the preview; save sends the photo only once it
                    // has succeeded.
                    UpLoadPic();
                    break;
                case CHOOSE_FROM_ALBUMS:
                    // The preview reads capturePath, where the crop wrote its output; the upload
                    // still runs when the crop returns no intent.
                    if (null != data) {
                        getRealFilePath(this, data.getData());        //文件真实URL
                        Glide.with(this).load(capturePath).error(R.drawable.icon_addpic_unfocused).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100).into(person_cicleyimage);
                    }
                    UpLoadPic();
                    break;
                case 1001:
                    // The label is shown as returned and becomes the sent code only on save.
                    form_sex = data.getStringExtra("form_sex");
                    person_sex.setText(form_sex);
                    break;
                case 1002:
                    // Custom code 1 reads the address from backADD1 and RESULT_OK from backADD.
                    // Province, city and optional area each get a trailing space: P, C and A give
                    // "P C A ", no area gives "P C "; save trims the end.
                    info = (AddressInfo) data.getSerializableExtra(resultCode == 1 ? "backADD1" : "backADD");

                    person_address.setText(sb.append(info.getProvice_name() + " ")
                            .append(info.getCity_name() + " ")
                            .append(info.getArea_name() == null ? "" : info.getArea_name() + " "));
                    break;

            }
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA equals the file's absolute path and returns the
     * images base URI with that row's id appended, so id 42 ends in /42. With no row, an existing
     * file gets a new row and the URI from insert; a missing file gives null. The cursor is closed
     * on both branches.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        // No scheme or a file scheme means the URI path is already the file path; a content scheme
        // uses the DATA column of the first row. Null comes back for a null uri, an empty result,
        // a missing column or any other scheme.
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 上传头像
     */
    private void UpLoadPic() {
        // Nothing to send when no source has set the path yet.
        if (capturePath == null || capturePath.equals("")) {
            return;
        }
        // Compresses the image at capturePath, then getFileFromBytes writes those bytes back over
        // the same file, which is sent as one multipart part keyed "name".
        byte[] pic_byte = BitmapCompress.compress(capturePath
                , 25, 128, 128);
        List<RetrofitUpload.UploadBean> file_map = new ArrayList<>();
        RetrofitUpload.UploadBean upload = new RetrofitUpload.UploadBean("name", getFileFromBytes(pic_byte, capturePath), null);
        file_map.add(upload);
        Map<String, RequestBody> map = RetrofitUpload.getRequestBodyMap(file_map);
        request.UpLoadPic("1", map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean responseBean) {
                try {
                    // The data field may still read like a JSON array of strings; dropping quotes,
                    // backslashes and brackets turns ["\/img\/a.jpg"] into /img/a.jpg, and two
                    // entries would come out joined by a comma.
                    JSONObject object = new JSONObject(responseBean.getJsonStr());
                    upImg = object.getString("data");
                    upImg = upImg.replace("\"", "");
                    upImg = upImg.replace("\\", "");
                    upImg = upImg.replace("[", "");
                    upImg = upImg.replace("]", "");
                    updataImg = upImg;
                    isChangePhoto = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean responseBean) {
                try {
                    // When the body is not valid JSON this line throws and the server message
                    // toast is skipped.
                    new JSONHelpUtil(new JSONObject(responseBean.getJsonStr()));
                    ToastUtil.getInstance(PersonChangeData.this).showToast(responseBean.getInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 更新头像
     */
    private void UpdatePhoto() {
        // Sends just the stored server photo path and user id through UpdateInfo, showing the
        // server's message on success and on failure alike; as in the upload's failure branch, a
        // body that is not JSON skips the toast.
        Map<String, String> map = new HashMap<>();
        map.put("photo", updataImg);
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        request.UpdateInfo(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean responseBean) {
                try {
                    new JSONHelpUtil(new JSONObject(responseBean.getJsonStr()));
                    ToastUtil.getInstance(PersonChangeData.this).showToast(responseBean.getInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(XfDvrHttpBean responseBean) {

                try {
                    new JSONHelpUtil(new JSONObject(responseBean.getJsonStr()));
                    ToastUtil.getInstance(PersonChangeData.this).showToast(responseBean.getInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * byte[]转file
     */
    public static File getFileFromBytes(byte[] imgByte, String path) {
        // Writes the bytes to path, replacing any existing file, and returns the File even when
        // writing failed, since the exception is only printed. Closing the buffered stream also
        // closes the file stream beneath it; if opening the file throws, there is no stream to
        // close.
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(path);
            FileOutputStream fstream = new FileOutputStream(file);
            //创建新的输出流
            stream = new BufferedOutputStream(fstream);
            //写入字节
            stream.write(imgByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {      //关闭流
                try {
                    stream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
