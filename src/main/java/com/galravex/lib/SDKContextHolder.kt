package com.galravex.lib

import android.content.Context

/**
 * Holds the application Context that the host app hands in before it calls the SDK.
 */
object SDKContextHolder {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getApplicationContext(): Context = context
}
