/*
 * Process-wide cache shared by every caller through one instance. It holds the last worker domain,
 * empty at first, and the backup top domain list, empty at first. The overloaded StreamSdkE reads
 * and writes the domain, and StreamSdkQ reads and writes the list.
 */
package com.zallevan.client.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存缓存：最近一次可用的 workerDomain 与备用顶级域名
 */
public final class StreamSdkW {

    private static final StreamSdkW INSTANCE = new StreamSdkW();

    private volatile String workerDomain = "";
    private volatile List<String> bakTopDomainNames = new ArrayList<>();

    public static StreamSdkW StreamSdkW() {
        return INSTANCE;
    }

    public String StreamSdkE() {
        return workerDomain;
    }

    public void StreamSdkE(String workerDomain) {
        this.workerDomain = workerDomain;
    }

    public List<String> StreamSdkQ() {
        return bakTopDomainNames;
    }

    /**
     * Stores the caller's list itself, so the caller's later changes to it show here.
     */
    public void StreamSdkQ(List<String> bakTopDomainNames) {
        this.bakTopDomainNames = bakTopDomainNames;
    }
}
