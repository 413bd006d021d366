/*
 * Shows one image full screen. startSkipImage puts the path under the PATH key and starts the
 * activity; onCreate removes the title bar, goes full screen, inflates the layout and passes that
 * path to GlideUtils to draw into the ScaleView.
 */
package com.melnetia.smallDvr.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.ScaleView;
import com.melnetia.smallDvr.utils.glide.GlideUtils;

public class ImagePagerActivity extends AppCompatActivity {

    public static final String PATH = "img_path";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //正常页面状态显示代码
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_imagepager);
        initView();
    }

    private void initView() {
        String path = getIntent().getStringExtra(PATH);
        ScaleView scaleview =  findViewById(R.id.scaleview);
        // If the extra is missing, path is null and is passed on unchanged. The same default
        // drawable is given for both drawable arguments.
        GlideUtils.getNoCachecompleteImage(this, path, scaleview, R.drawable.xf_default, R.drawable.xf_default);
    }

    public static void startSkipImage(Context context,String path){
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(PATH, path);
        context.startActivity(intent);
    }

}
