/*
 * Defines the shared vocabulary for messages between the app and a DVR: string keys for fields of
 * outgoing and incoming data, and int codes grouped by feature. AppMsg holds codes named for
 * outcomes, mostly in the 5000s, where one operation often gets a finish, timeout, XML-error and
 * XML-timeout code in a block of ten, plus a few 4000, 6000 and 8000 values. PlayBack, Navigation,
 * Movie, Photo and SetMenu hold command numbers in the 4000, 6000, 2000, 1000 and 3000 ranges, and
 * Movie and SetMenu also carry some 8000 codes. No two int constants here share a value, so one
 * switch can mix codes from different groups. EventHandle.callback writes a code into each Bundle
 * under RECEVICE_DATA_TAG_CMD. SetMenu is a non-static inner class, but its fields are
 * compile-time constants, so they are read as AppMsgCmd.SetMenu.X without an instance.
 */
package com.melnetia.smallDvr.order;

/**
 * Holds only constants and nested constant groups; nothing here is created or changed at run time,
 * so adding a code means picking a value not used by any group.
 */
public class AppMsgCmd {
	/**
	 * Key for the command field of data sent to the DVR; it is lower case, unlike the receive key
	 * "Cmd", and keys are case-sensitive, so the two cannot be swapped.
	 */
	public static final String SEND_DATA_TAG_CMD = "cmd";
	/**
	 * Key for the custom field of outgoing data, sent next to the "cmd" field.
	 */
	public static final String SEND_DATA_TAG_CUSTOM = "custom";

	/**
	 * Key under which EventHandle.callback stores the int command code in every Bundle it
	 * delivers, so a receiving Handler reads the code with getInt on this key rather than from
	 * Message.what. For example, callback(5103, bundle) leaves 5103 under "Cmd" in the bundle each
	 * Handler gets.
	 */
	public static final String RECEVICE_DATA_TAG_CMD = "Cmd";// 接收命令
	/**
	 * Key for the status field of received data; like "Cmd" it starts with a capital letter, so
	 * lookups must match that case.
	 */
	public static final String RECEVICE_DATA_TAG_STATUS = "Status";// 接收状态

	/* ==================== wifi ===================== */
	public static class AppMsg {
		// Wifi连接超时
		public static final int WIFIAPP_5002_WIFI_CONNECT_TIMEOUT = 5002;
		// Wifi连接失败
		public static final int WIFIAPP_5003_WIFI_CONNECT_FAILURE = 5003;
		// Wifi未连接
		public static final int WIFIAPP_5004_WIFI_UNCONNECT = 5004;
		// Wifi连接
		public static final int WIFIAPP_5000_WIFI_CONNECTION = 5000;
		// Wifi断开
		public static final int WIFIAPP_5001_WIFI_DISCONNECTION = 5001;
		// Wifi扫描
		public static final int WIFIAPP_5005_WIFI_SCAN = 5005;
		// 找到后，直接设置DVR的IP地址
		public static final int WIFIAPP_5006_DIRECT_IP = 5006;
		// 搜索SD卡中文件
		public static final int WIFIAPP_5020_SEARCH_FILE_FINISH = 5020;

		/* ==== DVR系统数据 === */
		// 获取DVR系统的SSID等数据成功
		public static final int WIFIAPP_5030_DVR_GET_DVR_XML_DATA_FINISH = 5030;
		// 获取DVR系统的SSID等数据ＸＭＬ数据包出现异常
		public static final int WIFIAPP_5031_DVR_GET_DVR_XML_DATA_ERROR = 5031;
		// DVR通信超时
		public static final int WIFIAPP_5040_DVR_COMMUNICATION_TIMEOUT = 5040;
		// 系统重置完成
		public static final int WIFIAPP_5050_DVR_RESET_SYSTEM_FINISH = 5050;
		// 系统重置XML数据超时
		public static final int WIFIAPP_5051_DVR_RESET_SYSTEM_XML_DATA_TIMEOUT = 5051;
		// 系统重置XML数据有误
		public static final int WIFIAPP_5052_DVR_RESET_SYSTEM_XML_DATA_ERROR = 5052;
		// 系统重置超时
		public static final int WIFIAPP_5053_DVR_RESET_SYSTEM_TIMEOUT = 5053;
		

		/* ===== 录像部分 ===== */
		// 停止录像成功
		public static final int WIFIAPP_5060_DVR_STOP_RECORD_VIDEO = 5060;
		// 停止录像超时
		public static final int WIFIAPP_5061_DVR_STOP_RECORD_VIDEO_TIMEOUT = 5061;
		// 停止录像寻到在XML异常
		public static final int WIFIAPP_5062_DVR_STOP_RECORD_VIDEO_XML_DATA_ERROR = 5062;
		// 停止录像寻到在XML超时
		public static final int WIFIAPP_5063_DVR_STOP_RECORD_VIDEO_XML_DATA_TIMEOUT = 5063;
		
		// 静音停止录像成功
		public static final int WIFIAPP_5065_DVR_STOP_SOUND = 5065;
		// 静音停止录像超时
		public static final int WIFIAPP_5066_DVR_STOP_SOUND_VIDEO_TIMEOUT = 5066;
		// 静音停止录像XML数据有误
		public static final int WIFIAPP_5067_DVR_STOP_SOUND_VIDEO_XML_DATA_ERROR = 5067;
		// 静音停止录像XML数据超时
		public static final int WIFIAPP_5068_DVR_STOP_SOUND_VIDEO_XML_DATA_TIMEOUT = 5068;
		
		// 开始录像成功
		public static final int WIFIAPP_5070_DVR_START_RECORD_VIDEO = 5070;
		// 开始录像超时
		public static final int WIFIAPP_5071_DVR_START_RECORD_VIDEO_TIMEOUT = 5071;
		// 开始录像寻到在XML异常
		public static final int WIFIAPP_5072_DVR_START_RECORD_VIDEO_XML_DATA_ERROR = 5072;
		// 开始录像寻到在XML超时
		public static final int WIFIAPP_5073_DVR_START_RECORD_VIDEO_XML_DATA_TIMEOUT = 5073;
		
		// 静音开始录像成功
		public static final int WIFIAPP_5075_DVR_START_SOUND = 5075;
		// 静音开始录像超时
		public static final int WIFIAPP_5076_DVR_START_SOUND_VIDEO_TIMEOUT = 5076;
		// 静音开始录像XML数据有误
		public static final int WIFIAPP_5077_DVR_START_SOUND_VIDEO_XML_DATA_ERROR = 5077;
		// 静音开始录像XML数据超时
		public static final int WIFIAPP_5078_DVR_START_SOUND_VIDEO_XML_DATA_TIMEOUT = 5078;
		
		
		/* ===== 拍照部分 ===== */
		// 拍照超时
		public static final int WIFIAPP_5080_DVR_CAPTURE_VIDEO_TIMEOUT = 5080;
		// DVR拍照命令XML数据有误
		public static final int WIFIAPP_5081_DVR_CAPTURE_VIDEO_XML_DATA_ERROR = 5081;
		// DVR拍照命令XML数据超时
		public static final int WIFIAPP_5082_DVR_CAPTURE_VIDEO_XML_DATA_TIMEOUT = 5082;
		// DVR拍照数据为０
		public static final int WIFIAPP_5083_DVR_CAPTURE_VIDEO_NUMBER_ZERO = 5083;
		
		/* ===== 旋转屏幕部分 ===== */
		// DVR旋转屏幕超时
		public static final int WIFIAPP_5090_DVR_ROTATE_TIMEOUT = 5090;
		// DVR旋转屏幕ＸＭＬ数据格式有误
		public static final int WIFIAPP_5091_DVR_ROTATE_XML_DATA_ERROR = 5091;
		// DVR旋转屏幕ＸＭＬ数据超时
		public static final int WIFIAPP_5092_DVR_ROTATE_XML_DATA_TIMEOUT = 5092;
		
		/* ===== 播放部分 ===== */
		// 获取视频列表超时
		public static final int WIFIAPP_5100_DVR_GET_FILE_LIST_TIMEOUT = 5100;
		// DVR　获取视频列表ＸＭＬ数据格式有误
		public static final int WIFIAPP_5101_DVR_GET_FILE_LIST_XML_DATA_ERROR = 5101;
		// DVR　获取视频列表ＸＭＬ数据超时
		public static final int WIFIAPP_5102_DVR_GET_FILE_LIST_XML_DATA_TIMEOUT = 5102;
		// DVR　获取视频列表成功
		public static final int WIFIAPP_5103_DVR_GET_FILE_LIST_FINISH = 5103;
		// 没有获取到视频列表
		public static final int WIFIAPP_5104_DVR_GET_FILE_LIST_NLL_FINISH = 5104;
		//在获取视频数据时，返回就关闭进度条，残留进度条不显示
		public static final int WIFIAPP_5105_DVR_GET_FILE_LIST_BACK_DISMISS_FINISH = 5105;
		//删除视频
		public static final int WIFIAPP_5110_DVR_DEL_FILE_LIST_TIMEOUT = 5110;
		/**
		 * Second code of the delete block 5110 to 5113: the reply to a delete request came back
		 * but its XML could not be read.
		 */
		public static final int WIFIAPP_5111_DVR_DEL_FILE_LIST_XML_DATA_ERROR = 5111;
		/**
		 * Delete reply XML did not arrive in time; kept apart from 5110, which marks no response
		 * at all, so a receiver can tell the two apart.
		 */
		public static final int WIFIAPP_5112_DVR_DEL_FILE_LIST_XML_DATA_TIMEOUT = 5112;
		/**
		 * Delete was cancelled. Another constant, WIFIAPP_5121_DVR_DEL_FILE_LIST_CANCEL, has the
		 * same name suffix but value 5121 and sits in the download block under a cancel-download
		 * comment, so code that switches on values must handle 5113 and 5121 as separate cases.
		 */
		public static final int WIFIAPP_5113_DVR_DEL_FILE_LIST_CANCEL = 5113;
		//下载视频
		//下载完成
		public static final int WIFIAPP_5120_DVR_DOWNLOAD_FILE_FINISH = 5120;
		//取消下载
		public static final int WIFIAPP_5121_DVR_DEL_FILE_LIST_CANCEL = 5121;
		//下载失败
		public static final int WIFIAPP_5122_DVR_DOWNLOAD_FILE_FAULTURE = 5122;
		//这个是比较特殊的，取消下载后，等待waitDownload(wifidvr);
		public static final int WIFIAPP_5123_DVR_DOWNLOAD_CANCEL = 5123;
		
		//获取视频大小
		//数据发送到了但是没有反应
		public static final int WIFIAPP_5130_DVR_GET_DVR_FILE_SIZE_TIMEOUT = 5130;
		/**
		 * Reply to the file-size request arrived but its XML could not be read; 5130 covers a
		 * request that got no response and 5133 a successful size read, so the four codes 5130 to
		 * 5133 cover all outcomes of that request.
		 */
		public static final int WIFIAPP_5131_DVR_GET_DVR_FILE_SIZE_XML_DATA_ERROR = 5131;
		/**
		 * File-size reply XML did not arrive in time, as opposed to 5130, where nothing came back
		 * at all.
		 */
		public static final int WIFIAPP_5132_DVR_GET_DVR_FILE_SIZE_XML_DATA_TIMEOUT = 5132;
		// DVR　获取视频大小成功
		public static final int WIFIAPP_5133_DVR_GET_DVR_FILE_SIZE_FINISH = 5133;
		//关闭进度条，因为取消视频下载时要用到这个值，并且在waitDownload(wifidvr)的时候一直打开进度条，因此得在结束后关闭
		public static final int WIFIAPP_5140_HIDEDIALOG = 5140;
		
		
		
		//获取缩率图成功
		public static final int WIFIAPP_5150_DVR_DOWNLOAD_FILE_PICTURE_FINISH = 5150;
		//获取缩率图超时
		public static final int WIFIAPP_5151_DVR_DOWNLOAD_FILE_PICTURE_TIMEOUT = 5151;
		
		/* ===== 直播部分 ===== */
		//实时预览数据包超时
		public static final int WIFIAPP_5160_DVR_LIVE_VIEW_TIMEOUT = 5160;
		//实时预览ＸＭＬ数据有误
		public static final int WIFIAPP_5161_DVR_LIVE_VIEW_XML_DATA_ERROR = 5161;
		//实时预览ＸＭＬ数据超时
		public static final int WIFIAPP_5162_DVR_LIVE_VIEW_XML_DATA_TIMEOUT = 5162;
		//进入实时预览
		public static final int WIFIAPP_5170_DVR_LIVE_VIEW_ENTER = 5170;
		//关闭实时预览
		public static final int WIFIAPP_5171_DVR_LIVE_VIEW_EXIT = 5171;
		//DVR第一次登陆
		public static final int WIFIAPP_5180_DVR_FIRST_LOGIN = 5180;
		//DVR第二次登陆
		public static final int WIFIAPP_5181_DVR_SECOND_LOGIN = 5181;
		//主线程中发送命令静音开始录像成功
		public static final int WIFIAPP_5190_DVR_MAIN_START_RECORD_FINISH = 5190;
		//主线程中发送命令静音开始录像XML数据错误
		public static final int WIFIAPP_5191_DVR_MAIN_START_RECORD_XML_DATA_ERROR = 5191;
		//主线程中发送命令静音开始录像XML数据超时
		public static final int WIFIAPP_5192_DVR_MAIN_START_RECORD_XML_DATA_TIMEOUT = 5192;
		
		//主线程中发送命令关闭静音录像成功
		public static final int WIFIAPP_5195_DVR_MAIN_STOP_RECORD_FINISH = 5195;
		//主线程中发送命令关闭静音录像XML数据错误
		public static final int WIFIAPP_5196_DVR_MAIN_STOP_RECORD_XML_DATA_ERROR = 5196;
		//主线程中发送命令关闭静音录像XML数据超时
		public static final int WIFIAPP_5197_DVR_MAIN_STOP_RECORD_XML_DATA_TIMEOUT = 5197;
		
		//DVR实时预览大小以及RTSP接口获取成功
		public static final int WIFIAPP_5200_DVR_RTSP_LIVE_VIEW_SIZE_FINISH = 5200;
		//DVR获取实时预览大小以及RTSP接口超时
		public static final int WIFIAPP_5201_DVR_RTSP_LIVE_VIEW_SIZE_TIMEOUT = 5201;
		
		
		//DVR获取设置界面数据成功
		public static final int WIFIAPP_5210_DVR_SETTING_GET_DATA_FINISH = 5210;
		//DVR获取设置界面数据超时
		public static final int WIFIAPP_5211_DVR_SETTING_GET_DATA_TIMEOUT = 5211;
		/**
		 * Its name begins with 5211 but its value is 5212. Three constants share the WIFIAPP_5211
		 * prefix and hold 5211, 5212 and 5213, so compare against the constant or the value, never
		 * against the digits in the name.
		 */
		public static final int WIFIAPP_5211_DVR_SETTING_GET_DATA_XML_TIMEOUT = 5212;
		/**
		 * Value 5213 despite the 5211 prefix: the settings-data reply arrived but its XML could
		 * not be read.
		 */
		public static final int WIFIAPP_5211_DVR_SETTING_GET_DATA_XML_ERROR = 5213;
		//DVR修改录像质量或者尺寸成功
		public static final int WIFIAPP_5220_DVR_CHANGE_LIVE_SIZE_OR_RECORD_QUALITY_FINISH = 5220;
		//DVR修改录像质量或者尺寸超时
		public static final int WIFIAPP_5221_DVR_CHANGE_LIVE_SIZE_OR_RECORD_QUALITY_TIMEOUT = 5221;
		/**
		 * Its name begins with 5221 but its value is 5222, the XML-timeout outcome of the
		 * live-size or record-quality change; 5220 is success and 5221 the plain timeout.
		 */
		public static final int WIFIAPP_5221_DVR_CHANGE_LIVE_SIZE_OR_RECORD_QUALITY_XML_TIMEOUT = 5222;
		/**
		 * Value 5223 despite the 5221 prefix: the change request's reply XML could not be read.
		 */
		public static final int WIFIAPP_5221_DVR_CHANGE_LIVE_SIZE_OR_RECORD_QUALITY_XML_ERROR = 5223;
		
		//DVR心跳包通信超时
		public static final int WIFIAPP_5230_DVR_HEARD_BEAT_XML_TIMEOUT = 5230;
		//DVR心跳包通信数据错误
		public static final int WIFIAPP_5231_DVR_HEARD_BEAT_XML_ERROR = 5231;
		//DVR心跳包通信数据超时
		public static final int WIFIAPP_5232_DVR_HEARD_BEAT_TIMEOUT = 5232;
		
		//DVR进入设置界面
		public static final int WIFIAPP_5240_DVR_SETTING_ENTER = 5240;
		//DVR退出设置界面
		public static final int WIFIAPP_5241_DVR_SETTING_EXIT = 5241;
		
		
		
		/* ===== other部分 ===== */
		// 删除文件txt
		public static final int WIFIAPP_6107_DELETE_TXT = 6107;
		
		// OBD信号 高端
		public static final int WIFIAPP_6110_GET_OBD_DATE = 6110;
		// OBD信号 低端
		public static final int WIFIAPP_6111_GET_OBD_DATE = 6111;

		// gpis发过来的信号高端
		public static final int WIFIAPP_8060_DVR_COLLISION = 8060;
		// gpis发过来的信号低端
		public static final int WIFIAPP_8080_DVR_COLLISION = 8080;

		// 关闭抓拍
		public static final int WIFIAPP_4080_DVR_CLOSESNAP = 4080;
		// Snapshot
		public static final int WIFIAPP_4070_DVR_SNAPSHOT = 4070;
	}

	
	/* ==================== PlayBack ===================== */
	public static class PlayBack {
		// 视频略缩图
		public static final int WIFIAPP_4001_CMD_THUMB = 4001;
		// 视频原图片带宽
		public static final int WIFIAPP_4002_CMD_SCREEN = 4002;
		// 删除一个视频
		public static final int WIFIAPP_4003_CMD_DELETE_ONE = 4003;
		// 删除所有视频
		public static final int WIFIAPP_4004_CMD_DELETE_ALL = 4004;
	}

	/* ==================== Navigation ===================== */
	public static class Navigation {
		// 方向
		public static final int WIFIAPP_6001_CMD_TURN_ROUND = 6001;
		// 服务区入口
		public static final int WIFIAPP_6002_CMD_ARRIVED_SERVICE_AREA = 6002;
		// 环岛
		public static final int WIFIAPP_6003_CMD_HUANDAO = 6003;
		// 当前都道
		public static final int WIFIAPP_6004_CMD_PERPLE_STREET = 6004;
		// 服务区出口
		public static final int WIFIAPP_6005_CMD_OUT_SERVICE_AREA = 6005;
		// 收费站入口
		public static final int WIFIAPP_6006_CMD_TOLLGATE = 6006;
		// DVR - 到达隧道
		public static final int WIFIAPP_6007_CMD_TUNNEL_AHEAD = 6007;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6008_CMD_DELETE_ALL = 6008;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6009_CMD_DELETE_ALL = 6009;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6010_CMD_DELETE_ALL = 6010;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6011_CMD_DELETE_ALL = 6011;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6012_CMD_DELETE_ALL = 6012;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6013_CMD_DELETE_ALL = 6013;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6014_CMD_DELETE_ALL = 6014;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6015_CMD_DELETE_ALL = 6015;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6016_CMD_DELETE_ALL = 6016;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6017_CMD_DELETE_ALL = 6017;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6018_CMD_DELETE_ALL = 6018;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6019_CMD_DELETE_ALL = 6019;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6020_CMD_DELETE_ALL = 6020;
		// 方向鸟瞰图在未连接GPIS时，以及退出的时候以及交通违规的，都不显示
		public static final int WIFIAPP_6021_CMD_DELETE_ALL = 6021;
	}

	/* ==================== Movie ===================== */
	public static class Movie {
		// 开始录像/停止录像命令
		public static final int WIFIAPP_2001_CMD_RECORD = 2001;
		// 视频录像大小
		public static final int WIFIAPP_2002_CMD_MOVIE_REC_SIZE = 2002;
		// 循环录像
		public static final int WIFIAPP_2003_CMD_CYCLIC_REC = 2003;
		// 宽动态设定
		public static final int WIFIAPP_2004_CMD_MOVIE_HDR = 2004;
		// 视频曝光补偿
		public static final int WIFIAPP_2005_CMD_MOVIE_EV = 2005;
		// 移动侦测
		public static final int WIFIAPP_2006_CMD_MOTION_DET = 2006;
		// 视频录音
		public static final int WIFIAPP_2007_CMD_MOVIE_AUDIO = 2007;
		// 日期时间的打印(日期戳)
		public static final int WIFIAPP_2008_CMD_DATEIMPRINT = 2008;
		// 最大录像时间长度
		public static final int WIFIAPP_2009_CMD_MAX_RECORD_TIME = 2009;
		// 视频实时预览尺寸
		public static final int WIFIAPP_2010_CMD_MOVIE_LIVEVIEW_SIZE = 2010;
		// G-senser 灵敏度
		public static final int WIFIAPP_2011_CMD_MOVIE_GSENSOR_SENS = 2011;
		// 自动录像命令
		public static final int WIFIAPP_2012_CMD_SET_AUTO_RECORDING = 2012;
		// 视频录像流量
		public static final int WIFIAPP_2013_CMD_MOVIE_REC_BITRATE = 2013;
		// 视频实时预览流量
		public static final int WIFIAPP_2014_CMD_MOVIE_LIVEVIEW_BITRATE = 2014;
		// 视频实时预览开始
		public static final int WIFIAPP_2015_CMD_MOVIE_LIVEVIEW_START = 2015;
		// 查询当前录像的时间
		public static final int WIFIAPP_2016_CMD_MOVIE_RECORDING_TIME = 2016;
		// 查询当前录像的时间(特殊情况，只有当，心跳包传过来数据才会获取录像时间，也就是当查询时录像秒数和上次不一样时才会设置，否则不设置)
		public static final int WIFIAPP_2018_CMD_MOVIE_RECORDING_TIME = 2018;
		// 改变状态模式
		public static final int WIFIAPP_8010_CMD_SCREENS = 8010;
		// 设置锁定录像
		public static final int WIFIAPP_8012_CMD_SETLOCKS = 8012;
		// 隐藏状态栏以及上下的按钮，在播放的过程中点击某处再此显示，当前设置ＩＣＯＮ
		public static final int WIFIAPP_8015_CMD_SCREEN = 8015;
	}

	/* ==================== Photo ===================== */
	public static class Photo {
		// 拍照
		public static final int WIFIAPP_1001_CMD_CAPTURE = 1001;
		// 拍摄图片大小
		public static final int WIFIAPP_1002_CMD_CAPTURESIZE = 1002;
		// 剩余多少张照片
		public static final int WIFIAPP_1003_CMD_FREE_PIC_NUM = 1003;
	}
		
	/* ==================== SetMenu ===================== */
	public class SetMenu {
		// 模式变更命令
		public static final int WIFIAPP_3001_CMD_MODECHANGE = 3001;
		// 查询信息
		public static final int WIFIAPP_3002_CMD_QUERY = 3002;
		// 设定WIFI名称
		public static final int WIFIAPP_3003_CMD_SET_SSID = 3003;
		// 设定WIFI加密密码
		public static final int WIFIAPP_3004_CMD_SET_PASSPHRASE = 3004;
		// 设定系统日期
		public static final int WIFIAPP_3005_CMD_SET_DATE = 3005;
		// 设定系统时间
		public static final int WIFIAPP_3006_CMD_SET_TIME = 3006;
		// 关闭DVR电源
		public static final int WIFIAPP_3007_CMD_POWEROFF = 3007;
		// 设定用户界面支持的语言
		public static final int WIFIAPP_3008_CMD_LANGUAGE = 3008;
		// 更改电视输出格式
		public static final int WIFIAPP_3009_CMD_TVFORMAT = 3009;
		// 格式化SD卡
		public static final int WIFIAPP_3010_CMD_FORMAT = 3010;
		// 系统设置为出厂默认值
		public static final int WIFIAPP_3011_CMD_SYSRESET = 3011;
		// 获取版本
		public static final int WIFIAPP_3012_CMD_VERSION = 3012;
		// DVR自动更新
		public static final int WIFIAPP_3013_CMD_FWUPDATE = 3013;
		// DVR查询摄像机当前状态
		public static final int WIFIAPP_3014_CMD_QUERY_CUR_STATUS = 3014;
		// DVR查询SD卡内所有的文件
		public static final int WIFIAPP_3015_CMD_FILELIST = 3015;
		// 心跳包
		public static final int WIFIAPP_3016_CMD_HEARTBEAT = 3016;
		// DVR 获取空闲磁盘空间的多少来显示录像的时间长短
		public static final int WIFIAPP_3017_CMD_DISK_FREE_SPACE = 3017;
		// DVR 重新连接WIFI
		public static final int WIFIAPP_3018_CMD_RECONNECT_WIFI = 3018;
		// 获取当前的录像电压
		public static final int WIFIAPP_3019_CMD_GET_BATTERY = 3019;
		// DVR 通知DVR当前移动台的连接状态
		public static final int WIFIAPP_3020_CMD_NOTIFY_STATUS = 3020;
		// DVR 保存菜单设置信息
		public static final int WIFIAPP_3021_CMD_SAVE_MENUINFO = 3021;
		// DVR移除其他用户
		public static final int WIFIAPP_3023_CMD_REMOVE_OTHER_USER = 3023;
		// DVR查询视频存储卡是否识别到了
		public static final int WIFIAPP_3024_CMD_QUERY_STORAGECARD_STATE = 3024;
		// DVR开启旋转视频
		public static final int WIFIAPP_3029_CMD_VIDEO_ROTATE = 3029;

		// 显示GPS List
		public static final int WIFIAPP_8002_CMD_ANDROID_WIFI = 8002;
		// 设置时间
		public static final int WIFIAPP_8006_CMD_ANDROID_WIFI = 8006;
		// 获取MAC ID
		public static final int WIFIAPP_8007_CMD_GET_MACID = 8007;
		// 获取碰撞信号
		public static final int WIFIAPP_8008_CMD_COLLISION_CHECK = 8008;
		// 取消碰撞信号
		public static final int WIFIAPP_8009_CMD_COLLISION_CANCEL = 8009;
		// 切换选择图片
		public static final int WIFIAPP_8011_CMD_OPEN_IMAGE = 8011;
		// 设置缩时录影时间
		public static final int WIFIAPP_8013_CMD_TIMELAPSETIME = 8013;
		// DVR发送录像状态
		public static final int WIFIAPP_8016_CMD_REC_MOD = 8016;
	}
	
}
