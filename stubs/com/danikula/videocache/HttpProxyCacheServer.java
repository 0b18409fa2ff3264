// Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, not served): no
// local proxy; the player streams the url itself while the whole file is saved into the app's cache
// folder (a ".download" file renamed when complete), keeping at most maxCacheFilesCount files.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final int maxCacheFilesCount;
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();

    private HttpProxyCacheServer(File cacheDir, int maxCacheFilesCount) {
        this.cacheDir = cacheDir;
        this.maxCacheFilesCount = maxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        if (!isCached(url) && downloading.add(url)) {
            Thread thread = new Thread(() -> download(url));
            thread.setDaemon(true);
            thread.start();
        }
        // Hands back the remote url even when the file is cached, whereas the real one-argument
        // call then gives the cached file's Uri and otherwise a local proxy url.
        return url;
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url))
            return Uri.fromFile(cacheFile(url)).toString();
        return getProxyUrl(url);
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Names the file by the MD5 hex alone, without the url's extension that the real
            // default name generator appends.
            return new File(cacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void download(String url) {
        File file = cacheFile(url);
        File temp = new File(file.getPath() + ".download");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            long expected = connection.getContentLengthLong();
            if ((expected < 0 || temp.length() == expected) && temp.renameTo(file))
                trim();
        } catch (Exception e) {
            Log.w("HttpProxyCacheServer", "Caching failed: " + url, e);
        } finally {
            temp.delete();
            downloading.remove(url);
        }
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null || files.length <= maxCacheFilesCount)
            return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - maxCacheFilesCount; i++)
            files[i].delete();
    }

    public static final class Builder {
        private final File cacheDir;
        /**
         * No size limit by default, where the real default caps the cache at 512 MB.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheFilesCount);
        }
    }
}
