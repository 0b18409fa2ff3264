/*
 * Lazily builds one HttpProxyCacheServer, capped at 50 cached files, and keeps it in a static
 * field for reuse by every caller.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyFactory
{
    private static HttpProxyCacheServer sharedProxy;

    private ProxyFactory() {
        // no instances
    }

    public static HttpProxyCacheServer getProxy(Context context)
    {
        // The first caller's Context builds the server; later calls return it and ignore their
        // argument.
        return sharedProxy == null ? (sharedProxy = newProxy(context)) : sharedProxy;
    }

    private static HttpProxyCacheServer newProxy(Context context)
    {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheFilesCount(50)
                .build();
    }
}
