/*
 * Lists recorded mp4 files on the recorder one page at a time and hands them to a MstarFileData
 * listener. searchMstarFileOrder sends a dir request for the Normal or Event folder. The reply
 * text, despite its variable name, is parsed as XML, and each name element becomes a FileInfoBean
 * that holds the raw text as its path, a reformatted name and an hh:mm:ss time. setMstarFile must
 * be called before any reply or timeout arrives.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.util.Xml;

import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MstarSearchDvFile extends GPDvrAlertDialog {

    private String TAG = MstarSearchDvFile.class.getSimpleName();

    private MstarFileData mMstarFileData;

    public MstarSearchDvFile(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onProcDvrResult(int cmd, String jsonStr, String err_msg) {

    }

    @Override
    public void onTimerOut() {
        mMstarFileData.isFaile();
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    public void setMstarFile(MstarFileData mstarFileData) {
        mMstarFileData = mstarFileData;
    }

    public void searchMstarFileOrder(int number, boolean isFront) {
        if (isFront) {
            // from is the starting index and count fixes each page at 30 entries, so the next page
            // starts at number + 30; isFront true selects Normal, false selects Event.
            httpRequest("dir", "Normal&format=mp4&from=" + number + "&count=30&backward=");
        } else {
            httpRequest("dir", "Event&format=mp4&from=" + number + "&count=30&backward=");
        }
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            List<FileInfoBean> fileInfoBeanList = parseMstarXml(jsonString);
            // A reply that fails to parse part way still reaches isSuccess, carrying the entries
            // read before the error, which may be none.
            mMstarFileData.isSuccess(fileInfoBeanList);
        } else {
            mMstarFileData.isFaile();
        }
    }

    private List<FileInfoBean> parseMstarXml(String jsonString) {
        List<FileInfoBean> list= new ArrayList();
        XmlPullParser mXmlPullParser = Xml.newPullParser();
        StringReader sr = new StringReader(jsonString);
        try {
            mXmlPullParser.setInput(sr);
            int event = mXmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String mName = mXmlPullParser.getName();
                        if (mName.equals("name")) {
                            // Moves to the element's text node so that getText returns the file
                            // name.
                            mXmlPullParser.next();
                            String fileName = mXmlPullParser.getText();
                            // Expects at least 18 characters, else substring throws
                            // StringIndexOutOfBoundsException, which escapes this method. Example:
                            // a name ending 230415-103020F.MP4 keeps that tail, drops the dash to
                            // 230415103020F.MP4, gains 20 in front, and gets underscores at
                            // positions 4 and 9, giving 2023_0415_103020F.MP4.
                            String s1 = fileName.substring(fileName.length() - 18).replace("-", "");
                            StringBuilder builder = new StringBuilder(s1);
                            builder.insert(0, "20");
                            builder.insert(4, "_");
                            builder.insert(9, "_");
                            fileName = builder.toString();
                            FileInfoBean infoBean = new FileInfoBean();
                            infoBean.setfPath(mXmlPullParser.getText());
                            infoBean.setName(fileName);
                            // Characters 10 to 15 of the formatted name; for 2023_0415_103020F.MP4
                            // that is 103020, which the two inserts turn into 10:30:20.
                            String s = fileName.substring(10, 16);
                            StringBuilder stringBuilder = new StringBuilder(s);
                            stringBuilder.insert(2, ":");
                            stringBuilder.insert(5, ":");
                            infoBean.setTimeHour(stringBuilder.toString());
                            list.add(infoBean);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = mXmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse errors end the loop early, and the list built so far is returned.
            e.printStackTrace();
        }

        return list;
    }

    public interface MstarFileData {
        void isSuccess(List<FileInfoBean> fileInfoBeanList);

        void isFaile();
    }
}
