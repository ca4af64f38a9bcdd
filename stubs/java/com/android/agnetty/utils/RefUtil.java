/*
 * Stand-in for the agnetty library's reflection helper.
 */
package com.android.agnetty.utils;

public class RefUtil {

    /** The value of the object's public field of that name. */
    public static Object getField(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return obj.getClass().getField(fieldName).get(obj);
    }
}
