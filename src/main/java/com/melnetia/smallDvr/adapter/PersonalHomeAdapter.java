/*
 * Drives a scrollable profile page as a RecyclerView adapter. Row 0 is a profile header, row 1 is
 * a two-tab switcher, and every later row shows one LiveBean post from the shared list. The header
 * fetches the profile through ZhiBoApi each time it is bound. It then compares the profile uid
 * with the logged-in user id to choose the follow, followed and message controls. Tab clicks are
 * reported to the host through the setData listener. Post rows show a video player, an image grid
 * or a live badge according to live_type, and their like and delete actions call the API, update
 * the list and notify the affected row.
 */
package com.melnetia.smallDvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.FansActivity;
import com.melnetia.smallDvr.activity.FollowActivity;
import com.melnetia.smallDvr.activity.MessageActivity;
import com.melnetia.smallDvr.activity.MyFollowActivity;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.live.LiveVpPhotoActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.activity.map.DeleteDialog;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.MessageNumberBean;
import com.melnetia.smallDvr.bean.PersonalHomeBean;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ItemSlideHelper;
import com.melnetia.smallDvr.utils.JumpUtil;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.melnetia.smallDvr.utils.StringChangeUtils;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSlideHelper.Callback {

    /**
     * Created once in the constructor and reused by every request this adapter sends: profile,
     * unread counts, follow, like and delete.
     */
    private final ZhiBoApi mZhiBoApi;
    /**
     * Holds the profile nickname once the header's profile request succeeds; until then
     * getUserName returns this initial text.
     */
    public String userNameTitle = "嗨啊";
    private Context context;
    /**
     * The caller's list itself, not a copy, so the removal in deleteItem also shrinks the caller's
     * list. Its size sets the row count, but entries 0 and 1 sit under the header and tab rows and
     * are never read as posts.
     */
    private List<LiveBean> liveBeans;
    /**
     * Photo URLs handed to the avatar viewer; getPersonalData replaces its contents with the
     * single profile photo, so it stays empty until that request succeeds.
     */
    private ArrayList<String> mlist = new ArrayList<>();
    public setData listener;
    /**
     * column and row are scratch values that mLiveType rewrites on every image-post bind and reads
     * straight after; they carry nothing from one row to the next.
     */
    private int column;
    private int row;
    /**
     * Live badge icon, rebuilt with fresh bounds on each post bind before mLiveType may attach it.
     */
    private Drawable drawable;
    /**
     * User id of the profile being shown. It is compared with the logged-in user id to decide
     * owner-only controls, and sent as uid or follower_id in requests.
     */
    private String uid;

    public PersonalHomeAdapter(Context context, List<LiveBean> liveBeans, String uid) {
        this.context = context;
        this.liveBeans = liveBeans;
        this.uid = uid;
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
    }

    /**
     * Inflates one of three layouts from the type that getItemViewType assigns: 0 for the header,
     * 1 for the tab bar, and anything else for a post row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (0 == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_person_home_one, parent, false);
            return new MyHolder0(view);
        } else if (1 == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_person_home_two, parent, false);
            return new MyHolder1(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.live_item, parent, false);
            return new MyHolder2(view);
        }
    }

    /**
     * Dispatches on the position-derived type. The tab row also hands its holder to the listener
     * on every bind, so the host always has the current tab views.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                MyHolder0 viewHolder = (MyHolder0) holder;
                holder0Method(viewHolder);
                break;
            case 1:
                MyHolder1 viewHoldertwo = (MyHolder1) holder;
                holder1Method(viewHoldertwo);
                if (listener != null) {
                    listener.MyHolder1(viewHoldertwo);
                }
                break;
            case 2:
                MyHolder2 viewHolderthree = (MyHolder2) holder;
                holder2Method(viewHolderthree, position);
                break;
        }
    }

    /**
     * Returns false for every row; the three callbacks below match this by returning null or zero.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public View findTargetView(float x, float y) {
        return null;
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return null;
    }

    /**
     * Counts every list entry, including the two taken by the header and tab rows: with a list of
     * 5, rows 2 to 4 show entries 2 to 4.
     */
    @Override
    public int getItemCount() {
        return liveBeans.size();
    }

    /**
     * The type depends only on position, never on list content: position 0 is the header, 1 is the
     * tab bar, and 2 or above is a post.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Header views: avatar, message icon with its unread dot, name, signature, fan and follow
     * counts, and the follow and followed buttons.
     */
    class MyHolder0 extends RecyclerView.ViewHolder {
        CircleImageView person_cicleyimage;
        ImageView person_message;
        TextView person_name;
        TextView person_decri;
        TextView person_fans;
        TextView person_follow;
        TextView person_gz;
        TextView person_ygz;
        ImageView person_point;

        public MyHolder0(View itemView) {
            super(itemView);
            person_cicleyimage = (CircleImageView) itemView.findViewById(R.id.person_cicleyimage);
            person_message = (ImageView) itemView.findViewById(R.id.person_message);
            person_name = (TextView) itemView.findViewById(R.id.person_name);
            person_decri = (TextView) itemView.findViewById(R.id.person_decri);
            person_fans = (TextView) itemView.findViewById(R.id.person_fans);
            person_follow = (TextView) itemView.findViewById(R.id.person_follow);
            person_gz = (TextView) itemView.findViewById(R.id.person_gz);
            person_ygz = (TextView) itemView.findViewById(R.id.person_ygz);
            person_point = (ImageView) itemView.findViewById(R.id.person_point);
        }
    }

    /**
     * 数据回调接口
     */
    public interface setData {
        /**
         * Callbacks to the host: MyHolder1 fires on each bind of the tab row, newsdt after the
         * first tab is chosen and newshr after the second, each receiving that row's holder.
         */
        void MyHolder1(MyHolder1 holder1);

        public void newsdt(MyHolder1 holder1);

        public void newshr(MyHolder1 holder1);
    }

    /**
     * Starts the profile request and sets the header's click handlers. Because this runs on every
     * bind, notifyItemChanged(0) both refetches the profile and replaces the listeners.
     */
    private void holder0Method(final MyHolder0 viewHolder) {
        getPersonalData(viewHolder);
        //点击关注
        viewHolder.person_gz.setOnClickListener(v -> {
            clickGz();
        });
        //粉丝页面
        viewHolder.person_fans.setOnClickListener(v -> {
            FansActivity.skipActivity(context, uid);
        });
        //关注页面
        viewHolder.person_follow.setOnClickListener(v -> {
            // Follow list: the logged-in owner of this profile gets MyFollowActivity; anyone else,
            // including a logged-out user, gets FollowActivity for uid.
            if (LoginUtils.hasLoginInfo()) {
                if (uid.equals(BaseApplication.getInstance().getLoginInfo().getUserId())) {
                    context.startActivity(new Intent(context, MyFollowActivity.class));
                } else {
                    FollowActivity.skipActivity(context, uid);
                }
            } else {
                FollowActivity.skipActivity(context, uid);
            }
        });
        // Opens the photo viewer at index 0 of mlist, which holds the profile photo once the
        // header data has loaded.
        viewHolder.person_cicleyimage.setOnClickListener(v -> {
            Intent intent = new Intent(context, LiveVpPhotoActivity.class);
            intent.putStringArrayListExtra("mlist", mlist);
            intent.putExtra("pos", 0);
            intent.putExtra("file", "file");
            context.startActivity(intent);
        });
        // The message icon is shown only on the owner's own profile. Tapping it hides the unread
        // dot before opening messages, and a tap while logged out goes to login.
        viewHolder.person_message.setOnClickListener(new NoDoubleClickListener(1) {
            @Override
            public void onNoDoubleClick(View v) {

                if (LoginUtils.hasLoginInfo()) {
                    viewHolder.person_point.setVisibility(View.GONE);
                    MessageActivity.startActivity(context);
                } else {
                    JumpUtil.callLoginUi(context);
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void getPersonalData(final MyHolder0 viewHolder) {
        // Sends the viewed uid and the viewer's id, or "0" when nobody is logged in, so the
        // response can report in is_fans whether the viewer follows this profile.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "0");
        }
        mZhiBoApi.getPersonal(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                // The response JSON is mapped to PersonalHomeBean, and its data block fills the
                // name, signature and count texts.
                Gson gson = new Gson();
                PersonalHomeBean personalHomeBean = gson.fromJson(response.getJsonStr(), PersonalHomeBean.class);
                PersonalHomeBean.DataBean data = personalHomeBean.getData();
                //名称
                String nickname = data.getNickname();
                viewHolder.person_name.setText(nickname);
                //描述
                viewHolder.person_decri.setText(data.getSignature());
                viewHolder.person_fans.setText("粉丝: " + StringChangeUtils.initString(data.getFans_num()));
                viewHolder.person_follow.setText("关注: " + StringChangeUtils.initString(data.getFollower_num()));
                userNameTitle = nickname;
                // Keeps exactly one entry, the current photo, so repeated binds don't pile up
                // duplicates.
                if (mlist != null) {
                    mlist.clear();
                    mlist.add(data.getPhoto());
                }
                // Three outcomes. If the viewer owns the profile, the message icon shows, both
                // follow buttons hide and unread counts are fetched for the dot. If the viewer is
                // someone else, the dot and message icon hide, and is_fans 0 shows follow while
                // any other value shows followed. If nobody is logged in, only follow shows.
                if (LoginUtils.hasLoginInfo()) {
                    if (BaseApplication.getInstance().getLoginInfo().getUserId().equals(uid)) {
                        viewHolder.person_message.setVisibility(View.VISIBLE);
                        viewHolder.person_gz.setVisibility(View.GONE);
                        viewHolder.person_ygz.setVisibility(View.GONE);
                        getDate(viewHolder.person_point);
                    } else {
                        viewHolder.person_point.setVisibility(View.GONE);
                        viewHolder.person_message.setVisibility(View.GONE);
                        if (data.getIs_fans() == 0) {
                            viewHolder.person_gz.setVisibility(View.VISIBLE);
                            viewHolder.person_ygz.setVisibility(View.GONE);
                        } else {
                            viewHolder.person_gz.setVisibility(View.GONE);
                            viewHolder.person_ygz.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    viewHolder.person_point.setVisibility(View.GONE);
                    viewHolder.person_message.setVisibility(View.GONE);
                    viewHolder.person_ygz.setVisibility(View.GONE);
                    viewHolder.person_gz.setVisibility(View.VISIBLE);
                }
                //图片
                GlideUtils.loadInterPhoto(context, viewHolder.person_cicleyimage, data.getPhoto());
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
            }
        });
    }


    /**
     * 消息
     */
    private void getDate(ImageView mView) {
        // Requests the logged-in user's unread counts, leaving userid out of the map when the id
        // is empty. The five count strings are parsed to int and passed to initVisible, which
        // shows or hides the given dot.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginInfo().getUserId())) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }
        mZhiBoApi.getMessageNumber(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context, false) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                Log.e("MstarMessageActivity", "数据:" + response.getJsonStr());

                Gson gson = new Gson();
                MessageNumberBean messageNumberBean = gson.fromJson(response.getJsonStr(), MessageNumberBean.class);
                MessageNumberBean.DataBean data = messageNumberBean.getData();

                initVisible(mView, Integer.parseInt(data.getNotice()), Integer.parseInt(data.getComment()), Integer.parseInt(data.getCall_me()), Integer.parseInt(data.getFollow()), Integer.parseInt(data.getLike()));
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
            }
        });
    }

    /**
     * 小点显示
     */
    private void initVisible(ImageView view, int num1, int num2, int num3, int num4, int num5) {
        // The dot shows when the counts add up to more than zero: counts 0, 2, 0, 0, 0 sum to 2,
        // so it is visible, while all zeros hide it.
        int sum = num1 + num2 + num3 + num4 + num5;
        if (sum > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the nickname from the last successful profile response, or the initial text before
     * one arrives.
     */
    public String getUserName() {
        return userNameTitle;
    }

    /**
     * Rebinding row 0 reruns holder0Method, which reloads the profile from the server.
     */
    public void notifyFirstItem() {
        notifyItemChanged(0);
    }

    /**
     * A tap while logged out goes to login and sends nothing. Otherwise it posts a follow of uid
     * with type "0". When status is "1", rebinding row 0 fetches the profile again, so the new
     * is_fans value selects the followed button.
     */
    private void clickGz() {
        if (!LoginUtils.hasLoginInfo()) {
            LoginUtils.jumpToLogin(context);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("follower_id", uid);
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("type", "0");
        mZhiBoApi.getGzFans(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean response) {
                if ("1".equals(response.getStatus())) {
                    notifyItemChanged(0);
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
            }
        });
    }

    /**
     * Returns a blurred copy of the given bitmap using RenderScript's blur intrinsic: the source
     * is only read, and the result is written into the copy. ScriptIntrinsicBlur accepts radius
     * values above 0 and up to 25.
     */
    private Bitmap blur(Bitmap sentBitmap, float radius) {
        Bitmap bitmap = Bitmap.createBitmap(sentBitmap);
        final RenderScript rs = RenderScript.create(context);
        // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation input = Allocation.createFromBitmap(rs, sentBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, bitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        output.copyTo(bitmap);

        // From API 23, all RenderScript contexts of the process are released; on earlier levels
        // only this context is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        } else {
            rs.destroy();
        }
        return bitmap;
    }

    /**
     * Tab bar holder: two clickable areas, each with a TextView marker; the click handlers keep
     * exactly one marker visible.
     */
    public class MyHolder1 extends RecyclerView.ViewHolder {
        RelativeLayout personal_home_rl1;
        RelativeLayout personal_home_rl2;
        TextView personal_home_iv1;
        TextView personal_home_iv2;

        private MyHolder1(View itemView) {
            super(itemView);
            personal_home_rl1 = (RelativeLayout) itemView.findViewById(R.id.personal_home_rl1);
            personal_home_rl2 = (RelativeLayout) itemView.findViewById(R.id.personal_home_rl2);
            personal_home_iv1 = (TextView) itemView.findViewById(R.id.personal_home_iv1);
            personal_home_iv2 = (TextView) itemView.findViewById(R.id.personal_home_iv2);
        }
    }

    /**
     * 处理数据上绑定一个Item
     *
     * @param viewHoldertwo
     */
    private void holder1Method(MyHolder1 viewHoldertwo) {
        // Each tab click switches the visible marker first and then notifies the host, so the
        // marker updates even when no listener is set.
        viewHoldertwo.personal_home_rl1.setOnClickListener(v -> {
            viewHoldertwo.personal_home_iv1.setVisibility(View.VISIBLE);
            viewHoldertwo.personal_home_iv2.setVisibility(View.GONE);
            if (listener != null) {
                listener.newsdt(viewHoldertwo);
            }
        });
        viewHoldertwo.personal_home_rl2.setOnClickListener(v -> {
            viewHoldertwo.personal_home_iv1.setVisibility(View.GONE);
            viewHoldertwo.personal_home_iv2.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.newshr(viewHoldertwo);
            }
        });
    }

    /**
     * Post row holder. Each instance owns its own StandardVideoController, and that controller's
     * thumb view receives the cover image.
     */
    public class MyHolder2 extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;
        private TextView nickname;
        private TextView zhibo_time;
        private TextView zhibo_title;
        private ImageView delelt_tv;
        private ImageView dianzan;
        private TextView zhibo_guankan;
        private TextView live;
        private ImageView pinglun;
        private ImageView live_share;
        private TextView dianzan_tv;
        private TextView pinglun_tv;
        private RelativeLayout share_rl;
        private FrameLayout itemFL;
        private LinearLayout ph_ll;
        private RecyclerView ph_gv;
        public VideoView zqvideo;
        private StandardVideoController controller;
        private ImageView imageView;

        private MyHolder2(View view) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            nickname = (TextView) view.findViewById(R.id.nickname);
            zhibo_time = (TextView) view.findViewById(R.id.zhibo_time);
            zhibo_title = (TextView) view.findViewById(R.id.zhibo_title);
            delelt_tv = (ImageView) view.findViewById(R.id.delelt_tv);
            dianzan = (ImageView) view.findViewById(R.id.dianzan);
            pinglun = (ImageView) view.findViewById(R.id.pinglun);
            live_share = (ImageView) view.findViewById(R.id.live_share);
            zhibo_guankan = (TextView) view.findViewById(R.id.zhibo_guankan);
            live = (TextView) view.findViewById(R.id.live);
            dianzan_tv = (TextView) view.findViewById(R.id.dianzan_tv);
            pinglun_tv = (TextView) view.findViewById(R.id.pinglun_tv);
            share_rl = (RelativeLayout) view.findViewById(R.id.share_rl);
            itemFL = (FrameLayout) view.findViewById(R.id.itemFL);
            ph_ll = (LinearLayout) view.findViewById(R.id.ph_ll);
            ph_gv = (RecyclerView) view.findViewById(R.id.ph_gv);
            zqvideo = (VideoView) view.findViewById(R.id.zqvideo);
            TextureVideoViewOutlineProvider.setClipViewCornerRadius(zqvideo);
            // The controller is created per holder and attached to the player in holder2Method;
            // its thumb ImageView is kept so the post cover can be loaded into it.
            controller = new StandardVideoController(context);
            imageView = controller.getThumb();
        }
    }


    /**
     * 直播列表
     */
    private void holder2Method(MyHolder2 viewHolderthree, int position) {

        // position is the adapter position, so the post comes from the same index of liveBeans; an
        // is_like of "1" selects the liked icon.
        final LiveBean beanInfo = liveBeans.get(position);
        GlideUtils.loadInterPhoto(context, viewHolderthree.userPhoto, beanInfo.getPhoto());
        if ("1".equals(beanInfo.getIs_like())) {
            viewHolderthree.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan2));
        } else {
            viewHolderthree.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.fabulous));
        }
        Glide.with(context).load(beanInfo.getImage()).crossFade().placeholder(R.drawable.xf_default).into(viewHolderthree.imageView);
        // Click handlers look up the post through getLayoutPosition at tap time rather than the
        // bound position, so a row that moved after a deletion still opens its own post.
        viewHolderthree.controller.goDetails(() -> {
            int layoutPosition = viewHolderthree.getLayoutPosition();
            LiveBean beanInfo1 = liveBeans.get(layoutPosition);
            ZhiBoPlayVideoActivity.startPlayVideoActivity(context, beanInfo1, layoutPosition);
        });
        viewHolderthree.zqvideo.setUrl(beanInfo.getVideo_url());
        viewHolderthree.zqvideo.setVideoController(viewHolderthree.controller);
        viewHolderthree.nickname.setText(beanInfo.getNickname());
        viewHolderthree.zhibo_time.setText(beanInfo.getBegin_time());
        viewHolderthree.zhibo_title.setText(beanInfo.getTitle());
        viewHolderthree.pinglun_tv.setText(StringChangeUtils.initString(beanInfo.getComment_num()));
        viewHolderthree.dianzan_tv.setText(StringChangeUtils.initString(beanInfo.getLike_num()));
//              展示删除按钮
        if (LoginUtils.hasLoginInfo() && uid.equals(BaseApplication.getInstance().getLoginInfo().getUserId())) {
            // Delete is offered only to the logged-in owner of this profile, and its click
            // listener below is attached only while the icon is visible.
            viewHolderthree.delelt_tv.setVisibility(View.VISIBLE);
        }
        // setCompoundDrawables draws with the bounds already set, so the icon is given a square of
        // zhi_bo_list_width on each side here.
        drawable = context.getResources().getDrawable(R.drawable.xf_ico_broadcasting);
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width), context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width));
        //根据状态确定展示
        mLiveType(viewHolderthree, beanInfo);
        //点击头像跳转个人主页
        viewHolderthree.userPhoto.setOnClickListener(v -> {
            // Tapping the avatar does nothing when the post's author is the profile already on
            // screen.
            if (!beanInfo.getUser_id().equals(uid)) {
                PersonalHomePageActivity.skipToPersonHome(context, beanInfo.getUser_id());
            }
        });
        //点击评论跳转
        viewHolderthree.pinglun.setOnClickListener(v -> {
            int layoutPosition = viewHolderthree.getLayoutPosition();
            LiveBean beanInfo1 = liveBeans.get(layoutPosition);
            ZhiBoPlayVideoActivity.startPlayVideoActivity(context, beanInfo1, layoutPosition);
        });
        //分享
        viewHolderthree.live_share.setOnClickListener(v -> {
            // Records a share-button event with StatService, then shows a popup built from the
            // post's share title, description, link and image, plus its id.
            StatService.onEvent(context, "squaresharebutton", "直播广场分享按钮", 1);
            LiveBean beanInfo1 = liveBeans.get(viewHolderthree.getLayoutPosition());
            ZhiBoSharePopWindows sharePopWindows = new ZhiBoSharePopWindows(context, beanInfo1.getShare().getTitle(), beanInfo1.getShare().getDesc(), beanInfo1.getShare().getLink(), beanInfo1.getShare().getImage(), beanInfo1.getId());
            sharePopWindows.showPopupWindow(v);
        });
        //点赞
        viewHolderthree.dianzan.setOnClickListener(v -> {
            if (LoginUtils.hasLoginInfo()) {
                if ("1".equals(beanInfo.getIs_like())) {
                    //已点赞
                    ToastUtil.getInstance(context).showToast(R.string.dianzan_tv);
                } else {
                    //未点赞 点赞接口
                    int layoutPosition = viewHolderthree.getLayoutPosition();
                    LiveBean beanInfo1 = liveBeans.get(layoutPosition);
                    RequestDainZan(beanInfo1, layoutPosition);
                }
            } else {
                LoginUtils.jumpToLogin(context);
            }
        });
        //删除
        if (viewHolderthree.delelt_tv.getVisibility() == View.VISIBLE)
            viewHolderthree.delelt_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for confirmation in DeleteDialog; the two string arguments of
                    // the confirm callback are not used.
                    DeleteDialog deleteDialog = new DeleteDialog(context, "0", "0", "确认删除");
                    deleteDialog.show();
                    deleteDialog.setdialogListener(new DeleteDialog.setListener() {
                        @Override
                        public void queding(String chuduang, String city) {
                            int layoutPosition = viewHolderthree.getLayoutPosition();
                            LiveBean beanInfo1 = liveBeans.get(layoutPosition);
                            deleteItem(beanInfo1, layoutPosition);
                        }
                    });
                }
            });
    }

    /**
     * Sends the viewer's id or "0", the profile uid, the post id as room_id, and a type read from
     * the host activity's isLike field, so context must be a PersonalHomePageActivity. On success,
     * the entry at position is removed from the shared list and the row is animated out.
     */
    private void deleteItem(LiveBean beanInfo, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "0");
        }
        map.put("type", ((PersonalHomePageActivity) context).isLike);
        map.put("room_id", beanInfo.getId());
        mZhiBoApi.deleteContent(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                liveBeans.remove(position);
                notifyItemRemoved(position);
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
            }
        });
    }

    /**
     * @param viewHolderthree
     * @param beanInfo        根据状态设置展示页面
     */
    private void mLiveType(MyHolder2 viewHolderthree, LiveBean beanInfo) {
        // live_type picks the layout. "0" with status "1" is an ongoing live share: video frame
        // shown, image grid and share bar hidden, live badge attached. "0" with any other status,
        // and "1", use the recorded-video layout of viewstatus. "2" shows the image grid, and any
        // other value leaves the views as they are.
        switch (beanInfo.getLive_type()) {
            case "0":     //直播
                if ("1".equals(beanInfo.getStatus())) {
                    viewHolderthree.itemFL.setVisibility(View.VISIBLE);
                    viewHolderthree.ph_ll.setVisibility(View.GONE);
                    viewHolderthree.share_rl.setVisibility(View.GONE);
                    viewHolderthree.live.setText("实时分享");
                    viewHolderthree.live.setCompoundDrawables(drawable, null, null, null);
                    viewHolderthree.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
                } else {
                    viewstatus(viewHolderthree, beanInfo);
                }
                break;
            case "1":  //视频
                viewstatus(viewHolderthree, beanInfo);
                break;
            case "2":  //图片
                viewHolderthree.share_rl.setVisibility(View.VISIBLE);
                viewHolderthree.itemFL.setVisibility(View.GONE);
                viewHolderthree.ph_ll.setVisibility(View.VISIBLE);
                //展示图片
                viewHolderthree.zhibo_guankan.setText(beanInfo.getNum());
                List<String> imglist = beanInfo.getImglist();

                // Grid shape from the image count: 1 gives one column; 2 or 3 give three columns
                // in one row; 4 to 6 give two rows of three; any other count, such as 0 or 9,
                // gives three rows of three. For 4 images the layout manager gets 3 spans, so the
                // images fill two rows.
                int size = imglist.size();
                if (size == 1 || size == 3) {
                    row = 1;
                    column = size;
                } else if (size == 2) {
                    row = 1;
                    column = 3;
                } else if (size == 4) {
                    row = 2;
                    column = 3;
                } else if (size == 5 || size == 6) {
                    row = 2;
                    column = 3;
                } else {
                    row = 3;
                    column = 3;
                }


                MyGrAdapter myGrAdapter = new MyGrAdapter(context, imglist, row, column);
                // A tap on any image opens the post's detail page rather than that image; the
                // position argument of the image is ignored.
                myGrAdapter.setOnItemClickListener(new MyGrAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View view, int position) {
                        int layoutPosition = viewHolderthree.getLayoutPosition();
                        LiveBean beanInfo = liveBeans.get(layoutPosition);
                        ZhiBoPlayVideoActivity.startPlayVideoActivity(context, beanInfo, layoutPosition);
                    }
                });
                // The span count equals column, so column decides how many images sit side by
                // side.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, column, GridLayoutManager.VERTICAL, false);
                viewHolderthree.ph_gv.setLayoutManager(gridLayoutManager);
                viewHolderthree.ph_gv.setAdapter(myGrAdapter);
                break;

            default:
                break;
        }
    }


    /**
     * 点赞
     *
     * @param beanInfo
     * @param pos
     */
    private void RequestDainZan(final LiveBean beanInfo, final int pos) {

        // Called only while logged in, since the click handler checks LoginUtils first; sends the
        // viewer id and the post id.
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("room_id", beanInfo.getId());
        mZhiBoApi.getdianzan(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean response) {
                // On status "1", the like count string goes up by one and the bean is marked
                // liked, then the row is rebound to show the liked icon and new count: a like_num
                // of "12" becomes "13". If the body isn't JSON or like_num isn't an integer, the
                // bean stays as it was.
                try {
                    JSONObject resobj = new JSONObject(response.getJsonStr());
                    JSONHelpUtil rJson = new JSONHelpUtil(resobj);
                    String status = rJson.getString("status");
                    if ("1".equals(status)) {
                        //修改数量和点赞状态
                        int num = Integer.parseInt(beanInfo.getLike_num());
                        beanInfo.setLike_num(String.valueOf(num + 1));
                        beanInfo.setIs_like("1");
                        notifyItemChanged(pos);
                    }
                } catch (JSONException | NumberFormatException e) {
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
            }
        });


    }

    /**
     * 当类型是视频状态时的判断
     *
     * @param viewHolderthree
     * @param beanInfo
     */
    private void viewstatus(MyHolder2 viewHolderthree, LiveBean beanInfo) {
        // Recorded-video layout: player frame and share bar shown, image grid hidden. Any badge
        // that an earlier live post set on this recycled row is cleared.
        viewHolderthree.ph_ll.setVisibility(View.GONE);
        viewHolderthree.itemFL.setVisibility(View.VISIBLE);
        viewHolderthree.share_rl.setVisibility(View.VISIBLE);
        viewHolderthree.live.setText("精彩视频");
        viewHolderthree.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
        viewHolderthree.live.setCompoundDrawables(null, null, null, null);
    }


    /**
     * setnotfy1 and setnotfy2 set the same marker states as the tab clicks but don't call the
     * listener, so the host can select a tab from its own code.
     */
    public void setnotfy1(MyHolder1 viewHoldertwo) {
        viewHoldertwo.personal_home_iv1.setVisibility(View.VISIBLE);
        viewHoldertwo.personal_home_iv2.setVisibility(View.GONE);
    }

    public void setnotfy2(MyHolder1 viewHoldertwo) {
        viewHoldertwo.personal_home_iv1.setVisibility(View.GONE);
        viewHoldertwo.personal_home_iv2.setVisibility(View.VISIBLE);
    }

    //连接打开页面接口
    public void setListener(setData listener) {
        // Host listener for the tab callbacks; every use checks it for null, so it may stay unset.
        this.listener = listener;
    }
}
