/*
 * Copies an asset path recursively into the same relative path under the app's files directory on
 * BackgroundExecutor. The callback hears onLoadStarted on the calling thread first and
 * onLoadFinished on the main thread last. Files that already exist are kept, so a repeat run
 * copies only what is missing.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an assets folder (the recorder's beauty resources) into the app's files folder on a
 * background thread, once per install, and reports start and end on the main thread.
 */
public class ResourceLoadTask {
    public interface LoadCallback {
        /**
         * Asked on the worker thread; a null context skips the copy and reports false.
         */
        Context getContext();

        void onLoadFinished(boolean result);

        void onLoadStarted();
    }

    private final LoadCallback callback;
    /**
     * Bound to the main looper, so onLoadFinished always runs on the main thread, whatever thread
     * called execute.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResourceLoadTask(LoadCallback callback) {
        this.callback = callback;
    }

    public void execute(final String folder) {
        if (callback != null) {
            // Runs synchronously on the caller's thread, before the background work is queued.
            callback.onLoadStarted();
        }
        BackgroundExecutor.execute(() -> {
            boolean result = false;
            Context context = callback == null ? null : callback.getContext();
            if (context != null) {
                try {
                    copyAssets(context.getAssets(), folder, new File(context.getFilesDir(), folder));
                    result = true;
                } catch (IOException e) {
                    Logger2.debug("ResourceLoadTask", "copy " + folder + ": " + e);
                }
            }
            // result is reassigned above, so the lambda needs this final copy.
            final boolean done = result;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onLoadFinished(done);
                }
            });
        });
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // A path with children is treated as a directory; a file or an absent path lists none and
        // falls through.
        if (children != null && children.length > 0) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("mkdirs " + target);
            }
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // An existing file is never overwritten, even if the asset has changed.
        if (target.exists()) {
            return;
        }
        InputStream in;
        try {
            in = assets.open(path);
        } catch (IOException e) {
            // An absent folder lists no children and cannot be opened: nothing to copy.
            return;
        }
        try (InputStream src = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // The partial file is removed so the exists check above does not keep it on the next
            // run; rethrowing then fails the whole copy.
            target.delete();
            throw e;
        }
    }
}
