/*
 * Keeps process-wide SDK state in a singleton: a registry of InitParameter values keyed by appId,
 * an init flag, the version getters and the User-Agent header setup. The map is created only on
 * the first put, so any get or remove before then returns null or does nothing. setUserAgent reads
 * SDKConstant.accessAppInfo and writes SDKConstant.USER_AGENT, so accessAppInfo must be set first
 * for a new agent to be built.
 */
package com.galravex.lib

import android.webkit.WebSettings
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object GMSDKUtil {

    private val TAG = "GMSDKUtil"

    /**
     * appId -> InitParameter
     */
    var initParameterMap: MutableMap<String, InitParameter>? = null

    var USE_SECURITY_MODULE:Boolean = true

    /**
     * SDK是否初始化
     */
    var inited = false

    /**
     * 获取游戏方的初始化参数
     */
    @JvmStatic
    fun getInitParameter(appId: String?): InitParameter? {
        return appId?.let { initParameterMap?.get(appId) }
    }

    @JvmStatic
    fun putInitParameter(appId: String, initParameter: InitParameter) {
        if (initParameterMap == null) {
            initParameterMap = mutableMapOf()
        }
        initParameterMap?.set(appId, initParameter)
    }

    /**
     * 移除appId对应的初始化参数
     */
    @JvmStatic
    fun removeInitParameter(appId: String?) {
        appId?.let { initParameterMap?.remove(appId) }
    }

    /**
     * 获取SDK版本号
     */
    fun getSDKVersionCode(): Int {
        return 20250211
    }

    /**
     * The same SDKConstant.VERSION_NAME that the user agent sends.
     */
    fun getSDKVersionName(): String {
        return SDKConstant.VERSION_NAME
    }

    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent() {
        // A new agent is built only when accessAppInfo is non-null and is996Box() returns true;
        // otherwise USER_AGENT keeps its current value.
        if (SDKConstant.accessAppInfo?.is996Box() == true) {
            val applicationContext = SDKContextHolder.getApplicationContext()
            val userAgent =
                WebSettings.getDefaultUserAgent(applicationContext) + " sdk/" + SDKConstant.VERSION_NAME + " app/" + GMAppVersionUtils.getVersionName(
                    applicationContext
                ) + " net/" + DeviceInfoConstant.NETWORK_TYPE
            // URLEncoder turns spaces into '+' and '/' into %2F, so the stored header value is
            // form-encoded and not the raw agent text.
            SDKConstant.USER_AGENT = URLEncoder.encode(
                userAgent,
                StandardCharsets.UTF_8.name()
            )
        }
        // The header is added on every call, whether or not the agent was rebuilt above.
        HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
    }
}
