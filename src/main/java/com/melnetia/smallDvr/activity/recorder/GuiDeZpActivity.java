/*
 * Shows a full-screen guide image chosen from the TYPE extra and closes when the image is tapped.
 * Each time it opens, it also writes a preference entry under TAG_GUIDE.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;

public class GuiDeZpActivity extends Activity {
    public static final String TYPE = "TYPE";
    public static final String TAG_GUIDE = "GuiDeZpActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both window settings come before super.onCreate and setContentView, because
        // requestWindowFeature must be called before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_zp);
        // Marks the guide as shown, with the tag string stored as both key and value.
        SpUtils.put(this, TAG_GUIDE, TAG_GUIDE);
        String type = getIntent().getStringExtra(TYPE);

        ImageView guide_iv = (ImageView) findViewById(R.id.guide_iv);
        // Matching is case-insensitive and by substring, tried in order, so the first key found
        // wins and anything else gets the last image. The TYPE extra must be present, since
        // toLowerCase runs on it directly.
        if (type.toLowerCase().contains("xiaofangb")) {
            guide_iv.setImageResource(R.drawable.xf_guide_bz);
        } else if (type.toLowerCase().contains("xiaofangd")) {
            guide_iv.setImageResource(R.drawable.xf_guide_jx);
        } else if (type.toLowerCase().contains("xiaofangy")) {
            guide_iv.setImageResource(R.drawable.xf_guide_yd);
        } else {
            guide_iv.setImageResource(R.drawable.xf_guide_qc);
        }

        guide_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiDeZpActivity.this.finish();
            }
        });

    }

    public static void skipGuide(Context context, String type) {
        Intent intent = new Intent(context, GuiDeZpActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }
}
