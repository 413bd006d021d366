package com.melnetia.smallDvr.http.dvr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends device commands as GET requests through HttpRequestTool, each on its own thread, and
 * hands exactly one ResponseObj per request to the receiver: OK with the raw body, TIMEOUT, or
 * JSON_ERROR when the request failed.
 */
public class BaseHttpRequestInterface {

    private IHttpDataRecevice mReceiveData;

    public void setReceiveData(IHttpDataRecevice receiveData) {
        mReceiveData = receiveData;
    }

    /**
     * Builds url?k=v&k=v in the map's order. Values go out as given, not encoded, because some
     * of them carry further parameters (e.g. "Net&value=reset&value2=...").
     */
    public void request(String url, HashMap<String, String> params, boolean isAutoMode) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            builder.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    builder.append("&");
                }
                builder.append(entry.getKey()).append("=").append(entry.getValue());
                first = false;
            }
        }
        final String httpUrl = builder.toString();
        final IHttpDataRecevice receiver = mReceiveData;
        final AtomicBoolean delivered = new AtomicBoolean(false);
        final HttpRequestTool tool = new HttpRequestTool(new IHttpDataRecevice() {
            @Override
            public void onMsgReceiver(ResponseObj ros) {
                // The tool's timer and the request itself may both finish; only the first counts.
                if (receiver != null && delivered.compareAndSet(false, true)) {
                    receiver.onMsgReceiver(ros);
                }
            }
        });
        tool.setAutoMode(isAutoMode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                tool.doGet(httpUrl);
            }
        }, "DvrHttpRequest").start();
    }
}
