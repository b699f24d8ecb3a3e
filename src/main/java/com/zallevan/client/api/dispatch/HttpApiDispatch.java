/*
 * Sends the cloud-phone API calls. Each call builds its URL from the domain and path currently
 * held in HttpConfig. It sends the request through the request-side StreamSdkW client and unwraps
 * the "code"/"data" envelope. The init-config result is stored in the cache-side StreamSdkW. A
 * caller that wants a request to reach another host has to switch HttpConfig first.
 */
package com.zallevan.client.api.dispatch;

import android.os.Bundle;

import com.nbc.utils.Log;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.StreamSdkW;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云手机 API 请求，发往 HttpConfig 当前的域名
 */
public final class HttpApiDispatch {

    private static final String TAG = "HttpApiDispatch";

    private static final String API_SDK_INIT_CONFIG = "clientapi/cp/v1/sdk/initConfig";
    private static final String API_USER_WORKER_DOMAIN = "clientapi/cp/v1/user/workerDomain";

    private HttpApiDispatch() {
    }

    /**
     * 请求 SDK 初始化配置，并缓存其中的备用顶级域名；失败只记录日志
     */
    public static void reqSdkInitConfig() {
        try {
            // A missing "data" or "bakTopDomainNames" throws a JSONException here, which the catch
            // below logs like any network failure.
            JSONArray names = request(API_SDK_INIT_CONFIG).getJSONArray("bakTopDomainNames");
            List<String> bakTopDomainNames = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                bakTopDomainNames.add(names.getString(i));
            }
            // Fully qualified because the imported StreamSdkW is the request client, not this
            // cache. The whole list is replaced, and it is stored only after every name has been
            // read.
            com.zallevan.client.cache.StreamSdkW.StreamSdkW().StreamSdkQ(bakTopDomainNames);
        } catch (Exception e) {
            Log.error(TAG, "reqSdkInitConfig failed " + e.getMessage());
        }
    }

    /**
     * 通过备用顶级域名请求用户的 workerDomain；失败时抛出异常
     */
    public static String reqGetUserWorkerDomainByBakTopDomainName(Bundle bundle) throws Exception {
        // A null userId makes URLEncoder throw. Encoding turns "a b" into "a+b", which the server
        // decodes back.
        String userId = URLEncoder.encode(bundle.getString("userId"), "UTF-8");
        return request(API_USER_WORKER_DOMAIN + "?userId=" + userId).getString("workerDomain");
    }

    /**
     * Returns the answer's "data"; an answer whose "code" is not 0 is thrown as an IOException.
     */
    private static JSONObject request(String api) throws Exception {
        String domain = HttpConfig.StreamSdkR();
        String url = (domain.startsWith("http") ? domain : "https://" + domain) + HttpConfig.StreamSdkE() + api;
        JSONObject answer = StreamSdkW.StreamSdkW().StreamSdkQ(url);
        // A missing "code" counts as -1 and fails, giving a message such as "code null, ".
        if (answer.optInt("code", -1) != 0) {
            throw new IOException("code " + answer.opt("code") + ", " + answer.optString("message"));
        }
        return answer.getJSONObject("data");
    }
}
