/*
 * Defines the shared contract for the XML reply parsers. Each subclass parses one reply string in
 * parseData and then reports through onNotifyParseDataResult. That method packs a status and a
 * value into a Bundle and hands it, with a numeric command id, to the Handler given at
 * construction. The constants serve both as result codes and as XML tag and Bundle key names.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.melnetia.smallDvr.file.FileInfoBeanList;

public abstract class BaseParseRecevice {

    /**
     * 解析没有错误
     */
    public static final int RECEVICE_DATA_OK = 0;
    /**
     * 解析错误
     */
    public static final int RECEVICE_DATA_ERROR = 1;
    /**
     * 解析xml错误
     */
    public static final int RECEVICE_DATA_XML_ERROR = 2;
    /**
     * 读写错误
     */
    public static final int RECEVICE_DATA_IO_ERROR = 3;


    /**
     * 电文简写
     */
    public static final String STATUS = "Status";
    public static final String Value = "Value";

    /**
     * xml电文参数名字
     */
    public static final String CMD = "Cmd";
    public static final String STRING = "String";

    public static final String LIST = "LIST";
    public static final String ALLFile = "ALLFile";
    public static final String FPATH = "FPATH";
    public static final String NAME = "NAME";
    public static final String SIZE = "SIZE";
    public static final String ATTR = "ATTR";
    public static final String File = "File";


    private Handler mHandler;

    public BaseParseRecevice(Handler handler) {
        mHandler = handler;
    }

    public void setFileList(FileInfoBeanList list) {

    }

    public abstract boolean parseData(Context context, String data);


    /**
     * cMDReceviceData must be a decimal integer string, because Integer.valueOf throws
     * NumberFormatException otherwise. With a null handler nothing is sent.
     */
    public void onNotifyParseDataResult(String cMDReceviceData, String resultCode, String statesCode) {

        if (mHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(STATUS, resultCode);
        bundle.putString(Value, statesCode);
        SendMessage.sendMsg(mHandler, Integer.valueOf(cMDReceviceData), bundle);
    }
}
