/*
 * Parses a parameter reply whose Cmd element names the setting. The reply's value is stored in
 * SpUtils under that Cmd text, and then the Status and value are reported to the handler under the
 * Cmd number. Value and String elements both feed the same value, and whichever comes later in the
 * document wins.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.melnetia.smallDvr.data.SpUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseReceviceDataGeneralParam extends BaseParseRecevice {

    public ParseReceviceDataGeneralParam(Handler handler) {
        super(handler);
    }


    @Override
    public boolean parseData(Context context, String data) {
        return parseDataBean(context, data);
    }

    /**
     * Synchronized, so replies arriving on different threads are parsed one at a time on this
     * instance.
     */
    private synchronized boolean parseDataBean(Context context, String data) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(data);

        String cmd = "";
        String result_code = "";
        String values = "";

        int event;
        try {
            parser.setInput(sr);
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals(CMD)) {
                            parser.next();
                            cmd = parser.getText();   // 得到属性值
                        } else if (parser.getName().equals(STATUS)) {
                            parser.next();
                            result_code = parser.getText();   // 得到属性值
                        } else if (parser.getName().equals(Value)) {
                            parser.next();
                            values = parser.getText();// 得到属性值
                        } else if (parser.getName().equals(STRING)) {
                            parser.next();
                            values = parser.getText();// 得到属性值
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Runs on every closing tag, so the store is written several times with
                        // the values known so far. The last write, at the root's end tag, holds
                        // the final Cmd and value.
                        SpUtils.put(context, cmd, values);
                        break;
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            result_code = String.valueOf(RECEVICE_DATA_XML_ERROR);
        } catch (IOException e) {
            result_code = String.valueOf(RECEVICE_DATA_IO_ERROR);
        }


        // Without a Cmd there is no command id to send, so nothing is reported. A non-numeric Cmd
        // would make the notify call throw NumberFormatException.
        if (TextUtils.isEmpty(cmd))
            return false;

        super.onNotifyParseDataResult(String.valueOf(cmd), result_code, values);
        return false;
    }

}
