/*
 * Backs a RecyclerView list whose position 0 is a header with an ad banner and two shortcut icons,
 * whose position 1 is a three-tab selector bar, and whose remaining rows show live, video or photo
 * posts taken from the shared liveBeans list. onBindViewHolder sends each position to
 * holder0Method, holder1Method or holder2Method according to getItemViewType. Tab clicks and like
 * or comment results flow outward through the setData listener and inward through ClubFragment
 * callbacks. When a request or callback changes a LiveBean, the changed row is redrawn with
 * notifyItemChanged.
 */
package com.melnetia.smallDvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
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
import com.melnetia.smallDvr.activity.HelpActivity;
import com.melnetia.smallDvr.activity.OfficialActivity;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.AdvertisementInfo;
import com.melnetia.smallDvr.bean.LikeNumBean;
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
import com.melnetia.smallDvr.utils.LivePageTransformer;
import com.melnetia.smallDvr.utils.StringChangeUtils;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item count equals liveBeans.size(), but indexes 0 and 1 are drawn as the header and the tab bar,
 * so the caller's list needs two leading entries whose contents binding never displays.
 */
public class LivesquareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so like and comment updates made here change the caller's list objects
     * directly.
     */
    private List<LiveBean> liveBeans;
    private Context context;
    /**
     * row and column are recomputed on every photo-post bind in mLiveType and passed straight to
     * MyGrAdapter, so they only hold the shape of the most recently bound photo row.
     */
    private int row;

    private int column;

    String id;
    /**
     * Built once in the constructor and reused as the left icon of every live-share row.
     */
    private Drawable drawable;
    private ClubFragment fragment;

    /**
     * One dot per banner item, in the same order as the pages, so a page index doubles as a dot
     * index.
     */
    private List<ImageView> point = new ArrayList<>();
    /**
     * Index of the dot currently drawn as selected; onPageSelected dims it before storing the new
     * page.
     */
    private int oldPosition;
    private String TAG = LivesquareAdapter.class.getSimpleName();
    /**
     * Stays null until the first successful banner request, which is what lets holder0Method retry
     * on a later bind after a failure.
     */
    private List<AdvertisementInfo> mLunlist;
    private final ZhiBoApi mZhiBoApi;
    private int isPlayingPosition;

    /**
     * The ZhiBoApi instance created here serves both the banner request and the like request.
     */
    public LivesquareAdapter(Context context, List<LiveBean> liveBeans, ClubFragment fragment) {
        this.context = context;
        this.liveBeans = liveBeans;
        this.fragment = fragment;
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        drawable = context.getResources().getDrawable(R.drawable.xf_ico_broadcasting);
        // setCompoundDrawables draws using the drawable's existing bounds, so a square of
        // zhi_bo_list_width pixels is set here once; without bounds the icon would not size as
        // intended.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width), context.getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width));
    }


    /**
     * viewType 0 inflates the header layout, 1 inflates the tab bar, and every other value
     * inflates a post row as MyHolder2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            holder = new MyHolder0(LayoutInflater.from(context).inflate(R.layout.item_suspension_head, parent, false));
        } else if (viewType == 1) {
            holder = new MyHolder1(LayoutInflater.from(context).inflate(R.layout.item_suspension, parent, false));
        } else {
            holder = new MyHolder2(LayoutInflater.from(context).inflate(R.layout.live_item, parent, false));
        }
        return holder;
    }


    /**
     * Each holder is cast to the class that onCreateViewHolder built for the same view type, so
     * the cast matches as long as both methods use getItemViewType's mapping.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                holder0Method((MyHolder0) holder);
                break;
            case 1:
                MyHolder1 holder1 = (MyHolder1) holder;
                if (listener != null) {
                    // The tab-bar holder is passed to the listener before holder1Method sets its
                    // click handlers, giving outside code a reference it can later hand to
                    // setnotfy1 to setnotfy3.
                    listener.MyHolder1(holder1);
                }
                holder1Method(holder1);
                break;
            case 2:
                holder2Method((MyHolder2) holder, position);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return liveBeans.size();
    }


    /**
     * Requests the banner list, builds one indicator dot per ad, installs the pager adapter and
     * transformer, and wires the two shortcut icons.
     */
    private void holder0Method(MyHolder0 holder) {
        // the banner is only loaded once per header view
        if (mLunlist != null && holder.sus_viewpager.getAdapter() != null) {
            return;
        }

        // Old dots are removed first so a repeated request does not stack a second set of dots
        // under the pager.
        if (point != null) {
            holder.sus_ll.removeAllViews();
            point.clear();
        }
        Map<String, String> map = new HashMap<>();
        map.put("tid", "4");
        mZhiBoApi.getAdvertisement(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean model) {
                // Replaces the list on every success; the pager adapter created below reads this
                // same list.
                mLunlist = AdvertisementInfo.getAdvertisementList(model.getJsonStr());

                // Trace with three ads: dots 0 to 2 are added, dot 1 gets the selected image and
                // oldPosition becomes 1, which matches setCurrentItem(1) below; with exactly one
                // ad the branch is skipped and that single dot is left without an image.
                if (mLunlist.size() > 0) {
                    for (int i = 0; i < mLunlist.size(); i++) {
                        ImageView img = new ImageView(context);
                        if (mLunlist.size() != 1) {
                            if (i == 1) {
                                oldPosition = 1;
                                img.setImageResource(R.drawable.xf_dian2);
                            } else {
                                img.setImageResource(R.drawable.xf_dian1);
                            }
                        }

                        // 15 pixels of horizontal padding spaces the dots apart inside sus_ll.
                        img.setPadding(15, 0, 15, 0);
                        holder.sus_ll.addView(img);

                        point.add(img);
                    }
                    ClubLunBoAdapter myAdapter = new ClubLunBoAdapter(context, mLunlist, mZhiBoApi);
                    holder.sus_viewpager.setAdapter(myAdapter);

                    holder.sus_viewpager.setCurrentItem(1);
                    // An offscreen limit equal to the ad count keeps every page attached, so the
                    // page transformer always has neighbouring pages to act on.
                    holder.sus_viewpager.setOffscreenPageLimit(mLunlist.size());

                    holder.sus_viewpager.setPageTransformer(false, new LivePageTransformer());

                    holder.sus_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            point.get(position).setImageDrawable(context.getResources().getDrawable(R.drawable.xf_dian2));
                            point.get(oldPosition).setImageDrawable(context.getResources().getDrawable(R.drawable.xf_dian1));
                            oldPosition = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                }
            }

            @Override
            public void onFail(XfDvrHttpBean fail) {

            }
        });


        // 官方头像
        holder.suspension_iv2.setOnClickListener((view) -> {
            context.startActivity(new Intent(context, OfficialActivity.class));
        });

        //帮助中心
        holder.suspension_iv3.setOnClickListener((view) -> {
            context.startActivity(new Intent(context, HelpActivity.class));
        });
    }


    /**
     * Tabs one and two show their own indicator at once and then notify the listener; tab three
     * notifies first and only switches its indicator when login info exists, so a logged-out tap
     * leaves the previous tab marked.
     */
    private void holder1Method(MyHolder1 holder) {
        holder.square_suspension_rl1.setOnClickListener((view) -> {
            holder.square_suspension_iv1.setVisibility(View.VISIBLE);
            holder.square_suspension_iv2.setVisibility(View.GONE);
            holder.square_suspension_iv3.setVisibility(View.GONE);
            if (listener != null) {
                listener.newsdt(holder);
            }
        });
        holder.square_suspension_rl2.setOnClickListener((view) -> {
            holder.square_suspension_iv1.setVisibility(View.GONE);
            holder.square_suspension_iv2.setVisibility(View.VISIBLE);
            holder.square_suspension_iv3.setVisibility(View.GONE);
            if (listener != null) {
                listener.newshr(holder);
            }
        });
        holder.square_suspension_rl3.setOnClickListener((view) -> {
            if (listener != null) {
                listener.newshy(holder);
            }
            if (!LoginUtils.hasLoginInfo()) {
                return;
            }
            holder.square_suspension_iv1.setVisibility(View.GONE);
            holder.square_suspension_iv2.setVisibility(View.GONE);
            holder.square_suspension_iv3.setVisibility(View.VISIBLE);

        });


    }


    /**
     * setnotfy1, setnotfy2 and setnotfy3 set the same visibility patterns the tab clicks set,
     * leaving exactly one of the three indicators visible, so outside code can select a tab
     * without a click.
     */
    public void setnotfy1(MyHolder1 holder) {
        holder.square_suspension_iv1.setVisibility(View.VISIBLE);
        holder.square_suspension_iv2.setVisibility(View.GONE);
        holder.square_suspension_iv3.setVisibility(View.GONE);
    }

    public void setnotfy2(MyHolder1 holder) {
        holder.square_suspension_iv1.setVisibility(View.GONE);
        holder.square_suspension_iv2.setVisibility(View.VISIBLE);
        holder.square_suspension_iv3.setVisibility(View.GONE);
    }

    public void setnotfy3(MyHolder1 holder) {
        holder.square_suspension_iv1.setVisibility(View.GONE);
        holder.square_suspension_iv2.setVisibility(View.GONE);
        holder.square_suspension_iv3.setVisibility(View.VISIBLE);
    }

    /**
     * MyHolder1 receives the tab-bar holder on bind; newsdt, newshr and newshy receive it on taps
     * of the first, second and third tab.
     */
    public interface setData {
        void MyHolder1(MyHolder1 holder);

        void newsdt(MyHolder1 holder);

        void newshr(MyHolder1 holder);

        void newshy(MyHolder1 holder);

    }

    /**
     * May stay null; every call site checks before calling, so the adapter works without a
     * listener.
     */
    public setData listener;

    public void setListener(setData listener) {
        this.listener = listener;
    }






    /**
     * Binds one post row: avatar, video source and cover, texts and counts, the like icon, the
     * layout for the post's live_type, and the click handlers.
     */
    private void holder2Method(MyHolder2 holder, int position) {
        if (position < 0) {
            return;
        }
        LiveBean beanInfo = liveBeans.get(position);

        GlideUtils.loadInterPhoto(context, holder.userPhoto, beanInfo.getPhoto());
        // The holder's layout position is read at tap time, so the opened post still matches the
        // row if items moved after binding.
        holder.controller.goDetails(new StandardVideoController.GoDetailsInterface() {
            @Override
            public void go() {
                // 1、位置
                int layoutPosition = holder.getLayoutPosition();
                LiveBean info = liveBeans.get(layoutPosition);
                ZhiBoPlayVideoActivity.startPlayVideoActivity(context, info,layoutPosition);
            }
        });

        // The controller attached here is the one built with this holder, so each row keeps its
        // own controller and cover image.
        holder.zqvideo.setUrl(beanInfo.getVideo_url());
        holder.zqvideo.setVideoController(holder.controller);
        // Cover image loading goes into the controller's thumb view, with xf_default shown while
        // loading and on error.
        Glide.with(context)
                .load(beanInfo.getImage())
                .crossFade()
                .error(R.drawable.xf_default)
                .placeholder(R.drawable.xf_default)
                .into(holder.imageView);
        holder.nickname.setText(beanInfo.getNickname());
        holder.zhibo_time.setText(beanInfo.getBegin_time());
        holder.zhibo_title.setText(beanInfo.getTitle());
        holder.pinglun_tv.setText(StringChangeUtils.initString(beanInfo.getComment_num()));
        holder.dianzan_tv.setText(StringChangeUtils.initString(beanInfo.getLike_num()));
        // "1".equals also covers a null is_like, which shows the unliked icon like any value other
        // than "1".
        if ("1".equals(beanInfo.getIs_like())) {
            holder.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.dianzan2));
        } else {
            holder.dianzan.setImageDrawable(context.getResources().getDrawable(R.drawable.fabulous));
        }
        mLiveType(holder, beanInfo);
        // 头像
        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bean captured when this row was bound.
                PersonalHomePageActivity.skipToPersonHome(context, beanInfo.getUser_id());
            }
        });
        holder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler uses the position captured at bind time rather than the holder's
                // current layout position.
                LiveBean beanInfo = liveBeans.get(position);
                ZhiBoPlayVideoActivity.startPlayVideoActivity(context, beanInfo, position);
            }
        });

        holder.live_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(context, "squaresharebutton", "直播广场分享按钮", 1);
                LiveBean beanInfo = liveBeans.get(position);
                // The popup gets the share title, description, link and image from the bean's
                // share object plus the post id.
                ZhiBoSharePopWindows zhiBoSharePopWindows = new ZhiBoSharePopWindows(context, beanInfo.getShare().getTitle(), beanInfo.getShare().getDesc(), beanInfo.getShare().getLink(), beanInfo.getShare().getImage(), beanInfo.getId());
                zhiBoSharePopWindows.showPopupWindow(v);
            }
        });


        // The already-liked check reads the bean captured at bind time, while the request is made
        // for the bean at the holder's current layout position.
        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1、先判断是否登录
                if (LoginUtils.hasLoginInfo()) {
                    if ("1".equals(beanInfo.getIs_like())) {
                        ToastUtil.getInstance(context).showToast(R.string.dianzan_tv);
                    } else {
                        int layoutPosition = holder.getLayoutPosition();
                        LiveBean beanInfo = liveBeans.get(layoutPosition);
                        RequestDainZan(beanInfo, layoutPosition);
                    }

                } else {
                    // Only reached without login info, which also keeps RequestDainZan from
                    // reading a missing login user id.
                    LoginUtils.jumpToLogin(context);
                }
            }
        });

        // 通过监控返回点赞的返回值，
        fragment.setNumListener(new ClubFragment.setListener() {
            @Override
            public void setNum(LikeNumBean data) {
                // The position carried in LikeNumBean indexes liveBeans; the count comes from its
                // data, the item is marked liked, and only that row is redrawn.
                LiveBean liveBean = liveBeans.get(data.getPos());
                liveBean.setLike_num(data.getData());
                liveBean.setIs_like("1");
                notifyItemChanged(data.getPos());
            }
        });
        // 通过监控返回评论的返回值，
        fragment.setcommListener(new ClubFragment.setCommListener() {
            @Override
            public void setcomm(int position1, int num) {
                // The comment count is stored as a decimal string, for example 7 becomes "7",
                // before that row is redrawn.
                liveBeans.get(position1).setComment_num(String.valueOf(num));
                notifyItemChanged(position1);
            }
        });

    }


    /**
     * live_type "0" with status "1" is an ongoing share showing the video frame, the "实时分享" label
     * and the broadcast icon; "0" with another status and "1" use viewstatus; "2" shows a photo
     * grid; other values match no case and change none of these views, and a null value throws
     * from the string switch.
     */
    private void mLiveType(MyHolder2 holder2, LiveBean beanInfo) {
        switch (beanInfo.getLive_type()) {
            case "0":
                if ("1".equals(beanInfo.getStatus())) {
                    holder2.itemFL.setVisibility(View.VISIBLE);
                    holder2.ph_ll.setVisibility(View.GONE);
                    holder2.share_rl.setVisibility(View.GONE);
                    holder2.live.setText("实时分享");
                    holder2.live.setCompoundDrawables(drawable, null, null, null);
                    holder2.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
                } else {
                    viewstatus(holder2, beanInfo);
                }
                break;
            case "1":

                viewstatus(holder2, beanInfo);

                break;
            case "2":
                // The photo layout hides the video frame and shows the photo area and the share
                // row.
                holder2.share_rl.setVisibility(View.VISIBLE);
                holder2.itemFL.setVisibility(View.GONE);
                holder2.ph_ll.setVisibility(View.VISIBLE);
                holder2.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
                final List<String> imglist = beanInfo.getImglist();
                int size = imglist.size();

                // grid shape depends on the number of images
                if (size == 1 || size == 3) {
                    column = size;
                    row = 1;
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


                // A new adapter and layout manager are built on every bind, so a recycled row
                // always gets the grid for its own image list.
                final MyGrAdapter myGrAdapter = new MyGrAdapter(context, imglist, row, column);
                myGrAdapter.setOnItemClickListener(new MyGrAdapter.OnItemClickListener() {
                    @Override
                    public void setOnItemClickListener(View v, int pos) {
                        // 1、位置
                        int layoutPosition = holder2.getLayoutPosition();
                        LiveBean liveBean = liveBeans.get(layoutPosition);

                        ZhiBoPlayVideoActivity.startPlayVideoActivity(context, liveBean, layoutPosition);
                    }
                });
                // The span count equals column, so with three images the grid lays out one row of
                // three spans.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, column, GridLayoutManager.VERTICAL, false);
                holder2.ph_gv.setLayoutManager(gridLayoutManager);
                holder2.ph_gv.setAdapter(myGrAdapter);


                break;

        }
    }



    /**
     * Sends the logged-in user id and the post id as room_id; the bean object itself is updated on
     * success, and the row at the given position is redrawn.
     */
    private void RequestDainZan(LiveBean beanInfo, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("room_id", beanInfo.getId());
        mZhiBoApi.getdianzan(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean model) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(model.getJsonStr());
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    String dianzan_status = jsonHelpUtil.getString("status");
                    // Any status other than "1", a JSON parse failure or a request failure leaves
                    // the bean and the row unchanged.
                    if ("1".equals(dianzan_status)) {
                        // like_num must be a decimal integer string, so "12" becomes "13".
                        // Otherwise the item is left untouched.
                        int num = Integer.parseInt(beanInfo.getLike_num());
                        int mint = num + 1;
                        beanInfo.setLike_num(String.valueOf(mint));
                        beanInfo.setIs_like("1");
                        // The rebind reads is_like "1" and switches the icon to dianzan2, and the
                        // like count text shows the incremented value.
                        notifyItemChanged(position);
                    }
                } catch (JSONException | NumberFormatException e) {
                }
            }

            @Override
            public void onFail(XfDvrHttpBean fail) {
            }
        });


    }

    /**
     * Recorded-video layout: video frame and share row visible, photo area hidden, label "精彩视频"
     * and no left icon, clearing any icon left by a recycled live-share row.
     */
    private void viewstatus(MyHolder2 holder2, LiveBean beanInfo) {
        holder2.ph_ll.setVisibility(View.GONE);
        holder2.itemFL.setVisibility(View.VISIBLE);
        holder2.share_rl.setVisibility(View.VISIBLE);
        holder2.live.setText("精彩视频");
        holder2.zhibo_guankan.setText(StringChangeUtils.initString(beanInfo.getNum()));
        holder2.live.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Only positions 0 and 1 get their own types, so every index from 2 up is a post row
     * regardless of the bean's contents.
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
     * Tab bar holder: the three RelativeLayouts take the clicks and the three TextViews are the
     * per-tab indicators toggled by visibility.
     */
    public class MyHolder1 extends RecyclerView.ViewHolder {
        TextView square_suspension_iv1;
        TextView square_suspension_iv2;
        TextView square_suspension_iv3;
        RelativeLayout square_suspension_rl1;
        RelativeLayout square_suspension_rl2;
        RelativeLayout square_suspension_rl3;

        public MyHolder1(View itemView) {
            super(itemView);
            square_suspension_iv1 = (TextView) itemView.findViewById(R.id.square_suspension_iv1);
            square_suspension_iv2 = (TextView) itemView.findViewById(R.id.square_suspension_iv2);
            square_suspension_iv3 = (TextView) itemView.findViewById(R.id.square_suspension_iv3);

            square_suspension_rl1 = (RelativeLayout) itemView.findViewById(R.id.square_suspension_rl1);
            square_suspension_rl2 = (RelativeLayout) itemView.findViewById(R.id.square_suspension_rl2);
            square_suspension_rl3 = (RelativeLayout) itemView.findViewById(R.id.square_suspension_rl3);
        }
    }

    /**
     * Post row holder; itemFL holds the video, ph_ll holds the photo grid ph_gv, and share_rl
     * holds the share controls, which mLiveType and viewstatus show or hide.
     */
    public class MyHolder2 extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;

        private TextView nickname;
        private TextView zhibo_time;

        private TextView zhibo_title;

        private ImageView pinglun;
        private ImageView dianzan;
        private TextView dianzan_tv;

        private TextView pinglun_tv;

        private ImageView live_share;
        private TextView live;

        private TextView zhibo_guankan;

        private FrameLayout itemFL;
        private RecyclerView ph_gv;
        private LinearLayout ph_ll;
        private RelativeLayout share_rl;
        private VideoView zqvideo;
        private StandardVideoController controller;
        private ImageView imageView;

        @SuppressLint("NewApi")
        private MyHolder2(View itemView) {
            super(itemView);
            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            zhibo_time = (TextView) itemView.findViewById(R.id.zhibo_time);
            zhibo_title = (TextView) itemView.findViewById(R.id.zhibo_title);

            dianzan = (ImageView) itemView.findViewById(R.id.dianzan);

            pinglun = (ImageView) itemView.findViewById(R.id.pinglun);
            live_share = (ImageView) itemView.findViewById(R.id.live_share);
            zhibo_guankan = (TextView) itemView.findViewById(R.id.zhibo_guankan);
            live = (TextView) itemView.findViewById(R.id.live);



            dianzan_tv=(TextView) itemView.findViewById(R.id.dianzan_tv);
            pinglun_tv=(TextView)itemView.findViewById(R.id.pinglun_tv);
            share_rl = (RelativeLayout) itemView.findViewById(R.id.share_rl);
            itemFL = (FrameLayout) itemView.findViewById(R.id.itemFL);
            ph_ll = (LinearLayout) itemView.findViewById(R.id.ph_ll);
            ph_gv = (RecyclerView) itemView.findViewById(R.id.ph_gv);


            zqvideo = (VideoView) itemView.findViewById(R.id.zqvideo);
            // Clips the video view to rounded corners once, when the holder is created rather than
            // on each bind.
            TextureVideoViewOutlineProvider.setClipViewCornerRadius(zqvideo);
            // Each holder owns one controller, and its thumb view is the ImageView that receives
            // the cover image in holder2Method.
            controller = new StandardVideoController(context);
            imageView = controller.getThumb();
        }
    }

    /**
     * Header holder with the banner pager, the dot container sus_ll and the two shortcut icons
     * that open OfficialActivity and HelpActivity.
     */
    class MyHolder0 extends RecyclerView.ViewHolder {
        ViewPager sus_viewpager;
        LinearLayout sus_ll;
        ImageView suspension_iv2;
        ImageView suspension_iv3;

        public MyHolder0(View itemView) {
            super(itemView);
            sus_viewpager = (ViewPager) itemView.findViewById(R.id.sus_viewpager);
            sus_ll = (LinearLayout) itemView.findViewById(R.id.sus_ll);
            suspension_iv2 = (ImageView) itemView.findViewById(R.id.suspension_iv2);
            suspension_iv3 = (ImageView) itemView.findViewById(R.id.suspension_iv3);
        }
    }


}
