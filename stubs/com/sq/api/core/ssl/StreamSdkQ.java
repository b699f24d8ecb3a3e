/*
 * Stand-in for the SSL helper: a small working replacement that has HTTPS connections check
 * certificates and host names against the platform's trust store.
 */
package com.sq.api.core.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    private StreamSdkQ() {
    }

    public static StreamSdkQ StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(HttpsURLConnection connection) {
        try {
            connection.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
