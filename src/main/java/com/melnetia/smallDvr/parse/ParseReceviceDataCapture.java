/*
 * Parses a capture reply from XML and reports it under the fixed command id 1001, with the FPATH
 * text as the value and the status code as the result. The return value is always false.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseReceviceDataCapture extends BaseParseRecevice {

    public ParseReceviceDataCapture(Handler handler) {
        super(handler);
    }


    @Override
    public boolean parseData(Context context, String data) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(data);

        String values = new String();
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

                        // The command id sent at the end comes from the constant 1001, not from
                        // this tag's text.
                        if (parser.getName().equals(CMD)) {
                            parser.next();
                            parser.getText();
                        } else if (parser.getName().equals(STATUS)) {
                            parser.next();
                            result_code = parser.getText();   // 得到属性值
                        } else if (parser.getName().equals(FPATH)) {
                            parser.next();
                            values = parser.getText();// 得到属性值
                        }
                        break;
                    // Any closing tag sets the result back to "0", so a Status value read earlier
                    // is replaced once its own end tag is reached. Only the catch blocks below can
                    // leave an error code in place.
                    case XmlPullParser.END_TAG:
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

        // values stays empty if the reply has no FPATH element, and a later FPATH replaces an
        // earlier one.
        super.onNotifyParseDataResult(String.valueOf(1001), result_code, values);

        return false;
    }

}
