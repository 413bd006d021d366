/*
 * Parses an initialization reply and saves each Status text in SpUtils under the Cmd text read
 * before it. It then reports under the fixed command id 3014 with an empty value. The return value
 * is always false.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.melnetia.smallDvr.data.SpUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseReceviceDataInit extends BaseParseRecevice {

    public ParseReceviceDataInit(Handler handler) {
        super(handler);
    }

    @Override
    public boolean parseData(Context context, String data) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(data);

        String cmd = "";
        String result_code = "";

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
                            result_code = parser.getText();// 得到属性值
                            // The key is whichever Cmd was seen last, so Cmd must come before
                            // Status for the pair to be stored under the right name. A reply with
                            // several Cmd/Status pairs stores each pair.
                            SpUtils.put(context, cmd, result_code);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // Every closing tag sets the code to "0", so the Status text read above is
                        // not what gets reported. Only a parse exception leaves an error code.
                        result_code = String.valueOf(BaseParseRecevice.RECEVICE_DATA_OK);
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


        super.onNotifyParseDataResult(String.valueOf(3014), result_code, "");
        return false;
    }
}
