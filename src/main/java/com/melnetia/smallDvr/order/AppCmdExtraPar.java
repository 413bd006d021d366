/*
 * Holds fixed numeric and string codes as compile-time constants, one nested class per setting,
 * plus top-level result strings and status codes. Most nested classes list option indexes counted
 * from 0, and several end with an _ID_MAX or _SETTING_MAX bound. The bitrate classes instead hold
 * magnitudes. There is no logic; callers compare or send these values.
 */
package com.melnetia.smallDvr.order;

public class AppCmdExtraPar {

	/**
	 * Each nested class is a non-static inner class, but its members are compile-time constants,
	 * so callers read them as AppCmdExtraPar.MovieMode_RecordSize.MOVIE_RECORDSIZE_720P with no
	 * enclosing instance.
	 */
	public class MovieMode_RecordSize
	{
		public static final int MOVIE_RECORDSIZE_1080P = 0;
		public static final int MOVIE_RECORDSIZE_720P = 1;
		public static final int MOVIE_RECORDSIZE_WVGA = 2;
		public static final int MOVIE_RECORDSIZE_VGA = 3;
		public static final int MOVIE_RECORDSIZE_1440P = 4;
	}
	
	public class MovieMode_Cyclic_Record
	{
		public static final int MOVIE_CYCLICREC_OFF = 0;
		public static final int MOVIE_CYCLICREC_3MIN = 1;
		public static final int MOVIE_CYCLICREC_5MIN = 2;
		public static final int MOVIE_CYCLICREC_10MIN = 3;
		/**
		 * The max entry equals the number of options before it (4 for OFF through 10MIN), so a
		 * valid value v satisfies 0 <= v < max. The same holds for GSENSOR_ID_MAX,
		 * WIFI_APP_MODE_ID_MAX, POWEROFF_SETTING_MAX, LANG_ID_MAX, TV_MODE_ID_MAX and
		 * PHOTO_SIZE_ID_MAX.
		 */
		public static final int MOVIE_CYCLICREC_ID_MAX = 4;
	}
	
	/**
	 * The on/off classes here and below use 0 for the STOP or OFF value and 1 for START or ON.
	 */
	public class MovieMode_MovieHDR
	{
		public static final int MOVIE_STOP_MOVRE_HDR = 0;
		public static final int MOVIE_START_MOVRE_HDR = 1;
	}
	
	public class MovieMode_MovieEV
	{
		public static final int EV_P20 = 0;
		public static final int EV_P16 = 1;
		public static final int EV_P13 = 2;
		public static final int EV_P10 = 3;
		public static final int EV_P06 = 4;
		public static final int EV_P03 = 5;
		public static final int EV_P00 = 6;
		public static final int EV_N03 = 7;
		public static final int EV_N06 = 8;
		public static final int EV_N10 = 9;
		public static final int EV_N13 = 10;
		public static final int EV_N16 = 11;
		public static final int EV_N20 = 12;
		/**
		 * Thirteen steps run from 0 to 12, with EV_P00 at 6 in the middle, and EV_SETTING_MAX is
		 * 13, one past the last.
		 */
		public static final int EV_SETTING_MAX = 13;
	}
	
	public class MovieMode_MotionDetection
	{
		public static final int MOVIE_STOP_MOTION_DETECTION = 0;
		public static final int MOVIE_START_MOTION_DETECTION = 1;
	}
	
	public class MovieMode_MovieAudio
	{
		public static final int MOVIE_STOP_MOVIE_AUDIO = 0;
		public static final int MOVIE_START_MOVIE_AUDIO = 1;
	}
	
	public class MovieMode_MovieDateInPrint
	{
		public static final int MOVIE_STOP_MOVIE_DATE_IN_PRINT = 0;
		public static final int MOVIE_START_MOVIE_DATE_IN_PRINT = 1;
	}
	
	public class MovieMode_MovieGsensor
	{
		public static final int GSENSOR_OFF = 0;
		public static final int GSENSOR_LOW = 1;
		public static final int GSENSOR_MED = 2;
		public static final int GSENSOR_HIGH = 3;
		public static final int GSENSOR_ID_MAX = 4;
	}
	
	public class MovieMode_AutoRecording
	{
		public static final int MOVIE_OFF_AUTO_RECORDING = 0;
		public static final int MOVIE_ON_AUTO_RECORDING = 1;
	}
	
	public class MovieMode_MovieRecordBitrate
	{
		/**
		 * Several entries share a value: both 1080p entries are 1450, and WVGA and VGA are 400. A
		 * switch cannot use both as case labels, and a lookup from value back to name is
		 * ambiguous.
		 */
		public static final int RECORD_BITRATE_1080p_1440 = 1450;
		public static final int RECORD_BITRATE_1080p_1920 = 1450;
		public static final int RECORD_BITRATE_720P = 800;
		public static final int RECORD_BITRATE_WVGA = 400;
		public static final int RECORD_BITRATE_VGA = 400;
	}
	
	public class MovieMode_MovieLiveViewBitrate
	{
		public static final int LIVE_VIEW_QVGA = 300;
		/**
		 * LIVE_VIEW_WVGA, LIVE_VIEW_VGA and LIVE_VIEW_360P all equal 400, so the same switch and
		 * reverse-lookup limits apply.
		 */
		public static final int LIVE_VIEW_WVGA = 400;
		public static final int LIVE_VIEW_VGA = 400;
		public static final int LIVE_VIEW_720p = 800;
		public static final int LIVE_VIEW_360P = 400;
	}
	
	public class MovieMode_MovieLiveView
	{
		public static final int LIVE_VIEW_OFF = 0;
		public static final int LIVE_VIEW_ON = 1;
	}
	
	public class Setup_ChangeMode
	{
		public static final int WIFI_APP_MODE_PHOTO = 0;
		public static final int WIFI_APP_MODE_MOVIE = 1;
		public static final int WIFI_APP_MODE_PLAYBACK = 2;
		public static final int WIFI_APP_MODE_ID_MAX = 3;
	}
	
	public class Setup_AutoPowerOff
	{
		public static final int POWER_ON = 0;
		public static final int POWER_3MIN = 1;
		public static final int POWER_5MIN = 2;
		public static final int POWER_10MIN = 3;
		public static final int POWEROFF_SETTING_MAX = 4;
	}
	
	public class Setup_Language
	{
		public static final int LANG_EN = 0;
		public static final int LANG_FR = 1;
		public static final int LANG_ES = 2;
		public static final int LANG_PO = 3;
		public static final int LANG_DE = 4;
		public static final int LANG_IT = 5;
		public static final int LANG_SC = 6;
		public static final int LANG_TC = 7;
		public static final int LANG_RU = 8;
		public static final int LANG_JP = 9;
		public static final int LANG_ID_MAX = 10;
	}
	
	public class Setup_TVFormat
	{
		public static final int TV_MODE_NTSC = 0;
		public static final int TV_MODE_PAL = 1;
		public static final int TV_MODE_ID_MAX = 2;
	}
	
	public class Setup_Format
	{
		public static final int FORMAT_NAND_SPI_FLASH = 0;
		public static final int FORMAT_CARD = 1;
	}
	
	//成功返回
	//错误返回
	public static final String DVR_RETURN_RESULT_OK = "0";
	/**
	 * These result codes are Strings, so compare them with equals. Using == on text built at run
	 * time can be false even when the characters match.
	 */
	public static final String DVR_RETURN_RESULT_ERROR = "1";
	
	/**
	 * The number in each name repeats its value, and both -23 and -11 are named storage full, so a
	 * storage-full check has to test both.
	 */
	public static final int WIFIAPP_3020_RET__23_STORAGE_FULL = -23;
	public static final int WIFIAPP_3020_RET__11_STORAGE_FULL = -11;
	public static final int WIFIAPP_3020_RET__7_MOVIE_FULL = -7;
	public static final int WIFIAPP_3020_RET_11_GETDATE = 11;
	public static final int WIFIAPP_3020_RET_10_GETDATE = 10;
	public static final int WIFIAPP_3020_RET_9_UNLOCK_FILE = 9;
	public static final int WIFIAPP_3020_RET_8_LOCK_FILE = 8;
	public static final int WIFIAPP_3020_RET_7_REMOVE_BY_USER = 7;
	public static final int WIFIAPP_3020_RET_6_POWER_OFF = 6;
	public static final int WIFIAPP_3020_RET_3_DISCONNECT = 3;
	public static final int WIFIAPP_3020_RET_2_RECORD_STOPPED = 2;
	public static final int WIFIAPP_3020_RET_1_RECORD_STARTED = 1;
	/**
	 * This top-level constant and MovieMode_LiveViewSize.LIVEVIEWSIZE_720P are both 0, so either
	 * reads the same value.
	 */
	public static final int LIVEVIEWSIZE_720P = 0;

	public class PhotoMode_CaptureSize
	{
		public static final int PHOTO_SIZE_12M = 0;
		public static final int PHOTO_SIZE_10M = 1;
		public static final int PHOTO_SIZE_8M = 2;
		public static final int PHOTO_SIZE_5M = 3;
		public static final int PHOTO_SIZE_3M = 4;
		public static final int PHOTO_SIZE_2MHD = 5;
		public static final int PHOTO_SIZE_VGA = 6;
		public static final int PHOTO_SIZE_1M = 7;
		public static final int PHOTO_SIZE_ID_MAX = 8;
	}
	
	public class MovieMode_Record
	{

		public static final int MOVIE_STOP_RECORD_MOVRE = 0;
		public static final int MOVIE_START_RECORD_MOVRE = 1;
	}
	
	public class MovieMode_LiveViewSize
	{
		/**
		 * These sizes run from 0 to 4 with no max entry, so a range check must use
		 * LIVEVIEWSIZE_QVGA as its upper bound.
		 */
		public static final int LIVEVIEWSIZE_720P = 0;
		public static final int LIVEVIEWSIZE_WVGA = 1;
		public static final int LIVEVIEWSIZE_VGA_4_3 = 2;
		public static final int LIVEVIEWSIZE_VGA_16_9 = 3;
		public static final int LIVEVIEWSIZE_QVGA = 4;
	}
	
	public class Setup_VideoRotate
	{
		public static final int VIDEO_ROTATE_OFF = 0;
		public static final int VIDEO_ROTATE_ON = 1;
	}
}
