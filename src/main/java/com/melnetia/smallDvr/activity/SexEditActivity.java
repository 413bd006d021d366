/*
 * Lets the user pick one of three gender options and returns the choice to the caller. initData
 * reads the incoming "sex" extra and shows the check mark for the matching row. A row tap moves
 * the mark, returns the choice under "form_sex" with RESULT_OK and finishes, so the caller must
 * start this screen for a result to receive it.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;

public class SexEditActivity extends BaseActivity {

    /**
     * These are the tappable rows for "男", "女" and "保密", and img1, img2 and img3 are their check
     * marks. Each branch below leaves one mark visible and hides the other two.
     */
    private RelativeLayout men_rl, wom_rl, baoMi_rl;
    private ImageView img1, img2, img3;
    private String sex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_edit);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {

        // The shared title bar is hidden; initView adds its own left title through CommonTitleBar
        // instead.
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        CommonTitleBar.addLeftTitle(SexEditActivity.this, "性别");
        men_rl = findViewById(R.id.sex_sel_menrl);
        wom_rl = findViewById(R.id.sex_sel_womrl);
        baoMi_rl = findViewById(R.id.sex_sel_baoMi_rl);

        img1 = findViewById(R.id.sex_img1);
        img2 = findViewById(R.id.sex_img2);
        img3 = findViewById(R.id.sex_img3);
        // Runs after the lookups above because initData writes to the check-mark views.
        initData();
    }

    private void initData() {
        sex = getIntent().getStringExtra("sex");
        // Only an exact "男" or "女" selects the first two rows; a missing extra (null) or any other
        // text falls through to the "保密" row.
        if ("男".equals(sex)) {
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        } else if ("女".equals(sex)) {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.GONE);
        } else {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        men_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                // The result carries only the literal label of the tapped row; the "sex" extra
                // that was passed in is not sent back.
                Intent intent = new Intent();
                intent.putExtra("form_sex", "男");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        wom_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("form_sex", "女");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        baoMi_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.putExtra("form_sex", "保密");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
