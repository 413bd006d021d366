/*
 * Builds one Retrofit instance on first use, from XfDvrHttpConfig's base URL and converter factory
 * and ClientBuilder's shared client, and creates API service proxies from it. Creator only
 * forwards to the static create.
 */
package com.melnetia.smallDvr.http.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * 项目名称：smallDvr
 * 类描述：http请求入口，XfDvrHttp.create(Api.class) 或 new XfDvrHttp.Creator().create(Api.class)
 */
public class XfDvrHttp {

    private static Retrofit retrofit;

    /**
     * Synchronized so that concurrent first calls build a single Retrofit.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // Bound to the main looper, so callbacks of enqueued calls run on the main thread
            // whichever thread made the call; a slow callback therefore holds up the UI.
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(XfDvrHttpConfig.DEFAULT_BASEURL)
                    .client(ClientBuilder.getClient())
                    .addConverterFactory(XfDvrHttpConfig.DEFAULT_FACTORY)
                    // 回调在主线程
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    public static class Creator {

        public Creator() {
        }

        public <T> T create(Class<T> service) {
            return XfDvrHttp.create(service);
        }
    }
}
