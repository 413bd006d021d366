/*
 * A Retrofit converter factory that claims only String and XfDvrHttpBean response bodies and
 * String request bodies. For every other type it returns null, so Retrofit moves on to the next
 * factory or its built-in converters. Response conversion is done in XfDvrResponseBodyConverters.
 */
package com.melnetia.smallDvr.http.app;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 项目名称：smallDvr
 * 类描述：http请求数据转换工厂。String 与 XfDvrHttpBean 的返回体，以及 String 的请求体（multipart 的文本部分）
 */
public class XfDvrConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=UTF-8");

    public static XfDvrConverterFactory create() {
        return new XfDvrConverterFactory();
    }

    private XfDvrConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Types are compared by identity, so a parameterized type or a subclass does not match.
        if (type == String.class) {
            return XfDvrResponseBodyConverters.StringResponseBodyConverter.INSTANCE;
        }
        if (type == XfDvrHttpBean.class) {
            return XfDvrResponseBodyConverters.BeanResponseBodyConverter.INSTANCE;
        }
        // 其他类型（如 ResponseBody）交给 Retrofit 自带的转换器
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    /** String请求体 */
    static final class StringRequestBodyConverter implements Converter<String, RequestBody> {

        /**
         * Stateless, so one shared instance serves every call.
         */
        static final StringRequestBodyConverter INSTANCE = new StringRequestBodyConverter();

        @Override
        public RequestBody convert(String value) throws IOException {
            // The body is encoded with the media type's charset, here UTF-8.
            return RequestBody.create(MEDIA_TYPE_TEXT, value);
        }
    }
}
