/*
 * Binds a list of live-stream records to feed cards in a RecyclerView, each card showing a live
 * broadcast, a highlight video or a photo grid depending on the record's type. onBindViewHolder
 * fills the shared header and counters, then picks one of those three layouts by toggling the
 * visibility of the video frame, photo block and share row. Click handlers look up the record by
 * the holder's current layout position rather than the position captured at bind time. A tap on
 * the like icon goes through RequestDainZan, which updates the record in place and rebinds that
 * row when the server accepts it.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.frag.ClubFragment;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.StringChangeUtils;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRecordAdapter extends RecyclerView.Adapter<LiveRecordAdapter.MyHolder> {

    /**
     * Used for inflation, image loading, resources and starting screens; MyHolder's constructor
     * also reads it, so it must be set before any holder is created.
     */
    private Context context;
    /**
     * Held by reference and read by every bind, click and count, so changes made by the caller to
     * this list show up here after a notify call.
     */
    private List<LiveBean> liveBeans;
    /**
     * Retrofit-style API built once per adapter and used only for the like request.
     */
    private final ZhiBoApi mZhiBoApi;
    private ClubFragment activity;
    /**
     * Overwritten on every bind with the broadcasting icon, sized and attached to the label only
     * for rows that are live now.
     */
    private Drawable drawable;
    String id;
    /**
     * row and column are adapter-wide scratch values, recomputed for each photo-type bind before
     * the grid adapter and layout manager are built.
     */
    private int row;
    private int column;

    /**
     * Caches the card's child views so binding does not repeat findViewById; one video controller
     * is made per holder and reused across rebinds.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;//发布者的头像
        private TextView nickname;//主播名
        private TextView zhibo_time;//直播发布时间
        private TextView zhibo_title;//直播标题
        private ImageView dianzan, pinglun, live_share;//点赞按钮、评论按钮、分享按钮
        private TextView zhibo_guankan;//直播列表右下角状态文字
        private TextView live;//直播左下角状态文字
        private TextView dianzan_tv, pinglun_tv;//点赞数、评论数
        private RelativeLayout share_rl;//分享布局
        private FrameLayout itemFL;//视频或网格布局
        private LinearLayout ph_ll;//照片动态布局
        private RecyclerView ph_gv;//照片网格布局，九宫格
        private VideoView zqvideo;//视频播放主体
        private StandardVideoController controller;
        private ImageView imageView;

        public MyHolder(View inflate) {
            super(inflate);
            userPhoto = inflate.findViewById(R.id.userPhoto);
            nickname = inflate.findViewById(R.id.nickname);
            zhibo_time = inflate.findViewById(R.id.zhibo_time);
            zhibo_title = inflate.findViewById(R.id.zhibo_title);
            dianzan = inflate.findViewById(R.id.dianzan);
            pinglun = inflate.findViewById(R.id.pinglun);
            live_share = inflate.findViewById(R.id.live_share);
            zhibo_guankan = inflate.findViewById(R.id.zhibo_guankan);
            live = inflate.findViewById(R.id.live);
            dianzan_tv = inflate.findViewById(R.id.dianzan_tv);
            pinglun_tv = inflate.findViewById(R.id.pinglun_tv);
            share_rl = inflate.findViewById(R.id.share_rl);
            itemFL = inflate.findViewById(R.id.itemFL);
            ph_ll = inflate.findViewById(R.id.ph_ll);
            ph_gv = inflate.findViewById(R.id.ph_gv);
            zqvideo = inflate.findViewById(R.id.zqvideo);


            // Rounds the corners of the video view by clipping it to an outline.
            TextureVideoViewOutlineProvider.setClipViewCornerRadius(zqvideo);

            // The controller's thumbnail view is kept as imageView so onBindViewHolder can load
            // each record's cover image into it.
            controller = new StandardVideoController(context);
            imageView = controller.getThumb();

        }
    }

    public LiveRecordAdapter(Context context, List<LiveBean> liveBean) {
        this.context = context;
        this.liveBeans = liveBean;
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
    }


    @Override
    public LiveRecordAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, as RecyclerView attaches the item view itself.
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.live_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // 数据转换
        final LiveBean beanInfo = liveBeans.get(position);

        // 用户头像
        Glide.with(context).load(beanInfo.getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.userPhoto);

        // 视频缩略图
        Glide.with(context).load(beanInfo.getImage()).crossFade()
                .placeholder(R.drawable.xf_default)
                .into(holder.imageView);

        //点击详情事件,启动播放界面
        holder.controller.goDetails(() -> {
            // Reads the layout position at tap time, so the opened record is the one now in this
            // slot even if items moved after binding.
            int layoutPosition = holder.getLayoutPosition();
            final LiveBean gn = liveBeans.get(layoutPosition);
            ZhiBoPlayVideoActivity.startPlayVideoActivity(context, gn, layoutPosition);
        });
        // 视频播放
        holder.zqvideo.setUrl(beanInfo.getVideo_url());
        // The same controller is set again on each rebind, after the new URL, so the player shows
        // this record's video.
        holder.zqvideo.setVideoController(holder.controller);

        //直播昵称
        holder.nickname.setText(beanInfo.getNickname());
        //直播时间
        holder.zhibo_time.setText(beanInfo.getBegin_time());
        //直播标题
        holder.zhibo_title.setText(beanInfo.getTitle());
        //评论数
        holder.pinglun_tv.setText(StringChangeUtils.initString(beanInfo.getComment_num()));
        //点赞数
        holder.dianzan_tv.setText(StringChangeUtils.initString(beanInfo.getLike_num()));
        //直播中
        drawable = context.getResources().getDrawable(R.drawable.xf_ico_broadcasting);
        // Gives the icon square bounds of zhi_bo_list_width on each side; setCompoundDrawables
        // draws nothing unless bounds are set.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width), context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width));

        // is_like "1" means the current user already liked this record, which picks the filled
        // icon; any other value, null included, gets the outline icon.
        if ("1".equals(beanInfo.getIs_like())) {
            holder.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan2));
        } else {
            holder.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.fabulous));
        }
        //直播视频分类:0 为直播视频；1 精彩视频；2 动态图片
        if ("2".equals(beanInfo.getLive_type())) {//动态照片
            // A photo post shows the share row and photo grid and hides the video frame.
            holder.share_rl.setVisibility(View.VISIBLE);
            holder.itemFL.setVisibility(View.GONE);
            holder.ph_ll.setVisibility(View.VISIBLE);
            List<String> imglist = beanInfo.getImglist();
            // Picks the grid shape from the image count: 1 to 3 images give one row of that many
            // columns (2 images give 1x2), 4 to 6 give 3 columns by 2 rows, and any other count,
            // zero or seven and up, gives 3 by 3.
            switch (imglist.size()) {
                case 1:
                case 2:
                case 3:
                    column = imglist.size();
                    row = 1;
                    break;
                case 4:
                    column = 3;
                    row = 2;
                    break;
                case 5:
                case 6:
                    column = 3;
                    row = 2;
                    break;
                default:
                    column = 3;
                    row = 3;
                    break;
            }
            //点击图片进入播放界面
            MyGrAdapter myGrAdapter = new MyGrAdapter(context, imglist, row, column);
            // The grid's position argument is replaced with the card's position, so tapping any
            // image opens the whole post rather than that image.
            myGrAdapter.setOnItemClickListener(new MyGrAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    position = holder.getLayoutPosition();
                    final LiveBean gn = liveBeans.get(position);
                    ZhiBoPlayVideoActivity.startPlayVideoActivity(context, gn, position);
                }
            });
            // The span count equals the column count chosen above, so each row of the grid holds
            // exactly that many images.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, column, GridLayoutManager.VERTICAL, false);
            holder.ph_gv.setLayoutManager(gridLayoutManager);
            holder.ph_gv.setAdapter(myGrAdapter);


        }
        // A live_type of "0" with status "1" is a broadcast in progress: the video is shown, the
        // share row is hidden, and the label gets the broadcasting icon and the viewer count.
        if ("0".equals(beanInfo.getLive_type())) {
            if ("1".equals(beanInfo.getStatus())) {
                holder.itemFL.setVisibility(View.VISIBLE);
                holder.ph_ll.setVisibility(View.GONE);
                holder.share_rl.setVisibility(View.GONE);
                holder.live.setText("实时分享");
                holder.live.setCompoundDrawables(drawable, null, null, null);
                //观看人数
                holder.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
            } else {
                // A type "0" record with any other status is shown the same way as a highlight
                // video.
                viewstatus(holder, beanInfo);
            }
        }

        if ("1".equals(beanInfo.getLive_type())) {
            viewstatus(holder, beanInfo);
        }
        //评论
        holder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                final LiveBean gn = liveBeans.get(position);
                ZhiBoPlayVideoActivity.startPlayVideoActivity(context, gn, position);
            }
        });
        //点击进入播放界面
        holder.itemFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = holder.getLayoutPosition();
                final LiveBean gn = liveBeans.get(position);
                ZhiBoPlayVideoActivity.startPlayVideoActivity(context, gn, position);
            }
        });
        //分享
        holder.live_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a share-button event with the analytics service before the share window
                // opens.
                StatService.onEvent(context, "squaresharebutton", "直播广场分享按钮", 1);
                int position = holder.getLayoutPosition();
                final LiveBean gn = liveBeans.get(position);
                // Fills the share pop-up from the record's share sub-object together with its id.
                ZhiBoSharePopWindows sharePopWindows = new ZhiBoSharePopWindows(
                        context, gn.getShare().getTitle(), gn.getShare().getDesc(), gn.getShare().getLink(), gn.getShare().getImage(),gn.getId());
                sharePopWindows.showPopupWindow(v);
            }
        });
        //点赞
        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to login instead, since the request needs
                // their user id.
                if (LoginUtils.hasLoginInfo()) {
                    // This check uses the record captured at bind time; an already-liked record
                    // only shows a toast and sends no request.
                    if ("1".equals(beanInfo.getIs_like())) {
                        ToastUtil.getInstance(context).showToast(R.string.dianzan_tv);

                    } else {
                        int position = holder.getLayoutPosition();
                        final LiveBean livef = liveBeans.get(position);
                        //调用点赞接口
                        RequestDainZan(holder, livef, position);

                    }
                } else {
                    // Only opens the login screen; the like is not retried after login.
                    LoginUtils.jumpToLogin(context);
                }
            }
        });

        //跳转到用户主页
        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                LiveBean beanInfo = liveBeans.get(position);
                PersonalHomePageActivity.skipToPersonHome(context, beanInfo.getUser_id());
            }
        });

    }

    /**
     * Sends a like for the record's id on behalf of the logged-in user, then updates the local
     * copy so the row can redraw without reloading the list.
     */
    private void RequestDainZan(final MyHolder holder, final LiveBean live, final int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        hashMap.put("room_id", live.getId());

        mZhiBoApi.getdianzan(hashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                try {
                    JSONObject jsonObject = new JSONObject(bean.getJsonStr());
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    String status = jsonHelpUtil.getString("status");
                    // Only a status of "1" in the response body counts as success; any other
                    // status leaves the record unchanged.
                    if ("1".equals(status)) {
                        // The count is stored as a string, so it is parsed and incremented, for
                        // example "12" becomes "13"; if parsing fails the exception skips the
                        // is_like update and the notify as well.
                        int like = Integer.parseInt(live.getLike_num());
                        live.setLike_num(String.valueOf(like + 1));
                        live.setIs_like("1");
                        // Rebinds only this row, which reads the new count and the filled like
                        // icon from the same LiveBean.
                        notifyItemChanged(position);
                    }
                } catch (JSONException | NumberFormatException e) {
                }

            }

            @Override
            public void onFail(XfDvrHttpBean bean) {

            }
        });
    }


    /**
     * Layout shared by highlight videos and ended broadcasts: the video frame and share row are
     * shown, photos are hidden, and the label loses the broadcasting icon that a recycled live row
     * may have set.
     */
    private void viewstatus(MyHolder holder, LiveBean beanInfo) {
        holder.ph_ll.setVisibility(View.GONE);
        holder.itemFL.setVisibility(View.VISIBLE);
        holder.share_rl.setVisibility(View.VISIBLE);
        holder.live.setText("精彩视频");
        holder.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
        holder.live.setCompoundDrawables(null, null, null, null);
    }


    @Override
    public int getItemCount() {
        // Counts every record in the held list, one card per record.
        return liveBeans.size();
    }

}
