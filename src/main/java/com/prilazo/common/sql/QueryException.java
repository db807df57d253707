/*
 * Signals a failed query, with an optional display message; presentableMessage is otherwise null.
 */
package com.prilazo.common.sql;

public class QueryException extends Exception {
    public String presentableMessage = null;
    public QueryException(String s) {
        super(s);
    }
    public QueryException(String s,String pm) {
        this(s);
        presentableMessage = pm;
    }
}
