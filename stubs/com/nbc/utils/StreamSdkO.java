/*
 * Stand-in for the streaming SDK's task runner: a small working replacement that runs each task
 * on a background thread of its own.
 */
package com.nbc.utils;

public final class StreamSdkO {

    private static final StreamSdkO INSTANCE = new StreamSdkO();

    private StreamSdkO() {
    }

    public static StreamSdkO StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Runnable runnable) {
        new Thread(runnable, "StreamSdkO").start();
    }
}
