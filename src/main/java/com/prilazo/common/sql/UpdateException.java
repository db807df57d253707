/*
 * Signals a failed update, with an optional display message; presentableMessage is otherwise null.
 */
package com.prilazo.common.sql;

public class UpdateException extends Exception {
    public String presentableMessage = null;
    public UpdateException(String s) {
        super(s);
    }
    public UpdateException(String s,String pm) {
        this(s);
        presentableMessage = pm;
    }
}
