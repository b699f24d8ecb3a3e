/*
 * Checks whether a worker domain can be used and, when it cannot, walks a chain of fallbacks
 * before answering an IRequestListener. checkWorkerDomainAvailable hands a Runnable to
 * StreamSdkO.StreamSdkQ(). Inside it, checkDomainRespType grades the requested domain by network
 * state and then DNS, and isUrlAccessible probes a new domain with a HEAD request. After that a
 * locally cached domain is tried, and last a cached backup top domain from findBakTopDomainName is
 * installed in HttpConfig so reqUserWorkerDomain can fetch a fresh worker domain with retries.
 * Branches end by calling onSuccess or onError, errors carrying JSON built by createErrorMsg.
 */
package com.zallevan.client.request.cpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.StreamSdkY;
import com.nbc.acsdk.widget.PlayerFragment;
import com.nbc.utils.Log;
import com.nbc.utils.StreamSdkO;
import com.galravex.cloudphone.R;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶级域名服务器、 用户 WorkerDomain 帮助管理
 * <p>
 */
final public class HttpDomainHelper {

    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = "DomainHelper";

    /**
     * 找不到可用备用顶级域名的次数
     */
    private int topDomainFailCount = 0;
    /**
     * Player state kept on the singleton; it is only stored and handed back here and does not take
     * part in the domain checks.
     */
    private PlayerFragment playerFragment = null;
    private Bundle playerBundle = null;

    private HttpDomainHelper() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, once, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final HttpDomainHelper INSTANCE = new HttpDomainHelper();

        public static HttpDomainHelper getInstance() {
            return INSTANCE;
        }
    }

    public static HttpDomainHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Builds the error payload passed to IRequestListener.onError, for example code 5021305 with a
     * message gives {"code":5021305,"message":"..."}. If JSONObject.put throws, the method logs it
     * and returns an empty string rather than null.
     */
    public static String createErrorMsg(int code, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.info(TAG, "createErrorMsg " + e.getMessage());
        }
        return "";
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public enum RespType {
        RESOLVE_SUCCESS,//可用
        NOT_NETWORK,//没网络
        RESOLVE_FAIL//不可用
    }

    /**
     * The network check runs before DNS so that an offline device reports NOT_NETWORK. Otherwise
     * the lookup would simply fail, be graded RESOLVE_FAIL, and push the caller into the
     * backup-domain fallback for nothing.
     */
    public RespType checkDomainRespType(Context context, String domain) {
        if (!isNetworkAvailable(context)) {
            return RespType.NOT_NETWORK;
        } else if (!isDomainResolvable(domain)) {
            return RespType.RESOLVE_FAIL;
        } else {
            return RespType.RESOLVE_SUCCESS;
        }
    }

    /**
     * 获取可用的 workerDomain 并且设置到http中; 并回调
     * <p>
     * 有可能请求会拥堵，所以设置同步锁
     */
    public synchronized void checkWorkerDomainAvailable(final int fromCall, final Context context, final String workerDomain, final String userId, final IRequestListener iRequestListener) {
        // The synchronized lock is held only while this Runnable is being submitted. The checks
        // below run inside the Runnable, and every outcome reaches the caller only through the
        // listener.
        StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                // An empty argument means "re-check the domain HttpConfig.StreamSdkR() currently
                // returns", which also makes isSameWorkerDomain true below.
                String cbWorkerDomain = workerDomain;
                if (TextUtils.isEmpty(cbWorkerDomain)) {
                    cbWorkerDomain = HttpConfig.StreamSdkR();
                }
                RespType respType = getInstance().checkDomainRespType(context, cbWorkerDomain);
                Log.info(TAG, "checkWorkerDomainAvailable respType " + respType + " fromCall " + fromCall + " domain " + cbWorkerDomain);
                // No network ends the flow with 5021305 at once; none of the cached or backup
                // fallbacks are attempted.
                if (respType.equals(RespType.NOT_NETWORK)) {
                    //没网络
                    Log.info(TAG, " checkWorkerDomainAvailable NOT NETWORK fail , fromCall " + fromCall);
                    if (null != iRequestListener) {
                        iRequestListener.onError(createErrorMsg(5021305, context.getString(R.string.streamsdk_network_unavailable)));
                    }
                    return;
                } else if (RespType.RESOLVE_SUCCESS == respType) {
                    //域名可用
                    boolean isSameWorkerDomain = HttpConfig.StreamSdkR().equals(cbWorkerDomain);
                    Log.info(TAG, " checkWorkerDomainAvailable RESOLVE_SUCCESS success , fromCall " + fromCall + ", isSameWorkerDomain " + isSameWorkerDomain);
                    // A domain that differs from the current one must also answer the default
                    // probe path with HTTP 200 before it is adopted. Resolving by DNS alone is not
                    // enough.
                    if (!isSameWorkerDomain) {
                        boolean isNewWorkerUrlAccessible = getInstance().isUrlAccessible(cbWorkerDomain, null);
                        Log.info(TAG, "checkWorkerDomainAvailable isNewWorkerUrlAccessible " + isNewWorkerUrlAccessible);
                        if (isNewWorkerUrlAccessible) {
                            //返回的域名和正在使用的域名不一样，则更新使用。
                            HttpConfig.StreamSdkQ(cbWorkerDomain, HttpConfig.StreamSdkE());
                            com.zallevan.client.cache.StreamSdkW.StreamSdkW().StreamSdkE(cbWorkerDomain);
                            if (null != iRequestListener) {
                                iRequestListener.onSuccess("success");
                            }
                            return;
                        }
                        // Downgrading to RESOLVE_FAIL skips the success block below and drops into
                        // the local-cache and backup-domain fallback.
                        respType = RespType.RESOLVE_FAIL;
                    }
                    Log.info(TAG, "checkWorkerDomainAvailable double check respType " + respType + ", isSameWorkerDomain " + isSameWorkerDomain);
                    if (RespType.RESOLVE_SUCCESS == respType) {
                        // Only a first call (fromCall 0) on the unchanged, resolvable domain
                        // re-requests the SDK init config; later calls just report success.
                        if (0 == fromCall) {//只有首次才需要重新初始化
                            HttpApiDispatch.reqSdkInitConfig();
                        }
                        if (null != iRequestListener) {
                            iRequestListener.onSuccess("success");
                        }
                        return;
                    }
                }

                //走到这，说明以上域名都不可用，需要请求顶级域名。先检查一下本地中存在有新的域名，有的话 就直接使用
                if (RespType.RESOLVE_FAIL == respType) {
                    //检查本地中存在有新的域名，有的话 就直接使用
                    String localAvailableWorkerDomain = com.zallevan.client.cache.StreamSdkW.StreamSdkW().StreamSdkE();
                    if (TextUtils.isEmpty(localAvailableWorkerDomain)) {
                        localAvailableWorkerDomain = HttpConfig.StreamSdkR();
                    }
                    Log.info(TAG, "checkWorkerDomainAvailable localAvailableWorkerDomain " + localAvailableWorkerDomain);
                    if (!TextUtils.isEmpty(localAvailableWorkerDomain) && RespType.RESOLVE_SUCCESS == getInstance().checkDomainRespType(context, localAvailableWorkerDomain)) {
                        //域名可用直接使用
                        HttpConfig.StreamSdkQ(localAvailableWorkerDomain, HttpConfig.StreamSdkE());
                        Log.info(TAG, "checkWorkerDomainAvailable success to update worker domain by local available " + localAvailableWorkerDomain + " fromCall " + fromCall);
                        if (null != iRequestListener) {
                            iRequestListener.onSuccess("success");
                        }
                        return;
                    }

                    //没有 userId 就无法请求新的 workerDomain
                    Log.info(TAG, "checkWorkerDomainAvailable fail, try to get new worker domain by top backup domain , fromCall " + fromCall);
                    // The backup-domain request sends userId, so without it the flow stops here
                    // with 5021001.
                    if (TextUtils.isEmpty(userId)) {
                        Log.info(TAG, "checkWorkerDomainAvailable not to do, the userId is NULL , fromCall " + fromCall);
                        if (null != iRequestListener) {
                            iRequestListener.onError(createErrorMsg(5021001, context.getString(R.string.streamsdk_dialog_msg_not_userid)));
                        }
                        return;
                    }

                    String bakTopDomainName = findBakTopDomainName(getInstance(), context);
                    if (TextUtils.isEmpty(bakTopDomainName)) {
                        Log.info(TAG, "checkWorkerDomainAvailable fail, findBakTopDomainName is NULL , fromCall " + fromCall);
                        // topDomainFailCount is compared before it is incremented. With a limit of
                        // 3, the lookups seen at counts 0, 1 and 2 report 5021306, and from count
                        // 3 onward they report 5021307.
                        if (topDomainFailCount < StreamSdkY.StreamSdkR_2.cbTopDomainNameUnavailableLimitCount) {
                            //这次缓存的都没用
                            if (null != iRequestListener) {
                                iRequestListener.onError(createErrorMsg(5021306, context.getString(R.string.streamsdk_dialog_core_fatal)));
                            }
                        } else {
                            //太多次连接顶级域名失败了，提示用户检查网络吧
                            if (null != iRequestListener) {
                                iRequestListener.onError(createErrorMsg(5021307, context.getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                            }
                        }
                        topDomainFailCount++;
                        return;
                    } else {
                        // The worker-domain request runs only when the backup top domain was
                        // accepted by HttpConfig. If it is not accepted, the listener gets 5021307.
                        boolean isUpdateBakDomainToHttpCfg = HttpConfig.StreamSdkQ(bakTopDomainName, HttpConfig.StreamSdkE());
                        Log.info(TAG, "checkWorkerDomainAvailable bakTopDomainName: " + bakTopDomainName + ", isUpdateBakDomainToHttpCfg: " + isUpdateBakDomainToHttpCfg + ", fromCall " + fromCall);
                        if (isUpdateBakDomainToHttpCfg) {
                            try {
                                // Starts at retryCount 0 with the configured maximum and interval.
                                // An empty return means every attempt failed.
                                String newWorkerDomain = reqUserWorkerDomain(userId, 0, StreamSdkY.StreamSdkR_2.httpApiGetNewWorkerDomainFailRetryMaxCount, StreamSdkY.StreamSdkR_2.httpApiGetNewWorkerDomainFailRetryInterval);
                                // Both checks throw ForceCloseException so that they share the
                                // catch below, which carries the code and message to the listener.
                                if (TextUtils.isEmpty(newWorkerDomain)) {
                                    Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName fail, newWorkerDomain is NULL , fromCall " + fromCall);
                                    throw new ForceCloseException(5021307, context.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                }
                                if (RespType.RESOLVE_SUCCESS != getInstance().checkDomainRespType(context, newWorkerDomain)) {
                                    Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName fail, newWorkerDomain is not available , fromCall " + fromCall + ", " + newWorkerDomain);
                                    throw new ForceCloseException(5021307, context.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                }
                                // The boolean returned by HttpConfig.StreamSdkQ is only logged.
                                // The cache update and re-init run whatever it returns.
                                boolean isUpdateNewWorkerToHttpCfg = HttpConfig.StreamSdkQ(newWorkerDomain, HttpConfig.StreamSdkE());
                                com.zallevan.client.cache.StreamSdkW.StreamSdkW().StreamSdkE(newWorkerDomain);
                                Log.info(TAG, "checkWorkerDomainAvailable success, newWorkerDomain: " + newWorkerDomain + ", isUpdateNewWorkerToHttpCfg " + isUpdateNewWorkerToHttpCfg + ", fromCall " + fromCall);
                                // Unlike the unchanged-domain path, a worker domain fetched
                                // through the backup top domain always triggers re-init, whatever
                                // fromCall is.
                                HttpApiDispatch.reqSdkInitConfig();
                                if (null != iRequestListener) {
                                    iRequestListener.onSuccess("success");
                                }
                                return;
                            } catch (Exception e) {
                                StreamSdkW.StreamSdkW().StreamSdkR();

                                if (null != iRequestListener) {
                                    int errCode = 5021307;
                                    String errMsg = context.getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                    if (e instanceof ForceCloseException) {
                                        ForceCloseException forceCloseException = (ForceCloseException) e;
                                        errCode = forceCloseException.getErrCode();
                                        errMsg = forceCloseException.getErrMsg();
                                    }
                                    iRequestListener.onError(createErrorMsg(errCode, errMsg));
                                }
                                return;
                            }
                        } else if (null != iRequestListener) {
                            iRequestListener.onError(createErrorMsg(5021307, context.getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                        }
                    }
                }
            }
        });
    }

    /**
     * 使用备用顶级域名重新请求可用的 workerDomainName，失败时按间隔重试
     *
     * @param intervalTime 每次重试前等待的时间间隔
     */
    private String reqUserWorkerDomain(String userId, int retryCount, int retryMax, long intervalTime) throws InterruptedException {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            return HttpApiDispatch.reqGetUserWorkerDomainByBakTopDomainName(bundle);
        } catch (Exception e) {
            Log.info(TAG, "httpReqNewWorkerDomainName fail, userId: " + userId
                    + ", retryCount: " + retryCount
                    + ", maxCount: " + retryMax
                    + ", onceWait: " + intervalTime);
            if (-1 != retryCount && retryCount < retryMax) {
                //这个 线程的阻塞问题需改进成循环，来替代循环调用
                Thread.sleep(intervalTime);
                return reqUserWorkerDomain(userId, retryCount + 1, retryMax, intervalTime);
            } else {
                return "";
            }
        }
    }

    public Bundle getPlayerBundle() {
        return playerBundle;
    }

    /**
     * The Bundle is copied with new Bundle(...), so entries the caller adds or removes later do
     * not show up in getPlayerBundle. A null Bundle is stored as null.
     */
    public void setPlayer(PlayerFragment playerFragment, Bundle playerBundle) {
        this.playerFragment = playerFragment;
        this.playerBundle = playerBundle == null ? null : new Bundle(playerBundle);
    }

    /**
     * Accepts either a full http(s) URL, from which only the host is taken, or a bare host that is
     * trimmed. Null, empty, a malformed URL or a failed lookup all yield false rather than an
     * exception.
     */
    public boolean isDomainResolvable(String domain) {
        try {
            if (domain == null || domain.isEmpty()) {
                Log.info(TAG, "Domain is null or empty");
                return false;
            }
            String host;
            if (domain.startsWith("http://") || domain.startsWith("https://")) {
                URL url = new URL(domain);
                host = url.getHost();  // 提取域名部分
            } else {
                host = domain.trim();  // 如果没有协议头，直接使用原始字符串
            }
            // InetAddress.getByName returns an IP literal without a DNS query, so a numeric host
            // counts as resolvable whenever it is well formed.
            InetAddress inetAddr = InetAddress.getByName(host);
            Log.info(TAG, "isDomainResolvable : " + inetAddr.getHostAddress());
            return !inetAddr.getHostAddress().isEmpty();
        } catch (Exception e) {
            Log.error(TAG, "isDomainResolvable failed " + domain + ", " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public boolean isUrlAccessible(String domain, String api) {
        HttpURLConnection httpUrlConnection = null;
        try {
            if (TextUtils.isEmpty(api)) {
                api = "/sc/cp//clientapi/cp/v1/user/device/checkIsMaintenance";
            }
            if (domain == null || domain.isEmpty()) {
                Log.info(TAG, "isUrlAccessible Domain is null or empty");
                return false;
            }
            String apiUrl = domain + api;
            if (!domain.startsWith("http")) {
                apiUrl = "https://" + domain + api;
            }
            Log.info(TAG, "isUrlAccessible apiUrl is " + apiUrl);
            httpUrlConnection = (HttpURLConnection) new URL(apiUrl).openConnection();
            // HTTPS connections get SSL settings applied by com.sq.api.core.ssl.StreamSdkQ before
            // connecting; plain HTTP connections skip this.
            if (httpUrlConnection instanceof HttpsURLConnection) {
                //设置SSL证书校验
                com.sq.api.core.ssl.StreamSdkQ.StreamSdkQ().StreamSdkQ((HttpsURLConnection) httpUrlConnection);
            }
            httpUrlConnection.setConnectTimeout(StreamSdkY.StreamSdkR_2.httpTimeout);
            httpUrlConnection.setReadTimeout(StreamSdkY.StreamSdkR_2.httpReadTimeout);
            // HEAD fetches only the status line and headers, so reachability is tested without
            // downloading a body.
            httpUrlConnection.setRequestMethod("HEAD");
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            httpUrlConnection.setRequestProperty("Accept", "application/json");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpUrlConnection.setDoOutput(false);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.connect();
            int responseCode = httpUrlConnection.getResponseCode();
            Log.info(TAG, "isUrlAccessible responseCode is " + responseCode);
            // Only an exact 200 counts as accessible; any other code, a timeout or an exception
            // returns false. The finally block disconnects in every case.
            return responseCode == 200;
        } catch (Exception e) {
            Log.info(TAG, "isUrlAccessible failed " + e.getMessage());
            return false;
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the active network through ConnectivityManager. No active network (null) or one not
     * connected both give false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns the first cached backup top domain, in list order, that checkDomainRespType grades
     * RESOLVE_SUCCESS, checking the network again for each entry. A null or empty list, or no
     * usable entry, gives an empty string, which the caller treats as failure.
     */
    private static String findBakTopDomainName(HttpDomainHelper domainHelper, Context context) {
        Log.info(TAG, "findBakTopDomainName begin ");
        List<String> cachedBakDomainNameList = com.zallevan.client.cache.StreamSdkW.StreamSdkW().StreamSdkQ();

        if (null == cachedBakDomainNameList || cachedBakDomainNameList.isEmpty()) {
            return "";
        }
        Iterator<String> iterator = cachedBakDomainNameList.iterator();
        String bakDomainName;
        while (iterator.hasNext()) {
            bakDomainName = iterator.next();
            if (RespType.RESOLVE_SUCCESS == domainHelper.checkDomainRespType(context, bakDomainName)) {
                Log.info(TAG, "success to findBakTopDomainName: " + bakDomainName);
                return bakDomainName;
            }
        }
        return "";
    }


}
