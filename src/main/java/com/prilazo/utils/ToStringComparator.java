/*
 * Orders any objects by comparing their toString results lexicographically, so mixed types sort by
 * text.
 */
package com.prilazo.utils;

import java.util.Comparator;

public class ToStringComparator implements Comparator {
    /**
     * A null argument throws NullPointerException, since toString is called on both values.
     */
    public int compare(Object val1, Object val2) {			                       
        return val1.toString().compareTo(val2.toString());
    }
}
