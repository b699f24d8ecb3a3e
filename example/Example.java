/*
 * Runs the SDK once the way a host app would, under Robolectric, and prints each result instead of
 * asserting it. It first hands over the Application context, then stores and removes init
 * parameters per app id. Next it builds the User-Agent header and runs two worker-domain checks.
 * The second check runs against a local CloudPhoneApiServer whose backup domain list and user
 * table are fixed at construction.
 */
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.bean.AccessAppInfo;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.StreamSdkW;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.server.CloudPhoneApiServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host app's part under Robolectric and prints what the library returns:
 * mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        SDKContextHolder.INSTANCE.init(RuntimeEnvironment.getApplication());
        System.out.println("SDK version: " + GMSDKUtil.INSTANCE.getSDKVersionCode() + " / " + GMSDKUtil.INSTANCE.getSDKVersionName());

        GMSDKUtil.putInitParameter("game-a", new InitParameter());
        GMSDKUtil.putInitParameter("game-b", new InitParameter());
        System.out.println("init parameter of game-a: " + GMSDKUtil.getInitParameter("game-a"));
        GMSDKUtil.removeInitParameter("game-a");
        // Removal is per key, so game-b is still stored while game-a now reads as null.
        System.out.println("after remove: " + GMSDKUtil.getInitParameter("game-a"));

        SDKConstant.INSTANCE.setAccessAppInfo(new AccessAppInfo(true));
        // With is996Box true, the tests show the header becomes the URL-encoded default WebView
        // agent plus sdk, app and net parts.
        GMSDKUtil.INSTANCE.setUserAgent();
        System.out.println("User-Agent header: " + HttpRequestHelper.INSTANCE.getHeaders().get("User-Agent"));

        // An empty userId with an unreachable domain is the case the tests show ending in error
        // 5021001.
        checkWorkerDomain(1, "http://no-such-host.invalid", "");

        CloudPhoneApiServer server = new CloudPhoneApiServer(Arrays.asList("http://localhost:1", "http://localhost:2"),
                Collections.singletonMap("user-1", "http://localhost:3"));
        // Points HttpConfig at the local server and keeps the current path, so the check below
        // compares against the domain already in use.
        HttpConfig.StreamSdkQ(server.getDomain(), HttpConfig.StreamSdkE());
        // fromCall 0 with the current domain also re-requests the init config, which caches the
        // server's two backup domains printed next.
        checkWorkerDomain(0, server.getDomain(), "user-1");
        System.out.println("backup top domains: " + StreamSdkW.StreamSdkW().StreamSdkQ());
        server.stop();
    }

    private static void checkWorkerDomain(int fromCall, String domain, String userId) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        System.out.println("checkWorkerDomainAvailable(" + fromCall + ", " + domain + ", \"" + userId + "\")");
        HttpDomainHelper.getInstance().checkWorkerDomainAvailable(fromCall, RuntimeEnvironment.getApplication(), domain, userId,
                new IRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("  onSuccess: " + result);
                        done.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        System.out.println("  onError: " + error);
                        done.countDown();
                    }
                });
        // Blocks until either callback counts down, so the following lines see the state that the
        // check left behind.
        done.await();
    }
}
