/*
 * Drives HttpDomainHelper against a local CloudPhoneApiServer. The helper chooses a reachable API
 * domain, falls back to the cached and current ones, and asks backup top domains for a user's
 * worker domain. Errors come back as JSON with a code and a resource message. The server answers
 * from the test's own list and map, so editing them mid-test changes its replies. Each test starts
 * with HttpConfig pointing at an unresolvable host and with an empty cache.
 */
package com.zallevan.client.request.cpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galravex.cloudphone.R;
import com.nbc.acsdk.widget.PlayerFragment;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.StreamSdkW;
import com.zallevan.client.player.StreamSdkY;
import com.zallevan.server.CloudPhoneApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HttpDomainHelperTest {

    private static final String UNRESOLVABLE = "http://no-such-host.invalid";
    /** Resolves, but nothing listens there. */
    private static final String CLOSED = "http://127.0.0.1:1";

    private final HttpDomainHelper helper = HttpDomainHelper.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> bakTopDomainNames = new ArrayList<>();
    private final Map<String, String> workerDomains = new HashMap<>();
    private CloudPhoneApiServer server;
    private String domain;
    private String otherDomain;

    @Before
    public void startServer() throws Exception {
        server = new CloudPhoneApiServer(bakTopDomainNames, workerDomains);
        domain = server.getDomain();
        // Same server under a different string, so the helper treats it as another domain.
        otherDomain = domain.replace("127.0.0.1", "localhost");
        bakTopDomainNames.add(otherDomain);
        // Retries wait 1 ms instead of 2000, keeping failure paths fast.
        StreamSdkY.StreamSdkR_2.httpApiGetNewWorkerDomainFailRetryInterval = 1;
        HttpConfig.StreamSdkQ(UNRESOLVABLE, HttpConfig.StreamSdkE());
        StreamSdkW.StreamSdkW().StreamSdkE("");
        StreamSdkW.StreamSdkW().StreamSdkQ(new ArrayList<>());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Callbacks may arrive on another thread, hence the volatile fields and the latch.
     */
    private static final class Result implements IRequestListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String success;
        volatile String error;

        @Override
        public void onSuccess(String result) {
            success = result;
            done.countDown();
        }

        @Override
        public void onError(String error) {
            this.error = error;
            done.countDown();
        }
    }

    private Result check(int fromCall, String workerDomain, String userId) throws Exception {
        Result result = new Result();
        helper.checkWorkerDomainAvailable(fromCall, context, workerDomain, userId, result);
        // Fails the test if neither callback comes within 20 seconds.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        return result;
    }

    private void assertError(Result result, int code, int message) throws Exception {
        assertNull(result.success);
        JSONObject error = new JSONObject(result.error);
        assertEquals(code, error.getInt("code"));
        // The message is compared with the string resource, not a literal.
        assertEquals(context.getString(message), error.getString("message"));
    }

    @Test
    public void createErrorMsgIsJson() throws Exception {
        JSONObject error = new JSONObject(HttpDomainHelper.createErrorMsg(42, "failed"));
        assertEquals(42, error.getInt("code"));
        assertEquals("failed", error.getString("message"));
    }

    @Test
    public void checkDomainRespType() {
        assertEquals(HttpDomainHelper.RespType.RESOLVE_SUCCESS, helper.checkDomainRespType(context, domain));
        assertEquals(HttpDomainHelper.RespType.RESOLVE_FAIL, helper.checkDomainRespType(context, UNRESOLVABLE));
        // An empty domain counts as a resolve failure.
        assertEquals(HttpDomainHelper.RespType.RESOLVE_FAIL, helper.checkDomainRespType(context, ""));
        goOffline();
        // Offline is reported even for a domain that resolves.
        assertEquals(HttpDomainHelper.RespType.NOT_NETWORK, helper.checkDomainRespType(context, domain));
    }

    @Test
    public void isUrlAccessibleOnlyOn200() {
        // A null path probes CloudPhoneApiServer.PROBE, the only path the server answers with 200;
        // "/missing" gets 404.
        assertTrue(helper.isUrlAccessible(domain, null));
        assertFalse(helper.isUrlAccessible(domain, "/missing"));
        assertFalse(helper.isUrlAccessible(CLOSED, null));
        assertFalse(helper.isUrlAccessible("", null));
    }

    @Test
    public void offlineReportsNetworkUnavailable() throws Exception {
        goOffline();
        assertError(check(1, domain, "user"), 5021305, R.string.streamsdk_network_unavailable);
    }

    @Test
    public void sameDomainReRunsInitConfigOnlyFromCallZero() throws Exception {
        HttpConfig.StreamSdkQ(domain, HttpConfig.StreamSdkE());
        assertEquals("success", check(1, domain, null).success);
        // fromCall 1 on the current domain succeeds without fetching the init config, so the
        // backup list stays empty.
        assertTrue(StreamSdkW.StreamSdkW().StreamSdkQ().isEmpty());

        assertEquals("success", check(0, domain, null).success);
        // fromCall 0 fetches it, and the server returns [otherDomain].
        assertEquals(Collections.singletonList(otherDomain), StreamSdkW.StreamSdkW().StreamSdkQ());
    }

    @Test
    public void emptyWorkerDomainChecksTheCurrentOne() throws Exception {
        HttpConfig.StreamSdkQ(domain, HttpConfig.StreamSdkE());
        assertEquals("success", check(1, "", null).success);
        assertEquals(domain, HttpConfig.StreamSdkR());
    }

    @Test
    public void newAccessibleDomainIsTakenAndCached() throws Exception {
        assertEquals("success", check(1, domain, null).success);
        assertEquals(domain, HttpConfig.StreamSdkR());
        assertEquals(domain, StreamSdkW.StreamSdkW().StreamSdkE());
    }

    @Test
    public void inaccessibleDomainFallsBackToCachedThenCurrentDomain() throws Exception {
        StreamSdkW.StreamSdkW().StreamSdkE(domain);
        assertEquals("success", check(1, CLOSED, null).success);
        // The closed domain is skipped in favour of the cached worker domain.
        assertEquals(domain, HttpConfig.StreamSdkR());

        StreamSdkW.StreamSdkW().StreamSdkE("");
        HttpConfig.StreamSdkQ(otherDomain, HttpConfig.StreamSdkE());
        assertEquals("success", check(1, CLOSED, null).success);
        // With nothing cached, the current HttpConfig domain is kept.
        assertEquals(otherDomain, HttpConfig.StreamSdkR());
    }

    @Test
    public void noUserIdEndsTheSearch() throws Exception {
        assertError(check(1, UNRESOLVABLE, ""), 5021001, R.string.streamsdk_dialog_msg_not_userid);
    }

    @Test
    public void noBackupTopDomainFailsFatalUntilTheLimit() throws Exception {
        assertError(check(1, UNRESOLVABLE, "user"), 5021306, R.string.streamsdk_dialog_core_fatal);
        assertError(check(1, UNRESOLVABLE, "user"), 5021306, R.string.streamsdk_dialog_core_fatal);
        StreamSdkW.StreamSdkW().StreamSdkQ(Collections.singletonList(UNRESOLVABLE));
        // The third and fourth calls have identical inputs yet give different codes, so the helper
        // counts failures across calls.
        assertError(check(1, UNRESOLVABLE, "user"), 5021306, R.string.streamsdk_dialog_core_fatal);
        assertError(check(1, UNRESOLVABLE, "user"), 5021307, R.string.streamsdk_dialog_api_msg_connect_failed);
    }

    @Test
    public void backupTopDomainGivesTheUserANewWorkerDomain() throws Exception {
        workerDomains.put("user", otherDomain);
        StreamSdkW.StreamSdkW().StreamSdkQ(Arrays.asList(UNRESOLVABLE, domain));
        // The unresolvable backup is passed over, and the next one maps "user" to otherDomain. The
        // fetched init config then replaces the backup list.
        assertEquals("success", check(1, UNRESOLVABLE, "user").success);
        assertEquals(otherDomain, HttpConfig.StreamSdkR());
        assertEquals(otherDomain, StreamSdkW.StreamSdkW().StreamSdkE());
        assertEquals(Collections.singletonList(otherDomain), StreamSdkW.StreamSdkW().StreamSdkQ());
    }

    @Test
    public void backupTopDomainRequestFailures() throws Exception {
        StreamSdkW.StreamSdkW().StreamSdkQ(Collections.singletonList(domain));
        // The server replies with code 404 for an unknown user, which ends as a connect failure.
        assertError(check(1, UNRESOLVABLE, "unknown"), 5021307, R.string.streamsdk_dialog_api_msg_connect_failed);
        // HttpConfig stays on the backup domain, because the request is sent to whatever domain
        // HttpConfig holds.
        assertEquals(domain, HttpConfig.StreamSdkR());

        workerDomains.put("user", UNRESOLVABLE);
        HttpConfig.StreamSdkQ(UNRESOLVABLE, HttpConfig.StreamSdkE());
        assertError(check(1, UNRESOLVABLE, "user"), 5021307, R.string.streamsdk_dialog_api_msg_connect_failed);
        // A worker domain that doesn't resolve is not cached.
        assertEquals("", StreamSdkW.StreamSdkW().StreamSdkE());
    }

    @Test
    public void playerHolderKeepsAShallowCopy() {
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        helper.setPlayer(fragment, bundle);
        bundle.putString("key", "changed");
        assertSame(fragment, helper.getPlayerFragment());
        // The fragment is kept by reference, but the bundle is a copy, so later edits by the
        // caller don't show.
        assertEquals("value", helper.getPlayerBundle().getString("key"));

        helper.setPlayer(null, null);
        assertNull(helper.getPlayerBundle());
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the helper reads as no network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }
}
