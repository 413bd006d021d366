/*
 * Builds the live-room comment panel: a chat list, a text box, a send button and a paged emoji
 * picker, all inflated into this RelativeLayout. initHttp subscribes to two RxBus topics. One sets
 * the reply target. The other carries socket JSON, which is routed by its "action" value to
 * OnSocketListener or appended to chatBeanList. Sending builds a group_chat map and hands it to
 * ChatSocket. Hosts are expected to call the setters and initHttp before refreshViewDatas,
 * refreshCommentView before any chat arrives, and onDestroy when leaving.
 */
package com.melnetia.smallDvr.activity.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ChatAdapter;
import com.melnetia.smallDvr.adapter.ImgAdapter;
import com.melnetia.smallDvr.bean.ChatBean;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.PhotoBean;
import com.melnetia.smallDvr.bean.PlayVideoChatBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.melnetia.smallDvr.utils.PhotoImg;
import com.melnetia.smallDvr.utils.RxBus;
import com.melnetia.smallDvr.utils.VideoChatUtil;
import com.callerex.utillib.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * 评论相关，在addView添加布局，根据type判断是否显示表情列表部分
 */

public class LiveCommentView extends RelativeLayout {
    public final static String TAG=LiveCommentView.class.getSimpleName();
    private RecyclerView comment_recycle;
    private EditText et_comment;
    private View view;
    private ChatAdapter chatAdapter;
    private TextView send;
    private ScrollView commect_wu;
    private RelativeLayout toolbox_layout_face;
    private ViewPager toolbox_pagers_face;
    private ImageView photo_iv;
    //表情用
    private ImgAdapter imgAdapter;
    /**
     * Emoji items built from PhotoImg.getImg() in array order; ImgAdapter pages through this list,
     * and setpos indexes PhotoImg.getImgs() with the position it reports.
     */
    List<PhotoBean> img = new ArrayList<>();
    private Context context;

    private RelativeLayout rl;
    //标记用
    public boolean type;
    public int stas;
    /**
     * Reply target filled from "ic_user_message". The defaults "" and "0" mean a plain group
     * message, and sendMsg restores them after every successful send.
     */
    private String userName="";
    private String userId="0";
    private Observable<ChatBean> xiaoxi;
    private boolean isFirst =true;
    /**
     * The same list instance is handed to ChatAdapter, so appending here and then calling
     * notifyDataSetChanged is how new messages appear; nothing here ever removes entries.
     */
    private List<ChatBean> chatBeanList =new ArrayList<>();
    public int sta;
    /**
     * Room id source; when both this and ext are set, this one wins in send and load.
     */
    private LiveBean liveListBean;
    private ZhiBoApi mZhiBoApi;
    /**
     * Cache of the parsed live details; once its video_info is filled, refreshChatBean stops
     * reparsing.
     */
    private PlayVideoChatBean playVideoChatBean;
    private Observable<JSONObject> objectObservable;
    private OnPlayListener onPlayListener;

    public void setOnSocketListener(OnSocketListener onSocketListener) {
        this.onSocketListener = onSocketListener;
    }

    private OnSocketListener onSocketListener;

    public LiveCommentView(Context context) {
        this(context,null);
    }
    public LiveCommentView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * initView must come before initEvent, because initEvent attaches the send listener to the
     * view that initView looks up.
     */
    public LiveCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
        initEvent();
    }

    public void setLiveListBean(LiveBean liveListBean){
        this.liveListBean=liveListBean;
    }

    /**
     * video类型调用,id号
     * @param ext
     */
    private String ext;
    /**
     * Fallback room id, used by send and refreshViewDatas only when liveListBean is null.
     */
    public void setLiveListext(String ext){
      this.ext=ext;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    private void initView() {
        // The layout is inflated without a parent and attached at the end of this method through
        // addView.
        view= LayoutInflater.from(context).inflate(R.layout.common_layout_view,null);
        commect_wu = (ScrollView)view.findViewById(R.id.commect_wu);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();
        et_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text box hides the emoji panel with INVISIBLE, so it keeps its
                // space, and clears type so the panel toggle stays in step.
                stas=1;
                type=false;
                toolbox_layout_face.setVisibility(View.INVISIBLE);
            }
        });
        send = (TextView) view.findViewById(R.id.send);
        comment_recycle = (RecyclerView) view.findViewById(R.id.comment_recycle);
        comment_recycle.setLayoutManager(new LinearLayoutManager(context));

        photo_iv= (ImageView) view.findViewById(R.id.photo_iv);
        rl= (RelativeLayout) view.findViewById(R.id.rl);
        toolbox_layout_face = (RelativeLayout)view.findViewById(R.id.toolbox_layout_face);
        toolbox_pagers_face = (ViewPager)view.findViewById(R.id.toolbox_pagers_face);
        //显示表情数据的
        for (int i = 0; i < PhotoImg.getImg().length; i++) {
            img.add(new PhotoBean(PhotoImg.getImg()[i]));
        }

        imgAdapter=new ImgAdapter(context,img);
        imgAdapter.setListener(new ImgAdapter.setImgListener() {
            @Override
            public void setpos(int pos) {
                // The current text is trimmed before the emoji code is appended, so trailing
                // spaces are dropped; for example "hi " becomes "hi" followed by the code, and the
                // cursor moves to the end.
                et_comment.setText(et_comment.getText().toString().trim()+ PhotoImg.getImgs()[pos]);
                et_comment.setSelection(et_comment.getText().toString().trim().length());
            }

            @Override
            public void setdete() {
                String s = et_comment.getText().toString().trim();
                //没有可删除的内容
                if(s.length()==0){
                    return;
                }
                // Deletion works on the untrimmed text and removes exactly one trailing character,
                // then puts the cursor at the end.
                et_comment.setText(et_comment.getText().subSequence(0,et_comment.getText().length()-1));
                et_comment.setSelection(et_comment.getText().length());
            }
        });
        toolbox_pagers_face.setAdapter(imgAdapter);
        //表情
        photo_iv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                //点击以后切换表情面板的显示或者隐藏，以及键盘的显示
                type=!type;
                if(type){
                    toolbox_layout_face.setVisibility(View.VISIBLE);
                    sta=1;
                    // hideKeyboard and showKeyboard cast the context to Activity, so this view
                    // must live inside an Activity.
                    hideKeyboard(context);
                }else{
                    toolbox_layout_face.setVisibility(View.INVISIBLE);
                    showKeyboard(context);
                }
            }
        });
        addView(view);
    }

    /**
     * Must run before refreshViewDatas, which calls mZhiBoApi, and before any socket JSON is
     * expected, since the subscriptions are made here.
     */
    public void initHttp(){
        initObservable();
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
    }

    /**
     * Switches between the empty placeholder and the list. With a non-empty list it calls
     * chatAdapter, so refreshCommentView must already have created the adapter.
     */
    public void refresh() {
        if(chatBeanList !=null && chatBeanList.size()>0){
            commect_wu.setVisibility(GONE);
            comment_recycle.setVisibility(VISIBLE);
            chatAdapter.notifyDataSetChanged();
        }else {
            comment_recycle.setVisibility(GONE);
            commect_wu.setVisibility(VISIBLE);
        }
    }

    /**
     *刷新评论
     */
    public void refreshCommentView(){
        //设置 聊天界面适配器
        if(LoginUtils.hasLoginInfo()){
            // The adapter receives the logged-in nickname, or "" when no login info exists.
            chatAdapter = new ChatAdapter(getContext(),chatBeanList,BaseApplication.getInstance().getLoginInfo().getNickName());
        }else{
            chatAdapter = new ChatAdapter(getContext(),chatBeanList,"");
        }
        if(!(context instanceof ZhiBoPlayVideoActivity) || liveListBean ==null){
            LoginJudge.hasLogined();
        }
        comment_recycle.setAdapter(chatAdapter);
        refresh();
    }

    private void initObservable() {
        xiaoxi = RxBus.getRxBus().register("ic_user_message");
        xiaoxi.subscribe(new Action1<ChatBean>() {
            @Override
            public void call(ChatBean chatBean) {
                userName = chatBean.getName();
                userId=chatBean.getForm();
                // The hint shows whom the next message answers, for example "对Tom说:" after a user
                // named Tom is picked.
                et_comment.setHint("对"+userName+"说:");
            }
        });
        objectObservable = RxBus.getRxBus().register("objectObservable");
        objectObservable.subscribe(new Action1<JSONObject>() {
            @Override
            public void call(final JSONObject json) {
                Debug.d(TAG, "json"+json);
                // Socket JSON is ignored unless the host is ZhiBoIng or ZhiBoPlayVideoActivity,
                // the only hosts for which the UI-thread cast below is made.
                if(context instanceof ZhiBoIng | context instanceof ZhiBoPlayVideoActivity){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws when "action" is missing, which lands in the
                                // catch and drops the message. Only a present but empty action
                                // falls through to toasting "message".
                                if(!TextUtils.isEmpty(json.getString("action"))){
                                    switch (json.getString("action")){
                                        case "login":
                                            if(onSocketListener !=null){
                                                onSocketListener.login();
                                            }
                                            break;
                                        case "get_numbers":
                                            if(context instanceof ZhiBoPlayVideoActivity){
                                                ToastUtil.getInstance(context).showToast("加入房间成功");
                                            }
                                            // The static join flag on ZhiBoIng is set for either
                                            // host type; only the player host also shows the join
                                            // toast.
                                            ZhiBoIng.isJoinSuccess = true;
                                            if(onSocketListener !=null){
                                                onSocketListener.get_numbers(json.getString("result"));
                                            }
                                            break;
                                        case "push":
                                            //flag==0 是断流，走断流分支，否则走重新连接
                                            if(onSocketListener !=null){
                                                // Only flag 0 is treated as a stream break; any
                                                // other value counts as the stream resuming.
                                                if(json.getInt("flag")==0){
                                                    onSocketListener.breakOff();
                                                }else{
                                                    onSocketListener.enter();
                                                }
                                            }
                                            break;
                                        case "leave":
                                            // Only a leave whose role is "1" is acted on; per the
                                            // role comment in sendMsg, 1 is the anchor and 0 a
                                            // viewer, so viewers leaving are ignored.
                                            if("1".equals(json.getString("role"))){
                                                if(onSocketListener !=null){
                                                    onSocketListener.leave(json.getString("result"));
                                                }
                                                ToastUtil.getInstance(context).showToast("主播已关闭直播");
                                            }
                                            break;
                                        case "close":
                                            if(onSocketListener !=null){
                                                onSocketListener.close();
                                            }
                                            ToastUtil.getInstance(context).showToast("主播已关闭直播");
                                            break;
                                        case "group_chat":
                                            // Each incoming chat field is copied into a ChatBean
                                            // and appended; the view update is deferred to the
                                            // handler instead of being done here.
                                            JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(json);
                                            ChatBean chatBean = new ChatBean();
                                            chatBean.setPhoto(jsonHelpUtil.getString("head"));
                                            chatBean.setName(jsonHelpUtil.getString("name"));
                                            chatBean.setTime(jsonHelpUtil.getString("server_time"));
                                            chatBean.setContent(jsonHelpUtil.getString("content"));
                                            chatBean.setForm(jsonHelpUtil.getString("from"));
                                            chatBean.setTo(jsonHelpUtil.getString("to"));
                                            chatBean.setToName(jsonHelpUtil.getString("to_name"));
                                            chatBean.setRole(jsonHelpUtil.getString("role"));
                                            chatBeanList.add(chatBean);
                                            // The 300 ms delayed message scrolls to the newest
                                            // entry and refreshes; several chats inside that
                                            // window each queue their own message.
                                            handler.sendEmptyMessageDelayed(1,300);
                                            break;
                                        case "back":
                                            //恢复推流
                                            if(onSocketListener !=null){
                                                onSocketListener.back();
                                            }
                                            break;
                                        case "off":
                                            //暂时推流
                                            if(onSocketListener !=null){
                                                onSocketListener.off();
                                            }
                                            break;
                                        case "conflict":
                                            if(onSocketListener !=null){
                                                onSocketListener.conflict();
                                            }
                                            break;
                                    }
                                }else{
                                    ToastUtil.getInstance(context).showToast(json.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    public interface OnSocketListener{
        void login();
        //在线人数显示
        void get_numbers(String num);
        //暂时推流
        void off();
        //恢复推流
        void back();
        //主播关闭直播
        void leave(String num);
        //主播断流
        void breakOff();
        //主播继续推流，重新连接
        void enter();
        //同一个用户只能在同客户端上使用，不能两台设备上使用同一个账号同时推流；
        void conflict();
        //主播关闭直播,表示结束
        void close();
    }
    public interface OnPlayListener{
        void play(String status, String url, String liveType);
    }

    /**
     * The Handler binds to the looper of the thread that builds this view, so handleMessage runs
     * there. It handles any message regardless of what.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Scrolls to the last index; when triggered by group_chat the list has just grown, so
            // the index is at least 0.
            comment_recycle.smoothScrollToPosition(chatBeanList.size() - 1);
            // Guards refresh, which needs the adapter whenever the list is non-empty.
            if (chatAdapter != null)
                refresh();
        }
    };

    private void initEvent() {
        // NoDoubleClickListener is used so that a rapid second tap does not send the same text
        // twice.
        send.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //发送消息给服务器
                if(!LoginUtils.hasLoginInfo()){
                    // A send without login info raises a flag on the application and opens login
                    // instead of sending.
                    BaseApplication.getInstance().isNotNomorlLogin = true;
                    LoginUtils.jumpToLogin(context);
                }else{
                    // The ZhiBoIng host sends with role "1", and its room id comes from that
                    // activity. A player host with liveListBean, or any host with ext set, sends
                    // with role "0".
                    if(context instanceof ZhiBoIng){
                        ZhiBoIng mZhiBoIng = (ZhiBoIng) context;
                        sendMsg(mZhiBoIng.getRoomBean().getRoom_id(),"1");
                    }else if((context instanceof ZhiBoPlayVideoActivity && liveListBean !=null) || !TextUtils.isEmpty(ext)){
                        if(liveListBean !=null){
                            sendMsg(liveListBean.getId(),"0");
                        }else{
                            sendMsg(ext,"0");
                        }
                    }
                    // Cleared only after sendMsg has read the text; it is cleared even when no
                    // branch above matched.
                    et_comment.setText("");
                    hideSoftWindow();
                }
            }
        });
    }
    public  void hideRl(){
        toolbox_layout_face.setVisibility(View.GONE);
    }

    /**
     * 隐藏系统Keyboard
     * @param context
     */
    public  void hideKeyboard(Context context)
    {
        Activity activity=(Activity)context;
        if(activity!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when the input method is active and the activity has a focused view whose
            // window token can be used.
            if(inputMethodManager.isActive()&&activity.getCurrentFocus()!=null){
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(Context context){
        Activity activity=(Activity)context;
        if(activity != null){
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
            // call can hide it.
            inputMethodManager.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideSoftWindow(){
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et_comment.getWindowToken(),0);
    }

    private void sendMsg(String id,String role) {
        String comm = et_comment.getText().toString().trim();
        // Empty or whitespace-only text only shows the comment_hint toast; nothing is sent and the
        // reply target is kept.
        if(TextUtils.isEmpty(comm)){
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.comment_hint));
        }else{
            // Time is formatted in the device's local time zone, for example "2000-01-01
            // 12:00:00".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            Map<String,String> map = new HashMap<>();
            map.put("cmd","group_chat");
            // The sender id comes from LoginJudge, falling back to "0", while name and head below
            // are read from the login info without that check.
            if(LoginJudge.hasLogined()){
                map.put("from",BaseApplication.getInstance().getLoginInfo().getUserId());
            }else{
                map.put("from","0");
            }
            map.put("room_id",id);
            map.put("to",userId);//评论的ID
            map.put("type","1");
            map.put("content",comm);//聊天内容
            map.put("time",time);
            map.put("platform","Android");
            map.put("name",BaseApplication.getInstance().getLoginInfo().getNickName());//用户姓名
            map.put("head",BaseApplication.getInstance().getLoginInfo().getPhoto());//用户头像
            map.put("to_name",userName);//评论者的名字
            map.put("role",role);//用户为0  主播为1
            // After the map is handed to ChatSocket, the reply target and hint are reset, so a
            // follow-up message goes to the whole room unless a user is picked again.
            ChatSocket.getChatSocket().sendMsgToServer(map);
            userId = "0";
            userName = "";
            et_comment.setHint("");
        }
    }

    /**
     * Needs a room id from liveListBean or ext, otherwise it only shows a toast. The room details
     * are always requested with page "1", and isFrist is passed through to XfDvrHttpCallback.
     */
    public  void refreshViewDatas(final boolean isFrist){
        if(liveListBean == null && TextUtils.isEmpty(ext)){
            ToastUtil.getInstance(context).showToast("请播放该视频，加入房间在评论哦");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if(liveListBean !=null){
            map.put("id",liveListBean.getId());
        }else{
            map.put("id",ext);
        }
        map.put("page","1");
        mZhiBoApi.getLiveDetails(map).enqueue(
                new XfDvrHttpCallback<XfDvrHttpBean>(context, isFrist) {
                    @Override
                    public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                        // The raw JSON string of a successful response is parsed in
                        // refreshChatBean.
                        refreshChatBean(xfDvrHttpBean.getJsonStr());
                    }

                    @Override
                    public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                        Debug.e(TAG, "直播详情数据加载失败:" + xfDvrHttpBean.getInfo());
                        ToastUtil.getInstance(context).showToast(xfDvrHttpBean.getInfo());
                    }
                });
    }

    /**
     * Parses only while no video_info is cached, so the first successful load triggers
     * onPlayListener.play with the status, RTMP URL and live type, and later loads do nothing.
     */
    private void refreshChatBean(String str) {
        if(playVideoChatBean ==null){
            playVideoChatBean = new PlayVideoChatBean();
        }
        if(playVideoChatBean.data.video_info == null){
            try {
                // If parsing throws, the assignment does not happen and video_info stays null, so
                // the next refreshViewDatas tries again.
                playVideoChatBean = new VideoChatUtil().parseJson(new JSONHelpUtil(new JSONObject(str)));
                if(onPlayListener !=null){
                    onPlayListener.play(playVideoChatBean.data.video_info.status,playVideoChatBean.data.video_info.url.rtmp_url,playVideoChatBean.data.video_info.live_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The host must call this to unregister both RxBus topics; only the observables from the
     * latest initHttp call are unregistered.
     */
    public void onDestroy(){
        if(xiaoxi !=null){
            RxBus.getRxBus().unregister("ic_user_message",xiaoxi);
        }
        if(objectObservable !=null){
            RxBus.getRxBus().unregister("objectObservable",objectObservable);
        }
    }
}
