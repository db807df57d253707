/*
 * Keeps keyed objects in memory for one named cache and removes them from a background thread.
 * Settings come from the Cache property bundle under "cache.<name>.", and the constructor builds
 * the thread, but eviction only begins once start() is called. Each pass of run() first drops
 * entries older than the lifetime, measured from creation or from last access. It then trims the
 * table to the size limit by sorting keys with this object's own compare() and removing the
 * lowest. Reads and writes of the table share the object's lock, which the sort depends on.
 */
package com.prilazo.cache;

import com.prilazo.logger.Log;
import com.prilazo.utils.PropertyFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class Cache implements Runnable, Comparator {
    /**
     * Mode codes are compared with ==. The MODE_* values choose which date gives an entry its age,
     * and the PRUNE_* values choose the order used to trim an oversized table.
     */
    private static int MODE_BY_ACCESS = 1;
    private static int MODE_BY_AGE = 2;
    private static int PRUNE_BY_AGE = 1;
    private static int PRUNE_BY_LEAST_USED = 2;

    private boolean runThread = false;
    private int ageMode;
    private int pruneMode;
    private int threadPauseTime;
    private int objectLifeTime;
    private int maxCacheSize;

    private String cacheName;
    private Thread cleanupThread;
    private Hashtable cache = null;

    Cache(String cacheName) {
        String ageModeText;
        String pruneModeText;

        this.cacheName = cacheName;
        PropertyFile pf = new PropertyFile("com.prilazo.properties.Cache");
        ageModeText = pf.getString("cache."+cacheName+".ageMode");
        // Only the exact text "access" ages entries by last access. A missing or different value
        // ages them from creation, and the text is reset so the log shows "create".
        if (ageModeText == null || !ageModeText.equals("access")) {
            ageMode = MODE_BY_AGE;
            ageModeText = "create";
        } else {
            ageMode = MODE_BY_ACCESS;
        }
        pruneModeText = pf.getString("cache."+cacheName+".pruneMode");
        // Only "age" trims the oldest entries first; any other value, or none, trims the least
        // accessed first.
        if (pruneModeText == null || !pruneModeText.equals("age")) {
            pruneMode = PRUNE_BY_LEAST_USED;
            pruneModeText = "access";
        } else {
            pruneMode = PRUNE_BY_AGE;
        }
        // Defaults are a pass every 360000 ms (six minutes), a lifetime of 3600000 ms (one hour)
        // and at most 100 entries.
        threadPauseTime = pf.getInt("cache."+cacheName+".threadPauseTime", 6*60*1000);
        objectLifeTime = pf.getInt("cache."+cacheName+".objectLifeTime", 60*60*1000);
        maxCacheSize = pf.getInt("cache."+cacheName+".maxCacheSize", 100);

        cache = new Hashtable();
        cleanupThread = new Thread(this);

        Log.logDebug(this,"Constructor","Cache "+cacheName+" started ("+ageModeText+","+pruneModeText+","+threadPauseTime+","+objectLifeTime+","+maxCacheSize+")");
    }

    void start() {
        runThread = true;
        cleanupThread.start();
    }

    /**
     * Storing under an existing key replaces it with a fresh CachedObject, so its access count
     * returns to 1 and both of its dates reset.
     */
    synchronized void setItem(String key, Object theObject) {
        cache.put(key, new CachedObject(theObject));
        Log.logDebug(this,"setItem","Cache "+cacheName+" added ("+key+") - Size "+cache.size()+"/"+maxCacheSize);
    }

    /**
     * A hit records the access, which affects both age-by-access and least-used trimming. A null
     * result means either a miss or a stored null.
     */
    synchronized Object getItem(String key) {
        CachedObject cachedObject;

        cachedObject = (CachedObject) cache.get(key);
        if (cachedObject != null) {
            cachedObject.access();
            Log.logDebug(this,"getItem","Cache "+cacheName+" accessed ("+key+") - Accesses "+cachedObject.accessCount);
            return cachedObject.theObject;
        } else {
            Log.logDebug(this,"getItem","Cache "+cacheName+" missed ("+key+")");
        }
        return null;
    }

    synchronized void flush() {
        // Clearing the flag and interrupting the sleep ends run(). A Java thread cannot be started
        // twice, so this Cache stops evicting for good.
        runThread = false;
        cleanupThread.interrupt();
        cache.clear();
        Log.logDebug(this,"flush","Cache "+cacheName+" flushed all - Size "+cache.size()+"/"+maxCacheSize);
    }

    synchronized void flush(String key) {
        cache.remove(key);
        Log.logDebug(this,"flush","Cache "+cacheName+" flushed ("+key+") - Size "+cache.size()+"/"+maxCacheSize);
    }

    public void run() {
        CachedObject cachedObject;
        long timeToRemove;

        while (runThread) {
          // The same lock as getItem, so access counts don't change while the keys are sorted.
          synchronized(this) {
            // An entry whose reference date is before now minus the lifetime expires. With the
            // one-hour default, an entry stamped 61 minutes ago is removed and one stamped 59
            // minutes ago stays.
            timeToRemove = new Date().getTime() - objectLifeTime;
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                cachedObject = (CachedObject) cache.get(key);
                boolean expired = false;
                if (ageMode == MODE_BY_ACCESS) {
                    if (cachedObject.accessDate.getTime() < timeToRemove) {
                        expired = true;
                    }
                } else {
                    if (cachedObject.cacheDate.getTime() < timeToRemove) {
                        expired = true;
                    }
                }
                if (expired) {
                    cache.remove(key);
                    Log.logDebug(this,"run","Cache "+cacheName+" aged ("+key+") - Size "+cache.size()+"/"+maxCacheSize);
                }
            }
            // Trimming happens only here, so the table can exceed the limit between passes. With
            // 105 entries and a limit of 100, the first five sorted keys are removed.
            if (cache.size() > maxCacheSize) {
                int pruneCount = cache.size() - maxCacheSize;
                ArrayList sortedKeys = getSortedKeys();
                for (int i = 0; i < pruneCount; i++) {
                    cache.remove(sortedKeys.get(i));
                    Log.logDebug(this,"run","Cache "+cacheName+" purged ("+sortedKeys.get(i)+") - Size "+cache.size()+"/"+maxCacheSize);
                }
            }
          }
          try {
              // An interrupt only ends the sleep early; the loop condition decides whether to
              // stop.
              Thread.sleep(threadPauseTime);
          } catch (InterruptedException ie) {
          }
        }
    }

    // java.util.Comparator method
    public int compare(Object o1, Object o2) {
        // Sorts keys ascending by their entries, so the fewest accesses come first, or with age
        // trimming the earliest access or creation date, depending on the age mode. Entries are
        // looked up in the live table, so both keys must be present while the lock is held.
        CachedObject co1 = (CachedObject) cache.get(o1);
        CachedObject co2 = (CachedObject) cache.get(o2);
        if (pruneMode == PRUNE_BY_AGE) {
            if (ageMode == MODE_BY_ACCESS) {
                return co1.accessDate.compareTo(co2.accessDate);
            } else {
                return co1.cacheDate.compareTo(co2.cacheDate);
            }
        } else {
            return new Integer(co1.accessCount).compareTo(new Integer(co2.accessCount));
        }
    }

    public boolean equals(Object obj) {
        // Caches are equal when their names match; the argument must be a Cache.
        return cacheName.equals(((Cache)obj).cacheName);
    }

    /**
     * Copies the keys into a list and sorts it with compare(); only run() calls this, and it holds
     * the lock while doing so.
     */
    private ArrayList getSortedKeys() {
        Enumeration keys = cache.keys();
        ArrayList sortedKeys = new ArrayList();
        while (keys.hasMoreElements()) {
            sortedKeys.add(keys.nextElement());
        }
        Collections.sort(sortedKeys, this);
        return sortedKeys;
    }
}
