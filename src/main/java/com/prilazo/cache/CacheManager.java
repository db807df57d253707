/*
 * Gives static access to named caches that are held by one lazily built manager. Each call looks
 * up a Cache by name. setItem, getItem and keyed flush create and start the cache on first use,
 * while flush by name only stops and forgets a cache that already exists.
 */
package com.prilazo.cache;

import com.prilazo.logger.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class CacheManager {
    private Hashtable cacheList = null;
    private static CacheManager cacheManager = null;

    private CacheManager() {
        cacheList = new Hashtable();
    }

    /**
     * Integer keys become their decimal text, so key 42 and the string "42" address the same
     * entry.
     */
    public static void setItem(String cacheName, int key, Object theObject) {
        setItem(cacheName,String.valueOf(key),theObject);
    }
    public static void setItem(String cacheName, String key, Object theObject) {
        CacheManager cm = CacheManager.getInstance();
        Cache cache = cm.getCache(cacheName);
        cache.setItem(key, theObject);
    }
    public static Object getItem(String cacheName, int key) {
        return getItem(cacheName, String.valueOf(key));
    }
    public static Object getItem(String cacheName, String key) {
        CacheManager cm = CacheManager.getInstance();
        Cache cache = cm.getCache(cacheName);
        return cache.getItem(key);
    }
    public static void flush() {
        CacheManager cm = CacheManager.getInstance();
        Enumeration keys = cm.cacheList.keys();
        while (keys.hasMoreElements()) {
            flush((String)keys.nextElement());
        }
    }
    public static void flush(String cacheName) {
        CacheManager cm = CacheManager.getInstance();
        Cache cache = (Cache) cm.cacheList.get(cacheName);
        if (cache == null) {
            return;
        }
        // The cache is stopped and then removed from the list, so a later request for the same
        // name builds a new Cache with its own thread.
        cache.flush();
        cm.cacheList.remove(cacheName);
        // There is no instance in this static method, so the CacheManager class is the log source.
        Log.logDebug(CacheManager.class,"flush","Cache "+cacheName+" removed - Size "+cm.cacheList.size());
    }
    public static void flush(String cacheName, int key) {
        CacheManager.flush(cacheName, String.valueOf(key));
    }
    public static void flush(String cacheName, String key) {
        CacheManager cm = CacheManager.getInstance();
        Cache cache = cm.getCache(cacheName);
        cache.flush(key);
    }

    /**
     * A class-level lock makes concurrent first calls share one manager.
     */
    private static synchronized CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }
    /**
     * Synchronized so that two threads asking for the same new name get one Cache, and only one
     * cleanup thread is started.
     */
    private synchronized Cache getCache(String cacheName) {
        Cache cache;

        cache = (Cache) cacheList.get(cacheName);
        if (cache == null) {
            cache = new Cache(cacheName);
            cache.start();
            cacheList.put(cacheName, cache);
            Log.logDebug(this,"getCache","Cache "+cacheName+" added - Size "+cacheList.size());
        }
        return cache;
    }
}
