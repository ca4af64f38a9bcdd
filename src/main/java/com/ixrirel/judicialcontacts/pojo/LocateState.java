/*
 * Fixed status codes for a location lookup; code compares them by value, not by order.
 */
package com.ixrirel.judicialcontacts.pojo;

/**************************************************************
 * 定位的状态码
 **************************************************************/
public class LocateState {
    public final static int LOCATING = 111;
    public final static int SUCCESS = 888;
    public final static int FAILED = 666;
}
