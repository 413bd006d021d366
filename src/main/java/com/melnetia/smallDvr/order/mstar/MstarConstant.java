/*
 * Holds the key names used to build device requests and to recognise replies. In the shown code,
 * MstarGetCollision sends PARKINGDET as a get request and also looks for it in the reply before
 * parsing. MstarGetData builds its clock request from TIMESETTINGS. The other keys are plain names
 * held as public static final Strings, so callers compare or concatenate them exactly as written,
 * including case.
 */
package com.melnetia.smallDvr.order.mstar;

/**
 * 常量
 */

public class MstarConstant {

    public static final String TV = "TV";
    public static final String HDR = "HDR";
    public static final String IMAGERES = "ImageRes";
    public static final String TVSYSTEM = "TVSystem";
    public static final String DEVICEID = "DeviceID";
    public static final String PROPERTY = "property";
    public static final String DEFMODE = "DefMode";
    public static final String ISSTREAMING = "IsStreaming";
    public static final String PARKINGGUARD = "ParkingGuard";
    public static final String STATUSLIGHTS = "StatusLights";
    public static final String RECORDMODE = "RecordMode";
    public static final String MTD = "MTD";
    public static final String GSENSOR = "GSensor";
    public static final String AWB = "AWB";
    public static final String LOOPINGVIDEO = "LoopingVideo";
    public static final String EV = "EV";
    public static final String FLICKER = "Flicker";
    public static final String QSHOT = "Q-SHOT";
    public static final String SOUNDRECORD = "SoundRecord";
    public static final String RECSTAMP = "RecStamp";
    public static final String FWVERSION = "FWversion";
    public static final String PHOTOBURST = "PhotoBurst";
    public static final String POWERSAVING = "PowerSaving";
    public static final String LANGUAGE = "Language";
    /**
     * Lower-case like PROPERTY, ACTION and DIR, while most other keys are capitalised; the text
     * must match the device's spelling exactly.
     */
    public static final String SETCAMID = "setcamid";
    public static final String ACTION = "action";
    public static final String PARKINGDET = "ParkingDet";
    /**
     * Unlike the plain keys, this one already ends with "&value=", so callers append the value
     * directly; MstarGetData appends the time formatted as yyyy$MM$dd$HH$mm$ss.
     */
    public static final String TIMESETTINGS = "TimeSettings&value=";
    public static final String SD0 = "SD0";
    public static final String LOCKFILE = "LockFile";
    /**
     * A full dotted path rather than a bare name, in the same style as the "Camera.Menu." prefix
     * that the reply parsers strip.
     */
    public static final String RTSPAV = "Camera.Preview.RTSP.av";
    public static final String DIR = "dir";
    public static final String ENABLECUSTOMLOGO="EnableCustomLogo";
    public static final String SPOTMETER="SpotMeter";//点测光
    public static final String ADAS="ADAS";
    public static final String ENABLECUSTOMSOUND="EnableCustomSound";//自定义声音开关
    public static final String SOUNDINDICATOR="SoundIndicator";//声音提示开关
    public static final String POWEROFFDELAY="PowerOffDelay";
    public static final String UIMODE="UIMode";//UI模式
    public static final String LCDPOWER="LCDPower";//屏幕亮度
    public static final String TIMELAPSETIME="TimelapseTime";//缩时摄影
    public static final String RECORDDISPLAYMODE="RecordDisplayMode";//录制模式
    public static final String VIDEOCLIPTIME="VideoClipTime";//分段录时
    public static final String VIDEORES="VideoRes";//分辨率
    public static final String TIMELAPSE="Timelapse";
    public static final String UPSIDEDOWN="UpsideDown";
}
