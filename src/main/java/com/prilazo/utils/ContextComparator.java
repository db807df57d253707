package com.prilazo.utils;

import java.util.Comparator;

import org.apache.tomcat.core.Context;

/**
 * <p>Comparator for comparing Contexts</p>
 */
public class ContextComparator implements Comparator {
  /**
   * Compares Contexts base on path and host
   */
  public int compare(Object obj1, Object obj2) {
    Context c1 = (Context) obj1;
    Context c2 = (Context) obj2;
    String name1 = ((c1.getHost() != null) ? c1.getHost() : "");
    String name2 = ((c2.getHost() != null) ? c2.getHost() : "");
    name1 = name1 + c1.getPath();
    name2 = name2 + c2.getPath();
    return name1.compareTo(name2);
  }
  
  /**
   * Equality test with object
   */
  public boolean equals(Object o) {
    return o instanceof ContextComparator;
  }
}
