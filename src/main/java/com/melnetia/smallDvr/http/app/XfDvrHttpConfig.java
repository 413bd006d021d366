package com.melnetia.smallDvr.http.app;

import retrofit2.Converter;

/**
 * 项目名称：smallDvr
 * 类描述：http请求配置类
 */
public class XfDvrHttpConfig {

    // 设置默认请求地址
    public static final String DEFAULT_BASEURL = "https://www.service.example";

    // 设置请求超时时长
    public static final long TIMEOUT = 30;

    // 设置默认数据转换工厂
    public static final Converter.Factory DEFAULT_FACTORY = XfDvrConverterFactory.create();
}
