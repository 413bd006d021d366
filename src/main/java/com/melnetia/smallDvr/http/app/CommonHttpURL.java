/*
 * Holds the server addresses the app calls, as string constants built only by joining literals.
 * Because every piece is a literal or another such constant, each value is a compile-time constant
 * and can appear inside Retrofit annotations such as @POST, which is how CommonApi and Request use
 * LOGIN, MY_MESSAGE and DELETE_MESSAGE. The constants take three forms: full URLs that start with
 * SERVER or another scheme, paths that start with "/" and resolve against the host of the base
 * URL, and paths with no leading slash that resolve against the base URL's own path.
 */
package com.melnetia.smallDvr.http.app;

/**
 * 网址常量工具类
 */
public class CommonHttpURL {

    /**
     * 小方行车
     **/
    public static final String HOST = "www.server.example";
    /**
     * Most full URLs below start with SERVER, so changing it moves all of them but not the
     * constants that spell out their own host.
     */
    public static final String SERVER = "https://www.server.example";


    /**
     * HOSTS, like HOST, is a bare host name with no scheme, so it cannot be used as a URL by
     * itself.
     */
    public static final String HOSTS = "live.server.example";



    /**
     * API4 is private, so code outside this class only sees it inside the paths built here; e.g.
     * LOGIN is "/api4" + "/user/login" = "/api4/user/login".
     */
    private static final String API4 = "/api4";
    public static final String CAR = "/car";
    /**
     * GOLD is used by UPLOAD_MIAOMIAO, which gives the host-relative path
     * "/Gold/Public/getArticleCommunity".
     */
    public static final String GOLD = "/Gold";


    /**
     * These three page URLs share one preview path and differ only in the code query parameter;
     * they already include the host and can be loaded as they are.
     */
    public static final String commhttp = SERVER + "/home/config/preview?code=XF_PROBLEM";//我的--常见问题
    public static final String usehttp = SERVER + "/home/config/preview?code=XF_USE";//我的--行车视讯使用说明
    public static final String installhttp = SERVER + "/home/config/preview?code=XF_INSTALL";//我的--安装指南



    /*************** 登录 & 注册 *****************/
    public static final String LOGIN = API4 + "/user/login";//登录
    /**
     * Like LOGIN, these API4 paths carry no host, so the request goes to the host named by the
     * calling Retrofit base URL.
     */
    public static final String SMS = API4 + "/public/sms";//发送短信
    public static final String REGISTER = API4 + "/user/reg"; //注册
    public static final String SETPWD = API4 + "/user/setpwd"; //忘记密码
    public static final String SOCIALLOGIN = API4 + "/user/openlogin";  //第三方登录
    public static final String SOCIALLOGINS = API4 + "/user/mobile_bind";  //判断是否绑定
    public static final String SETCITY = API4 + "/user/setCity";  //城市修改
    /**
     * AGREEMENT and PRIVACY are full page URLs on a different host from SERVER, so changing SERVER
     * leaves them as they are.
     */
    public static final String AGREEMENT = "https://www.portal.example/mobile/useragreement.html"; //用户协议
    public static final String PRIVACY = "https://www.portal.example/mobile/privacypolicy.html";  //隐私协议
    public static final String CHECK_VERIFY = API4 + "/user/checkverify";  //发送短信验证验证码
    public static final String JPUSH = SERVER + "/Xiaofang/XiaofangPush/updateRegistrationId";//极光id

    //上传图片，返回图片地址
    public static final String UPLOAD_PICTURE_NEW = SERVER+API4 + "/public/uploadimage";
    /**
     * UPLOAD_PICTURE and UPLOAD_PICTURES hold the same path, "/api4/public/uploadimage";
     * UPLOAD_PICTURE_NEW is that path with SERVER in front, for callers that need a full URL.
     */
    public static final String UPLOAD_PICTURE = API4 + "/public/uploadimage";
    public static final String UPLOAD_PICTURES = API4 + "/public/uploadimage";


    /***************发现***************/
    public static final String CLUB = "http://portal.example/mobile/community.html"; //车友会
    /**
     * The "/xiaofang" segment is written into each constant rather than shared, so renaming it
     * means editing every line that uses it.
     */
    public static final String MUSIC = SERVER + "/xiaofang/music/search_music";//搜索音乐列表
    public static final String OFFICIAL = SERVER + "/xiaofang/music/search_video";//搜索官方内容
    public static final String SEARCHMUSIC = SERVER + "/xiaofang/music/music_style";//搜索音乐






    /*************** 小方行车*******************/
    public static final String UPDATE_USER_INFO = SERVER + API4 + "/user/update";  //修改用户信息
    public static final String UPLOAD_OBD_BYTE = SERVER + "/car/SvipCarData/uploadSvipTxt";//obd行车数据
    /**
     * UPLOAD_IMAGE_BYTE writes "/Api4" as a literal instead of using API4, so it does not follow
     * changes to API4 and differs from it in letter case.
     */
    public static final String UPLOAD_IMAGE_BYTE = SERVER + "/Api4/public/uploadimage";//轨迹照片
    public static final String UPLOAD_OBD_URL = "car/SvipCarData/insertTxtData"; //上传服务器车上传行车数据地址
    public static final String JPUSH_REGISTID = "car/SvipPush/updateRegistrationId"; //车极光id
    public static final String UPLOAD_IMAGE = "car/SvipCarData/add_pic";//巡航照片
    public static final String UPLOAD_MESSAGE = "car/SvipCarData/add_data";//上传巡航信息




    /***************小方行车*********************/
    //车辆
    public static final String MY_CAR = SERVER + "/car/SvipMyCar/myCar";//我的车辆列表
    public static final String ADD_CAR = SERVER + "/car/SvipMyCar/addMyCar";//添加车辆
    public static final String UNBIND_EQUIPMENT = SERVER + "/car/SvipMyCar/unbundlingCar";//下线车辆
    public static final String DELETE_CAR = SERVER + "/car/SvipMyCar/delMyCar";//删除车辆
    //设备
    public static final String BIND_EQUIPMENT = SERVER + "/car/SvipMyCar/bindDevice";//车辆绑定设备
    public static final String MY_EQUIPMENT = SERVER + "/car/SvipMyDevices/myDevices";//我的设备列表
    public static final String ADD_EQUIPMENT = SERVER + "/car/SvipMyDevices/addDevices";//新增设备
    public static final String DELETE_EQUIPMENT = SERVER + "/car/SvipMyDevices/delDevices";//删除设备
    public static final String OUT_DEVICE = SERVER + "/car/SvipMyDevices/bindCarDown";//设备下线
    public static final String BIND_DEVICE_LIST = SERVER + "/car/SvipMyDevices/bindDevicesList";//可换绑的列表
    //消息
    public static final String MY_MESSAGE = SERVER + "/Xiaofang/XiaofangPush/message";//消息列表
    /**
     * MY_MESSAGE and DELETE_MESSAGE are full URLs, which is why Request can post to them whatever
     * the Retrofit base URL is.
     */
    public static final String DELETE_MESSAGE = SERVER + "/Xiaofang/XiaofangPush/del";//删除推送消息
    //固件
    public static final String FIRMWARE = SERVER + "/api4/public/version";//固件升级
    /**
     * FIRMWARE and APPUPDATA resolve to the same version URL, so the URL alone does not tell the
     * two requests apart.
     */
    public static final String APPUPDATA = SERVER + "/api4/public/version";//App升级


    public static final String ATME = SERVER + "/Xiaofang/user/inform_list";//我的消息
    /**
     * GET_UP_TOKEN already carries a query string, so any further parameters must be joined with
     * "&", not "?".
     */
    public static final String GET_UP_TOKEN = SERVER + "/api4/public/get_qiniu_token?bucket=didi365";
    /**
     * Unlike the SERVER-based URLs around it, this is host-relative, like the API4 paths.
     */
    public static final String UPLOAD_MIAOMIAO = GOLD + "/Public/getArticleCommunity";//地址组件

    public static final String MESSAGENUMBER = SERVER + "/Xiaofang/XiaofangPush/getNoticeNum";//未读消息


    //上传服务器信息有关的地址
    public static final String XFCONNECT = SERVER + "/Xiaofang/ServiceLink/uploadData";//小方连接上车数据
    public static final String XFNAI = SERVER + "/Xiaofang/user/putNavRecord";//导航路线
    public static final String NAV_SEARCH_ADD = SERVER + "/Xiaofang/user/putSearchRecord";//导航记录新增
    public static final String NAV_SEARCH_LIST = SERVER + "/Xiaofang/user/getSearchList";//导航记录获取
    public static final String NAV_SEARCH_CLEAR = SERVER + "/Xiaofang/user/clearSearchRecord";//导航记录清空
    public static final String NAV_SEARCH_DELETE = SERVER + "/Xiaofang/user/delSearchRecord";//导航记录删除
    public static final String FOLLOW = SERVER + "/Xiaofang/user/follower_list";//关注列表
    public static final String FANS = SERVER + "/Xiaofang/user/fans_list";//粉丝
    public static final String LIKE = SERVER + "/Xiaofang/user/like_list";//我的点赞列表
    public static final String PINGLUN = SERVER + "/Xiaofang/user/comment_list";  //我的评论
    public static final String PERSONAL_INDEX = SERVER + "/Xiaofang/user/my_index"; //我的主页
    public static final String GZFANS = SERVER + "/Xiaofang/user/follower";  //关注粉丝
    public static final String PERSONAL_INDEXCONTENT = SERVER + "/Xiaofang/user/indexContent"; //我的主页内容
    public static final String IMG_VERIFY = SERVER + "/gold/public/verify";//图片验证
    public static final String ADVERTISEMENT = SERVER + "/Xiaofang/Index/getBanner";//广告
    public static final String COMMITADVERTISEMENT = SERVER + "/Xiaofang/Index/read_ad";//广告点击
    /**
     * Unlike commhttp and the two constants after it, SHENMAXIEYI lacks SERVER and must be joined
     * to a host before it can be loaded.
     */
    public static final String SHENMAXIEYI = "/home/config/preview?code=agreementU";//协议页面
    public static final String  GZSJ = SERVER + "/Xiaofang/user/follow_notice";//关注设置接口
    public static final String  SETTING_MESSAGE = SERVER + "/Xiaofang/user/setting";//开启/关闭 消息推送接口
    public static final String  DELETEGZ = SERVER + "/Xiaofang/user/del_follow";//取消关注
    public static final String  DELETELIKE = SERVER + "/Xiaofang/user/del_like_list";//删除点赞列表
    public static final String  DELETE = SERVER + "/Xiaofang/user/del_comment";//删除评论
    public static final String  COM = SERVER + "/Xiaofang/LiveCentre/report";//举报
    public static final String  DELETE_CONTENT = SERVER + "/Xiaofang/user/delContent";//删除作品
    public static final String  GET_MESSAGE_LIST = SERVER + "/Xiaofang/user/setting_list";//消息接口列表
    public static final String  ADDRESS_FORTH = SERVER + API4 + "/public/getFourthAdress";//获取四级地址
    public static final String ZHIBODZ = SERVER + "/Xiaofang/LiveCentre/dolike";//点赞直播

    public static final String GET_JPUSH_ID = SERVER + "/Xiaofang/ServiceLink/adClick";//点击广告

    public static final String  GET_ZHIBO_TAG = SERVER + "/Xiaofang/LiveCentre/get_tag";//直播标签

    /**
     * QINIUSERVERPIC and SERVERPIC are prefixes, not endpoints, and neither ends with "/", so a
     * path appended to them needs its own leading slash.
     */
    public static final String  QINIUSERVERPIC = "http://video.server.example";//直播图片前缀

    public static final String ZHI_BO_SQUARE = SERVER + "/Xiaofang/LiveCentre/index";//直播广场


    public static final String SERVERPIC = "https://src.server.example/media";//图片前缀
    public static final String GET_ZHIBO = SERVER + "/xiaofang/live/status";//发起直播途中显示
    public static final String ZHI_BO_CREATEROOM = SERVER + "/xiaofang/live/createRoom";//发起直播
    public static final String STOP_LIVE = SERVER + "/xiaofang/live/stopPlay";//关闭直播
    public static final String SHARE_FILE = SERVER + "/xiaofang/live/share";//分享录播文件
    public static final String GET_LIVE_RECORD = SERVER + "/Xiaofang/LiveCentre/viewingRecord";//用户观看记录
    public static final String GET_LIVE_DETAILS = SERVER + "/xiaofang/live/index";//直播广场播放详情
    public static final String GET_LIVE_LIST = SERVER + "/Xiaofang/LiveCentre/myLive";//获取个人中心直播列表

    public static final String VIDEO_ADD_COMMENT = SERVER + "/xiaofang/live/addComment";//添加评论
    public static final String VIDEO_FEED_COMMENT = SERVER + "/xiaofang/live/feedComment";//回复评论
    public static final String VIDEO_WATCH_ENTER = SERVER + "/xiaofang/live/recodeFirst";//观看直播进入
    public static final String VIDEO_WATCH_LEAVE = SERVER + "/xiaofang/live/recodeLast";//观看直播离开
}
