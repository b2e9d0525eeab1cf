// Stand-in for the video caching library, which no registry serves: a small disk cache for
// http(s) videos. getProxyUrl answers the cached file's file:// URL once a video has been
// fetched completely; before that it answers the original URL (the player streams it) and fetches
// the video into the cache in the background. The cache lives in the app's cache folder and is
// trimmed, oldest use first, to the size given to the Builder.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String PARTIAL_SUFFIX = ".download";
    private static final int TIMEOUT_MS = 15000;

    private final File cacheDir;
    private final long maxCacheSize;
    private final Set<String> fetching = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video-cache-fetch");
        t.setDaemon(true);
        return t;
    });

    HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) base = context.getCacheDir();
            this.cacheDir = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            // A size of zero or less is ignored here and the default kept; the library's Builder
            // throws IllegalArgumentException for it.
            if (bytes > 0) this.maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        fetchLater(url, cached);
        return url;
    }

    // ------------------------------------------------------------------------------------------

    private void fetchLater(final String url, final File target) {
        synchronized (fetching) {
            if (!fetching.add(url)) return;
        }
        executor.execute(() -> {
            try {
                fetch(url, target);
                trim();
            } catch (IOException ignored) {
                // The player keeps streaming the original URL; a later call tries again.
            } finally {
                synchronized (fetching) {
                    fetching.remove(url);
                }
            }
        });
    }

    private void fetch(String url, File target) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File partial = new File(target.getPath() + PARTIAL_SUFFIX);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
            long expected = connection.getContentLengthLong();
            if (expected > maxCacheSize) throw new IOException("larger than the cache");
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    written += n;
                    if (written > maxCacheSize) throw new IOException("larger than the cache");
                }
            }
            if (expected >= 0 && written != expected) throw new IOException("incomplete: " + written + " of " + expected);
            if (!partial.renameTo(target)) throw new IOException("cannot rename " + partial);
        } finally {
            connection.disconnect();
            //noinspection ResultOfMethodCallIgnored
            partial.delete();
        }
    }

    /** Deletes the least recently used files until the cache fits its size. */
    private void trim() {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(PARTIAL_SUFFIX));
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxCacheSize) break;
            long length = f.length();
            if (f.delete()) total -= length;
        }
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && path.length() - dot <= 6) name += path.substring(dot);
        return new File(cacheDir, name);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
