/*
 * Reports and clears Glide's image caches. getCacheSize sums the bytes under Glide's default disk
 * cache folder and formats them, and clearImageAllCache empties disk then memory and announces the
 * end with ClearGlideFinishEvent over EventBus. getInstance creates the single instance lazily on
 * its first call.
 */
package com.fenrimex.team.basetools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.fenrimex.team.basetools.model.ClearGlideFinishEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Glide图片缓存工具类
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Size of Glide's disk cache folder, e.g. "0B", "12.5KB", "1.2MB".
     */
    public String getCacheSize(Context context) {
        // A folder that does not exist yet gives "0B", since getFolderSize returns 0 for it.
        File dir = new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * Clears the disk cache on a worker thread, then the memory cache on the main thread, and then
     * posts ClearGlideFinishEvent from the main thread.
     */
    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide clears the disk cache only off the main thread and the memory cache only
                // on it, hence the worker thread and the post back to the main looper.
                glide.clearDiskCache();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        glide.clearMemory();
                        EventBus.getDefault().post(new ClearGlideFinishEvent());
                    }
                });
            }
        }).start();
    }

    private long getFolderSize(File file) {
        long size = 0;
        // listFiles is null for a plain file, a missing path or an unreadable folder. A plain file
        // then counts its own length, and the others count 0.
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides until the value is under 1024 or the unit reaches GB. For example, 1,300,000
        // bytes gives 1269.5 KB, then 1.24 MB, rounded half up to "1.2MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
