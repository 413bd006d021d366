// Stand-in for OkGo 3's GetRequest (OkGo is not served): the URL a GET (or a download) fetches.
package com.lzy.okgo.request;

public class GetRequest<T> {
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
