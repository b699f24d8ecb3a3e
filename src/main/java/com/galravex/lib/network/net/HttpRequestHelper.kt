/*
 * Shared mutable map of common request headers; addHeader overwrites by name.
 */
package com.galravex.lib.network.net

object HttpRequestHelper {

    /**
     * 公共请求头
     */
    val headers: MutableMap<String, String> = mutableMapOf()

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }
}
