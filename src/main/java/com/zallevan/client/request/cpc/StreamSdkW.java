/*
 * HTTP client for the API, shared through one instance. StreamSdkQ sends a GET and returns the
 * parsed JSON body. It records the connection first, so StreamSdkR can disconnect the latest
 * request from another thread.
 */
package com.zallevan.client.request.cpc;

import com.zallevan.client.player.StreamSdkY;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 请求客户端：HttpApiDispatch 的请求都由它发出，并保留最近一次的连接
 */
public final class StreamSdkW {

    private static final StreamSdkW INSTANCE = new StreamSdkW();

    private volatile HttpURLConnection connection = null;

    private StreamSdkW() {
    }

    public static StreamSdkW StreamSdkW() {
        return INSTANCE;
    }

    /**
     * GET 请求并读取应答的 JSON；状态码不是 200 时抛出 IOException
     */
    public JSONObject StreamSdkQ(String url) throws IOException, JSONException {
        HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
        // Recorded before any network I/O, so a disconnect can reach a request still connecting or
        // reading.
        connection = httpUrlConnection;
        if (httpUrlConnection instanceof HttpsURLConnection) {
            //设置SSL证书校验
            com.sq.api.core.ssl.StreamSdkQ.StreamSdkQ().StreamSdkQ((HttpsURLConnection) httpUrlConnection);
        }
        httpUrlConnection.setConnectTimeout(StreamSdkY.StreamSdkR_2.httpTimeout);
        httpUrlConnection.setReadTimeout(StreamSdkY.StreamSdkR_2.httpReadTimeout);
        httpUrlConnection.setRequestProperty("Accept", "application/json");
        // This call sends the request and blocks within the two timeouts. A refused or
        // unresolvable host throws here.
        int responseCode = httpUrlConnection.getResponseCode();
        // Only 200 passes; 204 or 404 throw even if a body was sent.
        if (responseCode != 200) {
            throw new IOException("responseCode " + responseCode + " for " + url);
        }
        try (InputStream inputStream = httpUrlConnection.getInputStream()) {
            // A body that is not a JSON object throws a JSONException.
            return new JSONObject(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * 断开最近一次的连接
     */
    public void StreamSdkR() {
        // Read once into a local, so the null check and the disconnect use the same connection.
        HttpURLConnection httpUrlConnection = connection;
        if (httpUrlConnection != null) {
            httpUrlConnection.disconnect();
        }
    }
}
