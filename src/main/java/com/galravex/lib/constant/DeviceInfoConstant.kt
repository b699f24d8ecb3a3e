/*
 * Holds the network type as a mutable global string, empty until set.
 */
package com.galravex.lib.constant

object DeviceInfoConstant {

    /**
     * 网络类型
     */
    var NETWORK_TYPE = ""
}
