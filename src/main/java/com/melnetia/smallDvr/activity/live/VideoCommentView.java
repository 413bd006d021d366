/*
 * A LinearLayout that shows the paged comments of one video or live item, posts new comments or
 * replies, and offers an emoji panel above the input box. The item id comes from liveListBean when
 * set, otherwise from ext; refreshViewDatas and sendMsg both stop with a toast if neither is set.
 * refreshViewDatas fetches a page after currentLastId, refreshChatBean parses it, appends it to
 * comment_list and moves the cursor on. sendMsg posts the input and, on status "1", inserts the
 * new comment at the top of that same list. Tapping a row stores a reply target in mHashMap, which
 * sendMsg reads to choose between a reply and a plain comment.
 */
package com.melnetia.smallDvr.activity.live;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ImgAdapter;
import com.melnetia.smallDvr.bean.CommentInfo;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.PhotoBean;
import com.melnetia.smallDvr.bean.PlayVideoChatBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.ExpressionUtil;
import com.melnetia.smallDvr.utils.PhotoImg;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.melnetia.smallDvr.utils.VideoChatUtil;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class VideoCommentView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "VideoCommentView";
    private EditText mEt_comment;
    private TextView mSend;
    /**
     * Reply target set by a row tap: comment id mapped to the exact text written into the input at
     * that moment. The row handler clears it before putting, so it holds at most one entry.
     * sendMsg clears it after a successful post.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    private ZhiBoApi mZhiBoApi;
    private MyAdapter mAdapter;
    private PlayVideoChatBean playVideoChatBean;
    //对评论的刷新现在客户端统一 10评论进行分页
    private String currentLastId = "0";
    private RecyclerView mComment_recycle;
    private RelativeLayout rl;
    private SmartRefreshLayout refreshLayout;
    /**
     * Rows shown by MyAdapter. It is created lazily by whichever of refreshChatBean or sendMsg's
     * success callback runs first. Loaded pages are appended at the end and own posts are inserted
     * at index 0.
     */
    private List<PlayVideoChatBean.DataBean.CommentList> comment_list;
    private ImageView photo_iv;
    private ImgAdapter imgAdapter;
    private RelativeLayout tool_layot_face;
    private ViewPager vp;
    private Context context;
    private LiveBean liveListBean;
    private ScrollView commect_wu;
    private OnPlayListener onPlayListener;

    /**
     * Fallback item id, used only when liveListBean is null.
     */
    private String ext;
    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    public void setLiveListBean(LiveBean liveListBean) {
        this.liveListBean = liveListBean;
    }

    public void setLiveListext(String ext) {
        this.ext = ext;
    }

    public VideoCommentView(Context context) {
        this(context, null);
    }

    public VideoCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init() {
        playVideoChatBean = null;
        initView();
        initHttp();
        initEvent();
    }

    private void initView() {
        // Inflates the layout into this view itself, so the findViewById calls below search this
        // view's children.
        View.inflate(context, R.layout.common_layout_view, this);
        mSend = (TextView) findViewById(R.id.send);
        commect_wu = (ScrollView) findViewById(R.id.commect_wu);

        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mEt_comment.setFocusable(true);
        mEt_comment.setFocusableInTouchMode(true);
        mEt_comment.requestFocus();
        // Setting type to false keeps the photo_iv toggle in step with the hidden panel, so the
        // next emoji-button tap opens it again.
        mEt_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stas=1;
                type=false;
                tool_layot_face.setVisibility(INVISIBLE);
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        photo_iv = (ImageView) findViewById(R.id.photo_iv);
        rl = (RelativeLayout) findViewById(R.id.rl);
        //表情当布局
        tool_layot_face = (RelativeLayout) findViewById(R.id.toolbox_layout_face);
        vp = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        // One PhotoBean per entry of PhotoImg.getImg() feeds the emoji pager. img is already
        // non-null here because field initializers run after super() and before init().
        for (int i = 0; i < PhotoImg.getImg().length; i++) {
            img.add(new PhotoBean(PhotoImg.getImg()[i]));
        }

        imgAdapter = new ImgAdapter(context, img);
        vp.setAdapter(imgAdapter);
        imgAdapter.setListener(new ImgAdapter.setImgListener() {
            @Override
            public void setpos(int pos) {
                // The pager position indexes PhotoImg.getImgs(), so that array needs an entry for
                // every position the pager offers. trim drops any trailing spaces the user typed
                // before the code is appended, and the cursor then moves to the end.
                mEt_comment.setText(mEt_comment.getText().toString().trim() + PhotoImg.getImgs()[pos]);
                mEt_comment.setSelection(mEt_comment.getText().toString().trim().length());
            }

            @Override
            public void setdete() {
                String text = mEt_comment.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // Removes a single character from the trimmed text, not a whole emoji code.
                    // Empty text is left as it is.
                    mEt_comment.setText(text.subSequence(0, text.length() - 1));
                    mEt_comment.setSelection(mEt_comment.getText().length());
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more fetches the page after currentLastId. refreshChatBean later enables or
                // disables this footer depending on the page size.
                refreshViewDatas(false);
            }
        });



        mComment_recycle = (RecyclerView) findViewById(R.id.comment_recycle);
        mComment_recycle.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MyAdapter();
        mComment_recycle.setAdapter(mAdapter);
    }

    /**
     * Toggles between the list and the commect_wu placeholder. The adapter is notified only when
     * there is at least one row.
     */
    public void refresh() {
        if (comment_list != null && comment_list.size() > 0) {
            commect_wu.setVisibility(GONE);
            mComment_recycle.setVisibility(VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            mComment_recycle.setVisibility(GONE);
            commect_wu.setVisibility(VISIBLE);
        }
    }

    private void initHttp() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
    }


    private void initEvent() {
        mSend.setOnClickListener(this);
        photo_iv.setOnClickListener(this);
    }

    /**
     * Send is disabled to block repeat taps while a request is pending. Every early return
     * re-enables it, and so do both network outcomes.
     */
    private void sendMsg() {
        mSend.setEnabled(false);
        if (!LoginUtils.hasLoginInfo()) {
            BaseApplication.getInstance().isNotNomorlLogin = true;
            LoginUtils.jumpToLogin(context);
            mSend.setEnabled(true);
            return;
        }

        if (liveListBean==null&&TextUtils.isEmpty(ext)) {
            ToastUtil.getInstance(context).showToast("暂无该视频信息，请稍后重试");
            mSend.setEnabled(true);
            return;
        }

        String comment = mEt_comment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.comment_hint));
            mSend.setEnabled(true);
            return;
        }
        Call<XfDvrHttpBean> call = null;
        boolean isContainsHulue = false;
        String commentReId = null;
        // Takes the last entry of the map, which has at most one, into the commentReId local and
        // the value field.
        if (mHashMap.size() > 0) {
            for (Map.Entry<String, String> item : mHashMap.entrySet()) {
                commentReId = item.getKey();
                value = item.getValue();
            }

            // The post counts as a reply only while the input still starts with the stored text.
            // For example, stored "对Tom说：" with input "对Tom说：hi" is sent as a reply "hi" with
            // comment_id set to the key. If the user erased the prefix, it is sent as a plain
            // comment.
            if (!TextUtils.isEmpty(value) && comment.startsWith(value)) {
                isContainsHulue = true;
            }
        }
        HashMap<String, String> hashMap = new HashMap<>();

        if (liveListBean!=null){
            hashMap.put("id",liveListBean.getId());
        }else {
            hashMap.put("id",ext);
        }


        hashMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        StringBuilder sb = new StringBuilder();
        if (isContainsHulue) {
            // 去掉回复前缀（按字面匹配，昵称中可能含有正则特殊字符）
            String replace = comment.substring(value.length()).trim();
            hashMap.put("comment", replace);
            hashMap.put("comment_id", commentReId);
            call = mZhiBoApi.videoFeedComment(hashMap);
            // value is cut down to the text between the first "对" and the last "说：", for example
            // "对Tom说：" becomes "Tom". The success callback uses it for the "回复:" label.
            value = value.substring(value.indexOf("对") + 1, value.lastIndexOf("说："));
            sb.append(replace);
        } else {
            // 不是回复，不显示被回复人
            value = null;
            sb.append(comment);
            hashMap.put("comment", comment);
            call = mZhiBoApi.videoAddComment(hashMap);
        }

        // The callback reads the value field when the response arrives, not when the request was
        // sent.
        call.enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context,false) {
            @Override
            public void onSuccess(XfDvrHttpBean result) {
                // The input is cleared and send re-enabled on any successful response, even when
                // status is not "1" and nothing is added.
                mEt_comment.setText("");
                mSend.setEnabled(true);
                try {
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(result.getJsonStr()));
                    if (TextUtils.equals("1",jsonHelpUtil.getString("status"))){
                        if (comment_list == null) {
                            comment_list = new ArrayList<>();
                        }
                        PlayVideoChatBean.DataBean.CommentList commentlist = new PlayVideoChatBean.DataBean.CommentList();
                        commentlist.content=sb.toString();
                        // The timestamp comes from the server's "now" field through
                        // TimeHelper.times, not from the device clock.
                        commentlist.add_time= TimeHelper.times(jsonHelpUtil.getString("now"));

                        if (value!=null){
                            commentlist.nickname= BaseApplication.getInstance().getLoginInfo().getNickName()+" 回复: "+value;
                            value=null;
                        }else{
                            commentlist.nickname= BaseApplication.getInstance().getLoginInfo().getNickName();
                        }
                        commentlist.photo= BaseApplication.getInstance().getLoginInfo().getPhoto();
                        commentlist.user_id= BaseApplication.getInstance().getLoginInfo().getUserId();
                        // Inserting at index 0 keeps the newest comment on top, ahead of the
                        // server pages appended below it. The scroll makes it visible.
                        comment_list.add(0,commentlist);
                        mComment_recycle.smoothScrollToPosition(0);
                        if (commListener != null) {
                            commListener.setcomNum(jsonHelpUtil.getString("data"));
                        }
                        // "data" holds the updated comment count. It goes to the listener as text
                        // and into the event as an int, with the stored "pos" and the room id.
                        EventBus.getDefault().post(new CommentInfo(SpUtils.getInt(context,"pos"), Integer.parseInt(jsonHelpUtil.getString("data")), hashMap.get("id")));
                        Debug.e("VideoCommentView", "EventBus广播");
                        refresh();
                        // Clearing the reply target only here means a failed post keeps it, so a
                        // retry is still sent as a reply.
                        mHashMap.clear();
                    }
                } catch (JSONException e) {
                    // Send was already re-enabled above. This path only logs the parse error.
                    mSend.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                mSend.setEnabled(true);
            }
        });
    }
    //评论数监听
    setCommListener commListener;
    /**
     * Receives the server's updated comment count ("data") as text after each successful post.
     */
    public interface setCommListener {
        public void setcomNum(String comNum);
    }
    //评论数监听
    public void setcomListener(setCommListener listener) {
        commListener = listener;
    }


    /**
     * Builds the request from the item id and the current cursor. Both outcomes call
     * finishLoadmore so the footer spinner stops.
     */
    public void refreshViewDatas( final boolean isRefreshHead) {
        if (liveListBean==null&&TextUtils.isEmpty(ext)) {
            ToastUtil.getInstance(context).showToast("暂无该视频信息，请稍后重试");
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();

        if (liveListBean!=null){
            hashMap.put("id",liveListBean.getId());
        }else {
            hashMap.put("id",ext);
        }

        hashMap.put("lastid",String.valueOf(currentLastId));
        mZhiBoApi.getLiveDetails(hashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context,false) {
            @Override
            public void onSuccess(XfDvrHttpBean result) {
                refreshLayout.finishLoadmore();
                refreshChatBean(result.getJsonStr());
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                refreshLayout.finishLoadmore();
                ToastUtil.getInstance(context).showToast(error.getInfo());
            }
        });
    }

    //刷新评论列表视图的数据--
    private void refreshChatBean(String jsonStrResult) {
        // On the first page the bean is created if needed and its parsed list is emptied.
        // comment_list itself is not cleared here.
        if (TextUtils.equals(currentLastId,"0")){
            if (playVideoChatBean==null){
                playVideoChatBean = new PlayVideoChatBean();
            }
            playVideoChatBean.data.comment_list.clear();
        }

        try {
            // OnPlayListener.play fires only when the current bean has no video_info yet, in
            // practice on the first load. Later pages replace the bean without calling it.
            if (playVideoChatBean.data.video_info==null){
                playVideoChatBean = new VideoChatUtil().parseJson(new JSONHelpUtil(new JSONObject(jsonStrResult)));

                if (onPlayListener!=null){
                    onPlayListener.play(playVideoChatBean.data.video_info.status,playVideoChatBean.data.video_info.video_url,playVideoChatBean.data.video_info.live_type);
                }
            }else {
                playVideoChatBean = new VideoChatUtil().parseJson(new JSONHelpUtil(new JSONObject(jsonStrResult)));
            }
        } catch (JSONException e) {
            // On a parse error the cursor, footer state and rows stay as they were.
            e.printStackTrace();
            return;
        }


        if (playVideoChatBean.data.comment_list != null && playVideoChatBean.data.comment_list.size() > 0) {
            // The cursor becomes the id of the last comment in the page. For example, a page with
            // ids 50 down to 41 sets it to "41". An empty page leaves it unchanged.
            currentLastId = playVideoChatBean.data.comment_list.get(playVideoChatBean.data.comment_list.size() - 1).id;
        }

        // Pages hold 10 comments, so a shorter page means there is nothing more. For example, 7
        // rows disable load-more, while 10 keep it on until a later fetch comes back short.
        if (playVideoChatBean.data.comment_list.size() < 10) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }

        if (comment_list == null) {
            comment_list = new ArrayList<>();
        }

        // New rows go after any existing ones, including comments inserted at the top by sendMsg.
        comment_list.addAll(playVideoChatBean.data.comment_list);

        refresh();
    }

    private void hideSoftWindow() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEt_comment.getWindowToken(), 0);
    }

    /**
     * Notifies the adapter only when the list has rows. It expects comment_list to be created
     * already.
     */
    public void notifyDataSetChanged() {

        if (comment_list.size() == 0) {
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Backing list for ImgAdapter, filled once in initView.
     */
    List<PhotoBean> img = new ArrayList<>();
    public int sta;
    public int stas;
    /**
     * Tracks whether the emoji panel is open. The emoji button flips it and tapping the input
     * resets it to false.
     */
    public boolean type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:    //发送评论
                // Records a StatService event for the send button before hiding the keyboard and
                // posting.
                StatService.onEvent(context, "squarereviewbutton", "直播广场发送按钮", 1);
                hideSoftWindow();//隐藏掉键盘
                sendMsg();
                break;
            case R.id.photo_iv:
                // Opening the panel hides the keyboard, and closing it shows the keyboard again,
                // so only one of the two occupies the space under the input.
                type = !type;
                if (type) {
                    tool_layot_face.setVisibility(VISIBLE);
                    sta=1;
                    hideKeyboard((Activity) context);
                } else {
                    tool_layot_face.setVisibility(INVISIBLE);
                    showKeyboard((Activity) context);
                }
                break;
        }
    }

    /**
     * Holds the reply state between sendMsg and its callback: first the stored prefix, then only
     * the nickname, and null for a plain comment or after the reply is shown.
     */
    String value = null;

    /**
     * GONE also frees the panel's layout space, but type is left unchanged. If the panel was open,
     * the next emoji-button tap only shows the keyboard.
     */
    public void hideRl() {
        tool_layot_face.setVisibility(GONE);
    }

    /**
     * 隐藏键盘
     * @param mContext
     */
    public void hideKeyboard(Context mContext) {
        // The keyboard is hidden only while the input method is active and some view in the
        // Activity has focus, since the window token comes from that view.
        Activity activity = (Activity) mContext;
        if (activity != null) {
            InputMethodManager systemService = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (systemService.isActive() && activity.getCurrentFocus() != null) {
                systemService.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * Uses the focused view's window token, then toggleSoftInput switches the keyboard's
     * visibility.
     */
    public static void showKeyboard(Context mContext) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds comment_list rows. A row tap turns that comment into the reply target.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(context, R.layout.zhi_bo_chat_item, null);
            MyViewHolder myViewHolder = new MyViewHolder(inflate);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final PlayVideoChatBean.DataBean.CommentList commentList = comment_list.get(position);
            holder.time.setText(commentList.add_time);
            // The reply label is used only when both recomment_userid and recomment_nickname are
            // present. Otherwise just the author's nickname is shown.
            if (TextUtils.isEmpty(commentList.recomment_userid) || TextUtils.isEmpty(commentList.recomment_nickname)) {
                holder.name.setText(commentList.nickname);
            } else {

                if (LoginUtils.hasLoginInfo()) {
                    if (TextUtils.equals(commentList.recomment_userid, BaseApplication.getInstance().getLoginInfo().getUserId())) {//回复的是我
                        holder.name.setText(commentList.nickname + " 回复: 我");
                    } else {//回复的是别人
                        holder.name.setText(commentList.nickname + " 回复: " + commentList.recomment_nickname);
                    }
                } else {//没有登录情况下,无法判断是否回复我
                    holder.name.setText(commentList.nickname + " 回复: " + commentList.recomment_nickname);
                }
            }


            // The content is passed through ExpressionUtil so that emoji codes in the text display
            // as spans.
            SpannableString spannableString = ExpressionUtil.getSpannableString(commentList.content,context, 10);
            holder.content.setText(spannableString);
            GlideUtils.getCircularImage(context, commentList.photo, holder.photo, R.drawable.xiaofang_place_180, R.drawable.xiaofang_place_180);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because posts inserted at index 0 shift
                    // rows, and the position passed to onBindViewHolder would then be out of date.
                    int positionHolder = holder.getLayoutPosition();
                    final PlayVideoChatBean.DataBean.CommentList commentList = comment_list.get(positionHolder);

                    // Without a login the tap only opens login and leaves any reply target
                    // unchanged.
                    if (!LoginUtils.hasLoginInfo()) {
                        LoginUtils.jumpToLogin(context);
                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("对").append(commentList.nickname).append("说：");

                    //不能回复自己的评论
                    if (TextUtils.equals(commentList.user_id, BaseApplication.getInstance().getLoginInfo().getUserId())) {
                        return;
                    }

                    // Text typed after the previous prefix is carried over to the new one. For
                    // example, "对A说：hello" becomes "对B说：hello" when row B is tapped.
                    if (mHashMap.size() > 0) {
                        String editext = mEt_comment.getText().toString();
                        for (Map.Entry<String, String> item : mHashMap.entrySet()) {
                            String value = item.getValue();
                            if (editext.startsWith(value)) {
                                sb.append(editext.substring(value.length()));
                            }
                        }
                        mHashMap.clear();
                    }
                    // The stored value is the whole new input, carried text included, which
                    // sendMsg later compares with startsWith.
                    mHashMap.put(commentList.id, sb.toString());
                    mEt_comment.setText(sb.toString());
                    mEt_comment.setSelection(mEt_comment.getText().length());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the list is first created.
            return comment_list != null ? comment_list.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView photo;
            private TextView name;
            private TextView content;
            private TextView time;
            private RelativeLayout you;

            public MyViewHolder(View inflate) {
                super(inflate);
                photo = (ImageView) inflate.findViewById(R.id.photo);
                name = (TextView) inflate.findViewById(R.id.name);
                content = (TextView) inflate.findViewById(R.id.content);
                time = (TextView) inflate.findViewById(R.id.time);
                you = (RelativeLayout) inflate.findViewById(R.id.you);
            }
        }
    }


    /**
     * Receives the video's status, URL and live type from video_info on the first load.
     */
    public interface OnPlayListener{
        void play(String status,String videoUrl,String liveType);
    }
}
