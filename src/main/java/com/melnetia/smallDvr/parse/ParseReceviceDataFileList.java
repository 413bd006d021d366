/*
 * Builds the list of files on the device from an XML listing. Each ALLFile element starts a new
 * FileInfoBean, its child elements fill the bean's fields, and its closing tag adds the bean to
 * the shared search list held by the AppData singleton. After the document ends, one message under
 * command id 3015 reports the status with an empty value. The return value is always false.
 */
package com.melnetia.smallDvr.parse;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseReceviceDataFileList extends BaseParseRecevice {

    public ParseReceviceDataFileList(Handler handler) {
        super(handler);
    }

    @Override
    public boolean parseData(Context context, String data) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(data);

        String resultCode = "";
        // Holds the entry being filled. Child tags such as NAME need an ALLFile start tag before
        // them, since until then this is null.
        FileInfoBean bean = null;

        int event;
        try {
            parser.setInput(sr);
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals(LIST)) {

                        } else if (parser.getName().equals(ALLFile)) {
                            // New entries start unlocked. A fresh bean for each ALLFile keeps
                            // entries from sharing fields.
                            bean = new FileInfoBean();
                            bean.setFileLock(false);

                        } else if (parser.getName().equals(File)) {

                        } else if (parser.getName().equals(STATUS)) {
                            parser.next();
                            resultCode = parser.getText();   // 得到属性值
                        } else if (parser.getName().equals(NAME)) {
                            parser.next();
                            bean.setName(parser.getText());// 得到属性值
                        } else if (parser.getName().equals(FPATH)) {
                            parser.next();
                            bean.setfPath(parser.getText());   // 得到属性值
                        } else if (parser.getName().equals(SIZE)) {
                            parser.next();
                            bean.setSize(parser.getText());// 得到属性值
                        } else if (parser.getName().equals("TIME")) {
                            parser.next();
                            bean.setTime(parser.getText());// 得到属性值
                        } else if (parser.getName().equals(ATTR)) {
                            parser.next();
                            // ATTR text must be a decimal integer. Integer.valueOf throws
                            // NumberFormatException otherwise, and neither catch block below
                            // handles that exception.
                            bean.setAttr(Integer.valueOf(parser.getText()));// 得到属性值
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        if (parser.getName().equals(ALLFile)) {
                            // Entries are added one at a time as each ALLFile closes, so earlier
                            // entries stay in the shared list even if a later part of the document
                            // fails to parse.
                            AppData.getInstanse().getSearchDvrFile().addOneFileShowBean(bean);
                        }
                        // Every closing tag resets the code to "0", which replaces a Status value
                        // read before it.
                        resultCode = String.valueOf(BaseParseRecevice.RECEVICE_DATA_OK);
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            resultCode = String.valueOf(RECEVICE_DATA_XML_ERROR);
        } catch (IOException e) {
            resultCode = String.valueOf(RECEVICE_DATA_IO_ERROR);
        }
        onNotifyParseDataResult(String.valueOf(3015), resultCode, "");

        return false;
    }

}
