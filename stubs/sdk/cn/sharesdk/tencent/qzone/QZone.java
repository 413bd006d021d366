// Stand-in for ShareSDK's QZone platform (vendor repository only): its name for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
