/*
 * Declares the Retrofit endpoints the app uses for live streams, profile pages, notifications,
 * music search, banners and upload tokens. Each method is a form-encoded POST, and every key and
 * value in the caller's map becomes one form field of the request body. The URLs are absolute, so
 * Retrofit sends them as written and ignores any base URL the client was built with. Path case is
 * kept, so the 'Xiaofang' and 'xiaofang' paths go out exactly as spelled. Nothing is sent until
 * the returned Call is enqueued or executed. Each reply body is turned into an XfDvrHttpBean by
 * the converter the Retrofit instance was built with.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.http.app.XfDvrHttpBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every method has the same shape, a field-map parameter and a Call of XfDvrHttpBean, so one
 * callback type can handle any of them. A null value in the map makes Retrofit throw when the
 * request is built, so a field the caller lacks must be left out or sent as an empty string. A URL
 * may carry its own query part, as the upload-token call does with its bucket. Retrofit keeps that
 * query while the map fields still go in the body.
 */
public interface ZhiBoApi {

    //直播
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/LiveCentre/index")
    Call<XfDvrHttpBean> getZhiBoSquareList(@FieldMap Map<String, String> maps);

    /**
     * Uses the same LiveCentre path group as the live-square call but the myLive action. The
     * interface adds no fields of its own, so what comes back depends only on what the caller puts
     * in the map.
     */
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/LiveCentre/myLive")
    Call<XfDvrHttpBean> getLiveList(@FieldMap Map<String, String> maps);

    //更新观看视频人数
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/recodeFirst")
    Call<XfDvrHttpBean> saveWatchEnter(@FieldMap Map<String, String> maps);

    //更新观看视频人数
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/recodeLast")
    Call<XfDvrHttpBean> saveWatchLeave(@FieldMap Map<String, String> maps);

    //停止直播
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/stopPlay")
    Call<XfDvrHttpBean> stopLive(@FieldMap Map<String, String> maps);

    //获取直播状态
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/status")
    Call<XfDvrHttpBean> getLiveZhiBo(@FieldMap Map<String, String> maps);

    //搜索话题
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/LiveCentre/get_tag")
    Call<XfDvrHttpBean> getZhiboTag(@FieldMap Map<String, String> maps);

    /**
     * 直播
     */
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/index")
    Call<XfDvrHttpBean> getLiveDetails(@FieldMap Map<String, String> maps);

    /**
     * Posts the caller's fields to ServiceLink/uploadData with nothing added, so the map must hold
     * every field the server expects.
     */
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/ServiceLink/uploadData")
    Call<XfDvrHttpBean> getXfConnect(@FieldMap Map<String, String> maps);

    //获取七牛token
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/api4/public/get_qiniu_token?bucket=media-bucket")
    Call<XfDvrHttpBean> getQiniuToken(@FieldMap Map<String, String> maps);

    //获取轮播广告
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/Index/getBanner")
    Call<XfDvrHttpBean> getAdvertisement(@FieldMap Map<String, String> maps);

    //获取点赞
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/LiveCentre/dolike")
    Call<XfDvrHttpBean> getdianzan(@FieldMap Map<String, String> maps);

    //获取发表评论的接口
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/addComment")
    Call<XfDvrHttpBean> videoAddComment(@FieldMap Map<String, String> maps);

    /**
     * The parameter is named Strings rather than maps but plays the same role: each entry becomes
     * a form field of the feedComment request.
     */
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/feedComment")
    Call<XfDvrHttpBean> videoFeedComment(@FieldMap Map<String, String> Strings);

    //广告点击
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/ServiceLink/adClick")
    Call<XfDvrHttpBean> getJupshId(@FieldMap Map<String, String> maps);

    /**
     * 我
     */

    //个人页面
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/my_index")
    Call<XfDvrHttpBean> getPersonal(@FieldMap Map<String, String> maps);

    //个人页面
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/indexContent")
    Call<XfDvrHttpBean> getPersonalContent(@FieldMap Map<String, String> maps);

    /**
     * Posts to user/follower, a different path from the follower_list call used by getFollow
     * further down, so the two are not interchangeable.
     */
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/follower")
    Call<XfDvrHttpBean> getGzFans(@FieldMap Map<String, String> maps);

    //获取点赞的列表
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/like_list")
    Call<XfDvrHttpBean> getLike(@FieldMap Map<String, String> maps);

    //获取评论的列表
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/comment_list")
    Call<XfDvrHttpBean> getComment(@FieldMap Map<String, String> maps);

    //获取@我的人
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/inform_list")
    Call<XfDvrHttpBean> getAtme(@FieldMap Map<String, String> maps);

    //获取关注通知
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/follow_notice")
    Call<XfDvrHttpBean> getGz(@FieldMap Map<String, String> maps);

    //清除列表可赞数
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/del_like_list")
    Call<XfDvrHttpBean> getDeleteLike(@FieldMap Map<String, String> maps);

    //清除列表关注数
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/del_follow")
    Call<XfDvrHttpBean> getDeleteGz(@FieldMap Map<String, String> maps);

    //清除列表评论数
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/del_comment")
    Call<XfDvrHttpBean> getDele(@FieldMap Map<String, String> maps);

    //获取消息通知数字
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/XiaofangPush/getNoticeNum")
    Call<XfDvrHttpBean> getMessageNumber(@FieldMap Map<String, String> maps);

    //设置消息通知
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/setting")
    Call<XfDvrHttpBean> setNotficationMessage(@FieldMap Map<String, String> maps);

    //获取消息通知设定
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/setting_list")
    Call<XfDvrHttpBean> getNotficationMessage(@FieldMap Map<String, String> maps);

    //删除我的作品作品
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/delContent")
    Call<XfDvrHttpBean> deleteContent(@FieldMap Map<String, String> maps);

    //获取广告到我的信息
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/Index/read_ad")
    Call<XfDvrHttpBean> getAcommitdvertisement(@FieldMap Map<String, String> maps);

    //观看记录
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/LiveCentre/viewingRecord")
    Call<XfDvrHttpBean> getLiveRecord(@FieldMap Map<String, String> maps);

    //获取分享跳转数据
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/live/share")
    Call<XfDvrHttpBean> getShareData(@FieldMap Map<String, String> maps);

    /**
     * search_music
     */
    //搜索音乐
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/music/search_music")
    Call<XfDvrHttpBean> getMusic(@FieldMap Map<String, String> maps);

    //搜索风格音乐
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/music/music_style")
    Call<XfDvrHttpBean> getSearchMusic(@FieldMap Map<String, String> maps);

    //搜索视频
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/xiaofang/music/search_video")
    Call<XfDvrHttpBean> getoffcial(@FieldMap Map<String, String> maps);

    //获取关注列表
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/follower_list")
    Call<XfDvrHttpBean> getFollow(@FieldMap Map<String, String> maps);

    //获取粉丝
    @FormUrlEncoded
    @POST("https://www.dvr-service.example/Xiaofang/user/fans_list")
    Call<XfDvrHttpBean> getFans(@FieldMap Map<String, String> maps);

}
