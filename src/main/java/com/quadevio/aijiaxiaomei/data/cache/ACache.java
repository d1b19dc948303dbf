/*
 * File-based object cache in which get returns one ACache per cache directory, kept in a static
 * map. Each instance writes and reads Java-serialized objects as one file per key. put and
 * getAsObject are synchronized on the instance, so calls for the same cache name never interleave
 * their file access. Errors are logged and become a silent no-op or a null result.
 */
package com.quadevio.aijiaxiaomei.data.cache;

import android.content.Context;

import com.quadevio.aijiaxiaomei.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存: 每个缓存名对应应用缓存目录下的一个子目录, 每个 key 存一个文件.
 */
public class ACache {

    /**
     * Keyed by absolute directory path, so get with the same name returns the same instance and
     * therefore the same lock.
     */
    private static final Map<String, ACache> caches = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the directory up front so put can open a file in it.
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = caches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            caches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // The file name is the decimal hashCode of the key, e.g. key "a" becomes file "97"; a
        // negative hash gives a name starting with "-".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存对象, 覆盖同 key 的旧值
     */
    public synchronized void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write is logged and swallowed, and the caller gets no signal.
            L.e("ACache", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 读出对象, 没有或读不出时为 null
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            // A missing file returns null without logging anything.
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            // Any read or deserialization failure also ends as null, so callers cannot tell a
            // failure from a missing key.
            L.e("ACache", e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
