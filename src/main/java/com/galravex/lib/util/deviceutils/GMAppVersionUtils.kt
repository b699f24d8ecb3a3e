/*
 * Returns this app's version name, read from PackageManager using its own package name.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context

object GMAppVersionUtils {

    /**
     * 获取应用的版本名
     */
    fun getVersionName(context: Context): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
