/*
 * Process-wide API domain, empty at first, and path, "/sc/cp/" at first, from which every
 * HttpApiDispatch URL is built. StreamSdkQ replaces both values together under a lock. An empty or
 * null domain is refused, returning false and keeping the old pair.
 */
package com.zallevan.client.request.cpc;

import android.text.TextUtils;

/**
 * 当前使用的 API 域名与路径
 */
public final class HttpConfig {

    private static volatile String domain = "";
    private static volatile String path = "/sc/cp/";

    public static String StreamSdkR() {
        return domain;
    }

    public static String StreamSdkE() {
        return path;
    }

    /**
     * 更新域名与路径；域名为空时不更新并返回 false
     */
    public static synchronized boolean StreamSdkQ(String newDomain, String newPath) {
        if (TextUtils.isEmpty(newDomain)) {
            return false;
        }
        domain = newDomain;
        path = newPath;
        return true;
    }
}
