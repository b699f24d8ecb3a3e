/*
 * Holds mutable global SDK settings that other classes read and write. These are the init flags,
 * the app keys, the channel and the log-service values filled in at runtime, the User-Agent that
 * GMSDKUtil.setUserAgent builds, and the integrating app's info.
 */
package com.galravex.lib.constant

import com.galravex.lib.bean.AccessAppInfo

object SDKConstant {

    const val SDK_TAG = "SDKConfigure"

    /**
     * Sent in the user agent and returned by GMSDKUtil.getSDKVersionName.
     */
    const val VERSION_NAME: String = "1.3.7"

    var IS_LOG = false
    var IS_INIT_STATISTICS = false
    var IS_INIT_LOGIN = false
    var IS_INIT_PAY = false
    var IS_INIT_TRIPARTITE = false

    var gameCustomerServiceCurrentPortrait = false

    /**
     * SDK后台获取AppKey
     */
    var SDK_APP_KEY = ""

    /**
     * SDK后台获取AppID
     */
    var SDK_APP_ID = ""

    /**
     * 我们的渠道号
     */
    var SDK_CHANNEL = ""

    /**
     * 阿里云Token
     */
    var ALIYUN_SECURITY_TOKEN = ""

    /**
     * 阿里云AKI
     */
    var ALIYUN_ACCESS_KEY_ID = ""

    /**
     * 阿里云AKS
     */
    var ALIYUN_ACCESS_KEY_SECRET = ""

    /**
     * 阿里云项目名
     */
    var ALIYUN_PROJECT = ""

    /**
     * 阿里云Logstore
     */
    var ALIYUN_LOGSTORE = ""

    /**
     * 阿里云APM Logstore
     */
    var ALIYUN_LOGSTORE_APM = ""

    /**
     * 阿里云节点
     */
    var ALIYUN_ENDPOINT = ""

    /**
     * 阿里云有效期
     */
    var ALIYUN_EXPIRATION = ""

    /**
     * This is sent as the User-Agent header. GMSDKUtil.setUserAgent replaces it with a URL-encoded
     * value only when accessAppInfo.is996Box() is true.
     */
    var USER_AGENT = ""

    /**
     * 打包环境：check/product
     */
    val BUILD_ENVIRONMENT = "product"

    var OAID_ERROR = ""

    /**
     * 测试状态
     */
    fun isTesting(): Boolean {
        // BUILD_ENVIRONMENT is fixed at "product", so this returns false until that value is
        // changed to "check".
        return "check" == BUILD_ENVIRONMENT
    }

    /**
     * 接入方应用信息
     */
    var accessAppInfo: AccessAppInfo? = null
}
