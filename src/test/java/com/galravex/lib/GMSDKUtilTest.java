/*
 * Checks the SDK's static helpers under Robolectric. InitParameter objects are stored per app id.
 * The version code and name are fixed. The User-Agent value is built only for a 996Box host; any
 * other host keeps its current value. The User-Agent header always equals SDKConstant's
 * USER_AGENT. Because state lives in singletons, each test sets the inputs it depends on.
 */
package com.galravex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.webkit.WebSettings;

import com.galravex.lib.bean.AccessAppInfo;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpRequestHelper;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMSDKUtilTest {

    @Test
    public void initParametersAreKeptPerAppId() {
        InitParameter first = new InitParameter();
        InitParameter second = new InitParameter();
        GMSDKUtil.putInitParameter("app1", first);
        GMSDKUtil.putInitParameter("app2", new InitParameter());
        // A second put for the same id replaces the first object.
        GMSDKUtil.putInitParameter("app2", second);
        assertSame(first, GMSDKUtil.getInitParameter("app1"));
        assertSame(second, GMSDKUtil.getInitParameter("app2"));
        // A null id finds nothing rather than failing.
        assertNull(GMSDKUtil.getInitParameter(null));

        GMSDKUtil.removeInitParameter("app1");
        assertNull(GMSDKUtil.getInitParameter("app1"));
        // Removing app1 leaves app2 untouched.
        assertSame(second, GMSDKUtil.getInitParameter("app2"));
    }

    @Test
    public void versionAndTestingState() {
        assertEquals(20250211, GMSDKUtil.INSTANCE.getSDKVersionCode());
        assertEquals(SDKConstant.VERSION_NAME, GMSDKUtil.INSTANCE.getSDKVersionName());
        assertFalse(SDKConstant.INSTANCE.isTesting());
    }

    @Test
    public void userAgentIsBuiltFor996BoxApp() throws Exception {
        SDKContextHolder.INSTANCE.init(RuntimeEnvironment.getApplication());
        SDKConstant.INSTANCE.setAccessAppInfo(new AccessAppInfo(true));
        DeviceInfoConstant.INSTANCE.setNETWORK_TYPE("wifi");
        GMSDKUtil.INSTANCE.setUserAgent();

        String userAgent = SDKConstant.INSTANCE.getUSER_AGENT();
        // No spaces shows the stored value is URL-encoded; decoding brings back the spaced form
        // below.
        assertFalse(userAgent.contains(" "));
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()) + " sdk/1.3.7 app/1.0 net/wifi",
                URLDecoder.decode(userAgent, "UTF-8"));
        assertEquals(userAgent, HttpRequestHelper.INSTANCE.getHeaders().get("User-Agent"));
    }

    @Test
    public void otherAppsSendTheCurrentUserAgent() throws Exception {
        // USER_AGENT is set first, so the outcome does not depend on a previous test.
        SDKConstant.INSTANCE.setUSER_AGENT("given");
        SDKConstant.INSTANCE.setAccessAppInfo(new AccessAppInfo(false));
        GMSDKUtil.INSTANCE.setUserAgent();

        assertEquals("given", SDKConstant.INSTANCE.getUSER_AGENT());
        assertEquals("given", HttpRequestHelper.INSTANCE.getHeaders().get("User-Agent"));
    }
}
