package com.melnetia.smallDvr.http.dvr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking GET used by HttpRequestTool. The timeouts are shared by every caller;
 * HttpRequestTool.doGet sets both before each request.
 */
public class HttpRequestImpl {

    public static int CONNECTION_TIMEOUT = 5 * 1000;
    public static int READ_TIMEOUT = 5 * 1000;

    /**
     * Returns the whole body. Any status other than 200 is thrown as an IOException.
     */
    public static byte[] httpGetFromServer(String httpUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code + " for " + httpUrl);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
