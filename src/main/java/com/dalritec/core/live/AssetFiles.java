/*
 * Copies a tree of bundled assets onto the file system and can empty a directory on disk.
 * copyAssets walks an asset path recursively. hasAssets decides whether a path is a directory,
 * meaning it lists children; a directory is recreated under outDir, and any other path is opened
 * and handed to copyStream. copyStream never overwrites, so repeated runs only add files that are
 * missing. deleteRecursive empties a directory tree but keeps the directory it was given.
 */
package com.dalritec.core.live;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class AssetFiles {
    /**
     * Deletes children depth first, so each subdirectory is already empty when its own delete
     * runs; returns true whether or not any delete succeeded.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) return true;
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory()) {
                deleteRecursive(child);
                child.delete();
            } else {
                if (child.exists()) child.delete();
            }
        }
        return true;
    }

    /**
     * Example: for assetsDirName "fonts" listing ["a.ttf"], this creates outDir/fonts, then
     * recurses with "fonts/a.ttf", which lists nothing and is copied to outDir/fonts/a.ttf.
     */
    public static void copyAssets(AssetManager assetManager, String assetsDirName, String outDir) throws IOException {
        if (hasAssets(assetManager, assetsDirName)) {
            File outDirF = new File(outDir + File.separator + assetsDirName);
            if (!outDirF.exists() && !outDirF.mkdirs()) {
                throw new IllegalStateException("mkdir failed");
            }
            String[] names = assetManager.list(assetsDirName);
            for (String name : names) {
                copyAssets(assetManager, assetsDirName + "/" + name, outDir);
            }
        } else {
            copyStream(assetManager.open(assetsDirName), new File(outDir, assetsDirName));
        }
    }

    public static void copyStream(InputStream input, File out) throws IOException {
        // An existing target is kept as it is, even if its contents differ from the asset.
        if (out.exists()) return;

        File dirF = out.getParentFile();
        if (dirF != null && !dirF.exists()) {
            dirF.mkdirs();
        }

        FileOutputStream output = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[1024 * 4];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            output.flush();
            try {
                // sync forces the written bytes to storage before close; a failure here is
                // ignored, and the file is still closed.
                output.getFD().sync();
            } catch (IOException ignored) {
            }
            output.close();
        }
    }

    public static boolean hasAssets(AssetManager assetManager, String assetsDirName) {
        try {
            String[] list = assetManager.list(assetsDirName);
            // An empty directory, a plain file and a listing error all give false, which makes
            // copyAssets try to open the path as a file.
            return list != null && list.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
