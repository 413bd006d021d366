/*
 * Holds the two Retrofit body converters: one returns the body text as is, the other wraps it in
 * an XfDvrHttpBean. Both read the whole body into a string and log it before converting.
 */
package com.melnetia.smallDvr.http.app;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 项目名称：smallDvr
 * 类描述：http请求数据转换类
 */
final class XfDvrResponseBodyConverters {

    /** String字符串返回 */
    static final class StringResponseBodyConverter implements Converter<ResponseBody,String> {

        static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // ResponseBody.string() consumes the stream, so the body cannot be read again after
            // this.
            String result = value.string();
            Debug.e("http", result);

            return result;
        }
    }


    /** XfDvrHttpBean返回 */
    static final class BeanResponseBodyConverter implements Converter<ResponseBody,XfDvrHttpBean> {

        static final BeanResponseBodyConverter INSTANCE = new BeanResponseBodyConverter();

        @Override
        public XfDvrHttpBean convert(ResponseBody value) throws IOException {
            String result = value.string();
            Debug.e("http", result);

            XfDvrHttpBean bean = new XfDvrHttpBean();
            // The raw text is stored before parsing, so the "-2" update path in the callback can
            // still read its nested data object.
            bean.setJsonStr(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws on a missing key, so the fields after it stay unset; with "now"
                // absent, status is set but info and code are not. With non-JSON text only jsonStr
                // is set and status stays null.
                bean.setStatus(jsonObject.getString("status"));
                bean.setNow(jsonObject.getString("now"));
                bean.setInfo(jsonObject.getString("info"));
                bean.setCode(jsonObject.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

}
