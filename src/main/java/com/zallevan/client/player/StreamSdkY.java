/*
 * Mutable static settings that other classes read at use time. The request client takes
 * httpTimeout and httpReadTimeout here. The tests shorten the retry interval by writing to it
 * directly.
 */
package com.zallevan.client.player;

public final class StreamSdkY {

    /**
     * SDK 配置
     */
    public static final class StreamSdkR_2 {
        /**
         * 备用顶级域名不可用次数上限
         */
        public static int cbTopDomainNameUnavailableLimitCount = 3;
        /**
         * 通过备用顶级域名获取新 workerDomain 失败后的重试次数与间隔（毫秒）
         */
        public static int httpApiGetNewWorkerDomainFailRetryMaxCount = 2;
        public static long httpApiGetNewWorkerDomainFailRetryInterval = 2000;
        /**
         * 连接与读取超时（毫秒）
         */
        public static int httpTimeout = 10000;
        public static int httpReadTimeout = 10000;
    }
}
