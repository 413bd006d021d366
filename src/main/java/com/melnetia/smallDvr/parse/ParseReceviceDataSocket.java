/*
 * Splits a socket read that may hold several XML replies run together into separate Function
 * documents and drops exact repeats. It then parses each document in turn for Cmd, Status and
 * Value or String. Each parsed reply becomes one message to the handler, keyed by its Cmd number,
 * and processing stops at the first reply without a Cmd. The class does not extend
 * BaseParseRecevice, but it reuses that class's tag names and mirrors its notify method.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseReceviceDataSocket {

    private Handler mHandler;

    public ParseReceviceDataSocket(Handler handler) {
        this.mHandler = handler;
    }

    private String TAG = "ParseReceviceDataSocket";


    /**
     * Synchronized, so overlapping reads are split and reported one call at a time. The return
     * value is always false.
     */
    public synchronized boolean parseDataBean(Context context, String data) {

        /**
         * 快速解决粘包问题(Interactive)
         */

        Debug.i(TAG, "parseDataBean data " + data);

        if (TextUtils.isEmpty(data))
            return false;

        // split drops trailing empty strings. For example,
        // "<Function>a</Function><Function>b</Function>" gives the two pieces "<Function>a" and
        // "<Function>b", each missing its closing tag.
        String[] datastr = data.split("</Function>");
        List<String> page = new ArrayList<>();

        int lenth = (datastr == null) ? 0 : datastr.length;

        for (int i = 0; i < lenth; i++) {
            Debug.i(TAG, "parseDataBean i " + i + "datastr[] " + datastr[i]);

            if (page.size() == 0) {
                page.add(datastr[i]);

            } else {
                // j reaches page.size() only when no stored piece equals this one. Empty pieces
                // are never matched, so repeated empty pieces are each kept. Example: the pieces
                // A, B, A leave page holding A and B.
                int j = 0;
                for (j = 0; j < page.size(); j++) {
                    String data1 = page.get(j);
                    if (!TextUtils.isEmpty(data1)) {
                        if (data1.equals(datastr[i])) {
                            break;
                        }
                    }
                }

                if (j == page.size())
                    page.add(datastr[i]);
            }
        }


        for (int k = 0; k < page.size(); k++) {
            Debug.i(TAG, "parseDataBean k " + k + "page.get(k) " + page.get(k));
            // The tag removed by split is put back so each piece parses as a whole element. A
            // trailing piece that had no closing tag, such as a partial read, also gets one.
            String listdata = page.get(k) + "</Function>";
            Debug.i(TAG, "parseDataBean k " + k + "listdata =" + listdata);

            XmlPullParser parser = Xml.newPullParser();
            StringReader sr = new StringReader(listdata);

            String cmd = "";
            String result_code = "";
            String values = "";

            int event;
            try {
                parser.setInput(sr);
                event = parser.getEventType();
                // Closing tags are not handled in this loop, so the Status text found is the one
                // that gets reported.
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:

                            if (parser.getName().equals(BaseParseRecevice.CMD)) {
                                parser.next();
                                cmd = parser.getText();   // 得到属性值
                            } else if (parser.getName().equals(BaseParseRecevice.STATUS)) {
                                parser.next();
                                result_code = parser.getText();   // 得到属性值
                            } else if (parser.getName().equals(BaseParseRecevice.Value)) {
                                parser.next();
                                values = parser.getText();// 得到属性值
                            } else if (parser.getName().equals(BaseParseRecevice.STRING)) {
                                parser.next();
                                values = parser.getText();// 得到属性值
                            }
                            break;
                    }
                    event = parser.next();
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result_code = String.valueOf(BaseParseRecevice.RECEVICE_DATA_XML_ERROR);
            } catch (IOException e) {
                result_code = String.valueOf(BaseParseRecevice.RECEVICE_DATA_IO_ERROR);
            }

            // break rather than continue: once a piece has no Cmd, such as an empty piece, none of
            // the pieces after it are parsed or reported.
            if (TextUtils.isEmpty(cmd))
                break;

            onNotifyParseDataResult(String.valueOf(cmd), result_code, values);
        }

        return false;
    }

    public void onNotifyParseDataResult(String cMDReceviceData, String resultCode, String statesCode) {

        if (mHandler == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(BaseParseRecevice.STATUS, resultCode);
        bundle.putString(BaseParseRecevice.Value, statesCode);
        SendMessage.sendMsg(mHandler, Integer.valueOf(cMDReceviceData), bundle);
    }
}
