/*
 * Exposes the inherited defaults; it can be neither instantiated nor subclassed.
 */
package com.prilazo.common;

public final class DataDictionary extends BaseDataDictionary {
    private DataDictionary() {
    }

}
