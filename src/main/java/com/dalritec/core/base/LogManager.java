package com.dalritec.core.base;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import unnamed.AppConfig;

/**
 * The log files the app keeps in its cache folder (downloaded or decrypted logs, *.log and *.txt),
 * newest first, for the developer tools.
 */
public final class LogManager {

    private LogManager() {
    }

    /** One log file: its name and full path. */
    public static class LogFileItem {
        public final String name;
        public final String path;
        public final long modified;

        public LogFileItem(File file) {
            this.name = file.getName();
            this.path = file.getAbsolutePath();
            this.modified = file.lastModified();
        }
    }

    public interface LogFileItemsCallback {
        /** Called on a worker thread with the files found (an empty list when there are none). */
        void onLogFileItems(List<LogFileItem> items);
    }

    /** Lists the log files on a worker thread and hands them to the callback. */
    public static void getLogFileItems(final LogFileItemsCallback callback) {
        // A null callback starts no thread.
        if (callback == null) {
            return;
        }
        // A new thread for each call; the callback runs on it, so UI work must be posted to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onLogFileItems(listLogFiles());
            }
        }, "LogManager").start();
    }

    public static List<LogFileItem> listLogFiles() {
        List<LogFileItem> items = new ArrayList<>();
        AppConfig config = AppConfig.getInstance();
        String dir = config == null ? null : config.getCachePath();
        // listFiles gives null when the folder is missing, is not a folder or can't be read; that
        // case, a missing config and a missing path all give an empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return items;
        }
        // The files are sorted newest first before filtering, so the items keep that order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            // Only plain files are kept. The suffix test is case-sensitive, so a name ending in
            // .LOG is skipped.
            if (file.isFile() && (name.endsWith(".log") || name.endsWith(".txt"))) {
                items.add(new LogFileItem(file));
            }
        }
        return items;
    }
}
