/*
 * Shows the phone's image albums as a grid and returns the pictures the user picks from one of
 * them. The helper is initialised in onCreate before the layout is set, and initView then starts a
 * worker thread while a loading animation plays. That thread reads the album list, reverses each
 * album's image list and decodes a placeholder bitmap, then hands both over under a lock on the
 * activity unless onDestroy has already set the destroyed flag. It then posts to the main thread
 * to hide the loading view and build the adapter. Tapping an album opens ImageGridActivity for
 * result CHOOSE_PIC, and an OK result with a pic_list is passed back as this activity's own
 * result.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ImageBucketAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.ImageBucket;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.AlbumHelper;
import com.melnetia.smallDvr.utils.Bimp;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**相册界面，*/
public class PhotoAlbumActivity extends BaseActivity {

    private static final String TAG = "PhotoAlbumActivity";

    /**
     * Album list published by the worker thread under the activity lock; it stays null until
     * loading finishes, so updateAdapter and onDestroy both check it.
     */
    List<ImageBucket> dataList;
    GridView gridView;
    ImageBucketAdapter adapter;// 自定义的适配器
    AlbumHelper helper;
    public static final int CHOOSE_PIC = 11;

    /**
     * Placeholder bitmap set by the worker thread; being static it is shared by every instance,
     * and onDestroy recycles and nulls it.
     */
    public static Bitmap bimap;

    private LinearLayout loading_linear;
    private ImageView loadingImage;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        helper = AlbumHelper.getHelper();
        helper.init(this);
        setContentView(R.layout.activity_image_bucket);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        gridView = (GridView) findViewById(R.id.gridview_client);
        loading_linear = (LinearLayout) findViewById(R.id.loading_linear);
        // The worker reads from helper, so helper must already be initialised, as onCreate does.
        thread = new Thread(run);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        Debug.i("cc", (loadingImage == null) + "   " + (anim == null));
        loadingImage.startAnimation(anim);
        thread.start();
        fromIntent = this.getIntent();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                fromIntent.getIntExtra("pic_number", Bimp.pic_number);
                intent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
                // The cast succeeds only if the album's runtime list type implements Serializable.
                intent.putExtra(
                        PhotoAlbumActivity.EXTRA_IMAGE_LIST,
                        (Serializable) dataList.get(position).imageList);
                // Passes on the caller's pic_number extra, falling back to Bimp.pic_number when
                // the caller gave none.
                intent.putExtra("pic_number", fromIntent.getIntExtra("pic_number", Bimp.pic_number));
                startActivityForResult(intent, CHOOSE_PIC);
            }

        });
        CommonTitleBar.addLeftTitle(this, "返回相册");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CHOOSE_PIC && resultCode == RESULT_OK){
            // A result without pic_list is ignored and this screen stays open.
            if(data.getStringArrayListExtra("pic_list") == null){
                return;
            }
            ArrayList<String> drrList = data.getStringArrayListExtra("pic_list");
            Debug.d(TAG,"intent="+intent);
            // intent holds the Intent built on the last album tap, so the result also carries its
            // imagelist and pic_number extras; if it is null a new one is made so pic_list is
            // still returned.
            if(intent == null) {
                intent = new Intent(this, ImageGridActivity.class);
            }
            intent.putExtra("pic_list", drrList);
            setResult(RESULT_OK,intent);
            finish();
            // Bimp.drr is cleared only after the chosen list has been put into the result.
            Bimp.drr.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the same lock as the worker's hand-over means the worker either publishes first,
        // so the clean-up below sees its data, or sees the flag and recycles its own bitmap.
        synchronized (this) {
            destroyed = true;
        }
        // Each album's image list is cleared before the outer list itself.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).imageList.clear();
            }
            dataList.clear();
        }
        if (bimap != null && !bimap.isRecycled()) {
            bimap.recycle();
            bimap = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        System.gc();
    }

    @Override
    protected void initViewListener() {

    }

    /**
     * A new adapter is built on each call, and it also acts as the grid's scroll listener.
     */
    private void updateAdapter() {
        if (dataList != null) {
            adapter = new ImageBucketAdapter(this, dataList);
            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(adapter);
        }
    }

    private Thread thread;
    private boolean destroyed;
    Runnable run = new Runnable() {
        public void run() {
            List<ImageBucket> list = helper.getImagesBucketList(false);
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.icon_addpic_unfocused);
            // Reverses each album's image list in place, e.g. [a, b, c] becomes [c, b, a].
            for (int i = 0; i < list.size(); i++) {
                Collections.reverse(list.get(i).imageList);
            }
            synchronized (PhotoAlbumActivity.this) {
                if (destroyed) {
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    return;
                }
                dataList = list;
                bimap = bmp;
            }
            // Views may only be touched on the main thread; destroyed is checked again there
            // because the activity can be destroyed between the hand-over and this post running.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    loadingImage.clearAnimation();
                    loading_linear.setVisibility(View.GONE);
                    updateAdapter();

                }
            });
        }
    };
    private Intent fromIntent;
    private Intent intent;


    /**
     * Intent extra key under which an album's image list is sent to ImageGridActivity.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
}
