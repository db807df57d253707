/*
 * Wraps a cached value with its creation time, last-access time and an access count that counts
 * storing as one.
 */
package com.prilazo.cache;

import java.util.Date;

class CachedObject {
    int         accessCount = 1;
    Object      theObject;
    Date        cacheDate = new Date();
    Date        accessDate = new Date();

    CachedObject(Object theObject) {
        this.theObject = theObject;
    }
    void access() {
        accessDate = new Date();
        accessCount++;
    }
}
