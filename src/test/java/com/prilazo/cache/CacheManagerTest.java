/*
 * Checks the static cache store: setting, reading and flushing items by key, by cache and all at
 * once, and how the background cleanup drops entries by age or by size. Settings for four named
 * caches are written as a bundle before any test runs, so the caches read them as they read
 * shipped settings. They are removed again, after a full flush, once all tests have run. The
 * cleanup tests depend on real sleeps, so their outcome rests on timing.
 */
package com.prilazo.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CacheManagerTest {
    private static final String BUNDLE = "com.prilazo.properties.Cache";

    @BeforeAll
    static void writeSettings() throws Exception {
        // Each cache takes its settings from keys under its own name. byAccess adds ageMode=access
        // and oldest adds pruneMode=age, while leastUsed sets no prune mode.
        Bundles.write(BUNDLE,
                "cache.byCreate.threadPauseTime=50", "cache.byCreate.objectLifeTime=300",
                "cache.byAccess.threadPauseTime=50", "cache.byAccess.objectLifeTime=300",
                "cache.byAccess.ageMode=access",
                "cache.leastUsed.threadPauseTime=50", "cache.leastUsed.maxCacheSize=2",
                "cache.oldest.threadPauseTime=50", "cache.oldest.maxCacheSize=2",
                "cache.oldest.pruneMode=age");
    }

    @AfterAll
    static void removeSettings() {
        // Flushing before the bundle is removed leaves no items behind for later test classes.
        CacheManager.flush();
        Bundles.remove(BUNDLE);
    }

    @Test
    void setGetAndFlushByKeyCacheAndAll() {
        CacheManager.setItem("plain", 5, "five");
        CacheManager.setItem("plain", "six", "6");
        CacheManager.setItem("other", "k", "v");
        // The item stored under the int 5 is found under the string "5", so the test expects keys
        // to match by their text form.
        assertEquals("five", CacheManager.getItem("plain", "5"));
        assertEquals("6", CacheManager.getItem("plain", "six"));
        assertNull(CacheManager.getItem("plain", "seven"));

        // Flushing one key leaves the cache's other keys in place, as the next asserts show.
        CacheManager.flush("plain", 5);
        assertNull(CacheManager.getItem("plain", 5));
        assertEquals("6", CacheManager.getItem("plain", "six"));

        CacheManager.flush("plain");
        assertNull(CacheManager.getItem("plain", "six"));
        // Flushing a cache that was never used is expected to do nothing and to leave other caches
        // alone.
        CacheManager.flush("neverUsed");
        assertEquals("v", CacheManager.getItem("other", "k"));

        CacheManager.setItem("plain", "again", "x");
        CacheManager.flush();
        assertNull(CacheManager.getItem("plain", "again"));
        assertNull(CacheManager.getItem("other", "k"));
    }

    @Test
    void cleanupThreadExpiresByCreationOrByAccess() throws Exception {
        CacheManager.setItem("byCreate", "k", "v");
        CacheManager.setItem("byAccess", "k", "v");
        // Fifteen sleeps of 50 ms take at least 750 ms. The read of byAccess on each round renews
        // its age, and the same reads of byCreate are expected not to.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(50);
            CacheManager.getItem("byCreate", "k");
            CacheManager.getItem("byAccess", "k");
        }
        assertNull(CacheManager.getItem("byCreate", "k"));
        assertEquals("v", CacheManager.getItem("byAccess", "k"));
    }

    @Test
    void cleanupThreadTrimsLeastUsedOrOldestFirst() throws Exception {
        for (String cache : new String[] {"leastUsed", "oldest"}) {
            CacheManager.setItem(cache, "a", "1");
            CacheManager.getItem(cache, "a");
            CacheManager.getItem(cache, "a");
            // The short sleeps give a, b and c distinct creation times. The reads give a two hits,
            // b one and c none, so least used and oldest pick different items.
            Thread.sleep(20);
            CacheManager.setItem(cache, "b", "2");
            CacheManager.getItem(cache, "b");
            Thread.sleep(20);
            CacheManager.setItem(cache, "c", "3");
        }
        // Both caches allow only 2 items, so within this wait the cleanup thread must trim one of
        // the three in each.
        Thread.sleep(300);
        // least used: c (never read) goes; by age: a (the oldest) goes
        assertEquals("1", CacheManager.getItem("leastUsed", "a"));
        assertEquals("2", CacheManager.getItem("leastUsed", "b"));
        assertNull(CacheManager.getItem("leastUsed", "c"));
        assertNull(CacheManager.getItem("oldest", "a"));
        assertEquals("2", CacheManager.getItem("oldest", "b"));
        assertEquals("3", CacheManager.getItem("oldest", "c"));
    }
}
