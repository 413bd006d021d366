package com.melnetia.smallDvr.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.yuyin.SpeechUtils;

/**
 * 直播结束页面: shown when the anchor's live ends (closed by the anchor or the server, the device
 * turned off, or the room found ended). Shows the anchor, the live title and a share button.
 * Extras: "bean" the RoomBean, "zhiboname" the live title.
 */
public class LiveEndActivity extends BaseActivity {

    private RoomBean roomBean;
    private String zhiboname;
    private TextView end_share;
    private TextView end_back;

    public static void startActivity(Context context, RoomBean bean, String zhiboname) {
        Intent intent = new Intent(context, LiveEndActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("zhiboname", zhiboname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_end);
        // The live is over, so voice commands may run again.
        SpeechUtils.getInstance().setZhiboing(false);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        roomBean = (RoomBean) getIntent().getSerializableExtra("bean");
        zhiboname = getIntent().getStringExtra("zhiboname");
        CircleImageView end_userPhoto = (CircleImageView) findViewById(R.id.end_userPhoto);
        TextView end_nickname = (TextView) findViewById(R.id.end_nickname);
        TextView end_title = (TextView) findViewById(R.id.end_title);
        end_share = (TextView) findViewById(R.id.end_share);
        end_back = (TextView) findViewById(R.id.end_back);
        LoginInformation info = BaseApplication.getInstance().getLoginInfo();
        if (info != null) {
            GlideUtils.getInstance().loadContextCircleBitmap(this, info.getPhoto(), end_userPhoto);
            end_nickname.setText(info.getNickName());
        }
        end_title.setText(zhiboname);
        // Without the room's share data there is nothing to share.
        if (roomBean == null || roomBean.getShare() == null) {
            end_share.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewListener() {
        end_back.setOnClickListener(v -> finish());
        end_share.setOnClickListener(v -> new ZhiBoSharePopWindows(this, roomBean.getShare().getShare_title(),
                roomBean.getShare().getShare_content(), roomBean.getShare().getShare_url(),
                roomBean.getShare().getShare_pic(), roomBean.getRoom_id()).showPopupWindow(end_share));
    }
}
