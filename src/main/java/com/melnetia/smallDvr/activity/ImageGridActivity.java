/*
 * Grid picker over an image list passed in as a serializable extra: the user ticks images in
 * ImageGridAdapter and confirms to send the choice back. The adapter keeps the selection in its
 * map and sends message 0 to mHandler, which shows a toast with the limit. chooseOver copies the
 * selection into the shared Bimp.drr, enforces the cap held in the static number, and returns that
 * list as the activity result.
 */
package com.melnetia.smallDvr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ImageGridAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.ImageItem;
import com.melnetia.smallDvr.utils.AlbumHelper;
import com.melnetia.smallDvr.utils.Bimp;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity {
    /**
     * Extra key under which the caller passes the list of images to show.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private AlbumHelper helper;
    private GridView gridView;
    private ImageGridAdapter adapter;
    Button confirmButton;
    private List<ImageItem> dataList;
    private Intent fromIntent;
    /**
     * Static, so it is shared across instances and keeps the last value set; initView sets it from
     * "pic_number", falling back to Bimp.pic_number.
     */
    public static int number = 1;
    private LinearLayout pic_chooose_linear1;
    private Intent intent;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.getInstance(ImageGridActivity.this).showToast("最多选择" + number + "张图片");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        helper = AlbumHelper.getHelper();
        // Initialized with the application context rather than this activity.
        helper.init(getApplicationContext());
        // The caller must pass this list under EXTRA_IMAGE_LIST; the adapter shows this same list.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        pic_chooose_linear1 = (LinearLayout) findViewById(R.id.pic_chooose_linear1);

        confirmButton = (Button) findViewById(R.id.bt);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,
                mHandler);
        gridView.setAdapter(adapter);
        // The adapter also receives the grid's scroll events.
        gridView.setOnScrollListener(adapter);
        fromIntent = getIntent();
        intent = getIntent();
        // The cap is set after the adapter is built; mHandler and chooseOver both read it only
        // later, from user actions.
        number = fromIntent.getIntExtra("pic_number", Bimp.pic_number);
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only redraws the grid.
                adapter.notifyDataSetChanged();
            }
        });
        CommonTitleBar.addLeftTitle(ImageGridActivity.this, "返回相册");
        TextView title_text = new TextView(ImageGridActivity.this);//设置中间的title
        title_text.setText(getString(R.string.gallary));
        title_text.setTextSize(20);
        title_text.setTextColor(Color.WHITE);
        LinearLayout titleLayoutMid = CommonTitleBar.getTitleLayoutMid(this);
        titleLayoutMid.addView(title_text);
    }

    @Override
    protected void initViewListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOver();
            }
        });
    }

    private void chooseOver() {
        // Bimp.drr is shared, so it is cleared first to hold only this selection.
        Bimp.drr.clear();
        ArrayList al = new ArrayList();
        for (Object ib : adapter.map.values()) {
            al.add(ib);
        }
        // With nothing selected it shows a toast and returns, setting no result.
        if (al.size() == 0) {
            ToastUtil.getInstance(ImageGridActivity.this).showToast(getResources().getString(R.string.select_picture));
            return;
        }
        for (int i = 0; i < al.size(); i++) {
            // The cap is checked before each add; for example, with number 3 and 5 selected, three
            // are added, then the toast shows and it returns without setting a result.
            if (Bimp.drr.size() >= number) {
                ToastUtil.getInstance(ImageGridActivity.this).showToast(getResources().getString(R.string.not_select_picture_number) + number + getResources().getString(R.string.number_picture));
                return;
            }
            ((ArrayList) Bimp.drr).add(al.get(i));
        }
        // Only when Bimp.act_bool is set is the list returned as "pic_list" with RESULT_OK and the
        // screen closed; otherwise the screen stays open.
        if (Bimp.act_bool) {
            intent.putExtra("pic_list", Bimp.drr);
            ImageGridActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
