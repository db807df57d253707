/*
 * Checks two comparators. Contexts sort by host, with a null host first, and then by path. Mixed
 * objects sort by the text their toString gives.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tomcat.core.Context;
import org.junit.jupiter.api.Test;

class ComparatorsTest {
    @Test
    void contextsOrderByHostThenPathAndObjectsByToString() {
        Context shopB = new Context("b.example", "/shop");
        Context root = new Context(null, "/root");
        Context shopA = new Context("a.example", "/shop");
        Context adminA = new Context("a.example", "/admin");
        List<Context> contexts = new ArrayList<>(Arrays.asList(shopB, root, shopA, adminA));
        contexts.sort(new ContextComparator());
        // root has no host and comes first, and the two a.example contexts are ordered /admin
        // before /shop.
        assertEquals(Arrays.asList(root, adminA, shopA, shopB), contexts);

        List<Object> values = new ArrayList<>(Arrays.asList(3, "10", 2.5));
        values.sort(new ToStringComparator());
        // Compared as text, "10" sorts before "2.5" and "3", the reverse of their numeric order.
        assertEquals(Arrays.asList("10", 2.5, 3), values);
    }
}
