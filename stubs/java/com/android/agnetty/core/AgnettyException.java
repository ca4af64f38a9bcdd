/*
 * Stand-in for the agnetty library's exception: a transport failure (no connection, time-out, a
 * reply other than HTTP 200).
 */
package com.android.agnetty.core;

public class AgnettyException extends Exception {

    public AgnettyException(String message, Throwable cause) {
        super(message, cause);
    }
}
