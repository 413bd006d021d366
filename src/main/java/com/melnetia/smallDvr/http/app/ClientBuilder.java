/*
 * Builds the OkHttpClient shared by OkHttpManager and XfDvrHttp: one timeout for connect, read and
 * write, an interceptor that redirects requests, and an in-memory cookie jar keyed by host.
 * getClient builds once and reuses it. build can also make separate clients, and these still share
 * the static cookie map. rewrite holds the address rule, used by the interceptor for OkHttp calls
 * and by the String overload for other connection code.
 */
package com.melnetia.smallDvr.http.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 项目名称：smallDvr
 * 类描述：OkHttpClient 构建类。会话靠 cookie 保持（mCookies，退出登录时置空）。
 * 设置了系统属性 smalldvr.server（如 http://127.0.0.1:18080）时，所有应用服务器地址（*.example）
 * （以及天气地址）都改发到该地址，路径和参数不变；未设置时按原地址请求。
 */
public class ClientBuilder {

    /** 系统属性名：应用服务器替换地址 */
    public static final String SERVER_PROPERTY = "smalldvr.server";

    /** 也由 smalldvr.server 应答的外部服务器（天气） */
    private static final String WEATHER_HOST = "wthrcdn.etouch.cn";

    /** 按 host 保存的 cookie；退出登录时置为 null */
    public static HashMap<String, List<Cookie>> mCookies;

    /**
     * Created on the first getClient call and reused afterwards.
     */
    private static OkHttpClient client;

    /**
     * 共用的 OkHttpClient
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = build();
        }
        return client;
    }

    /**
     * 新建一个 OkHttpClient：超时、cookie、服务器地址替换
     */
    public static OkHttpClient build() {
        // The interceptor is added with addInterceptor, so it runs before OkHttp's own cookie
        // handling, and the cookie jar sees the rewritten host.
        return new OkHttpClient.Builder()
                .connectTimeout(XfDvrHttpConfig.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(XfDvrHttpConfig.TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(XfDvrHttpConfig.TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new ServerInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Uses the same class lock as getClient and loadForRequest, because OkHttp
                        // calls the jar from its worker threads and mCookies is public and can be
                        // nulled on logout.
                        synchronized (ClientBuilder.class) {
                            if (mCookies == null) {
                                mCookies = new HashMap<>();
                            }
                            // Keeps each old cookie that no new cookie replaces by name, domain
                            // and path, then appends all new ones. For example, old [a, b] and new
                            // [b2, c], where b2 has b's name, domain and path, give [a, b2, c].
                            List<Cookie> merged = new ArrayList<>();
                            List<Cookie> old = mCookies.get(url.host());
                            if (old != null) {
                                for (Cookie c : old) {
                                    boolean replaced = false;
                                    for (Cookie n : cookies) {
                                        if (n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path())) {
                                            replaced = true;
                                            break;
                                        }
                                    }
                                    if (!replaced) {
                                        merged.add(c);
                                    }
                                }
                            }
                            merged.addAll(cookies);
                            // The whole list for the host is replaced. Cookies are keyed by
                            // url.host(), not by cookie domain, so they only go back to that exact
                            // host.
                            mCookies.put(url.host(), merged);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> list;
                        synchronized (ClientBuilder.class) {
                            // Read under the lock because logout may null the map. A null map or
                            // an unknown host yields an empty list rather than null.
                            list = mCookies == null ? null : mCookies.get(url.host());
                        }
                        return list != null ? list : new ArrayList<Cookie>();
                    }
                })
                .build();
    }

    /**
     * 应用服务器地址（*.example）和天气地址替换为 smalldvr.server 的 scheme/host/port；其他地址原样返回
     */
    public static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // The URL comes back unchanged when it is null, when the property is unset or blank, or
        // when the host neither ends with ".example" nor equals WEATHER_HOST.
        if (url == null || server == null || server.trim().isEmpty() || !(url.host().endsWith(".example") || url.host().equals(WEATHER_HOST))) {
            return url;
        }
        // A property value that HttpUrl cannot parse also leaves the URL unchanged.
        HttpUrl target = HttpUrl.parse(server.trim());
        if (target == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * 字符串形式的地址替换，供自建连接（HttpURLConnection 等）使用
     */
    public static String rewrite(String url) {
        // A null or unparseable string is returned exactly as given.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl == null ? url : rewrite(httpUrl).toString();
    }

    /** 请求地址替换拦截器 */
    public static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = rewrite(request.url());
            // rewrite returns the same instance when nothing changes, so a reference comparison
            // decides whether the request needs rebuilding.
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
