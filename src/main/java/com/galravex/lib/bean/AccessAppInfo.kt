/*
 * Carries one read-only flag, is996Box, set when the object is built.
 */
package com.galravex.lib.bean

/**
 * 接入方应用信息
 */
class AccessAppInfo(private val is996Box: Boolean) {

    fun is996Box(): Boolean = is996Box
}
